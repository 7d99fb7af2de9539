/*
 * Binds one mixed list in which String entries are header rows and Record entries are contact
 * cards, told apart by view type. Card updates find their position by the contact's id. Selected
 * ids live in a separate set, so selection outlasts a replaced list, and clicks reach the fragment
 * only once it is set.
 */
package app.contactdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.locale.AppConfig
import com.crowdcompass.appOgVXiMBaV6.R
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.StringUtils

/**
 * Contact cards under headers (the list's Strings). A card shows the name, function and company,
 * interests (or the placeholder), the user's note where notes show, and the request's state: a
 * button to connect, else "sent" or "connected". Its fragment hears taps and saves.
 */
class ContactAdapter(private val showNotes: Boolean?, private var items: ArrayList<Any>, private val columns: Int,
                     private val placeholderInterests: String?) : RecyclerView.Adapter<ContactAdapter.Holder>() {

    var fragment: ContactListFragment? = null
    /**
     * Ids of selected contacts, toggled by selectContact and read on bind to mark the card.
     */
    private val selected = HashSet<String>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun isHeader(position: Int): Boolean = items[position] is String

    override fun getItemCount(): Int = items.size

    /**
     * Cards take columns as their type, so columns must not be 0, or onCreateViewHolder inflates a
     * header for them.
     */
    override fun getItemViewType(position: Int): Int = if (isHeader(position)) 0 else columns

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == 0) R.layout.separator else R.layout.cell_contact_card
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (item is String) {
            view.findViewById<TextView>(R.id.text).text = item
            return
        }
        val contact = item as Record
        view.findViewById<TextView>(R.id.title).text = StringUtils.fullName(contact.get("firstname"), contact.get("name"))
        view.findViewById<TextView>(R.id.sub1).text = StringUtils.join(", ", contact.get("function"), contact.get("company"))
        view.findViewById<TextView>(R.id.sub2).text = if (contact.hasValue("interests")) contact.get("interests") else placeholderInterests
        val note = view.findViewById<TextView>(R.id.note)
        note.text = contact.get("note")
        // Shown only when showNotes is true (null counts as false) and the note has a value.
        note.visibility = if (showNotes == true && contact.hasValue("note")) View.VISIBLE else View.GONE
        val action = view.findViewById<Button>(R.id.action)
        when (contact.get("status")) {
            "sent" -> action.text = AppConfig.getRawString("networking_label_request_sent")
            "connected", "pending" -> action.text = AppConfig.getRawString("networking_label_" + contact.get("status"))
            else -> action.text = AppConfig.getRawString("networking_action_connect")
        }
        // Any status with a value disables the button. Example: "pending" shows the
        // networking_label_pending text, disabled, while no status shows the enabled connect
        // action.
        action.isEnabled = !contact.hasValue("status")
        action.setOnClickListener { fragment?.onContactSaved(contact) }
        view.isSelected = selected.contains(contact.get("id"))
        view.setOnClickListener { fragment?.openContact(contact) }
        view.setOnLongClickListener { fragment?.onContactLongClicked(contact); true }
    }

    /** The contact joined the user's contacts: its card shows its new state. */
    fun addContact(contact: Record) {
        // Swaps in the new record so its status rebinds; a contact not in the list is ignored.
        val position = indexOf(contact)
        if (position >= 0) {
            items[position] = contact
            notifyItemChanged(position)
        }
    }

    fun removeContact(contact: Record) {
        val position = indexOf(contact)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun selectContact(contact: Record) {
        // A first call adds the id, and a second removes it.
        if (!selected.remove(contact.get("id"))) selected.add(contact.get("id"))
        notifyItemChanged(indexOf(contact))
    }

    /** The cards of the list under the sort key. */
    fun replaceDiscovered(key: String, list: ArrayList<Any>) {
        // The key is not used here; the new list replaces the old one outright and every row
        // rebinds, while selected ids stay.
        items = list
        notifyDataSetChanged()
    }

    /**
     * Matches by id, skipping headers, and gives -1 when no card has that id.
     */
    private fun indexOf(contact: Record): Int = items.indexOfFirst { it is Record && it.get("id") == contact.get("id") }
}
