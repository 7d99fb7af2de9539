/*
 * Callbacks for contacts added, selected or removed, errors and boolean preference changes.
 * Removal accepts a null record.
 */
package app.contacts

import com.tapcrowd.app.utils.Record

interface ContactCallbacks {
    fun onContactAdded(contact: Record)
    fun onContactSelected(contact: Record)
    fun showError(error: String)
    fun onContactRemoved(contact: Record?)
    fun setPreference(pref: String, value: Boolean)
}
