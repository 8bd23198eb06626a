package unnamed

import okhttp3.OkHttpClient

/** The HTTP client builder that the site clients start from; each adds its own interceptors. */
object HttpClientFactory {
    fun newBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
}
