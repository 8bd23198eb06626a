/*
 * Lets Retrofit return org.json objects parsed from the whole response body.
 */
package unnamed

import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/** Retrofit converter for bodies declared as JSONObject or JSONArray (org.json). */
class JsonConverterFactory : Converter.Factory() {
    /**
     * Returning null for any other type tells Retrofit to try its next factory, and invalid JSON
     * makes the converter throw a JSONException from the call.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        when (type) {
            JSONObject::class.java -> Converter<ResponseBody, JSONObject> { JSONObject(it.string()) }
            JSONArray::class.java -> Converter<ResponseBody, JSONArray> { JSONArray(it.string()) }
            else -> null
        }

    companion object {
        fun create() = JsonConverterFactory()
    }
}
