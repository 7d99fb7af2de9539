/*
 * Keeps the local networking tables (contacts, registrant, interests, mood, note and a temporary
 * contacts table) in step with the networking API, and publishes their rows to the UI-facing
 * sources that callers pass in. A public request stores its caller in one weak reference and hands
 * a task name to BackgroundTaskUtil. executeTask maps that name to a do* method, which calls
 * ApiClient, caches the JSON reply and returns a status string, a Result or a list. onTaskResult
 * routes that value to a notify* method, which checks the callback's type before passing the value
 * on through nqwpnvnnwpnvwvq. Local reads build SQL with escaped literals and mostly order rows by
 * the companion's shared sortOrder, while settings, notes, sorting and export run directly on the
 * calling thread.
 */
package app.networking

import android.app.Application
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.location.Location
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import app.contacts.ContactListSource
import app.contacts.ContactSource
import app.contacts.ContactsRepository
import app.contacts.GroupSource
import app.contacts.MessageListener
import app.contacts.ApiResult as Result
import app.contacts.StatusSource
import app.db.TapcrowdDatabase
import app.sync.RegistrantDownloadTask
import com.tapcrowd.app.TCApplication
import com.tapcrowd.app.utils.ApiClient
import com.tapcrowd.app.utils.AppConfig2
import com.tapcrowd.app.utils.BackgroundTaskUtil
import com.tapcrowd.app.utils.DataCache
import com.tapcrowd.app.utils.DbHelper
import com.tapcrowd.app.utils.SessionManager as Event
import com.tapcrowd.app.utils.FeatureFlags
import com.tapcrowd.app.utils.NetworkUtils
import com.tapcrowd.app.utils.StringUtils
import com.tapcrowd.app.utils.Record as TCObject
import com.tapcrowd.app.utils.TimezoneHelper
import csv.BaseCsvWriter
import csv.CsvWriter
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject
import session.UserSession
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.Executors

/**
 * Manager for networking contacts: contact requests, discovery, notes and the local contact tables.
 * Network calls run as background tasks and report back through the registered result callback.
 */
class NetworkingManager(application: Application) : BackgroundTaskUtil.TaskCallback {

    /**
     * Single slot shared by every task. Each call that registers a callback overwrites it, so a
     * task still running when a later request registers another callback reports to the later one.
     * As a WeakReference it does not keep the caller alive, and notify methods return quietly once
     * get() yields null. Being lateinit, it throws UninitializedPropertyAccessException if read
     * before any registering call; handlers that test isInitialized first simply return instead.
     */
    private lateinit var resultCallback: java.lang.ref.WeakReference<ContactSource>
    /**
     * Application context, so holding it for the manager's lifetime ties up no activity.
     * Preference reads, ApiClient calls, RegistrantDownloadTask and the export file under cacheDir
     * all use it.
     */
    private val appContext: Context
    /**
     * Single worker thread. Jobs handed to execute run one at a time in the order submitted, so a
     * later job sees every write made by an earlier one.
     */
    private val executor: java.util.concurrent.ExecutorService = Executors.newSingleThreadExecutor()

    init {
        // Assigned once here; getContext returns this same object to BackgroundTaskUtil for its
        // tasks.
        appContext = application.applicationContext
    }

    // ==================== Networking Preferences ====================

    fun saveLocation(location: Location) {
        // When the preferences file cannot be obtained, the location is dropped without any signal
        // to the caller.
        val preferences = DbHelper.getPreferences(appContext, NETWORKING_PREFERENCE) ?: return
        // Latitude and longitude are written as Double.toString text in two separate synchronous
        // commits; for example, 50.85 becomes "50.85". A reader has to parse them back, and a
        // crash between the two commits leaves only the latitude updated.
        preferences.edit().putString(NETWORKING_PREFERENCE_LAT, location.latitude.toString()).commit()
        preferences.edit().putString(NETWORKING_PREFERENCE_LONG, location.longitude.toString()).commit()
    }

    /**
     * Defaults to true when the key has never been written, but reads false when the preferences
     * file is unavailable. In that case the setter silently does nothing, so the flag cannot be
     * changed then.
     */
    var isFirstLaunch: Boolean
        get() {
            val preferences = DbHelper.getPreferences(appContext, NETWORKING_PREFERENCE) ?: return false
            return preferences.getBoolean(NETWORKING_PREFERENCE_FIRST_LAUNCH, true)
        }
        set(firstLaunch) {
            val preferences = DbHelper.getPreferences(appContext, NETWORKING_PREFERENCE) ?: return
            preferences.edit().putBoolean(NETWORKING_PREFERENCE_FIRST_LAUNCH, firstLaunch).commit()
        }
    /**
     * User-level switch with the same defaults as isFirstLaunch: true when unset, false without
     * preferences. canShowInterests combines it with the event's own showinterests setting.
     */
    var isShowInterest: Boolean
        get() {
            val preferences = DbHelper.getPreferences(appContext, NETWORKING_PREFERENCE) ?: return false
            return preferences.getBoolean(NETWORKING_PREFERENCE_SHOW_INTEREST, true)
        }
        set(showInterest) {
            val preferences = DbHelper.getPreferences(appContext, NETWORKING_PREFERENCE) ?: return
            preferences.edit().putBoolean(NETWORKING_PREFERENCE_SHOW_INTEREST, showInterest).commit()
        }

    // ==================== Networking Status ====================

    fun isNetworkingEnabled(): Boolean {
        // Networking is on only when both FeatureFlags checks pass, the first through isEnabled
        // and the second through isAvailable. Either one failing turns the whole feature off.
        return FeatureFlags.isEnabled("35") && FeatureFlags.isAvailable("100")
    }

    /**
     * Only the exact string "1" in the registrant record from UserSession counts. A missing field
     * defaults to "0", and any other text also yields false.
     */
    fun isDiscoverable(context: Context): Boolean {
        val registrant = UserSession.getRegistrant(context)
        return registrant.get("isdiscoverable", "0") == "1"
    }

    // ==================== Networking Settings ====================

    val isChatEnabled: Boolean
        get() {
            // Without a current event id, every setting below reads false, whatever the tables
            // hold.
            val eventId = Event.getInstance().id ?: return false
            // All three conditions must hold. showchatondetail counts as on when the
            // networkingSettings row or column is missing, enablechat counts as off when missing,
            // and the feature flag sits between them. Because && short-circuits, messagingsettings
            // is queried only when the first two pass.
            return (TapcrowdDatabase.queryFirstRowWithArg("networkingSettings", "eventid", eventId)
                .get("showchatondetail", "1") == "1"
                    && FeatureFlags.isEnabled("101")
                    && TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid", eventId)
                .get("enablechat", "0") == "1")
        }

    /**
     * A missing showinterests value defaults to "1", so interests show unless the event row says
     * otherwise.
     */
    val isShowInterestsSetting: Boolean
        get() {
            val eventId = Event.getInstance().id ?: return false
            val settings = TapcrowdDatabase.queryFirstRowWithArg("networkingSettings", "eventid", eventId)
            return settings.get("showinterests", "1") == "1"
        }

    /**
     * Same rule for the e-mail field: it is shown unless the event's networkingSettings row holds
     * a value other than "1".
     */
    val isEmailShownOnDetail: Boolean
        get() {
            val eventId = Event.getInstance().id ?: return false
            val settings = TapcrowdDatabase.queryFirstRowWithArg("networkingSettings", "eventid", eventId)
            return settings.get("showemailondetail", "1") == "1"
        }

    /**
     * Unlike the other settings, this one defaults to off: only an explicit "1" in the event row
     * returns true.
     */
    val isDefaultDiscoverable: Boolean
        get() {
            val eventId = Event.getInstance().id ?: return false
            val settings = TapcrowdDatabase.queryFirstRowWithArg("networkingSettings", "eventid", eventId)
            return settings.get("defaultdiscoverable", "0") == "1"
        }

    /**
     * True only when the event allows interests and the user has not switched them off through
     * isShowInterest. With neither key present, both default to true.
     */
    fun canShowInterests(): Boolean {
        return isShowInterestsSetting && isShowInterest
    }

    // ==================== Contact Database Operations ====================

    fun hasConnectedContacts(): Boolean {
        // Counts rows of the current event whose status is exactly "connected"; pending, sent and
        // empty-status rows do not count.
        val eventId = Event.getInstance().id ?: return false
        val count = TapcrowdDatabase.countRows("contacts", "eventid=? AND status=?", arrayOf(eventId, "connected"))
        return count > 0
    }

    /**
     * Registrants found by badge discovery: tmp_contacts rows with status BADGE, ordered by last
     * name and excluding the signed-in registrant. Returns an empty list without a current event.
     */
    val badgeContactsList: ArrayList<TCObject>
        get() {
            val eventId = Event.getInstance().id ?: return ArrayList(0)
            return queryRegistrants(eventId, "BADGE", "name") as ArrayList<TCObject>
        }

    /**
     * Runs the same count query that loadContactRequests publishes to contactCount, but returns it
     * directly. Returns 0 without a current event.
     */
    val pendingRequestsCount: Int
        get() {
            val eventId = Event.getInstance().id ?: return 0
            return TapcrowdDatabase.countRows("contacts", "eventid=? AND status=?", arrayOf(eventId, "pending"))
        }

    /**
     * Registrants from event discovery, ordered by last name. The EVENT branch of queryRegistrants
     * does not filter tmp_contacts by status, so every registrant present there for this event
     * appears, badge finds included.
     */
    val eventContactsList: ArrayList<TCObject>
        get() {
            val eventId = Event.getInstance().id ?: return ArrayList(0)
            return queryRegistrants(eventId, "EVENT", "name") as ArrayList<TCObject>
        }

    /**
     * Ordered by the shared sortOrder (date connected unless a name or company order is set).
     * Reading it also copies sortOrder into selectedSortOrder, as a side effect of queryContacts.
     */
    val connectedContacts: List<TCObject>
        get() {
            val eventId = Event.getInstance().id ?: return emptyList()
            return queryContacts(eventId, "connected")
        }

    /**
     * Uses a fixed last-name order regardless of sortOrder and, unlike connectedContacts, leaves
     * selectedSortOrder untouched.
     */
    val connectedContactsSorted: ArrayList<TCObject>
        get() {
            val eventId = Event.getInstance().id ?: return ArrayList(0)
            return queryContactsSorted(eventId, "connected", "name") as ArrayList<TCObject>
        }

    /**
     * Contacts to whom a request was sent, in fixed last-name order, with an empty list when there
     * is no current event.
     */
    val sentContactsSorted: ArrayList<TCObject>
        get() {
            val eventId = Event.getInstance().id ?: return ArrayList(0)
            return queryContactsSorted(eventId, "sent", "name") as ArrayList<TCObject>
        }

    /**
     * Used before a sync rewrites one status, so rows of other events and other statuses survive.
     */
    private fun clearContactsByStatus(eventId: String, status: String) {
        TapcrowdDatabase.deleteWhere("contacts", "eventid=? AND status=?", arrayOf(eventId, status))
    }

