package unnamed

import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Executes the call synchronously and returns the response body as a String.
 */
fun Call<ResponseBody>.executeForBody(): String {
    // Blocks the calling thread; a response without a body throws NullPointerException.
    return execute().body()!!.string()
}

/** The same call under the name some callers use. */
fun Call<ResponseBody>.string(): String = executeForBody()
