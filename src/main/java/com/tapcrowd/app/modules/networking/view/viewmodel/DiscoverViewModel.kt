package com.tapcrowd.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.cvbnmmmmmmmnbvc_2
import app.contacts.ApiResult
import app.contacts.ContactCallbacks
import app.contacts.GroupSource
import app.db.TapcrowdDatabase
import app.locale.AppConfig
import app.networking.NetworkingManager
import com.tapcrowd.app.utils.FeatureFlags
import com.tapcrowd.app.utils.Record

/**
 * The attendees the event lets the user discover (mode 1), or a list of them handed over (mode 2):
 * they come from the networking manager under the sort order they were asked in; a contact
 * request is sent from here, and its outcome goes back to the screen.
 */
class DiscoverViewModel(application: Application) : AndroidViewModel(application), GroupSource {

    private val manager = NetworkingManager(application)
    private var mode = 1
    private var callbacks: ContactCallbacks? = null
    private val statusObserver = Observer<Any> { onStatus(it) }

    override val groupsByName = cvbnmmmmmmmnbvc_2<Map<String, List<Record>>>()
    override val status = cvbnmmmmmmmnbvc_2<Any>()
    override val favoriteGroups = cvbnmmmmmmmnbvc_2<Map<String, List<Record>>>()
    override val count = cvbnmmmmmmmnbvc_2<Int>()

    /** The contacts nearby (found by badge), by sort order. */
    val contactMap: LiveData<Map<String, List<Record>>> get() = groupsByName
    val nearbyCount: LiveData<Int> get() = count
    /** The event's discovered attendees, by sort order. */
    val searchResults: LiveData<Map<String, List<Record>>> get() = favoriteGroups

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /** Starts the discovery (mode 1); the outcome of requests and failures go to the callbacks. */
    fun bind(fragment: Fragment, callbacks: ContactCallbacks) {
        this.callbacks = callbacks
        status.observeForever(statusObserver)
        if (mode != 2) {
            refresh()
        }
    }

    fun refresh() {
        manager.discoverContacts(this)
    }

    /** Stops hearing the outcomes once the screen's lifecycle has ended. */
    fun observeLifecycle(lifecycle: Lifecycle) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            status.removeObserver(statusObserver)
            callbacks = null
        } else {
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    status.removeObserver(statusObserver)
                    callbacks = null
                }
            })
        }
    }

    override fun onCleared() {
        status.removeObserver(statusObserver)
        callbacks = null
        super.onCleared()
    }

    fun stop() {
        status.removeObserver(statusObserver)
    }

    /** Sends the contact a contact request. */
    fun saveContact(contact: Record) {
        manager.sendContactRequest(this, contact)
    }

    fun sortByCompany() {
        manager.loadEventContactsByCompany(this)
    }

    fun sortByFirstName() {
        manager.loadEventContactsByFirstName(this)
    }

    fun sortByLastName() {
        manager.loadEventContactsByName(this)
    }

    fun sortByMostRecent() {
        manager.loadEventContactsByDate(this)
    }

    /** The discovered attendees shown now. */
    fun getContactList(): List<Record> = favoriteGroups.value?.values?.flatten()?.takeIf { it.isNotEmpty() } ?: manager.eventContactsList

    /** Cards show the user's note on a contact where the event has notes. */
    fun showNotes(): Boolean = FeatureFlags.isEnabled("35")

    /** What a card shows for an attendee without interests. */
    fun placeholderInterests(): String = AppConfig.getRawString("networking_label_no_interests")

    private fun onStatus(status: Any?) {
        val callbacks = callbacks ?: return
        when (status) {
            is ApiResult -> if (status.response.endsWith("_SUCCESS")) {
                val contact = status.output as Record
                contact["status"] = TapcrowdDatabase.queryFirstRowWithArg("contacts", "id", contact.get("id")).get("status")
                callbacks.onContactAdded(contact)
            } else {
                callbacks.showError(status.response)
            }
            is String -> if (!status.endsWith("_SUCCESS")) callbacks.showError(status)
        }
    }
}
