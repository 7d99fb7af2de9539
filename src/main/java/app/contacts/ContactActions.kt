/*
 * Actions a contacts screen performs: reloading, saving a file, selecting or removing contacts,
 * reporting errors, loading state, preferences and resetting.
 */
package app.contacts

import com.tapcrowd.app.utils.Record
import java.io.File

interface ContactActions {
    fun reload()
    fun saveFile(file: File)
    fun selectContact(contact: Record)
    fun showError(error: String)
    fun onContactsLoaded(key: String, contacts: List<Record>?)
    fun setLoading(loading: Boolean)
    fun setPreference(pref: String, value: Boolean)
    fun resetState()
    fun removeContact(record: Record?)
}
