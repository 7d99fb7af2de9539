/*
 * Routes app-wide string, color and cache calls to PassStrings or AppearanceManager, passing each
 * argument on unchanged. Lookups that need an event read SessionManager's eventId on every call
 * and cache nothing here, so they follow the current event.
 */
package app.locale

import com.tapcrowd.app.utils.SessionManager

import app.appearance.AppearanceManager

import strings.PassStrings

object AppConfig {
    @JvmStatic
    fun setAppIdPref(appId: String) {
        PassStrings.setAppId(appId)
    }

    /**
     * The session's event is read on every call, so results follow the current event.
     */
    @JvmStatic
    fun getStringValue(key: String): String {
        return AppearanceManager
                .getResourceString(key, SessionManager.getInstance().eventId)
    }

    @JvmStatic
    fun getStringOrDefault(key: String, defaultValue: String): String {
        return PassStrings.get(key, defaultValue)
    }

    @JvmStatic
    fun getRawString(key: String): String {
        return PassStrings.get(key)
    }

    @JvmStatic
    fun getIntValue(key: String): Int {
        // Unlike getIntOrDefault, no default is passed, so the fallback is left to
        // getColorWithDefault.
        return AppearanceManager
                .getColorWithDefault(key, SessionManager.getInstance().eventId)
    }

    @JvmStatic
    fun getIntOrDefault(key: String?, defaultValue: Int): Int {
        // A null key skips the lookup and returns defaultValue as given.
        if (key == null) return defaultValue

        return AppearanceManager
                .getColor(key, SessionManager.getInstance().eventId, defaultValue)
    }

    @JvmStatic
    fun storeAppId(appId: String) {
        // Passes appId to AppearanceManager.refreshAppearance, not to PassStrings as setAppIdPref
        // does.
        AppearanceManager.refreshAppearance(appId)
    }

    @JvmStatic
    fun recordEvent(appId: String, eventId: String) {
        AppearanceManager.refreshEventAppearance(appId, eventId)
    }

    @JvmStatic
    fun trackEvent(appId: String, eventId: String) {
        PassStrings.trackEvent(appId, eventId)
    }

    @JvmStatic
    fun clearCache() {
        PassStrings.clearCache()
    }
}
