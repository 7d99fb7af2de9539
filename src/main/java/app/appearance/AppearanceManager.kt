/*
 * Resolves appearance values (colors and texts) for an app and optionally one event, from a local
 * database or a persisted in-memory cache. Refresh calls pick a network or database source from
 * the app id and the network setting, zip that source with a memory load, and hand the result to a
 * shared callback. The callback stores the data in `cache` and saves it as JSON under
 * "APPEARANCE_CACHE". Cache-based getters reload `cache` from that JSON when it is null, while the
 * `getControl*` methods query the database tables "appearance" and "eventappearance" directly.
 */
package app.appearance

import android.graphics.Color
import app.db.TapcrowdDatabase as AppDatabase
import app.locale.LocaleSettings
import com.google.gson.Gson
import com.tapcrowd.app.utils.AppConfig2
import com.tapcrowd.app.utils.AppSettings
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.StringUtils
import db.SchedulerProvider
import io.reactivex.disposables.Disposable
import reactive.SubscriberCallback
import reactive.TaskRunner
import java.util.Hashtable

/**
 * Loads, caches and resolves app and event appearance values such as colors and texts.
 */
object AppearanceManager {

    /**
     * Shared by all getters; written only by the subscriber callback or by lazy JSON restore in
     * getColor and getColorWithDefault.
     */
    private var cache: AppearanceCacheData? = null
    /**
     * Opaque black, used as the fallback when a caller passes -1 as the default.
     */
    private val defaultColor = Color.parseColor("#000000")

    /**
     * These three key constants are used only by getControlColor to force black when no row
     * exists.
     */
    private const val titleFontColorKey : String = "titleFontColor"
    private const val navigationColorKey = "navigationColor"
    private const val textButtonColorKey = "textcolorButtons"

    fun refreshAppearance(appId: String) {
        // appId must parse as an Int, so a non-numeric id throws here; ids of zero or less always
        // take the database path.
        if (appId.toInt() > 0 && AppSettings.isNetworkEnabled()) {
            fetchAppearance(appId)
        } else {
            loadAppearance(appId)
        }
    }

    fun refreshEventAppearance(appId: String, eventId: String) {
        if (appId.toInt() > 0 && AppSettings.isNetworkEnabled()) {
            fetchAppearanceFromNetwork(appId, eventId)
        } else {
            loadAppearanceFromDb(appId, eventId)
        }
    }

    /**
     * App-wide values are keyed by control name, and event values by control name plus "_" plus
     * the event id. For example, "navigationColor" for event "42" becomes "navigationColor_42",
     * the same form getCachedString looks up. Rows with a null value are skipped, and a later row
     * with the same key overwrites an earlier one.
     */
    fun getAppearanceMap(appId: String, eventId: String): Hashtable<String, String> {
        val appearanceMap = Hashtable<String, String>()
        for (record in AppDatabase.queryRowsWhere(
            "appearance", "appid =?", arrayOf(appId))
        ) {
            record.getString("value", false)?.let {
                appearanceMap[record.getString("controlname", false)] =
                    it
            }
        }

        // With an empty event id only app-wide entries are returned.
        if (eventId.isEmpty()) {
            AppConfig2.logger.log("Appearance", "Event appearance cache skip as event id is empty")
        } else {
            for (record in AppDatabase.queryRowsWhere(
                "eventappearance", "eventid =?", arrayOf(eventId))
            ) {
                record.getString("value", false)?.let {
                    appearanceMap["${record.getString("controlname", false)}_$eventId"] =
                        it
                }
            }
        }

        return appearanceMap
    }

    /**
     * The network result is stored in MemoryAppearance as soon as it succeeds, independently of
     * the zip. The zipped stream then delivers data to createInitCallback, which replaces `cache`.
     */
    private fun fetchAppearanceFromNetwork(app_id: String, event_id: String) {
        val memoryAppearance = MemoryAppearance()
        val networkLoader = NetworkAppearanceLoader()
        val loadMemory = memoryAppearance.loadFromMemory(event_id)
        val networkFetch = networkLoader.fetch(app_id, event_id)
        networkFetch.onSuccess { appearanceCache: AppearanceCacheData ->
            storeInCacheAndNotify(
                memoryAppearance,
                appearanceCache
            )
        }

        TaskRunner.zip(loadMemory, networkFetch)
            .task()
            .subscribeOn(SchedulerProvider.scheduler())
            .observeOn(SchedulerProvider.scheduler())
            .toObservable()
            .subscribe(createInitCallback())
    }

