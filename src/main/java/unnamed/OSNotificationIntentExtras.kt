/*
 * A mutable holder pairing a notification's JSON array data with its JSON object data.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

data class OSNotificationIntentExtras(
    var dataArray: JSONArray?,
    var jsonData: JSONObject?
)
