/*
 * Receives error text and boolean preference changes by name.
 */
package app.contacts

interface PreferenceSink {
    fun showError(error: String)
    fun setPreference(pref: String, value: Boolean)
}
