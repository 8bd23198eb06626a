package unnamed

class ExtensionMarkerImpl : ExtensionMarker
