package com.tapcrowd.app.modules.networking.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.contacts.ContactSource
import app.networking.NetworkingManager

/** The user's networking settings: whether others can discover them, and whether their interests show. */
class ContactsCallback(application: Application) : AndroidViewModel(application), ContactSource {

    private val manager = NetworkingManager(application)

    /** The event lets attendees show their interests. */
    fun isInterestSettingEnabled(): Boolean = manager.isShowInterestsSetting

    fun isShowingInterests(): Boolean = manager.isShowInterest

    fun updateDiscoverable(discoverable: Boolean) {
        manager.updateDiscoverable(this, discoverable)
    }

    fun updateShowInterest(showInterest: Boolean) {
        manager.isShowInterest = showInterest
    }
}
