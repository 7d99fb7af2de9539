/*
 * Shows contact records in a grid in one of two modes: mode 2 lists nearby contacts that
 * newInstance hands over as a fixed list, and every other mode value lists the view model's search
 * results and adds a banner counting nearby contacts. onCreate reads the mode and contacts from
 * the arguments, sets up DiscoverViewModel and subscribes to its LiveData for that mode. Each list
 * update goes through showContacts, which puts a header row first, creates the adapter on the
 * first non-empty list and switches between the list and the empty views. Sort items and
 * pull-to-refresh clear the search field first, then act through the view model. Errors reach
 * setPreference or showError, which show a dialog or toast and stop any refresh spinner still
 * running.
 */
package app.contactdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.locale.AppConfig
import app.contacts.ContactCallbacks
import app.resources3.R
import app.sorting.SortSettings
import com.tapcrowd.app.BaseActivity
import com.tapcrowd.app.TCActivity
import com.tapcrowd.app.modules.launcher.LauncherDrawer
import com.tapcrowd.app.modules.networking.view.viewmodel.DiscoverViewModel
import com.tapcrowd.app.utils.FeatureFlags
import com.tapcrowd.app.utils.Navigator
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.SessionManager
import com.tapcrowd.app.utils.StringUtils
import com.tapcrowd.app.utils.ViewStyler
import com.tapcrowd.app.utils.hide
import com.tapcrowd.app.utils.show
import com.tapcrowd.app.views.ActionDialog
import com.tapcrowd.app.views.DialogHelper
import com.tapcrowd.app.views.LoopdEditText
import com.tapcrowd.app.views.LoopdLinearLayout
import com.tapcrowd.app.views.LoopdTextView

/**
 * The fragment is the click listener for the nearby banner and the refresh listener for all three
 * swipe layouts, so every pull-to-refresh ends in onRefresh.
 */
