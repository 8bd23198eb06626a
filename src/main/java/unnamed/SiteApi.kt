package unnamed

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/** A site client's API on [baseUrl]: the site's referer and the app's user agent on each call, Rx call adapters. */
fun <T> siteApi(baseUrl: String, api: Class<T>): T {
    val httpClient = OkHttpClient.Builder().apply {
        addInterceptor(RefererInterceptor(baseUrl, false))
        addInterceptor(HeaderInterceptor(baseUrl))
    }.build()
    return Retrofit.Builder().baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient)
        .build().create(api)
}
