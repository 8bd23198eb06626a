/*
 * Handler that receives a parsed JSONObject together with an ItemCallback to use.
 */
package unnamed

import org.json.JSONObject

interface JsonCallback {
    fun handleJson(jsonObject: JSONObject, itemCallback: ItemCallback)
}
