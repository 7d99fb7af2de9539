package app.contactdetail

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.locale.AppConfig
import com.crowdcompass.appOgVXiMBaV6.R
import com.tapcrowd.app.utils.Navigator
import com.tapcrowd.app.utils.OptionItem
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.StringUtils
import com.tapcrowd.app.views.OptionDialog

/**
 * A screen of contact cards in a grid under headers. A tap on a card opens the contact's detail,
 * its button saves the contact; the search field narrows the cards by name; the sort menu orders
 * them. Subclasses load the contacts and hear what happens to them through the hooks below.
 */
abstract class ContactListFragment : Fragment(), TextWatcher {

    private var adapter: ContactAdapter? = null

    fun getAdapter(): ContactAdapter? = adapter

    fun setAdapter(adapter: ContactAdapter) {
        this.adapter = adapter
        adapter.fragment = this
    }

    fun getToolbarActionId(): Int = R.id.menu_contacts_toolbar

    fun getContactActionId(): Int = R.id.menu_contacts_add

    fun getShareActionId(): Int = R.id.menu_contacts_share

    fun getSortDefaultId(): Int = R.id.menu_sort_default

    fun getSortMenuId(): Int = R.id.menu_sort

    fun getNearbyHeader(): String = AppConfig.getRawString("networking_label_contacts_nearby")

    fun getDiscoveredHeader(): String = AppConfig.getRawString("networking_title_discovered_contacts")

    /** Cards two to a row, a header across the row. */
    fun createGridLayoutManager(context: Context): GridLayoutManager {
        val manager = GridLayoutManager(context, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (adapter?.isHeader(position) == true) 2 else 1
        }
        return manager
    }

    fun showSortMenu() {
        val context = context ?: return
        val items = listOf(
            OptionItem(0, AppConfig.getRawString("networking_label_first_name")),
            OptionItem(1, AppConfig.getRawString("networking_label_last_name")),
            OptionItem(2, AppConfig.getRawString("networking_label_company")),
            OptionItem(3, AppConfig.getRawString("networking_label_most_recent")))
        OptionDialog.show(context, items) { id, _ ->
            when (id) {
                0 -> sortByFirstName()
                1 -> sortByLastName()
                2 -> sortByCompany()
                else -> sortByMostRecent()
            }
        }
    }

    fun clearSearchField() {
        view?.findViewById<EditText>(R.id.searchEditText)?.setText("")
    }

    /** Shows the fragment in this screen's place; back comes back here. */
    fun showChildFragment(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }

    override fun onResume() {
        super.onResume()
        updateActionBarTitle()
    }

    /** Puts the screen's title in the action bar; true when it did. */
    open fun updateActionBarTitle(): Boolean = false

    open fun sortByCompany() {}

    open fun sortByFirstName() {}

    open fun sortByLastName() {}

    open fun sortByMostRecent() {}

    open fun showContactList() {}

    open fun showEmptyState() {}

    /** The cards to show when the search field is cleared. */
    open fun loadContacts(): ArrayList<Any> = ArrayList()

    abstract fun onContactsPermissionGranted()

    abstract fun onStoragePermissionGranted()

    open fun onContactClicked(contact: Record) {}

    open fun onContactLongClicked(contact: Record) {}

    open fun onContactSaved(contact: Record) {}

    open fun onEditToggled(enabled: Boolean) {}

    open fun onContactDetailsOpened(contact: Record) {}

    /** A tap on a card: the contact's detail opens. */
    fun openContact(contact: Record) {
        onContactClicked(contact)
        val activity = activity ?: return
        val extras = Intent().putExtra("id", contact.get("id")).putExtra("email", contact.get("email", ""))
        Navigator.open(activity, extras, Navigator.CONTACT_DETAIL, StringUtils.fullName(contact.get("firstname"), contact.get("name")))
        onContactDetailsOpened(contact)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /** The cards narrow to the names that hold the text; the sort menu follows (it needs text). */
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        val cards = loadContacts().filter { it !is Record || StringUtils.fullName(it.get("firstname"), it.get("name")).contains(text, true) }
        adapter?.replaceDiscovered(NetworkingSortKey, ArrayList(cards))
        activity?.invalidateOptionsMenu()
    }

    companion object {
        private const val NetworkingSortKey = "SORT_DEFAULT"
    }
}