    /**
     * Deletes by id alone, across all events, then returns the message and the contact together as
     * a Result. Declared Any; its callers return either this Result or a plain status string.
     */
    private fun markContactDeleted(message: String, contact: TCObject): Any {
        TapcrowdDatabase.deleteRows("contacts", "id", contact.get("id"))
        return Result(message, contact)
    }

    /**
     * Stores the new request status of a contact, inserting the contact row when none was updated
     */
    private fun updateContactStatus(message: String, contact: TCObject, status: String): Result {
        val values = ContentValues()
        values.put("status", status)
        // updateRows returns the number of rows changed, and zero means there is no local row for
        // this id yet. In that case one is inserted holding only id and status; for example,
        // accepting a request for registrant 42 with no row creates a row with id 42, status
        // connected and no eventid.
        if (TapcrowdDatabase.updateRows("contacts", values, "id=?", arrayOf(contact.get("id"))) <= 0) {
            values.put("id", contact.get("id"))
            TapcrowdDatabase.insertRow("contacts", values)
        }
        // The success message and the unchanged input contact go back together. The new status
        // lives only in the table, not in the contact object.
        return Result(message, contact)
    }

    // ==================== Background Task Methods ====================

    fun loadContactRequests(contactResultCallback: ContactsRepository) {
        // A refresh already in flight is not restarted and keeps reporting to the callback it
        // started with; the new caller is not registered.
        if (BackgroundTaskUtil.isRunning(TASK_GET_CONTACT_REQUEST)) {
            AppConfig2.Logger.log(TAG, "Contact request get already going on")
        } else {
            resultCallback = java.lang.ref.WeakReference(contactResultCallback)
            BackgroundTaskUtil.startTask(this, TASK_GET_CONTACT_REQUEST, null)
        }
        // Runs in both branches, so the sort last used by queryContacts (saved in
        // selectedSortOrder) is restored even when no task starts. loadContactRequests then keys
        // the sent list by it.
        sortOrder = selectedSortOrder
    }

    /**
     * Discover contacts for the current event
     */
    fun discoverContacts(contactResultCallback: ContactsRepository) {
        // Both overloads share TASK_DISCOVER_CONTACT_FOR_EVENT. While one is running, a call from
        // the other kind of source is skipped, and the result goes to whichever source started the
        // task.
        if (BackgroundTaskUtil.isRunning(TASK_DISCOVER_CONTACT_FOR_EVENT)) {
            AppConfig2.Logger.log(TAG, "Discover Contact already going on")
            return
        }
        // Registered only once the guard passes. notifyDiscoverForEvent later chooses between
        // getContacts and favoriteGroups by the callback's type.
        resultCallback = java.lang.ref.WeakReference(contactResultCallback)
        BackgroundTaskUtil.startTask(this, TASK_DISCOVER_CONTACT_FOR_EVENT, null)
    }

    /**
     * Discover contacts for the current event
     */
    fun discoverContacts(discoverResultCallback: GroupSource) {
        // GroupSource variant: its list result reaches favoriteGroups as a one-entry map keyed by
        // sortOrder.
        if (BackgroundTaskUtil.isRunning(TASK_DISCOVER_CONTACT_FOR_EVENT)) {
            AppConfig2.Logger.log(TAG, "Discover Contact already going on")
            return
        }
        resultCallback = java.lang.ref.WeakReference(discoverResultCallback)
        BackgroundTaskUtil.startTask(this, TASK_DISCOVER_CONTACT_FOR_EVENT, null)
    }

    /**
     * Guarded like discovery. notifyDownloadRegistrant passes only String results, to a
     * ContactsRepository's status.
     */
    fun downloadRegistrants(contactResultCallback: ContactsRepository) {
        if (BackgroundTaskUtil.isRunning(TASK_DOWNLOAD_REGISTRANT)) {
            AppConfig2.Logger.log(TAG, "Download registrant already going on")
            return
        }
        resultCallback = java.lang.ref.WeakReference(contactResultCallback)
        BackgroundTaskUtil.startTask(this, TASK_DOWNLOAD_REGISTRANT, null)
    }

    /**
     * Deny a contact request
     */
    fun denyRequest(responseCallback: ContactSource, contact: TCObject) {
        // No isRunning guard here, so each call sends its own deny request to the server.
        resultCallback = java.lang.ref.WeakReference(responseCallback)
        BackgroundTaskUtil.runTask(this, TASK_DENY_REQUEST, contact)
    }

    /**
     * Deny a contact request, keeping the current result callback
     */
    fun denyRequest(contact: TCObject) {
        // Reuses whatever callback the last request registered. If none was ever registered,
        // notifyDenyRequest stops at its isInitialized check; if the last one is not a
        // ContactListSource, the result is dropped.
        BackgroundTaskUtil.runTask(this, TASK_DENY_REQUEST, contact)
    }

    /**
     * Accept a contact request
     */
    fun acceptRequest(responseCallback: ContactSource, contact: TCObject) {
        // Registers the caller before the task runs. notifyAcceptRequest accepts either a
        // GroupSource or a ContactListSource.
        resultCallback = java.lang.ref.WeakReference(responseCallback)
        BackgroundTaskUtil.runTask(this, TASK_ACCEPT_REQUEST, contact)
    }

    /**
     * Accept a contact request, keeping the current result callback
     */
    fun acceptRequest(contact: TCObject) {
        // The result goes to the previously registered callback, under the same type rules as the
        // registering overload.
        BackgroundTaskUtil.runTask(this, TASK_ACCEPT_REQUEST, contact)
    }

    /**
     * Update discoverable setting
     */
    fun updateDiscoverable(callBack: ContactSource, discoverable: Boolean) {
        // A second update while one is running is dropped and only logged, and its caller gets no
        // message.
        if (BackgroundTaskUtil.isRunning(TASK_UPDATE_DISCOVERABLE)) {
            AppConfig2.Logger.log(TAG, "Contact update discoverable already going on")
            return
        }
        resultCallback = java.lang.ref.WeakReference(callBack)
        // The Boolean travels as task data and is cast back in executeTask. The String result
        // reaches the callback only if it is a MessageListener.
        BackgroundTaskUtil.runTask(this, TASK_UPDATE_DISCOVERABLE, discoverable)
    }

    /**
     * Cancel a sent contact request
     */
    fun cancelRequest(contactResultCallback: ContactsRepository, contact: TCObject) {
        // The result reaches the caller only through notifyCancelRequest, which accepts a
        // ContactsRepository.
        resultCallback = java.lang.ref.WeakReference(contactResultCallback)
        BackgroundTaskUtil.startTask(this, TASK_CANCEL_REQUEST, contact)
    }

    /**
     * Delete a contact
     */
    fun deleteContact(contactResultCallback: ContactsRepository, contact: TCObject) {
        // Success removes the local contact row; failures come back as plain status strings.
        resultCallback = java.lang.ref.WeakReference(contactResultCallback)
        BackgroundTaskUtil.runTask(this, TASK_DELETE_CONTACT, contact)
    }

    /**
     * Registers a GroupSource; notifySendRequest forwards nothing to other callback types.
     */
    fun sendContactRequest(responseCallback: GroupSource, contact: TCObject) {
        resultCallback = java.lang.ref.WeakReference(responseCallback)
        BackgroundTaskUtil.runTask(this, TASK_SENT_REQUEST, contact)
    }

    /**
     * Fetch connected contacts from the server
     */
    fun fetchContactGet(contactResultCallback: ContactsRepository) {
        // Same shape as loadContactRequests: an in-flight fetch is left alone and its original
        // callback keeps receiving. sortOrder is reset from selectedSortOrder either way.
        if (BackgroundTaskUtil.isRunning(TASK_CONTACT_GET)) {
            AppConfig2.Logger.log(TAG, "Contact get already going on")
        } else {
            resultCallback = java.lang.ref.WeakReference(contactResultCallback)
            BackgroundTaskUtil.startTask(this, TASK_CONTACT_GET, null)
        }
        sortOrder = selectedSortOrder
    }

    /**
     * execute returns at once and f runs later on the executor's single thread. Nothing is
     * reported back to the caller when f finishes or throws.
     */
    fun execute(f: () -> Unit) {
        executor.execute { f() }
    }

    // ==================== Interest Operations ====================

    fun getInterests(eventId: String, registrantId: String): TCObject {
        // GROUP_CONCAT over the registrant's non-deleted interest rows for the event yields one
        // comma-joined value under "interests"; for example, rows AI and Music become "AI,Music".
        // As an aggregate without GROUP BY, SQLite returns one row even with no matches, holding
        // NULL.
        val list = TapcrowdDatabase.rawQueryAll(
            "SELECT GROUP_CONCAT(name)AS interests FROM (SELECT * FROM interests where registrantid =" +
                    sqlLiteral(registrantId) + " AND isdeleted = '0' AND eventid=" + sqlLiteral(eventId) + ")"
        )

        // Fallback for an empty result list; callers then see a TCObject with no interests field
        // at all.
        if (list.size > 0) {
            return list.get(0)
        } else {
            return TCObject()
        }
    }

    /**
     * Same aggregate over the mood table, returned under "moods" with the same one-row and
     * empty-object rules.
     */
    fun getMoods(eventId: String, registrantId: String): TCObject {
        val list = TapcrowdDatabase.rawQueryAll(
            "SELECT GROUP_CONCAT(name)AS moods FROM (SELECT * FROM mood where registrantid =" +
                    sqlLiteral(registrantId) + "  AND isdeleted = '0' AND eventid=" + sqlLiteral(eventId) + ") "
        )

        if (list.size > 0) {
            return list.get(0)
        } else {
            return TCObject()
        }
    }

    /**
     * Queries once at call time and wraps the first matching registrant, or an empty TCObject when
     * none matches, through TCObject.getMutableLiveTCObject.
     */
    fun getRegistrantLiveData(eventId: String, registrantId: String): LiveData<TCObject> {
        val query = "select * from registrant where (registrant.id == " + sqlLiteral(registrantId) +
                " AND registrant.eventid == " + sqlLiteral(eventId) + ")"
        var tcObject = TCObject()
        val list = TapcrowdDatabase.rawQueryAll(query)
        if (list.size > 0) {
            // Only the first row is used; the filter pairs registrant id with event id.
            tcObject = list.get(0) as TCObject
        }
        return TCObject.getMutableLiveTCObject(tcObject)
    }

    // ==================== Note Operations ====================

    fun getNoteForType(typeId: String): TCObject {
        // LIKE 'registrant%' matches any type starting with registrant, including the registrants
        // type used by getNoteText and queryContactsWithOrder. The current event id is passed as
        // the argument for the trailing eventid column.
        return TapcrowdDatabase.queryFirstRowWithArg(
            "note",
            "typeid =" + sqlLiteral(typeId) + " AND type like 'registrant%'  AND eventid",
            Event.getInstance().id
        )
    }

