/*
 * Inside a Task, sends the app and event ids to the API, hands the reply's appearance and
 * eventappearance arrays to DataCache, then reads the result back through AppearanceManager
 * instead of from the reply.
 */
package app.appearance

import com.tapcrowd.app.TCApplication
import com.tapcrowd.app.utils.ApiClient
import com.tapcrowd.app.utils.DataCache
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject
import reactive.Task
import java.io.IOException

/** Fetches the app's and the event's appearance from the API ("appearance/get") into the local database. */
class NetworkAppearanceLoader {

    fun fetch(appId: String, eventId: String): Task<AppearanceCacheData> = Task {
        val params = listOf(BasicNameValuePair("appid", appId), BasicNameValuePair("eventid", eventId))
        // A null reply fails the Task before anything is stored.
        val reply = ApiClient.request("appearance/get", params, TCApplication.getApp())
            ?: throw IOException("appearance/get failed")
        val json = JSONObject(reply)
        for (table in listOf("appearance", "eventappearance")) {
            // An absent or non-array entry is skipped, and that table is left untouched.
            json.optJSONArray(table)?.let { DataCache.storeArray(table, it) }
        }
        AppearanceCacheData(AppearanceManager.getAppearanceMap(appId, eventId))
    }
}
