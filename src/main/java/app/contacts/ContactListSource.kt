/*
 * Contact source exposing a contact list and a status, each as cvbnmmmmmmmnbvc_2.
 */
package app.contacts

import androidx.lifecycle.cvbnmmmmmmmnbvc_2
import com.tapcrowd.app.utils.Record

interface ContactListSource : ContactSource {
    val contactList: cvbnmmmmmmmnbvc_2<ArrayList<Record>>
    val status: cvbnmmmmmmmnbvc_2<Any>
}
