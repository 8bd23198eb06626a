// Stand-in for the Google Drive v3 model (com.google.api.services.drive.model): one page of a file listing.
package com.google.api.services.drive.model

class FileList {
    var files: List<File> = emptyList()
}