class DiscoverFragment : ContactListFragment(), ContactCallbacks, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreate, so any callback that reaches it before onCreate, such as
     * onContactSaved, would throw because the property is not yet initialized.
     */
    private lateinit var viewModel: DiscoverViewModel

    /**
     * Assigned by newInstance and read in onViewCreated; a fragment the framework builds (the
     * networking module's screen) starts with none and shows what discovery finds.
     */
    private var discoveredContacts: List<Record> = ArrayList()

    /**
     * 1 shows the discovered contacts, 2 shows the contacts nearby.
     * */
    private var mode: Int = 1

    override fun onContactsPermissionGranted() { /* not used */
    }

    override fun onStoragePermissionGranted() { /* not used */
    }

    /**
     * Forwards to the adapter; while no non-empty list has been shown yet there is no adapter, and
     * the contact is dropped.
     */
    override fun onContactAdded(contact: Record) {
        getAdapter()?.addContact(contact)
    }

    /**
     * A null contact is ignored.
     */
    override fun onContactRemoved(contact: Record?) {
        contact?.let { getAdapter()?.removeContact(it) }
    }

    override fun onContactClicked(contact: Record) { /* not used */
    }

    override fun onContactLongClicked(contact: Record) {
        /* not used */
    }

    override fun onContactSelected(contact: Record) {
        getAdapter()?.selectContact(contact)
    }

    override fun onContactSaved(contact: Record) {
        viewModel.saveContact(contact)
    }

    override fun onEditToggled(enabled: Boolean) {
        /* not used */
    }

    override fun onContactDetailsOpened(contact: Record) {
        /* not used */
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mode is assigned by newInstance and read back from the arguments here, so it holds its
        // final value after a restore too. It is passed to the view model before bind and
        // observeViewModel, which both depend on it.
        mode = arguments?.getInt("mode", mode) ?: mode
        // getSerializable gives null when the key is absent, and the safe cast turns a wrong type
        // into null, so in both cases the field keeps its current value.
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("contacts") as? List<Record>)?.let { discoveredContacts = it }
        viewModel = ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
        viewModel.setMode(mode)
        viewModel.bind(this, this)
        observeViewModel()
        setHasOptionsMenu(true)
        // Sets the sort type kept in SortSettings to first name each time this fragment is
        // created, before any list is shown.
        SortSettings.setSortType("SORT_FIRST_NAME")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_discovered_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast needs the inflated layout root to be a ViewGroup.
        ViewStyler.applyStyles(view as ViewGroup)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).setOnRefreshListener(this)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).setOnRefreshListener(this)
        view.findViewById<LoopdEditText>(R.id.searchEditText).addTextChangedListener(this)
        // onCreateOptionsMenu returns early while there is no view, so the menu is rebuilt here
        // once the view and its search field exist.
        activity?.invalidateOptionsMenu()

        // showContacts inserts a header at index 0 of the list it is given, so it is given a copy
        // and this list keeps its elements.
        showContacts("SORT_DEFAULT", ArrayList<Any>(discoveredContacts))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Without a context, activity or view the method returns before calling super, and the
        // menu keeps whatever state it already had.
        context?.applicationContext ?: return
        val activity = activity ?: return
        val view = view ?: return

        // The toolbar, contact and share actions that the menu may already hold are hidden on this
        // screen.
        val toolbarAction = menu.findItem(getToolbarActionId())
        toolbarAction?.isVisible = false

        val contactAction = menu.findItem(getContactActionId())
        contactAction?.isVisible = false

        val shareAction = menu.findItem(getShareActionId())
        shareAction?.isVisible = false

        val sortDefaultMenu = menu.findItem(getSortDefaultId())
        val sortMenu = menu.findItem(getSortMenuId())

        // Mode 2 uses the sort-menu id and other modes use the sort-default id, and the item for
        // the other mode is hidden. An item is added only when it is missing, and later passes
        // only update its enabled state, which is on only while the search field has text: an
        // empty field leaves sorting disabled.
        if (2 == mode) {
            sortDefaultMenu?.isVisible = false
            if (sortMenu == null) {
                val sort = menu.add(Menu.NONE, getSortMenuId(), Menu.NONE, AppConfig.getRawString("networking_label_order_by"))
                sort?.icon = ViewStyler.tintDrawable(activity, R.drawable.icon_sessionfilter, AppConfig.getIntValue("navigationColor"))
                sort?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                sort?.isEnabled = StringUtils.hasText(view.findViewById<LoopdEditText>(R.id.searchEditText).text.toString())
            } else {
                sortMenu.isEnabled = StringUtils.hasText(view.findViewById<LoopdEditText>(R.id.searchEditText).text.toString())
            }
        } else {
            sortMenu?.isVisible = false
            if (sortDefaultMenu == null) {
                val sort = menu.add(Menu.NONE, getSortDefaultId(), Menu.NONE, AppConfig.getRawString("networking_label_order_by"))
                sort?.icon = ViewStyler.tintDrawable(activity, R.drawable.icon_sessionfilter, AppConfig.getIntValue("navigationColor"))
                sort?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                sort?.isEnabled = StringUtils.hasText(view.findViewById<LoopdEditText>(R.id.searchEditText).text.toString())
            } else {
                sortDefaultMenu.isEnabled = StringUtils.hasText(view.findViewById<LoopdEditText>(R.id.searchEditText).text.toString())
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the sort item for the current mode opens the sort menu, and every item is still passed
     * on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (2 == mode) {
            if (item.itemId == getSortMenuId()) {
                showSortMenu()
            }
        } else {
            if (item.itemId == getSortDefaultId()) {
                showSortMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.observeLifecycle(lifecycle)
    }

    /**
     * Lets a LauncherDrawer host know the fragment's activity setup is done; other hosts are not
     * notified.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is LauncherDrawer) {
            (activity as LauncherDrawer).onDrawerReady()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the view model's work when the view is destroyed; the fragment itself may live on.
        viewModel.stop()
    }

    /**
     * Each sort clears the search field before handing the sort to the view model.
     */
    override fun sortByCompany() {
        clearSearchField()
        viewModel.sortByCompany()
    }

    override fun sortByFirstName() {
        clearSearchField()
        viewModel.sortByFirstName()
    }

    override fun sortByLastName() {
        clearSearchField()
        viewModel.sortByLastName()
    }

    override fun sortByMostRecent() {
        clearSearchField()
        viewModel.sortByMostRecent()
    }

    /**
     * Hides both empty views, whichever mode set one visible.
     */
    override fun showContactList() {
        val view = view ?: return
        view.findViewById<LinearLayout>(R.id.emptySearchView).hide()
        view.findViewById<LinearLayout>(R.id.emptyNearByView).hide()
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).show()
    }

    /**
     * Shows the empty view that matches the mode, hides the other and hides the list.
     */
    override fun showEmptyState() {
        val view = view ?: return
        if (2 == mode) {
            view.findViewById<LinearLayout>(R.id.emptyNearByView).show()
            view.findViewById<LinearLayout>(R.id.emptySearchView).hide()
        } else {
            view.findViewById<LinearLayout>(R.id.emptySearchView).show()
            view.findViewById<LinearLayout>(R.id.emptyNearByView).hide()
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).hide()
    }

    override fun updateActionBarTitle(): Boolean {
        // If there is no activity, or no action bar on a TCActivity, the title is left alone; the
        // base result is returned in every case.
        val activity = activity ?: return super.updateActionBarTitle()
        val id = SessionManager.getInstance().eventId

        if (activity is TCActivity) {
            val actionbar = activity.actionBarCompat ?: return super.updateActionBarTitle()
            if (2 == mode) {
                actionbar.title = AppConfig.getRawString("networking_title_discovered_contacts")
            } else {
                // Built from the current event id held by SessionManager.
                actionbar.title = FeatureFlags.format("100", id)
            }
        }
        return super.updateActionBarTitle()
    }

    override fun onRefresh() {
        clearSearchField()
        // In mode 2 the list is the snapshot handed in through newInstance, so a refresh shows it
        // again, which also stops the spinner.
        if (2 != mode) {
            viewModel.refresh()
        } else {
            showContacts("SORT_DEFAULT", ArrayList<Any>(discoveredContacts))
        }
    }

    /**
     * Shows a dialog with the localized message; retry is handed to ErrorDialogListener, which
     * refreshes once OK is pressed. Which spinners stop depends on the key: the connection message
     * stops all three, the location message stops the main and nearby ones, and any other key
     * stops the main and search ones.
     */
    override fun setPreference(msgLocalization: String, retry: Boolean) {
        val view = view ?: return
        DialogHelper.show(view.context, false, "", AppConfig.getRawString(msgLocalization),
                AppConfig.getRawString("general_alert_button_ok"), ErrorDialogListener(retry, this))
        if ("general_alert_message_please_check_your_connection" == msgLocalization) {
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing = false
        } else if ("networking_error_enable_location" == msgLocalization) {
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing = false
        } else {
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing = false
        }
    }

    /**
     * Shows a toast with the localized error message
     *
     * @param msgLocalization error string constant
     */
    override fun showError(msgLocalization: String) {
        // The toast is shown only while the view exists.
        view ?: return
        Toast.makeText(context, AppConfig.getRawString(msgLocalization), Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a new list with the mode's header at index 0 and then the view model's contacts; for
     * three contacts it returns four items.
     */
    override fun loadContacts(): ArrayList<Any> {
        val list = arrayListOf<Any>()
        if (2 == mode) {
            list.add(0, getNearbyHeader())
        } else {
            list.add(0, getDiscoveredHeader())
        }
        list.addAll(viewModel.getContactList())
        return list
    }

    /**
     * Opens the list of nearby contacts when the nearby banner is clicked
     */
    override fun onClick(v: View) {
        // Only the nearby banner is handled; clicks on any other view do nothing.
        when (v.id) {
            R.id.viewNearByContact -> showNearbyContacts()
        }
    }

    private fun showNearbyContacts() {
        val activity = activity ?: return
        if (activity is BaseActivity) {
            // Reads the map's current value directly rather than through an observer; with no
            // value yet, or no keys, the click does nothing.
            val contactMap = viewModel.contactMap.value ?: return

            if (contactMap.keys.isNotEmpty()) {
                // Takes the records under the first key in the map's iteration order and opens
                // them in a new fragment in mode 2, which only shows that snapshot.
                val records = contactMap[contactMap.keys.elementAt(0)]!!
                val discoveredFragment = DiscoverFragment.newInstance(ArrayList(records), AppConfig.getRawString("networking_label_contacts_nearby"), 2)
                showChildFragment(activity, discoveredFragment)
            }
        }
    }

    /**
     * Private but reachable from the nested ErrorDialogListener, which calls it when the user asks
     * to retry.
     */
    private fun refreshContacts() {
        Navigator.refresh(this)
    }

    private fun onNearbyCountChanged(count: Int?) {
        updateNearbyCount(count)
    }

    private fun updateNearbyCount(count: Int?) {
        val view = view ?: return
        // A null count leaves the banner as it is; zero or less hides it. For a count of 5 the
        // banner shows "5", gets this fragment as its click listener again, and its content
        // description is "5 " followed by the nearby-contacts label.
        if (count != null) {
            if (count > 0) {
                view.findViewById<LoopdLinearLayout>(R.id.viewNearByContact).show()
                view.findViewById<LoopdTextView>(R.id.nearbyCountText).text = count.toString()
                view.findViewById<LoopdLinearLayout>(R.id.viewNearByContact).setOnClickListener(this)
                view.findViewById<LoopdLinearLayout>(R.id.viewNearByContact).contentDescription = count.toString() + " " + AppConfig.getRawString("networking_label_contacts_nearby")
            } else {
                view.findViewById<LoopdLinearLayout>(R.id.viewNearByContact).hide()
            }
        }
    }

    /**
     * Observers are tied to the fragment's lifecycle and registered once in onCreate; mode 2
     * listens only to contactMap, and every other mode listens to the nearby count and the search
     * results.
     */
    private fun observeViewModel() {
        if (2 == mode) {
            viewModel.contactMap.observe(this, Observer<Map<String, List<Record>>> { contactMap -> onContactMapChanged(contactMap) })
        } else {
            viewModel.nearbyCount.observe(this, Observer<Int> { count -> onNearbyCountChanged(count) })
            viewModel.searchResults.observe(this, Observer<Map<String, List<Record>>> { contactMap -> onSearchResultsChanged(contactMap) })
        }
    }

    /**
     * A null or empty map changes nothing on screen; otherwise the first key names the group and
     * its records are copied, because showContacts adds a header to the list it receives.
     */
    private fun onContactMapChanged(contactMap: Map<String, List<Record>>?) {
        if (contactMap != null && contactMap.keys.isNotEmpty()) {
            val records = contactMap[contactMap.keys.elementAt(0)]
            showContacts(contactMap.keys.elementAt(0), records?.let { ArrayList<Any>(it) })
        }
    }

    /**
     * Handled the same way as a contactMap update: the first key and a copy of its records.
     */
    private fun onSearchResultsChanged(contactMap: Map<String, List<Record>>?) {
        if (contactMap != null && contactMap.keys.isNotEmpty()) {
            val records = contactMap[contactMap.keys.elementAt(0)]
            showContacts(contactMap.keys.elementAt(0), records?.let { ArrayList<Any>(it) })
        }
    }

    /**
     * Does nothing without a view, an activity or a list. Callers must pass a list they own: a
     * non-empty list gets the mode's header inserted at index 0, so two records become three items
     * with the header first.
     */
    private fun showContacts(key: String, value: ArrayList<Any>?) {
        val view = view ?: return
        activity ?: return
        value ?: return

        if (value.size > 0) {
            if (2 == mode) {
                value.add(0, getNearbyHeader())
            } else {
                value.add(0, getDiscoveredHeader())
            }
            view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).show()
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing = false
            // The adapter and its grid layout manager are created once, on the first non-empty
            // list; later lists only replace its data.
            if (getAdapter() == null) {
                setAdapter(ContactAdapter(viewModel.showNotes(), ArrayList<Any>(), 2, viewModel.placeholderInterests()))
                view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = createGridLayoutManager(view.context.applicationContext)
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter = getAdapter()
            }
            getAdapter()?.replaceDiscovered(key, value)
            showContactList()
        } else {
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSearch).isRefreshing = false
            if (view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing) view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNearby).isRefreshing = false

            // With no adapter yet the list is hidden; otherwise the adapter gets the empty list
            // under the key. In both cases the matching empty view is shown.
            if (getAdapter() == null) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).hide()
            } else {
                getAdapter()?.replaceDiscovered(key, value)
            }
            showEmptyState()
        }
    }

    /**
     * Holds a reference to its fragment; the dialog is dismissed before any retry starts.
     */
    class ErrorDialogListener(private val retryOnDismiss: Boolean, private val fragment: DiscoverFragment) : ActionDialog.AlertButtonListener {
        override fun onDialogButtonClick(v: View?, dialog: ActionDialog) {
            dialog.dismiss()
            if (retryOnDismiss) {
                fragment.refreshContacts()
            }
        }
    }

    companion object {
        /**
         * The title, the mode and the contacts go into the arguments bundle, so a restored
         * fragment gets them back. The contacts and the mode are also set directly on fields of
         * the new instance.
         */
        fun newInstance(contacts: List<Record>, title: String, mode: Int): DiscoverFragment {
            // The caller's list goes into the field as it is, while the bundle gets an ArrayList
            // copy that putSerializable can store. onCreate then reads the mode and the contacts
            // back from the bundle.
            val fragment = DiscoverFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("mode", mode)
            bundle.putSerializable("contacts", ArrayList(contacts))
            fragment.discoveredContacts = contacts
            fragment.mode = mode
            fragment.arguments = bundle
            return fragment
        }
    }
}
