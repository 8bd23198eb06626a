package unnamed

import xyz.gl.goanime.api.Zone

/** The zone of the country that the start check stored: it picks the subtitle language of a stream. */
object ZoneProvider {
    fun getZone(): Zone = Zone.values().firstOrNull { ActiveSubscription.countryCode() in it.listCountries() } ?: Zone.ENGLISH
}
