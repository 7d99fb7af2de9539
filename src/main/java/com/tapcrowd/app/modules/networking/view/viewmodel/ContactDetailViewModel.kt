package com.tapcrowd.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.db.TapcrowdDatabase
import app.networking.NetworkingManager
import com.tapcrowd.app.utils.AppConfig2
import com.tapcrowd.app.utils.FeatureFlags
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.SessionManager
import com.tapcrowd.app.utils.StringUtils
import session.UserSession

/**
 * A contact's detail: the contact, their interests and moods, what the screen offers (notes, chat,
 * email), and the user's note on them, kept here and on the server (through the networking
 * manager; the server calls run on its thread).
 */
class ContactDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val manager = NetworkingManager(application)

    private val eventId: String
        get() = SessionManager.getInstance().eventId

    fun getNoteGuid(contactId: String): String? = manager.getNoteForType(contactId).getString("guid", null)

    /** Notes need the event's notes module (type 35). */
    fun isNotesEnabled(): Boolean = FeatureFlags.isEnabled("35")

    fun isChatEnabled(): Boolean = manager.isChatEnabled

    fun isEmailEnabled(): Boolean = manager.isEmailShownOnDetail

    /** The contact's interests ("interests": the names, comma-separated); no key when they have none. */
    fun getContactRecord(contactId: String): Record = present(manager.getInterests(eventId, contactId))

    fun getContactMoods(contactId: String): Record = present(manager.getMoods(eventId, contactId))

    fun getNote(contactId: String, guid: String?): LiveData<Record> = manager.getNoteLiveData(contactId, guid)

    fun getContactForUser(userId: String, contactId: String): LiveData<Record> = manager.getRegistrantLiveData(eventId, contactId)

    /** A new note on the contact, with the local id one above the highest (as note ids are read); its id is returned. */
    fun createNote(contactId: String, text: String, guid: String): String {
        val id = (TapcrowdDatabase.queryFirstRowOrdered("note", "id + 0 DESC").getString("id", "0").toInt() + 1).toString()
        saveNote(id, contactId, text, guid)
        return id
    }

    fun updateNote(contactId: String, noteId: String?, text: String, guid: String) {
        if (noteId == null) createNote(contactId, text, guid) else saveNote(noteId, contactId, text, guid)
    }

    fun deleteNote(guid: String) {
        manager.execute { manager.removeNote(guid) }
    }

    private fun saveNote(id: String, contactId: String, text: String, guid: String) {
        val contact = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", contactId)
        val title = StringUtils.fullName(contact.get("firstname"), contact.get("name"))
        val userId = UserSession.getUserId(getApplication()).toString()
        manager.saveNote(id, title, text, TYPE, contactId, userId, guid, MODULE_TYPE_ID)
        manager.execute {
            AppConfig2.logger.log("Networking", "Note " + guid + ": " + manager.addNoteToServer(id, title, text, TYPE, contactId, userId, guid, MODULE_TYPE_ID))
        }
    }

    /** The record without the columns that hold nothing. */
    private fun present(record: Record): Record {
        record.entries.removeIf { it.value == null }
        return record
    }

    companion object {
        /** Notes on contacts: their type and their module (networking). */
        private const val TYPE = "registrants"
        private const val MODULE_TYPE_ID = "100"
    }
}
