package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

interface CountryCodeListener {
    fun onCountryCode(countryCode: String)
    fun onFailure()
}

/**
 * Looks up the device's country from its IP: ip-api first, api.myip.com when that fails (their
 * URLs are the settings ip_api_url and myip_url). The listener hears on the main thread.
 */
class CountryCodeDetector(private val listener: CountryCodeListener) {

    fun start() {
        IpApiService.getApi().fetchInfo().map { it.get("countryCode").asString }
            .onErrorResumeNext(MyIpClient.getApi().getIp().map { it.get("cc").asString })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onCountryCode(it) }, { listener.onFailure() })
    }
}