    private fun fetchAppearance(app_id: String) {
        fetchAppearanceFromNetwork(app_id, "")
    }

    /**
     * onNext makes the delivered data the live cache and persists it as JSON so getColor can
     * restore it after `cache` is lost. Errors are only logged, and the previous cache stays in
     * place.
     */
    private fun createInitCallback(): SubscriberCallback<AppearanceCacheData> = object : SubscriberCallback<AppearanceCacheData> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onComplete() {
            AppConfig2.logger.log("Appearance", "Initialization Successful")
        }

        override fun onNext(appearanceCache: AppearanceCacheData) {
            AppConfig2.logger.log("Appearance", "Got appearance data : $appearanceCache")
            cache = appearanceCache
            LocaleSettings.putString("APPEARANCE_CACHE", Gson().toJson(cache))
        }

        override fun onError(e: Throwable) {
            AppConfig2.logger.log(
                "Appearance",
                "Initialization Failed : ${e.localizedMessage}"
            )
        }
    }

    private fun loadAppearance(app_id: String) {
        loadAppearanceFromDb(app_id, "")
    }

    /**
     * Same flow as the network path, but the second source reads from the database, and its
     * success stores straight into MemoryAppearance.
     */
    private fun loadAppearanceFromDb(app_id: String, event_id: String) {
        val memoryAppearance = MemoryAppearance()
        val dbLoader = DbAppearanceLoader()
        val loadMemory = memoryAppearance.loadFromMemory(event_id)
        val networkFetch = dbLoader.load(app_id, event_id)
        networkFetch.onSuccess { appearanceCache: AppearanceCacheData ->
            memoryAppearance.store(
                appearanceCache
            )
        }

        TaskRunner.zip(loadMemory, networkFetch)
            .task()
            .subscribeOn(SchedulerProvider.scheduler())
            .observeOn(SchedulerProvider.scheduler())
            .toObservable()
            .subscribe(createInitCallback())
    }

    /**
     * Only forwards the data to memoryAppearance.store; it does not touch `cache`.
     */
    private fun storeInCacheAndNotify(
        memoryAppearance: MemoryAppearance,
        appearanceCache: AppearanceCacheData
    ) {
        memoryAppearance.store(appearanceCache)
    }

    /**
     * Looks up the event row first and falls back to the app-wide row when the event has no
     * "value". A null or empty event id goes straight to the app table. The method returns null
     * when neither table has a value.
     */
    fun getControlValue(controlname: String, appid: String, eventId: String?) : String? {
        // quotes are doubled so the name stays inside the SQL literal
        val safeName = controlname.replace("'", "''")
        if (eventId.isNullOrEmpty()) {
            val row = AppDatabase.queryFirstRowWithArg("appearance",
                "controlname == '${safeName}' AND appid", appid)
            return row.getValue("value")
        }

        var row = AppDatabase.queryFirstRowWithArg("eventappearance",
            "controlname == '${safeName}' AND eventid", eventId)

        if (!row.containsKey("value")) {
            row = AppDatabase.queryFirstRowWithArg("appearance",
                "controlname == '${safeName}' AND appid", appid)
        }

        return if (row.containsKey("value")) {
            row.getValue("value")
        } else null
    }

    /**
     * Returns the key itself when no cache is loaded, but returns an empty string when the cache
     * exists and has no matching entry. Unlike getColor, it does not restore the cache from stored
     * JSON.
     */
    fun getResourceString(key: String, eventId: String?) : String {
        if (cache == null || cache?.appearances.isNullOrEmpty()) {
            AppConfig2.logger.log("Appearance", "Error while get 1 : ResourceCache not found")
            return key
        } else if (!eventId.isNullOrEmpty()) {
            // The event-specific entry wins; an empty result falls back to the app-wide entry
            // under the bare key.
            var eventSpecificText = cache?.appearances?.get("${key}_$eventId").orEmpty()
            if (eventSpecificText.isEmpty()) {
                eventSpecificText = cache?.appearances?.get(key).orEmpty()
            }
            return eventSpecificText
        }
        return cache?.appearances?.get(key).orEmpty()
    }

    /**
     * Stored values are hex digits without "#", so "FF0000" becomes Color.parseColor("#FF0000").
     * The lookup order is the same as getControlValue.
     */
    fun getControlColor(controlname: String, appid: String, eventId: String?, defaultColor: Int) : Int {
        // quotes are doubled so the name stays inside the SQL literal
        val safeName = controlname.replace("'", "''")

        val row = if (StringUtils.isNullOrEmpty(eventId)) {
            AppDatabase.queryFirstRowWithArg("appearance",
                "controlname == '${safeName}' AND appid", appid)
        } else {
            var row : Record = AppDatabase.queryFirstRowWithArg("eventappearance",
                "controlname == '${safeName}' AND eventid", eventId)

            if (!row.containsKey("value")) {
                row = AppDatabase.queryFirstRowWithArg("appearance",
                    "controlname == '${safeName}' AND appid", appid)
            }

            row
        }

        val rowValue = if (row.containsKey("value")) {
            row.getValue("value")
        } else {
            // no stored value: black for these controls, otherwise the given default (black when -1)
            if (titleFontColorKey == controlname || navigationColorKey == controlname || textButtonColorKey == controlname) {
                // -0x1000000 equals 0xFF000000, which is opaque black.
                return -0x1000000
            }
            // -1 (0xFFFFFFFF, opaque white) is treated as "no default" and replaced with black, so
            // a caller cannot get white this way.
            return if (-0x1 == defaultColor) {
                    Color.parseColor("#000000")
            } else {
                return defaultColor
            }
        }

        return Color.parseColor("#$rowValue")
    }

    fun getColor(key: String, eventId: String?, defaultColor: Int) : Int {

        if (cache == null) {
            // Gson returns null for an empty string, so `cache` stays null when nothing has been
            // persisted yet.
            val resourceCacheDataJson = LocaleSettings.getString("APPEARANCE_CACHE", "")
            cache = Gson().fromJson(resourceCacheDataJson, AppearanceCacheData::class.java)
        }

        val value = when {
            cache == null -> {
                AppConfig2.logger
                    .log("Appearance", "Error while get 4 : ResourceCache not found so returning default color")
                ""
            }
            !cache?. appearances.isNullOrEmpty()!! -> {
                getCachedString(key, eventId)
            }
            else ->  {
                AppConfig2.logger
                    .log("Appearance", "Error while get 4 : ResourceCache not found so returning default color")
                ""
            }
        }

        // A missing value picks a fallback by key. The three text and title keys get -1 (opaque
        // white), "buttonBackgroundColor" gets opaque black, and other keys get the caller's
        // default, or black when that default is -1.
        if (value.isNullOrEmpty()) {
            return when (key) {
                "titleFontColor", "textcolorButtons", "navigationColor" -> {
                    -0x1
                }
                "buttonBackgroundColor" -> {
                    -0x1000000
                }
                else -> {
                    if (-0x1 == defaultColor) {
                        AppearanceManager.defaultColor
                    } else defaultColor
                }
            }
        }
        // A present value that is not valid hex makes parseColor throw IllegalArgumentException.
        return Color.parseColor("#$value")

    }

    /**
     * Same lookup as getColor, but with no caller default: unknown keys fall back to the black
     * `defaultColor` field.
     */
    fun getColorWithDefault(key: String, eventId: String?): Int {
        if (cache == null) {
            val resourceCacheDataJson = LocaleSettings.getString("APPEARANCE_CACHE", "")
            cache = Gson().fromJson(resourceCacheDataJson, AppearanceCacheData::class.java)
        }

        val value = when {
            cache == null -> {
                AppConfig2.logger
                    .log("Appearance", "Error while get 3 : ResourceCache not found so returning default color")
                ""
            }
            !cache?. appearances.isNullOrEmpty()!! -> {
                getCachedString(key, eventId)
            }
            else ->  {
                AppConfig2.logger
                    .log("Appearance", "Error while get 3 : ResourceCache not found so returning default color")
                ""
            }
        }

        if (value.isNullOrEmpty()) {
            return when (key) {
                "titleFontColor", "textcolorButtons", "navigationColor" -> {
                    // 0xffffffff.toInt() is -1, the same opaque white that getColor returns for
                    // these keys.
                    0xffffffff.toInt()
                }
                "buttonBackgroundColor" -> {
                    -0x1000000
                }
                else -> {
                    defaultColor
                }
            }
        }
        return Color.parseColor("#$value")
    }

    /**
     * Mirrors getResourceString's lookup order, but returns an empty string rather than the key
     * when nothing matches; callers treat empty as missing.
     */
    private fun getCachedString(key: String, eventId: String?): String {
        if (eventId.isNullOrEmpty()) {
            return cache?.appearances?.get(key).orEmpty()
        }
        var eventSpecificText = cache?.appearances?.get("${key}_$eventId").orEmpty()
        if (eventSpecificText.isEmpty()) {
            eventSpecificText = cache?.appearances?.get(key).orEmpty()
        }
        return eventSpecificText
    }
}
