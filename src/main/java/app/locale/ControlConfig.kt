/*
 * Resolves named controls to strings or ints for an app through AppearanceManager, with a few
 * direct reads from PassStrings. Most entry points use AppConfig2.id as the app and call
 * getControlStringForApp or getControlIntForApp. They differ only in the third argument, which is
 * null, the session's current eventId or an eventId the caller gives. Every int lookup goes
 * through lookupControlInt with a default of -1.
 */
package app.locale

import com.tapcrowd.app.utils.AppConfig2
import com.tapcrowd.app.utils.SessionManager

import app.appearance.AppearanceManager

import strings.PassStrings

object ControlConfig {
    @JvmStatic
    fun getControlValue(controlname: String): String? {
        // Passes a null key, whereas getControlValueOrDefault passes the session's event.
        return getControlStringForApp(controlname, AppConfig2.id, null)
    }

    @JvmStatic
    fun getControlValueOrDefault(controlname: String): String? {
        return getControlStringForApp(controlname, AppConfig2.id,
                SessionManager.getInstance().eventId)
    }

    @JvmStatic
    fun getControlInt(controlname: String): Int {
        // Reads the session's event at call time, together with the configured AppConfig2.id.
        return getControlIntForApp(controlname, AppConfig2.id,
                SessionManager.getInstance().eventId)
    }

    @JvmStatic
    fun getDbValue(key: String): String {
        // Reads from PassStrings' database lookup with no app or event applied here.
        return PassStrings.getFromDB(key)
    }

    @JvmStatic
    fun getControlIntForEvent(controlname: String, eventId: String): Int {
        // The eventId fills the key slot that other callers fill with the session's event.
        return getControlIntForApp(controlname, AppConfig2.id, eventId)
    }

    @JvmStatic
    fun getControlIntForApp(controlname: String, appid: String, key: String?): Int {
        // The default is fixed at -1, and no public method here lets a caller choose another.
        return lookupControlInt(controlname, appid, key, -1)
    }

    @JvmStatic
    fun getControlStringForApp(controlname: String, appid: String, key: String?): String? {
        // Its result can be null, which callers of getControlValue and getControlValueOrDefault
        // receive unchanged.
        return AppearanceManager.getControlValue(controlname, appid, key)
    }

    @JvmStatic
    fun getEventValue(eventId: String, key: String): String {
        return PassStrings.getByEvent(eventId, key)
    }

    @JvmStatic
    private fun lookupControlInt(controlname: String, appid: String, key: String?,
                                 defaultValue: Int): Int {
        return AppearanceManager.getControlColor(controlname, appid, key, defaultValue)
    }
}