    /**
     * Adds the guid to the same filter. A null guid is escaped as the text 'null', which matches
     * only a guid stored as that text.
     */
    fun getNoteLiveData(typeId: String, guid: String?): LiveData<TCObject> {
        return TCObject.getMutableLiveTCObject(
            TapcrowdDatabase.queryFirstRowWithArg(
                "note",
                "typeid =" + sqlLiteral(typeId) + " AND type like 'registrant%' AND guid =" + sqlLiteral(guid) + " AND eventid",
                Event.getInstance().id
            )
        )
    }

    /**
     * Sends the note to the addNote endpoint and blocks until ApiClient returns. Returns SUCCESS
     * only when the JSON status is "200"; an empty reply, another status or unparsable JSON gives
     * ERROR. The local note table is not touched here; saveNote handles it separately.
     */
    fun addNoteToServer(
        id: String,
        title: String,
        text: String,
        type: String,
        typeId: String,
        userId: String,
        guId: String,
        moduleTypeId: String
    ): String {
        // The note is identified by guid and attached to its object through objectid and object.
        // The sender's e-mail comes from UserSession, and the event from the current session.
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("appid", AppConfig2.appId))
        params.add(BasicNameValuePair("objectid", typeId))
        params.add(BasicNameValuePair("object", type))
        params.add(BasicNameValuePair("title", title))
        params.add(BasicNameValuePair("message", text))
        params.add(BasicNameValuePair("guid", guId))
        params.add(BasicNameValuePair("userid", userId))
        params.add(BasicNameValuePair("email", UserSession.getEmail(appContext)))
        params.add(BasicNameValuePair("eventid", Event.getInstance().id))

        val stringResponse = ApiClient.request("addNote", params, appContext)

        AppConfig2.Logger.log(TAG, "Response add request  : " + stringResponse)

