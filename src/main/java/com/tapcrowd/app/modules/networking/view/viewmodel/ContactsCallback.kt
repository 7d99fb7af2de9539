package com.tapcrowd.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.cvbnmmmmmmmnbvc_2
import app.contacts.MessageListener
import app.networking.NetworkingManager

/** The user's networking settings: whether others can discover them, and whether their interests show. */
class ContactsCallback(application: Application) : AndroidViewModel(application), MessageListener {

    private val manager = NetworkingManager(application)

    /** The answer to the last discoverable update, once it has finished or failed. */
    val discoverableUpdate = cvbnmmmmmmmnbvc_2<String>()

    fun isDiscoverable(): Boolean = manager.isDiscoverable(getApplication())

    /** The event lets attendees show their interests. */
    fun isInterestSettingEnabled(): Boolean = manager.isShowInterestsSetting

    fun isShowingInterests(): Boolean = manager.isShowInterest

    fun updateDiscoverable(discoverable: Boolean) {
        manager.updateDiscoverable(this, discoverable)
    }

    override fun onMessage(message: String) {
        discoverableUpdate.nqwpnvnnwpnvwvq(message)
    }

    fun updateShowInterest(showInterest: Boolean) {
        manager.isShowInterest = showInterest
    }
}
