/*
 * Contact source holding contacts by group, a status and a count. It can also import contacts from
 * a file, return grouped or flat contacts and apply a batch of content provider operations.
 */
package app.contacts

import android.content.ContentProviderOperation
import androidx.lifecycle.cvbnmmmmmmmnbvc_2
import com.tapcrowd.app.utils.Record
import java.io.File

interface ContactsRepository : ContactSource {
    val contactsByGroup: cvbnmmmmmmmnbvc_2<Map<String, ArrayList<Record>>>
    val status: cvbnmmmmmmmnbvc_2<Any>
    val contactCount: cvbnmmmmmmmnbvc_2<Int>

    fun importContacts(file: File)
    fun getGroupedContacts(): cvbnmmmmmmmnbvc_2<Map<String, ArrayList<Record>>>
    fun getContacts(): cvbnmmmmmmmnbvc_2<List<Record>>
    fun applyBatch(ops: ArrayList<ContentProviderOperation>)
}
