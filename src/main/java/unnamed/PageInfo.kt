/*
 * Reads the optional pageId and pageIndex from JSON and leaves either one null when its key is
 * absent.
 */
package unnamed

import org.json.JSONObject

class PageInfo(jsonObject: JSONObject) {
    var pageId: String? = jsonObject.optString("pageId", null)
    var pageIndex: String? = jsonObject.optString("pageIndex", null)
}