        // An empty or null reply is treated as failure without any attempt to parse it.
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR
        }

        // Starts as ERROR and changes only on status "200", so an exception during parsing leaves
        // ERROR in place after the log.
        var appKey = ERROR
        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            val status = jsonObjectResponse.optString("status")
            if (status == "200") {
                AppConfig2.Logger.log("Note  Added to server", "")
                appKey = SUCCESS
            } else {
                AppConfig2.Logger.log("Note not  Added to server", "")
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Not not Added " + e.message)
        }

        return appKey
    }

    /**
     * Upserts the local copy of a note for the current event. Whether a row exists is decided by
     * guid; an existing note is then updated by matching id, while a new one is inserted with both
     * id and guid.
     */
    fun saveNote(
        id: String,
        title: String,
        text: String,
        type: String,
        typeId: String,
        userId: String,
        guId: String,
        moduleTypeId: String
    ) {
        val data = ContentValues()
        data.put("type", type)
        data.put("typeid", typeId)
        data.put("title", title)
        data.put("text", text)
        data.put("moduletypeid", moduleTypeId)
        data.put("eventid", Event.getInstance().id)
        if (TapcrowdDatabase.countRowsFiltered("note", "guid", guId) != 0) {
            // The update values carry neither id nor guid, so an existing row keeps both.
            TapcrowdDatabase.updateRowsWhere("note", data, "id=" + sqlLiteral(id))
        } else {
            // id and guid are written only on insert.
            data.put("id", id)
            data.put("guid", guId)
            TapcrowdDatabase.insertRow("note", data)
        }
    }

    /**
     * Asks the server to remove the note by guid, and deletes the local row only when the reply's
     * status is "200". An empty reply, another status or a parse error keeps the local note until
     * the server confirms a removal.
     */
    fun removeNote(guid: String) {
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("appid", AppConfig2.appId))
        params.add(BasicNameValuePair("guid", guid))

        val stringResponse = ApiClient.request("removeNote", params, appContext)

        AppConfig2.Logger.log(TAG, "Response remove request : " + stringResponse)
        try {
            if (!StringUtils.isEmpty(stringResponse)) {
                try {
                    val jsonObjectResponse = JSONObject(stringResponse)
                    val st = jsonObjectResponse.optString("status")
                    // Local deletion matches every note row with this guid.
                    if (st == "200") {
                        TapcrowdDatabase.deleteRows("note", "guid", guid)
                        AppConfig2.Logger.log(TAG, "Note  Removed from server")
                    } else {
                        AppConfig2.Logger.log(TAG, "Note not  Removed from server")
                    }
                } catch (e: Exception) {
                    AppConfig2.Logger.log(TAG, "Not not Added " + e.message)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Not not Removed : " + e.message)
        }
    }

    // ==================== Background Task Implementation ====================

    /**
     * Runs the named background task and returns its result
     */
    override fun executeTask(taskName: String, data: Any?): Any? {
        // Maps a task name to its do* method and casts data to the type that method needs; data of
        // another type throws ClassCastException. Each starter's task name must have a branch
        // here, and unknown names return null.
        when (taskName) {
            TASK_DENY_REQUEST -> return doDenyRequest(data as TCObject)
            TASK_DELETE_CONTACT -> return doDeleteContact(data as TCObject)
            TASK_GET_CONTACT_REQUEST -> return doGetContactRequest()
            TASK_CANCEL_REQUEST -> return doCancelRequest(data as TCObject)
            TASK_UPLOAD_CONTACT_EXCHANGE_DATA -> return doUploadContactExchangeData(data as Result)
            TASK_ACCEPT_REQUEST -> return doAcceptRequest(data as TCObject)
            TASK_UPDATE_DISCOVERABLE -> return doUpdateDiscoverable(data as Boolean)
            TASK_DISCOVER_CONTACT_FOR_EVENT -> return doDiscoverForEvent()
            TASK_DOWNLOAD_REGISTRANT -> return doDownloadRegistrant()
            TASK_SENT_REQUEST -> return doSendRequest(data as TCObject)
            // Because of erasure, the cast checks only that data is a List; the element type is
            // not verified.
            @Suppress("UNCHECKED_CAST")
            TASK_DISCOVER_CONTACT_FOR_BADGES -> return doDiscoverForBadges(data as List<String>)
            TASK_CONTACT_GET -> return doContactGet()
            else -> return null
        }
    }

    /**
     * Handle task result
     */
    override fun onTaskResult(taskName: String, result: Any?) {
        // Most tasks skip a null result. The discovery, download and contact-get branches pass it
        // on and rely on the notify method's own type checks to ignore it.
        when (taskName) {
            TASK_DENY_REQUEST -> if (result != null) notifyDenyRequest(result)
            TASK_GET_BADGE_ID -> if (result != null) notifyGetBadgeId(result)
            TASK_DELETE_CONTACT -> if (result != null) notifyDeleteContact(result)
            // Ignores the task's status string and publishes whatever the local tables now hold. A
            // failed refresh therefore still shows the previously cached pending count and sent
            // list.
            TASK_GET_CONTACT_REQUEST -> loadContactRequests()
            TASK_CANCEL_REQUEST -> if (result != null) notifyCancelRequest(result)
            TASK_UPLOAD_CONTACT_EXCHANGE_DATA -> if (result != null) notifyUploadContactExchangeData(result)
            TASK_ACCEPT_REQUEST -> if (result != null) notifyAcceptRequest(result)
            // doUpdateDiscoverable returns a String on every path, so this cast holds for this
            // task.
            TASK_UPDATE_DISCOVERABLE -> notifyUpdateDiscoverable(result as String)
            TASK_DISCOVER_CONTACT_FOR_EVENT -> notifyDiscoverForEvent(result)
            TASK_DOWNLOAD_REGISTRANT -> notifyDownloadRegistrant(result)
            TASK_SENT_REQUEST -> if (result != null) notifySendRequest(result)
            TASK_DISCOVER_CONTACT_FOR_BADGES -> notifyDiscoverForBadges(result)
            TASK_CONTACT_GET -> notifyContactGet(result)
        }
    }

    /**
     * Handle task error
     */
    override fun onTaskError(taskName: String, throwable: Any?) {
        // Only a ContactsRepository hears of a failed task, as ERROR_UNKNOWN. Any other callback
        // type, or an uninitialised or cleared reference, gets nothing.
        if (!::resultCallback.isInitialized) return
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository) {
            callback.status.nqwpnvnnwpnvwvq(ERROR_UNKNOWN)
        }
    }

    /**
     * Progress messages are ignored.
     */
    override fun onTaskProgress(message: String?) {}

    /**
     * Returns the stored application context to BackgroundTaskUtil.
     */
    override fun getContext(): Context {
        return appContext
    }

    // ==================== API Operations ====================

    /**
     * Accept a contact request
     */
    private fun doAcceptRequest(contact: TCObject): Result {
        // Every failure returns a Result with an UNKNOWN or INTERNET_UNAVAILABLE message, so
        // callers always get the contact back together with the message.
        val eventId = Event.getInstance().id
            ?: return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
        // Accepting works on the incoming request's requestid, not the registrant id. A contact
        // without it fails before any connectivity check.
        if (!contact.has("requestid")) {
            return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
        }

        if (!NetworkUtils.isConnected()) {
            return Result(ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE, contact)
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("requestid", contact.get("requestid")))
        // POST to the accept endpoint; a null or empty reply ends as ERROR_ACCEPT_REQUEST_UNKNOWN.
        val stringResponse = ApiClient.request("POST", "networking/1.0/contactrequest/accept", params, appContext)
        AppConfig2.Logger.log(TAG, "Accept Request Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            // Needs both status "200" and a data string of exactly "OK". For example, status 200
            // with data "FAILED" falls through to the UNKNOWN result.
            if (jsonObjectResponse.optString("status", "") == "200") {
                val value = jsonObjectResponse.optString("data", "")
                if (StringUtils.isEmpty(value)) {
                    return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
                }

                if (value == "OK") {
                    // Marks the local row connected, inserting it if absent, and returns the
                    // success Result.
                    return updateContactStatus(ERROR_ACCEPT_REQUEST_SUCCESS, contact, "connected")
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Accept Request : " + e.message)
        }
        return Result(ERROR_ACCEPT_REQUEST_UNKNOWN, contact)
    }

    /**
     * Send a contact request
     */
    private fun doSendRequest(contact: TCObject): Result {
        // Sending keys on the registrant id, since no request exists yet. Failures return a Result
        // carrying the contact.
        val eventId = Event.getInstance().id
            ?: return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        if (!contact.has("id")) {
            return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        }

        if (!NetworkUtils.isConnected()) {
            return Result(ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE, contact)
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        // Latitude and longitude are always sent as "0"; the location stored by saveLocation is
        // not read here.
        params.add(BasicNameValuePair("lat", "0"))
        params.add(BasicNameValuePair("lng", "0"))
        // Device time zone string from TimezoneHelper, read at the moment of sending.
        params.add(BasicNameValuePair("timezone", timezone))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        val stringResponse = ApiClient.request("POST", "networking/1.0/contactrequest/send", params, appContext)
        AppConfig2.Logger.log(TAG, "Sent Request Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val data = jsonObjectResponse.optJSONObject("data")
                // Success needs a data object containing registrantid. A 200 whose data is missing
                // or not an object counts as unknown.
                if (data != null && data.has("registrantid")) {
                    // Stores status "sent" locally, so sentContactsSorted shows the contact before
                    // the next request sync.
                    return updateContactStatus(ERROR_SENT_REQUEST_SUCCESS, contact, "sent")
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Sent Request : " + e.message)
        }
        return Result(ERROR_SENT_REQUEST_UNKNOWN, contact)
    }

    /**
     * Deny a contact request
     */
    private fun doDenyRequest(contact: TCObject): Any? {
        // Failures return bare status strings but success returns a Result, so the notify method
        // passes an Any through unchanged.
        val eventId = Event.getInstance().id ?: return ERROR_DENY_REQUEST_UNKNOWN
        // Denying, like accepting, works on requestid.
        if (!contact.has("requestid")) {
            return ERROR_DENY_REQUEST_UNKNOWN
        }

        if (!NetworkUtils.isConnected()) {
            return ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("requestid", contact.get("requestid")))
        val stringResponse = ApiClient.request("POST", "networking/1.0/contactrequest/deny", params, appContext)
        AppConfig2.Logger.log(TAG, "Deny Request Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_DENY_REQUEST_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val value = jsonObjectResponse.optString("data", "")
                if (StringUtils.isEmpty(value)) {
                    return ERROR_DENY_REQUEST_UNKNOWN
                }

                if (value == "OK") {
                    // The status becomes the empty string rather than the row being deleted. Every
                    // list here filters on a specific status, so the contact drops out of the
                    // pending, sent and connected views alike.
                    return updateContactStatus(ERROR_DENY_REQUEST_SUCCESS, contact, "")
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Deny Request : " + e.message)
        }
        return ERROR_DENY_REQUEST_UNKNOWN
    }

    /**
     * Cancel a contact request
     */
    private fun doCancelRequest(contact: TCObject): Any? {
        // Cancelling keys on the registrant id of the sent request, so it works on rows from the
        // sent list.
        val eventId = Event.getInstance().id ?: return ERROR_CANCEL_REQUEST_UNKNOWN
        if (!contact.has("id")) {
            return ERROR_CANCEL_REQUEST_UNKNOWN
        }

        if (!NetworkUtils.isConnected()) {
            return ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        // Uses GET, unlike the POST used for send, accept, deny and delete.
        val stringResponse = ApiClient.request("GET", "networking/1.0/contactrequest/cancel", params, appContext)
        AppConfig2.Logger.log(TAG, "Cancel Request Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_CANCEL_REQUEST_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val value = jsonObjectResponse.optString("data", "")
                if (StringUtils.isEmpty(value)) {
                    return ERROR_CANCEL_REQUEST_UNKNOWN
                }

                if (value == "OK") {
                    // Deletes the local row by id instead of changing its status, so a later
                    // request to the same person starts from no row.
                    return markContactDeleted(ERROR_CANCEL_REQUEST_SUCCESS, contact)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Cancel Request : " + e.message)
        }
        return ERROR_CANCEL_REQUEST_UNKNOWN
    }

    /**
     * Same flow as cancelling, but against the contact delete endpoint with POST: registrant id,
     * connectivity, "200" plus "OK", then local deletion.
     */
    private fun doDeleteContact(contact: TCObject): Any? {
        val eventId = Event.getInstance().id ?: return ERROR_CONTACT_DELETE_UNKNOWN
        if (!contact.has("id")) {
            return ERROR_CONTACT_DELETE_UNKNOWN
        }

        if (!NetworkUtils.isConnected()) {
            return ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("registrantid", contact.get("id")))
        val stringResponse = ApiClient.request("POST", "networking/1.0/contact/delete", params, appContext)
        AppConfig2.Logger.log(TAG, "Delete Contact Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_CONTACT_DELETE_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val value = jsonObjectResponse.optString("data", "")
                if (StringUtils.isEmpty(value)) {
                    return ERROR_CONTACT_DELETE_UNKNOWN
                }

                if (value == "OK") {
                    // Removes the row for every event, since markContactDeleted matches on id
                    // only.
                    return markContactDeleted(ERROR_CONTACT_DELETE_SUCCESS, contact)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Delete Contact : " + e.message)
        }
        return ERROR_CONTACT_DELETE_UNKNOWN
    }

    /**
     * Update discoverable setting
     */
    private fun doUpdateDiscoverable(discoverable: Boolean): Any? {
        // Returns a bare status string on every path, which onTaskResult relies on when it casts
        // the result.
        val eventId = Event.getInstance().id ?: return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        // The signed-in registrant comes from UserSession through the TCApplication instance's
        // context rather than appContext. Without an id, nothing is sent.
        val contact = UserSession.getRegistrant(TCApplication.getInstance().applicationContext)
        if (!contact.has("id")) {
            return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        }

        if (!NetworkUtils.isConnected()) {
            return ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        // Sends "1" or "0", the same text isDiscoverable compares against.
        params.add(BasicNameValuePair("discoverable", if (discoverable) "1" else "0"))
        val stringResponse = ApiClient.request("POST", "networking/1.0/registrant/updatediscoverable", params, appContext)
        AppConfig2.Logger.log(TAG, "Update Discoverable Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val value = jsonObjectResponse.optString("data", "")
                if (StringUtils.isEmpty(value)) {
                    return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
                }

                if (value == "OK") {
                    // Server success alone is not enough; the result also depends on the local
                    // registrant row being updated.
                    return updateDiscoverableLocal(contact, discoverable)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Update Discoverable : " + e.message)
        }
        return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
    }

    /**
     * Writes isdiscoverable into the signed-in user's registrant row. SUCCESS needs at least one
     * changed row, so a user missing from the registrant table yields UNKNOWN even after the
     * server accepted the change.
     */
    private fun updateDiscoverableLocal(contact: TCObject, discoverable: Boolean): String {
        val whereArgs = arrayOf(contact.get("id"))
        val contactValues = ContentValues()
        if (discoverable) {
            contactValues.put("isdiscoverable", "1")
        } else {
            contactValues.put("isdiscoverable", "0")
        }
        if (TapcrowdDatabase.updateRows("registrant", contactValues, "id =?", whereArgs) > 0) {
            return ERROR_UPDATE_DISCOVERABLE_SUCCESS
        }
        return ERROR_UPDATE_DISCOVERABLE_UNKNOWN
    }

    /**
     * Get contact requests from API
     */
    private fun doGetContactRequest(): Any? {
        // Returns a status string on every path; onTaskResult ignores it and republishes from the
        // local tables.
        val eventId = Event.getInstance().id ?: return ERROR_GET_CONTACT_REQUEST_UNKNOWN
        if (!NetworkUtils.isConnected()) {
            return ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE
        }

        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        val stringResponse = ApiClient.request("GET", "networking/1.0/contactrequest/get", params, appContext)
        AppConfig2.Logger.log(TAG, "Contact Request Get Response : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_GET_CONTACT_REQUEST_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val data = jsonObjectResponse.optJSONObject("data")
                if (data != null) {
                    // data must be a JSON object; a 200 without one falls through to UNKNOWN
                    // without touching the tables.
                    return syncContactRequests(data, eventId)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Contact Request Get : " + e.message)
        }
        return ERROR_GET_CONTACT_REQUEST_UNKNOWN
    }

    /**
     * Rewrites the pending and sent request rows of one event from a server snapshot. Both
     * statuses are cleared first, even when the reply's arrays are absent or empty. A reply with
     * no requests and no sent items therefore leaves the event with no pending or sent rows.
     */
    private fun syncContactRequests(data: JSONObject, eventId: String): String {
        clearContactsByStatus(eventId, "pending")
        clearContactsByStatus(eventId, "sent")
        val requests = data.optJSONArray("requests")
        if (requests != null && requests.length() > 0) {
            val values = ContentValues()
            values.put("eventid", eventId)
            values.put("status", "pending")
            // Each request row is stored with the event id and status pending added. DataCache
            // receives the contacts table name, the JSON array, these shared values and the names
            // id and registrantid.
            DataCache.cacheWithValues("contacts", requests, values, "id", "registrantid")
        }

        val sent = data.optJSONArray("sent")
        if (sent != null && sent.length() > 0) {
            val values = ContentValues()
            values.put("eventid", eventId)
            values.put("status", "sent")
            // Sent items take status sent under the same rules.
            DataCache.cacheWithValues("contacts", sent, values, "id", "registrantid")
        }

        val interests = data.optJSONArray("interests")
        if (interests != null && interests.length() > 0) {
            // Interests and moods are cached as rows without clearing existing ones first.
            DataCache.cacheRows("interests", interests)
        }

        val moods = data.optJSONArray("moods")
        if (moods != null && moods.length() > 0) {
            DataCache.cacheRows("mood", moods)
        }
        // Reached whenever the JSON was parsed, regardless of how many rows were stored.
        return ERROR_GET_CONTACT_REQUEST_SUCCESS
    }

    /**
     * Download registrants from API
     */
    private fun doDownloadRegistrant(): String {
        // Succeeds when the event has registrant rows at the end, whether freshly downloaded or
        // already cached. When online, it also refreshes connected contacts.
        val eventId = Event.getInstance().id ?: return ERROR_DOWNLOAD_REGISTRANT_UNKNOWN

        if (NetworkUtils.isConnected()) {
            val task = RegistrantDownloadTask(appContext, eventId)
            // The download runs synchronously on the task's thread. Success is then judged by
            // counting rows, not by anything the download returns.
            task.download()

            val count = TapcrowdDatabase.countRowsFiltered("registrant", "eventid", eventId)

            if (count > 0) {
                // Refreshes the connected contacts and their interests and moods in the same task.
                // The returned list is discarded; only the cached rows remain.
                doContactGet()
                return DOWNLOAD_REGISTRANT_SUCCESS
            } else {
                return ERROR_DOWNLOAD_REGISTRANT_UNKNOWN
            }
        } else {
            // Offline, a previously downloaded list still counts as success; only an empty table
            // reports the missing connection.
            val count = TapcrowdDatabase.countRowsFiltered("registrant", "eventid", eventId)
            if (count > 0) {
                return DOWNLOAD_REGISTRANT_SUCCESS
            } else {
                return ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE
            }
        }
    }

    /**
     * Discover contacts for the current event
     */
    private fun doDiscoverForEvent(): Any? {
        // Returns a list of registrants on success or a status string on failure;
        // notifyDiscoverForEvent tells them apart with is-checks.
        val eventId = Event.getInstance().id ?: return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN

        if (!NetworkUtils.isConnected()) {
            return ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE
        }

        // Read before the try, so a non-numeric showinterests setting throws NumberFormatException
        // out of the task instead of returning a status.
        val showInterestsValue = getShowInterestsValue(eventId)

        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterestsValue.toString()))
        val stringResponse = ApiClient.request("POST", "networking/1.0/contact/discover", params, appContext)
        AppConfig2.Logger.log(TAG, "Discover for Event Response : " + stringResponse)
        try {
            if (StringUtils.isEmpty(stringResponse)) {
                return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
            }

            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val data = jsonObjectResponse.optJSONObject("data") ?: return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
                // Caches the discovered registrants under status EVENT and returns them in the
                // current sort order.
                return syncRegistrants(data, eventId, "EVENT")
            } else if (jsonObjectResponse.optString("status", "") == "500") {
                // Only this exact error text on a 500 becomes NO_CONTACT, which separates an event
                // with nobody to show from a failure. Any other 500 or status is UNKNOWN.
                if ("No registrants found" == jsonObjectResponse.optString("error", "")) {
                    return ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Discover for Event : " + e.message)
        }
        return ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN
    }

    /**
     * Upload contact exchange data
     */
    private fun doUploadContactExchangeData(result: Result): Any? {
        // The Result arriving as task data carries a badge id in response and a list of badge ids
        // in output.
        val eventId = Event.getInstance().id ?: return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        // A missing external id stops the upload before the connectivity check.
        val externalId = UserSession.getExternalId(appContext)
        if (externalId == null) {
            AppConfig2.Logger.log(TAG, "External Id not found")
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        }

        if (!NetworkUtils.isConnected()) {
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE
        }
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("badgeId", result.response))
        @Suppress("UNCHECKED_CAST")
        val badgeIds = result.output as List<String>
        // Each id goes in as an indexed field; for example, ["b1", "b2"] becomes badgeIds[0]=b1
        // and badgeIds[1]=b2. An empty list sends only eventid and badgeId.
        for ((i, badgeId) in badgeIds.withIndex()) {
            params.add(BasicNameValuePair("badgeIds[$i]", badgeId))
        }

        val stringResponse = ApiClient.request("POST", "loopd/relationships/upload", params, appContext)
        AppConfig2.Logger.log(TAG, "Upload contact exchange data : " + stringResponse)
        if (StringUtils.isEmpty(stringResponse)) {
            return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
        }

        try {
            val jsonObjectResponse = JSONObject(stringResponse)
            // Success is read from results.total instead of a status field. A reply without it, or
            // with a total that is not an int, ends as UNKNOWN.
            if (jsonObjectResponse.has("results") && jsonObjectResponse.getJSONObject("results").has("total")) {
                val totalRecordUploaded = jsonObjectResponse.getJSONObject("results").getInt("total")
                // A total of zero or less returns ERROR_GET_BADGE_ID_NO_DATA_FOUND. A positive
                // total, such as 3, comes back inside a Result with the count as its output.
                if (totalRecordUploaded <= 0) {
                    return ERROR_GET_BADGE_ID_NO_DATA_FOUND
                } else {
                    return Result(ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS, totalRecordUploaded)
                }
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Upload contact exchange data : " + e.message)
        }
        return ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN
    }

    /**
     * Discover contacts for badges
     */
    private fun doDiscoverForBadges(badgeIds: List<String>): Any? {
        // Same request as event discovery plus the badge ids; the results are stored under status
        // BADGE.
        val eventId = Event.getInstance().id ?: return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN

        if (!NetworkUtils.isConnected()) {
            return ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE
        }
        val showInterestsValue = getShowInterestsValue(eventId)
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterestsValue.toString()))
        // Lower-case indexed fields; for example, ["b1", "b2"] gives badgeids[0]=b1 and
        // badgeids[1]=b2. An empty list sends the same fields as event discovery.
        for (i in badgeIds.indices) {
            params.add(BasicNameValuePair("badgeids[" + i + "]", badgeIds.get(i)))
        }

        val stringResponse = ApiClient.request("POST", "networking/1.0/contact/discover", params, appContext)
        AppConfig2.Logger.log(TAG, "Discover For Badge Response : " + stringResponse)
        try {
            if (StringUtils.isEmpty(stringResponse)) {
                return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
            }

            val jsonObjectResponse = JSONObject(stringResponse)
            if (jsonObjectResponse.optString("status", "") == "200") {
                val data = jsonObjectResponse.optJSONObject("data") ?: return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
                // There is no 500 special case here, so "No registrants found" from this call
                // reports as UNKNOWN.
                return syncRegistrants(data, eventId, "BADGE")
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "Error while Discover For Badge : " + e.message)
        }
        return ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN
    }

    /**
     * Get connected contacts from API, falling back to the local database
     */
    private fun doContactGet(): List<TCObject> {
        // Returns the connected contacts, refreshed from the server when possible and read locally
        // otherwise. Only a missing event or a caught parse exception yields emptyList().
        val eventId = Event.getInstance().id ?: return emptyList()
        if (!NetworkUtils.isConnected()) {
            return queryContacts(eventId, "connected")
        }

        // Outside the try, so a non-numeric showinterests setting throws out of the task.
        val showInterestsValue = getShowInterestsValue(eventId)

        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("eventid", eventId))
        params.add(BasicNameValuePair("showinterests", showInterestsValue.toString()))
        val stringResponse = ApiClient.request("GET", "networking/1.0/contact/get", params, appContext)
        AppConfig2.Logger.log(TAG, "Contact Get Response : " + stringResponse)
        if (!StringUtils.isEmpty(stringResponse)) {
            try {
                val jsonObjectResponse = JSONObject(stringResponse)
                if (jsonObjectResponse.optString("status", "") == "200") {
                    // A 200 without a data object reads the cached list instead.
                    val data = jsonObjectResponse.optJSONObject("data") ?: return queryContacts(eventId, "connected")
                    return syncContacts(data, eventId)
                }
                // Any other status also falls back to the local rows.
                return queryContacts(eventId, "connected")
            } catch (e: Exception) {
                AppConfig2.Logger.log(TAG, "Error while Contact Get : " + e.message)
            }
        } else {
            return queryContacts(eventId, "connected")
        }
        // Reached only after a caught exception. Kotlin's emptyList() is not an ArrayList, so
        // notifyContactGet publishes nothing for it.
        return emptyList()
    }

    /**
     * Replaces the event's connected rows with the server's list, but only when that list is
     * non-empty. An empty or missing contacts array keeps the old rows and skips interests and
     * moods too.
     */
    private fun syncContacts(data: JSONObject, eventId: String): List<TCObject> {
        val contacts = data.optJSONArray("contacts")
        if (contacts != null && contacts.length() > 0) {
            clearContactsByStatus(eventId, "connected")
            val values = ContentValues()
            values.put("eventid", eventId)
            values.put("status", "connected")
            val listValues = HashMap<String, ContentValues>()
            listValues.put("contacts", values)
            // Passes the extra values in a map keyed by table name, unlike syncContactRequests,
            // which passes them directly.
            DataCache.cacheWithMap("contacts", contacts, listValues)

            val interests = data.optJSONArray("interests")
            if (interests != null && interests.length() > 0) {
                DataCache.cacheRows("interests", interests)
            }

            val moods = data.optJSONArray("moods")
            if (moods != null && moods.length() > 0) {
                DataCache.cacheRows("mood", moods)
            }
        }
        // Reads back through queryContacts, which also copies sortOrder into selectedSortOrder.
        return queryContacts(eventId, "connected")
    }

    /**
     * Stores discovered registrants under a status label (EVENT or BADGE) and returns them in
     * display order.
     */
    private fun syncRegistrants(data: JSONObject, eventId: String, type: String): List<TCObject> {
        val interests = data.optJSONArray("interests")
        if (interests != null && interests.length() > 0) {
            // Interests are written in their own transaction, committed before the registrant
            // step, so they stay even if that step fails.
            TapcrowdDatabase.beginTransaction()
            try {
                DataCache.cacheRows("interests", interests)
                TapcrowdDatabase.setTransactionSuccessful()
            } finally {
                TapcrowdDatabase.endTransaction()
            }
        }

        val registrants = data.optJSONArray("registrants")
        // With no registrants, the result is empty and the temporary table is left as it was.
        if (registrants == null || registrants.length() <= 0) {
            return emptyList()
        }

        val rowCount = registrants.length()
        // When the contacts table is usable, rows go through the temporary table and are read back
        // with a join. Otherwise each registrant is looked up one by one.
        if (TapcrowdDatabase.isValidTable("contacts")) {
            TapcrowdDatabase.beginTransaction()
            try {
                val tempTable = TapcrowdDatabase.tempTableName("contacts")
                // Only rows with this label are replaced, so badge results survive an event
                // discovery and the reverse.
                TapcrowdDatabase.deleteRows(tempTable, "status", type)
                val values = ContentValues()
                values.put("status", type)
                val listValues = HashMap<String, ContentValues>()
                listValues.put(tempTable, values)
                // Every registrant object becomes a temp row with status set to the label; the
                // delete and the inserts commit together or not at all.
                DataCache.cacheWithMap(tempTable, registrants, listValues)
                TapcrowdDatabase.setTransactionSuccessful()
            } finally {
                TapcrowdDatabase.endTransaction()
            }
            // Read after the transaction has ended, ordered by sortOrder with first name as the
            // default.
            return queryRegistrantsByPreference(eventId, type)
        }

        // Capacity is the registrant count; entries without an id are skipped, so the list can be
        // shorter.
        val result = ArrayList<TCObject>(rowCount)
        var index = 0
        while (index < rowCount) {
            val item = registrants.optJSONObject(index)
            if (item != null && item.has("id")) {
                val contactId = item.getString("id")
                // An id with no matching local registrant still adds an empty TCObject to the
                // list.
                result.add(getRegistrantById(eventId, contactId))
            }
            index++
        }
        return result
    }

    // ==================== Helper Methods ====================

    private val timezone: String
        get() = TimezoneHelper.timezone

    /**
     * Wraps the text in single quotes and doubles embedded quotes; for example, O'Brien becomes
     * 'O''Brien'. Through toString, null becomes the quoted text 'null'.
     */
    private fun sqlLiteral(value: String?): String {
        return DatabaseUtils.sqlEscapeString(value.toString())
    }

    // ==================== Response Handlers ====================

    /**
     * Handle deny request completion
     */
    private fun notifyDenyRequest(result: Any) {
        // Delivers only to a ContactListSource; a ContactsRepository or GroupSource that
        // registered last gets no deny result.
        if (!::resultCallback.isInitialized) return
        val callback = resultCallback.get() ?: return
        if (callback is ContactListSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle delete contact completion
     */
    private fun notifyDeleteContact(result: Any) {
        // Only a ContactsRepository receives delete results: the Result on success, or a status
        // string on failure.
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle cancel request completion
     */
    private fun notifyCancelRequest(result: Any) {
        // Same routing for cancel results.
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle accept request completion
     */
    private fun notifyAcceptRequest(result: Any) {
        // GroupSource is tested first; both types receive the same value through their status.
        if (!::resultCallback.isInitialized) return
        val callback = resultCallback.get() ?: return
        if (callback is GroupSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        } else if (callback is ContactListSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle registrant download completion
     */
    private fun notifyDownloadRegistrant(result: Any?) {
        // Non-String results are dropped; doDownloadRegistrant always returns a String.
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository && result is String) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle discover for event completion
     */
    private fun notifyDiscoverForEvent(result: Any?) {
        // Same result, two destinations. A ContactsRepository gets the list through getContacts
        // and a GroupSource through favoriteGroups as a map; status strings go to status in both
        // cases.
        val callback = resultCallback.get() ?: return

        if (callback is ContactsRepository) {
            when (result) {
                is String -> {
                    callback.status.nqwpnvnnwpnvwvq(result)
                }

                is List<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    val contacts = result as List<TCObject>
                    callback.getContacts().nqwpnvnnwpnvwvq(contacts)
                }
            }

        } else if (callback is GroupSource) {
            when (result) {
                is String -> {
                    callback.status.nqwpnvnnwpnvwvq(result)
                }

                is List<*> -> {
                    // Single-entry map keyed by the current sortOrder, so the receiver can tell
                    // which order the list is in.
                    val map = HashMap<String, List<TCObject>>()
                    @Suppress("UNCHECKED_CAST")
                    map.put(sortOrder, result as List<TCObject>)
                    callback.favoriteGroups.nqwpnvnnwpnvwvq(map)
                }
            }
        }
    }

    /**
     * Handle discover for badges completion
     */
    private fun notifyDiscoverForBadges(result: Any?) {
        // Only a GroupSource receives badge discovery results.
        val callback = resultCallback.get() ?: return
        if (callback is GroupSource) {
            when (result) {
                is String -> {
                    callback.status.nqwpnvnnwpnvwvq(result)
                }

                is List<*> -> {
                    val map = HashMap<String, List<TCObject>>()
                    @Suppress("UNCHECKED_CAST")
                    val list = result as List<TCObject>
                    map.put(sortOrder, list)
                    // The list goes to groupsByName keyed by sortOrder, and its size goes to
                    // count, so an empty discovery publishes 0.
                    callback.groupsByName.nqwpnvnnwpnvwvq(map)
                    callback.count.nqwpnvnnwpnvwvq(list.size)
                }
            }
        }
    }

    /**
     * Handle send request completion
     */
    private fun notifySendRequest(result: Any) {
        // Only a GroupSource hears about sent requests.
        val callback = resultCallback.get() ?: return
        if (callback is GroupSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle upload contact exchange data completion
     */
    private fun notifyUploadContactExchangeData(result: Any) {
        // Upload results reach only a StatusSource.
        val callback = resultCallback.get() ?: return
        if (callback is StatusSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Handle update discoverable completion
     */
    private fun notifyUpdateDiscoverable(result: String) {
        // Delivered as a plain message through onMessage when the callback is a MessageListener.
        val callback = resultCallback.get() ?: return
        if (callback is MessageListener) callback.onMessage(result)
    }

    /**
     * Handle get badge ID completion
     */
    private fun notifyGetBadgeId(result: Any) {
        // Badge id results follow the same StatusSource rule as uploads.
        val callback = resultCallback.get() ?: return
        if (callback is StatusSource) {
            callback.status.nqwpnvnnwpnvwvq(result)
        }
    }

    /**
     * Notify contact get completion with the contacts under the current sort order
     */
    private fun notifyContactGet(result: Any?) {
        // Only an ArrayList result is published, wrapped in a one-entry map keyed by sortOrder and
        // passed to getGroupedContacts.
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository && result is ArrayList<*>) {
            val grouped = HashMap<String, ArrayList<TCObject>>()
            @Suppress("UNCHECKED_CAST")
            grouped.put(sortOrder, result as ArrayList<TCObject>)
            callback.getGroupedContacts().nqwpnvnnwpnvwvq(grouped)
        }
    }

    /**
     * Publish the pending request count and the sent requests from the local database
     */
    private fun loadContactRequests() {
        // Reads only local tables, so it publishes cached data whether or not the server refresh
        // before it succeeded.
        val eventId = Event.getInstance().id ?: return
        val callback = resultCallback.get() ?: return
        if (callback is ContactsRepository) {
            // Pending requests are published as a count only, while sent requests are published as
            // a full list.
            callback.contactCount.nqwpnvnnwpnvwvq(
                TapcrowdDatabase.countRows("contacts", "eventid=? AND status=?", arrayOf(eventId, "pending"))
            )
            val grouped = HashMap<String, ArrayList<TCObject>>()
            // Sent rows come in the order queryContacts derives from sortOrder and are keyed by
            // sortOrder.
            grouped.put(sortOrder, queryContacts(eventId, "sent") as ArrayList<TCObject>)
            callback.contactsByGroup.nqwpnvnnwpnvwvq(grouped)
        }
    }

    // ==================== Sort Operations ====================

    /**
     * Load connected contacts by first name order
     */
    fun loadConnectedByFirstName(contactResultCallback: ContactsRepository) {
        // Publishes connected contacts under the key SORT_FIRST_NAME without changing sortOrder,
        // so a later background refresh still uses the old order.
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        grouped.put(SORT_FIRST_NAME, queryContactsSorted(eventId, "connected", "firstname") as ArrayList<TCObject>)
        contactResultCallback.getGroupedContacts().nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load connected contacts by last name order
     */
    fun loadConnectedByLastName(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        // Last-name order reads the name column.
        grouped.put(SORT_LAST_NAME, queryContactsSorted(eventId, "connected", "name") as ArrayList<TCObject>)
        contactResultCallback.getGroupedContacts().nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load connected contacts by company order
     */
    fun loadConnectedByCompany(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        // Company order; rows with an empty company come after named ones, and NULLs come last.
        grouped.put(SORT_COMPANY, queryContactsSorted(eventId, "connected", "company") as ArrayList<TCObject>)
        contactResultCallback.getGroupedContacts().nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load connected contacts by date order
     */
    fun loadConnectedByDate(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        // Date order uses dateconnected, ascending like every order here, so the earliest
        // connection comes first.
        grouped.put(
            SORT_MOST_RECENT,
            queryContactsSorted(eventId, "connected", "dateconnected") as ArrayList<TCObject>
        )
        contactResultCallback.getGroupedContacts().nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load sent contacts by name order
     */
    fun loadSentByName(contactResultCallback: ContactsRepository) {
        // Sent lists go to contactsByGroup instead of getGroupedContacts, with the same keys and
        // columns as the connected versions.
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        grouped.put(SORT_LAST_NAME, queryContactsSorted(eventId, "sent", "name") as ArrayList<TCObject>)
        contactResultCallback.contactsByGroup.nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load sent contacts by first name order
     */
    fun loadSentByFirstName(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        grouped.put(SORT_FIRST_NAME, queryContactsSorted(eventId, "sent", "firstname") as ArrayList<TCObject>)
        contactResultCallback.contactsByGroup.nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load sent contacts by company order
     */
    fun loadSentByCompany(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        grouped.put(SORT_COMPANY, queryContactsSorted(eventId, "sent", "company") as ArrayList<TCObject>)
        contactResultCallback.contactsByGroup.nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load sent contacts by recent order
     */
    fun loadSentByRecent(contactResultCallback: ContactsRepository) {
        val eventId = Event.getInstance().id ?: return
        val grouped = HashMap<String, ArrayList<TCObject>>()
        grouped.put(
            SORT_MOST_RECENT,
            queryContactsSorted(eventId, "sent", "dateconnected") as ArrayList<TCObject>
        )
        contactResultCallback.contactsByGroup.nqwpnvnnwpnvwvq(grouped)
    }

    /**
     * Load pending contact requests by date order
     */
    fun loadPendingRequests(callBack: ContactListSource) {
        // Pending requests always use dateconnected ascending. A null or empty event id publishes
        // an empty list instead of returning quietly like the other loaders.
        val list = ArrayList<TCObject>()
        val eventId = Event.getInstance().id
        if (eventId != null && eventId.isNotEmpty()) {
            callBack.contactList.nqwpnvnnwpnvwvq(
                queryContactsSorted(eventId, "pending", "dateconnected") as ArrayList<TCObject>
            )
        } else {
            callBack.contactList.nqwpnvnnwpnvwvq(list)
        }
    }

    // ==================== Multi-Group Support ====================

    /**
     * Load event contacts grouped by name
     */
    fun loadEventContactsByName(discoverCallback: GroupSource) {
        // Event discovery lists go to favoriteGroups. They include every tmp_contacts row of the
        // event, because queryRegistrants leaves EVENT unfiltered.
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_LAST_NAME, queryRegistrants(eventId, "EVENT", "name"))
        discoverCallback.favoriteGroups.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load event contacts grouped by first name
     */
    fun loadEventContactsByFirstName(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_FIRST_NAME, queryRegistrants(eventId, "EVENT", "firstname"))
        discoverCallback.favoriteGroups.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load event contacts grouped by company
     */
    fun loadEventContactsByCompany(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_COMPANY, queryRegistrants(eventId, "EVENT", "company"))
        discoverCallback.favoriteGroups.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load event contacts grouped by date
     */
    fun loadEventContactsByDate(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        // Ordered by dateconnected under the SORT_MOST_RECENT key, ascending like the other
        // registrant orders.
        groups.put(SORT_MOST_RECENT, queryRegistrants(eventId, "EVENT", "dateconnected"))
        discoverCallback.favoriteGroups.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load badge contacts grouped by name
     */
    fun loadBadgeContactsByName(discoverCallback: GroupSource) {
        // Badge lists go to groupsByName and read only tmp_contacts rows whose status is BADGE.
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_LAST_NAME, queryRegistrants(eventId, "BADGE", "name"))
        discoverCallback.groupsByName.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load badge contacts grouped by first name
     */
    fun loadBadgeContactsByFirstName(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_FIRST_NAME, queryRegistrants(eventId, "BADGE", "firstname"))
        discoverCallback.groupsByName.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load badge contacts grouped by company
     */
    fun loadBadgeContactsByCompany(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_COMPANY, queryRegistrants(eventId, "BADGE", "company"))
        discoverCallback.groupsByName.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Load badge contacts grouped by date
     */
    fun loadBadgeContactsByDate(discoverCallback: GroupSource) {
        val eventId = Event.getInstance().id ?: return
        val groups = HashMap<String, List<TCObject>>()
        groups.put(SORT_MOST_RECENT, queryRegistrants(eventId, "BADGE", "dateconnected"))
        discoverCallback.groupsByName.nqwpnvnnwpnvwvq(groups)
    }

    /**
     * Adds the connected contacts to the device phonebook
     */
    fun notifyConnectedContacts(contactResultCallback: ContactsRepository) {
        // Adds every connected contact of the current event to the phonebook through the callback,
        // one batch per contact. Nothing here checks for an existing entry, so calling it twice
        // adds them twice.
        val eventId = Event.getInstance().id ?: return
        addContactsToDevice(contactResultCallback, queryContacts(eventId, "connected"))
    }

    // ==================== Export Operations ====================

    /**
     * Export all connected contacts to a CSV file for email
     */
    fun exportContactsToEmail(contactResultCallback: ContactsRepository) {
        // On failure, the callback's status gets ERROR_EXPORT_TO_EMAIL; otherwise the file goes to
        // importContacts.
        val eventId = Event.getInstance().id ?: return
        // The include flags given here must match those used in contactsToRows, so the header
        // columns line up with the row cells.
        val exportedFile = exportContactsCsv(contactsToRows(queryContacts(eventId, "connected")), true, false)

        if (exportedFile == null) {
            contactResultCallback.status.nqwpnvnnwpnvwvq(ERROR_EXPORT_TO_EMAIL)
        } else {
            contactResultCallback.importContacts(exportedFile)
        }
    }

    /**
     * Maps sortOrder to a column: first name, last name (name) or company. SORT_DEFAULT,
     * SORT_MOST_RECENT and any unknown value all use dateconnected.
     */
    private fun queryContacts(eventId: String, status: String): List<TCObject> {
        var field = "dateconnected"
        if (SORT_FIRST_NAME == sortOrder) {
            field = "firstname"
        } else if (SORT_LAST_NAME == sortOrder) {
            field = "name"
        } else if (SORT_COMPANY == sortOrder) {
            field = "company"
        }
        // Saves the order actually used, which loadContactRequests and fetchContactGet later copy
        // back into sortOrder.
        selectedSortOrder = sortOrder
        return queryContactsWithOrder(eventId, status, field, "ASC")
    }

    /**
     * Always includes e-mail and never phone, matching the NAME, EMAIL, TITLE, COMPANY, NOTE
     * header written for that case.
     */
    private fun contactsToRows(contacts: List<TCObject>): List<Array<String>> {
        val rows = ArrayList<Array<String>>()
        for (contact in contacts) {
            rows.add(contactToRow(contact, true, false))
        }
        return rows
    }

    /**
     * A contact without an id returns an empty array, since the note lookup needs the id.
     */
    private fun contactToRow(contact: TCObject, includeEmail: Boolean, includePhone: Boolean): Array<String> {
        val contactId: String = contact.get("id") ?: return arrayOf()

        // Missing parts become empty strings, so a contact with only the name Doe gives " Doe",
        // with a leading space.
        val name = listOf(
            contact.get("firstname", ""),
            contact.get("name", "")
        ).joinToString(" ")
        val email: String = contact.get("email", "")
        val phone: String = contact.get("phonenr", "")
        val function: String = contact.get("function", "")
        val company: String = contact.get("company", "")
        // Note text comes from a separate query on the note table; it is empty when none exists.
        val note: String = getNoteText(contactId)

        // Cell order is name, optional e-mail, optional phone, title (function), company, note,
        // matching the header exportContactsCsv picks for the same flags.
        val row = ArrayList<String>()
        row.add(name)
        if (includeEmail) {
            row.add(email)
        }
        if (includePhone) {
            row.add(phone)
        }
        row.add(function)
        row.add(company)
        row.add(note)
        return row.toTypedArray()
    }

    /**
     * Each contact goes as its own batch to the callback's applyBatch.
     */
    private fun addContactsToDevice(contactResultCallback: ContactsRepository, contacts: List<TCObject>) {
        for (contact in contacts) {
            addToPhoneContacts(contactResultCallback, contact)
        }
    }

    /**
     * Builds one ContentProviderOperation batch: the raw contact insert at index 0, then data rows
     * that reference its id through withValueBackReference. That insert must stay first in the
     * list.
     */
    private fun addToPhoneContacts(contactResultCallback: ContactsRepository, contact: TCObject) {
        val ops = ArrayList<ContentProviderOperation>()
        // Null account type and name leave the raw contact without an account.
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue("account_type", null)
                .withValue("account_name", null)
                .build()
        )

        // structured name: display name
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name")
                .withValue("data1", listOf(contact.get("firstname", ""), contact.get("name", "")).joinToString(" "))
                .build()
        )

        // email address, type work
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/email_v2")
                .withValue("data1", contact.get("email", ""))
                .withValue("data2", 2)
                .build()
        )

        // organization: company and title, type work
        if (contact.get("company", "").isNotEmpty() || contact.get("function", "").isNotEmpty()) {
            // The organization row is added only when company or function is non-empty; the name
            // and e-mail rows are added even when their values are empty.
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/organization")
                    .withValue("data1", contact.get("company", ""))
                    .withValue("data2", 1)
                    .withValue("data4", contact.get("function", ""))
                    .withValue("data2", 1)
                    .build()
            )
        }
        // The callback applies the batch; nothing here reads its outcome.
        contactResultCallback.applyBatch(ops)
    }

    /**
     * Writes the rows to ContactsExport.csv in the cache directory and returns that file, or null
     * when any write throws.
     */
    private fun exportContactsCsv(content: List<Array<String>>, includeEmail: Boolean, includePhone: Boolean): File? {
        val exportFile = File(appContext.cacheDir, "ContactsExport.csv")
        var writer: BaseCsvWriter? = null
        var fos: FileOutputStream? = null
        try {
            // FileOutputStream truncates, so each export overwrites the same fixed file in the
            // app's own cache, where other apps can't read it.
            fos = FileOutputStream(exportFile)
            // UTF-8 byte order mark
            fos.write(0xef)
            fos.write(0xbb)
            fos.write(0xbf)
            // The OutputStreamWriter uses the platform default charset, which on Android is UTF-8,
            // matching the mark written before it.
            writer = CsvWriter(OutputStreamWriter(fos))

            // The header layout follows the same two flags as contactToRow.
            if (includeEmail && includePhone) {
                writer.writeNext(arrayOf("NAME", "EMAIL", "PHONE", "TITLE", "COMPANY", "NOTE"))
            } else if (includeEmail) {
                writer.writeNext(arrayOf("NAME", "EMAIL", "TITLE", "COMPANY", "NOTE"))
            } else if (includePhone) {
                writer.writeNext(arrayOf("NAME", "PHONE", "TITLE", "COMPANY", "NOTE"))
            } else {
                writer.writeNext(arrayOf("NAME", "TITLE", "COMPANY", "NOTE"))
            }

            for (nextLine in content) {
                writer.writeNext(nextLine)
            }
        } catch (e: Exception) {
            AppConfig2.Logger.log(TAG, "exportContactsToEmail error: " + e.message)
            return null
        } finally {
            // Closes the writer when one was built, otherwise the raw stream if it was opened.
            if (writer != null) writer.close() else fos?.close()
        }
        // Reached only when every write succeeded.
        return exportFile
    }

    // ==================== Query Helpers ====================

    private fun queryRegistrantsByPreference(eventId: String, status: String): List<TCObject> {
        // Same mapping as queryContacts, except the fallback is first name and selectedSortOrder
        // is not updated.
        val sortColumn: String
        if (SORT_FIRST_NAME == sortOrder) {
            sortColumn = "firstname"
        } else if (SORT_LAST_NAME == sortOrder) {
            sortColumn = "name"
        } else if (SORT_COMPANY == sortOrder) {
            sortColumn = "company"
        } else {
            sortColumn = "firstname"
        }
        return queryRegistrants(eventId, status, sortColumn)
    }

    /**
     * Joins tmp_contacts to registrant by id for the event and leaves out the signed-in
     * registrant. Correlated subqueries add status, requestid and comma-joined interests.
     */
    private fun queryRegistrants(eventId: String, status: String, sortColumn: String): List<TCObject> {
        val currentUserId = UserSession.getRegistrantId(appContext)
        // status and requestid come from any contacts row with the registrant's id, so discovered
        // people already requested or connected carry that state.
        val select = "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company," +
                "(SELECT contacts.status FROM contacts JOIN tmp_contacts ON (tmp_contacts.id = contacts.id AND registrant.id = contacts.id)) AS status," +
                "(SELECT contacts.requestid FROM contacts JOIN tmp_contacts ON (tmp_contacts.id = contacts.id AND registrant.id = contacts.id)) AS requestid," +
                "(SELECT GROUP_CONCAT(name) FROM (SELECT * FROM interests JOIN tmp_contacts ON ((tmp_contacts.id = interests.registrantid) AND (registrant.id = interests.registrantid) AND (interests.isdeleted = '0')))) AS interests" +
                " from tmp_contacts INNER JOIN registrant ON (tmp_contacts.id = registrant.id AND registrant.id != "
        val query: String
        // The EVENT branch does not filter on tmp_contacts.status, while any other label keeps
        // only rows carrying it.
        if ("EVENT" == status) {
            // Empty values sort after real ones and NULLs last, then NOCASE ascending; for
            // example, beta, Acme, '', NULL come back as Acme, beta, '', NULL. The column name
            // goes in unescaped, so it must be one of the fixed names used here.
            query = select + sqlLiteral(currentUserId) +
                    " AND registrant.eventid = " + sqlLiteral(eventId) +
                    ") ORDER BY CASE WHEN " + sortColumn +
                    " IS NULL THEN 3 WHEN " + sortColumn +
                    " = '' THEN 2 ELSE 1 END, " + sortColumn +
                    " COLLATE NOCASE ASC"
        } else {
            query = select + sqlLiteral(currentUserId) +
                    " AND tmp_contacts.status = " + sqlLiteral(status) +
                    " AND registrant.eventid = " + sqlLiteral(eventId) +
                    ") ORDER BY CASE WHEN " + sortColumn +
                    " IS NULL THEN 3 WHEN " + sortColumn +
                    " = '' THEN 2 ELSE 1 END, " + sortColumn +
                    " COLLATE NOCASE ASC"
        }
        return TapcrowdDatabase.rawQueryAll(query)
    }

    /**
     * Get a registrant by ID with status info
     */
    private fun getRegistrantById(eventId: String, id: String): TCObject {
        // Returns the registrant with this id for the event, plus its contact status, request id
        // and interests, or an empty TCObject when none matches.
        val list = TapcrowdDatabase.rawQueryAll(
            "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company, " +
                    "(SELECT contacts.status FROM contacts JOIN registrant ON " + sqlLiteral(id) + " = contacts.id) AS status, " +
                    "(SELECT contacts.requestid FROM contacts JOIN registrant ON " + sqlLiteral(id) + " = contacts.id) AS requestid, " +
                    "(SELECT GROUP_CONCAT(name) FROM (SELECT * FROM interests WHERE " + sqlLiteral(id) +
                    " = interests.registrantid AND interests.isdeleted = '0')) AS interests from registrant where (registrant.id == " +
                    sqlLiteral(id) + " AND registrant.eventid == " + sqlLiteral(eventId) + ")"
        )
        if (list.size > 0) {
            return list.get(0)
        }
        return TCObject()
    }

    /**
     * Joins contacts to registrant by id for one status and event, and adds the note text and
     * comma-joined interests. sortColumn and sortDirection are concatenated raw, so only fixed
     * names belong there.
     */
    private fun queryContactsWithOrder(eventId: String, status: String, sortColumn: String, sortDirection: String): List<TCObject> {
        val query = "select registrant.id, registrant.firstname, registrant.name, registrant.imageurl, registrant.function, registrant.company, registrant.email, registrant.phonenr, contacts.*, " +
                "(SELECT note.text FROM note JOIN contacts ON (note.type = 'registrants' AND contacts.id = note.typeid AND registrant.id = note.typeid)) AS note, " +
                "(SELECT GROUP_CONCAT(name) FROM (SELECT * FROM interests JOIN contacts ON (contacts.id = interests.registrantid AND registrant.id = interests.registrantid AND interests.isdeleted = '0'))) AS interests" +
                " from contacts INNER JOIN registrant ON (contacts.id = registrant.id AND contacts.status = " + sqlLiteral(status) +
                " AND registrant.eventid = " + sqlLiteral(eventId) +
                ") ORDER BY CASE WHEN " + sortColumn +
                " IS NULL THEN 3 WHEN " + sortColumn +
                " = '' THEN 2 ELSE 1 END, " + sortColumn +
                " COLLATE NOCASE " + sortDirection

        return TapcrowdDatabase.rawQueryAll(query)
    }

    /**
     * Always ascending.
     */
    private fun queryContactsSorted(eventId: String, status: String, sortColumn: String): List<TCObject> {
        val sortDirection = "ASC"
        return queryContactsWithOrder(eventId, status, sortColumn, sortDirection)
    }

    /**
     * A missing setting means "1"; any non-numeric text throws NumberFormatException.
     */
    private fun getShowInterestsValue(eventId: String): Int {
        val settings = TapcrowdDatabase.queryFirstRowWithArg("networkingSettings", "eventid", eventId)
        return settings.get("showinterests", "1").toInt()
    }

    /**
     * Reads the note of type registrants for this contact with no event filter, so notes from
     * other events for the same contact can match.
     */
    private fun getNoteText(contactId: String): String {
        val note = TapcrowdDatabase.queryFirstRow("note", "type =? AND typeid =?", arrayOf("registrants", contactId))
        return note.get("text", "")
    }

    companion object {

        private const val TAG = "Networking"

        /**
         * Public start value. It matches none of the named orders, so queryContacts falls back to
         * dateconnected and queryRegistrantsByPreference to first name.
         */
        const val SORT_DEFAULT = "SORT_DEFAULT"
        /**
         * These keys label the published maps and drive the column choice in queryContacts and
         * queryRegistrantsByPreference.
         */
        private const val SORT_MOST_RECENT = "SORT_MOST_RECENT"
        private const val SORT_LAST_NAME = "SORT_LAST_NAME"
        private const val SORT_FIRST_NAME = "SORT_FIRST_NAME"
        private const val SORT_COMPANY = "SORT_COMPANY"

        /**
         * Name of the preferences file passed to DbHelper, holding the four keys below;
         * clearPreferences wipes it.
         */
        private const val NETWORKING_PREFERENCE = "NETWORKING_PREFERENCE"
        private const val NETWORKING_PREFERENCE_LAT = "NETWORKING_PREFERENCE_LAT"
        private const val NETWORKING_PREFERENCE_LONG = "NETWORKING_PREFERENCE_LONG"
        private const val NETWORKING_PREFERENCE_FIRST_LAUNCH = "NETWORKING_PREFERENCE_FIRST_LAUNCH"
        private const val NETWORKING_PREFERENCE_SHOW_INTEREST = "NETWORKING_PREFERENCE_SHOW_INTEREST"

        /**
         * Result strings go to callbacks as they are, so their text is what receivers compare.
         * Names ending in SUCCESS also carry the ERROR_ prefix.
         */
        private const val ERROR_ACCEPT_REQUEST_UNKNOWN = "ERROR_ACCEPT_REQUEST_UNKNOWN"
        private const val ERROR_SENT_REQUEST_UNKNOWN = "ERROR_SENT_REQUEST_UNKNOWN"
        private const val ERROR_DENY_REQUEST_UNKNOWN = "ERROR_DENY_REQUEST_UNKNOWN"
        private const val ERROR_CANCEL_REQUEST_UNKNOWN = "ERROR_CANCEL_REQUEST_UNKNOWN"
        private const val ERROR_UPDATE_DISCOVERABLE_UNKNOWN =
            "ERROR_UPDATE_DISCOVERABLE_UNKNOWN"
        private const val ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN =
            "ERROR_DISCOVER_CONTACT_FOR_EVENT_UNKNOWN"
        private const val ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN =
            "ERROR_DISCOVER_CONTACT_FOR_BADGE_UNKNOWN"
        private const val ERROR_GET_CONTACT_REQUEST_UNKNOWN =
            "ERROR_GET_CONTACT_REQUEST_UNKNOWN"
        private const val ERROR_CONTACT_DELETE_UNKNOWN =
            "ERROR_CONTACT_DELETE_UNKNOWN"
        private const val ERROR_DOWNLOAD_REGISTRANT_UNKNOWN =
            "ERROR_DOWNLOAD_REGISTRANT_UNKNOWN"
        private const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN =
            "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_UNKNOWN"
        private const val ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE =
            "ERROR_ACCEPT_REQUEST_INTERNET_UNAVAILABLE"
        private const val ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE =
            "ERROR_SENT_REQUEST_INTERNET_UNAVAILABLE"
        private const val ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE =
            "ERROR_DENY_REQUEST_INTERNET_UNAVAILABLE"
        private const val ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE =
            "ERROR_CANCEL_REQUEST_INTERNET_UNAVAILABLE"
        private const val ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE =
            "ERROR_CONTACT_DELETE_INTERNET_UNAVAILABLE"
        private const val ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE =
            "ERROR_UPDATE_DISCOVERABLE_INTERNET_UNAVAILABLE"
        private const val ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE =
            "ERROR_DISCOVER_CONTACT_FOR_EVENT_INTERNET_UNAVAILABLE"
        private const val ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE =
            "ERROR_DISCOVER_CONTACT_FOR_BADGE_INTERNET_UNAVAILABLE"
        private const val ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE =
            "ERROR_GET_CONTACT_REQUEST_INTERNET_UNAVAILABLE"
        private const val ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE =
            "ERROR_DOWNLOAD_REGISTRANT_INTERNET_UNAVAILABLE"
        private const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE =
            "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_INTERNET_UNAVAILABLE"
        private const val ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT =
            "ERROR_DISCOVER_CONTACT_FOR_EVENT_NO_CONTACT"
        private const val ERROR_GET_BADGE_ID_NO_DATA_FOUND = "ERROR_GET_BADGE_ID_NO_DATA_FOUND"
        private const val ERROR_ACCEPT_REQUEST_SUCCESS = "ERROR_ACCEPT_REQUEST_SUCCESS"
        private const val ERROR_SENT_REQUEST_SUCCESS = "ERROR_SENT_REQUEST_SUCCESS"
        private const val ERROR_DENY_REQUEST_SUCCESS = "ERROR_DENY_REQUEST_SUCCESS"
        private const val ERROR_CANCEL_REQUEST_SUCCESS = "ERROR_CANCEL_REQUEST_SUCCESS"
        private const val ERROR_CONTACT_DELETE_SUCCESS = "ERROR_CONTACT_DELETE_SUCCESS"
        private const val ERROR_UPDATE_DISCOVERABLE_SUCCESS =
            "ERROR_UPDATE_DISCOVERABLE_SUCCESS"
        private const val ERROR_GET_CONTACT_REQUEST_SUCCESS =
            "ERROR_GET_CONTACT_REQUEST_SUCCESS"
        private const val ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS =
            "ERROR_UPLOAD_CONTACT_EXCHANGE_DATA_SUCCESS"
        private const val DOWNLOAD_REGISTRANT_SUCCESS = "DOWNLOAD_REGISTRANT_SUCCESS"
        private const val ERROR_EXPORT_TO_EMAIL = "ERROR_EXPORT_TO_EMAIL"
        private const val ERROR_UNKNOWN = "ERROR_UNKNOWN"

        /**
         * Lower-case pair returned only by addNoteToServer.
         */
        private const val ERROR = "error"
        private const val SUCCESS = "success"

        /**
         * Task names identify work to BackgroundTaskUtil, its isRunning guard and the branches of
         * executeTask and onTaskResult, so each value must stay distinct.
         */
        private const val TASK_CONTACT_GET = "TASK_CONTACT_GET"
        private const val TASK_SENT_REQUEST = "TASK_SENT_REQUEST"
        private const val TASK_ACCEPT_REQUEST = "TASK_ACCEPT_REQUEST"
        private const val TASK_UPDATE_DISCOVERABLE = "TASK_UPDATE_DISCOVERABLE"
        private const val TASK_DISCOVER_CONTACT_FOR_EVENT = "TASK_DISCOVER_CONTACT_FOR_EVENT"
        private const val TASK_DISCOVER_CONTACT_FOR_BADGES = "TASK_DISCOVER_CONTACT_FOR_BADGES"
        private const val TASK_GET_CONTACT_REQUEST = "TASK_GET_CONTACT_REQUEST"
        private const val TASK_DOWNLOAD_REGISTRANT = "TASK_DOWNLOAD_REGISTRANT"
        private const val TASK_CANCEL_REQUEST = "TASK_CANCEL_REQUEST"
        private const val TASK_GET_BADGE_ID = "TASK_GET_BADGE_ID"
        private const val TASK_UPLOAD_CONTACT_EXCHANGE_DATA = "TASK_UPLOAD_CONTACT_EXCHANGE_DATA"
        private const val TASK_DENY_REQUEST = "TASK_DENY_REQUEST"
        private const val TASK_DELETE_CONTACT = "TASK_DELETE_CONTACT"

        /**
         * Lives in the companion, so it is shared by every instance. It picks the list order in
         * queryContacts and queryRegistrantsByPreference, and the map key in the notify methods.
         */
        var sortOrder: String = SORT_DEFAULT
        /**
         * The last order queryContacts used; loadContactRequests and fetchContactGet copy it back
         * into sortOrder.
         */
        var selectedSortOrder: String = SORT_DEFAULT

        /**
         * Clears every key in the networking preferences file; nothing happens when the file
         * cannot be opened.
         */
        private fun clearPreferences(context: Context) {
            val preferences = DbHelper.getPreferences(context, NETWORKING_PREFERENCE) ?: return
            preferences.edit().clear().commit()
        }

        /**
         * Clears all networking preferences, so isFirstLaunch and isShowInterest read as true
         * again afterwards.
         */
        fun resetPreferences(context: Context, registrantId: String?) {
            clearPreferences(context)
        }
    }
}
