/*
 * Shows one contact's detail screen: a header with photo or default image, name, function and
 * company line, mood, interest chips, chat and email buttons, and a personal note the user can
 * edit. onCreateView reads the contact id and email from the arguments, gets the view model, binds
 * the fixed views, then loadNote observes the contact and note LiveData, which bindContact and
 * bindNote apply to the views. NoteSync.fetchNotesThen later calls onComplete, which re-reads the
 * note guid and observes the note again. Editing the note runs afterTextChanged, which adds a save
 * menu action; choosing it calls saveNote, which creates, updates or deletes the note through the
 * view model depending on serverNoteId, noteGuid and the typed text.
 */
package app.contactdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.AppConfig as BrandConfig
import app.chat.PubNubManager
import app.notes.NoteSync
import app.resources3.ViewIds
import com.crowdcompass.eventapp.R
import com.tapcrowd.app.BaseFragment
import com.tapcrowd.app.modules.networking.view.viewmodel.ContactDetailViewModel
import com.tapcrowd.app.utils.Analytics
import com.tapcrowd.app.utils.SessionManager as AppConfig
import com.tapcrowd.app.utils.FeatureFlags
import com.tapcrowd.app.utils.ImageLoader
import com.tapcrowd.app.utils.IntentUtils
import com.tapcrowd.app.utils.Record
import com.tapcrowd.app.utils.StringUtils
import com.tapcrowd.app.utils.Tracker
import com.tapcrowd.app.utils.ViewHelper
import com.tapcrowd.app.utils.ViewStyler
import com.tapcrowd.app.views.LoopdFlowLayout
import com.tapcrowd.app.views.LoopdTextView
import java.util.UUID
import session.UserSession

class ContactDetailFragment : BaseFragment(), TextWatcher, NoteSync.NotesCallback {
    private lateinit var contactDetailViewModel : ContactDetailViewModel
    private lateinit var contactImageView: ImageView
    private lateinit var contactNameView: TextView
    private lateinit var contactFunctionView: TextView
    private lateinit var notesEditText: EditText
    /**
     * Text from the last loaded note record, trimmed; saveNote compares against it to skip writes
     * of unchanged text. It is "" until bindNote runs, and bindNote sets it to "" when the record
     * has no text.
     */
    private var serverNoteText: String? = ""
    /**
     * Latest content of the note field, or "" once the field is emptied; saveNote treats an empty
     * value as a request to delete.
     */
    private var currentNoteText: String? = ""
    /**
     * Guid of this contact's note, taken from the view model in onCreateView and onComplete, then
     * from the note record in bindNote, or a fresh random UUID when saveNote creates a note.
     */
    private var noteGuid: String? = ""
    /**
     * Id of the stored note; null or empty makes saveNote create a note and keep the id that
     * createNote returns, so a second save becomes an update.
     */
    private var serverNoteId: String? = ""
    private lateinit var contactId: String
    private lateinit var emailImageView: ImageView
    private lateinit var chatImageView: ImageView
    private lateinit var chatOvalLayout: RelativeLayout
    private lateinit var emailOvalLayout: RelativeLayout
    private lateinit var moodTextView: TextView
    private lateinit var contactEmail: String
    /**
     * Keeps setResultRefresh to at most one call per fragment instance, made on the first
     * non-empty edit.
     */
    private var refreshRequested = false

    private val SAVE_NOTE_MENU_ID = 777

    /**
     * Read by onCreateOptionsMenu; each change is followed by invalidateOptionsMenu so the menu is
     * rebuilt with or without the save item.
     */
    private var showSaveAction = false

    /**
     * Kept so the listener can be removed before a new one is added and again in onDestroyView.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Detects the soft keyboard by height: with a root height of 2000 px and a visible frame
     * bottom of 1200, the keypad is 800 > 300 (15 %), so the contact photo is hidden; a bottom of
     * 1900 gives 100 and the photo is shown again.
     */
    private fun listenForKeyboard(root: View) {
        val activityRootView = root

        // bindContact may run each time the contact LiveData emits, so the previous listener is
        // removed to keep only one registered.
        keyboardListener?.let { root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()

            activityRootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = activityRootView.rootView.height

            val keypadHeight = screenHeight - r.bottom

            if (keypadHeight > screenHeight * 0.15) {
                val imageVisibility = activityRootView.findViewById<ImageView>(ViewIds.contactImageView)
                // The listener fires on every layout pass, so hide and show are called only when
                // the visibility actually has to change.
                if (View.GONE != imageVisibility.visibility) {
                    ViewHelper.hide(imageVisibility)
                }
            } else {
                // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is closed
                val imageVisibility = activityRootView.findViewById<ImageView>(ViewIds.contactImageView)
                if (imageVisibility.visibility != View.VISIBLE) {
                    ViewHelper.show(imageVisibility)
                }
            }
        }
        keyboardListener = listener
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun createInterestView(
        context: Context,
        interest: String,
        color: Int,
        interestLabel: String
    ): TextView {
        // Builds one interest chip: the background resource is recolored only when it inflates to
        // a GradientDrawable; any other drawable keeps its own color.
        val interestView: TextView = LoopdTextView(context)
        interestView.setBackgroundResource(R.drawable.background_interests)
        val background = interestView.background
        if (background is GradientDrawable) {
            background.setColor(color)
        }
        interestView.setTextColor(Color.WHITE)
        // 8 dp horizontal and 4 dp vertical padding, converted to pixels for this device.
        interestView.setPadding(ViewStyler.dpToPx(8), ViewStyler.dpToPx(4), ViewStyler.dpToPx(8), ViewStyler.dpToPx(4))
        interestView.text = interest
        interestView.gravity = Gravity.CENTER_VERTICAL
        interestView.setLines(1)

        // Screen readers announce the label and the interest joined by a space.
        interestView.contentDescription = "$interestLabel $interest"
        return interestView
    }


    /**
     * Logs the screen event after any returned result, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val screenEvent = Analytics.buildEvent("19", "list", null)
        Analytics.logEvent(this, screenEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and can add the save item.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)

        if (!showSaveAction) {
            super.onCreateOptionsMenu(menu, menuInflater)
        } else {
            // Added only while there are unsaved edits, and always shown as an action rather than
            // in the overflow.
            val saveNoteMenuItem = menu.add(Menu.NONE, SAVE_NOTE_MENU_ID, Menu.NONE, BrandConfig.getRawString("note_action_save"))
            saveNoteMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_contact_detail, container, false)

        val arguments = arguments
        // Both arguments are required: when either is missing, the !! throws.
        contactId = arguments?.get("id")?.toString()!!
        contactEmail = arguments?.get("email")?.toString()!!

        contactDetailViewModel = ViewModelProviders.of(this).get(ContactDetailViewModel::class.java)

        // Read before loadNote, which passes this guid to getNote.
        noteGuid = contactDetailViewModel.getNoteGuid(contactId)

        // Must run before loadNote, which attaches the text watcher to notesEditText and whose
        // observers write into the bound views.
        bindViews(rootView)

        loadNote()

        // After the fetch for the current user completes, NoteSync calls onComplete on this
        // fragment, which reloads the note.
        NoteSync.fetchNotesThen(context, UserSession.getUserId(context), this)

        Tracker.trackView("registrant", contactId)
        return rootView
    }

    private fun hideKeyboard() {
        // Does nothing when the fragment has no view; the root view's window token is what the
        // keyboard is hidden from.
        val view = this.view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    private fun bindViews(rootView: View) {
        val activity = activity ?: return
        contactImageView = rootView.findViewById(R.id.contactImageView)
        contactNameView = rootView.findViewById(R.id.tv_contact_name)
        contactFunctionView = rootView.findViewById(R.id.tv_contact_function)
        notesEditText = rootView.findViewById(R.id.editText_note)
        // Unlimited lines let a long note grow the field instead of scrolling inside it.
        notesEditText.maxLines = Int.MAX_VALUE
        notesEditText.setOnTouchListener(
            NoteTouchListener(
                rootView,
                this
            )
        )

        val noteLabel: TextView = rootView.findViewById(R.id.tv_note)

        // With notes enabled the label is filled from FeatureFlags for the current user; otherwise
        // the whole notes section is removed from layout.
        if (contactDetailViewModel.isNotesEnabled()) {
            noteLabel.text = FeatureFlags.getFormatted("35", AppConfig.getInstance().userId)
        } else {
            val constraintLayout = rootView.findViewById<ConstraintLayout>(R.id.constraint_layout_notes)

            constraintLayout.visibility = View.GONE
        }

        chatOvalLayout = rootView.findViewById(R.id.rel_oval_chat)
        emailOvalLayout = rootView.findViewById(R.id.rel_oval_email)
        emailImageView = rootView.findViewById(R.id.image_view_email)
        chatImageView = rootView.findViewById(R.id.image_view_chat)
        moodTextView = rootView.findViewById(R.id.tv_contact_mood)

        // colors settings tweaks
        val textColor = BrandConfig.getIntValue(getString(R.string.appearance_button_text_color))
        // Icons are tinted with the configured button text color, and the ovals and icon
        // backgrounds below use the button background color.
        emailImageView.setImageDrawable(ViewStyler.getTintedDrawable(rootView.context.applicationContext, R.drawable.icon_email_contact_detail, textColor))
        chatImageView.setImageDrawable(ViewStyler.getTintedDrawable(rootView.context.applicationContext, R.drawable.icon_chat_contact_detail, textColor))

        val buttonBackgroundColor = BrandConfig.getIntValue(getString(R.string.appearance_button_background_color))
        val bg: ShapeDrawable = ShapeDrawable(OvalShape())
        bg.paint.color = buttonBackgroundColor
        chatOvalLayout.setBackground(bg)
        emailOvalLayout.setBackground(bg)

        val bg2: ShapeDrawable = ShapeDrawable(OvalShape())
        bg2.paint.color = buttonBackgroundColor
        emailImageView.setBackground(bg2)
        chatImageView.setBackground(bg2)

        // Each button's container is removed when its feature is disabled; the click listeners are
        // still attached.
        if (!contactDetailViewModel.isChatEnabled()) {
            chatOvalLayout.visibility = View.GONE
        }
        chatImageView.setOnClickListener {
            Tracker.trackEvent("sendmessage", "registrant", contactId)
            // Opens a one-to-one conversation with this contact, passing the fragment's progress
            // dialog.
            PubNubManager.openOneOnOneConversation(activity, contactId, progressDialog, null, true)
        }

        if (!contactDetailViewModel.isEmailEnabled()) {
            emailOvalLayout.visibility = View.GONE
        }

        emailImageView.setOnClickListener {
            Tracker.trackEmailEvent("mail", "registrant", contactId, contactEmail)
            IntentUtils.sendEmail(activity, contactEmail)
        }

        val extras: Record = contactDetailViewModel.getContactRecord(contactId)
        if (extras.hasKey("interests")) {
            // Interests are stored as one comma-separated string, so "Music,Travel" yields two
            // chips; the list is hidden when the key is missing or the value is null.
            val interests =  extras.getString("interests")?.split(",")
            if (interests.isNullOrEmpty()) {
                val linearLayoutAddInterest = rootView.findViewById<LoopdFlowLayout>(ViewIds.linearLayoutAddInterest)
                ViewHelper.hide(linearLayoutAddInterest)
            } else {
                val linearLayoutAddInterest =
                    rootView.findViewById<LoopdFlowLayout>(ViewIds.linearLayoutAddInterest)
                ViewHelper.show(linearLayoutAddInterest)
                addInterestViews(rootView.findViewById(ViewIds.linearLayoutAddInterest), interests)
            }
        } else {
            val linearLayoutAddInterest = rootView.findViewById<LoopdFlowLayout>(ViewIds.linearLayoutAddInterest)
            ViewHelper.hide(linearLayoutAddInterest)
        }

        val moods = contactDetailViewModel.getContactMoods(contactId)
        if (moods.hasKey("moods")) {
            val moodText = moods.getString("moods")
            if (!moodText.isNullOrEmpty()) {
                ViewHelper.show(moodTextView)
                // Mood is shown wrapped in quotes, e.g. Happy becomes "Happy".
                moodTextView.text = "\"$moodText\""
            } else {
                ViewHelper.hide(moodTextView)
            }
        } else {
            ViewHelper.hide(moodTextView)
        }
        emailOvalLayout.contentDescription = BrandConfig.getRawString("general_action_mail")
        chatOvalLayout.contentDescription = BrandConfig.getRawString("general_label_message")
    }

    private fun addInterestViews(
        linearLayout: LoopdFlowLayout,
        interests: List<String>
    ) {
        // Cleared first so binding again does not duplicate chips.
        linearLayout.removeAllViews()
        val contactColor = BrandConfig.getIntValue(getString(R.string.appearance_button_background_color))
        val interestDesc = BrandConfig.getRawString("general_label_interest")
        for (interest in interests) {
            linearLayout.addView(createInterestView(linearLayout.context, interest, contactColor, interestDesc))
        }
    }

    /**
     * On each touch of the note field, posts a scroll so the field's top is brought into view
     * after the current event is handled.
     */
    private class NoteTouchListener(private val view: View, private val fragment: ContactDetailFragment) :
        View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // scroll the note field into view
            view.findViewById<ScrollView>(ViewIds.scrollView)
                .post(ScrollRunnable(view, fragment))

            // Returning false leaves the touch to the EditText, so focus and cursor placement
            // still work.
            return false
        }


        class ScrollRunnable(private val view: View, private val fragment: ContactDetailFragment) :
            Runnable {
            override fun run() {
                // Scrolls vertically to the note field's top coordinate, keeping the horizontal
                // offset at 0.
                view.findViewById<ScrollView>(ViewIds.scrollView)
                    .scrollTo(0, fragment.notesEditText.top)
            }
        }
    }

    override fun onDestroyView() {
        // The listener refers to the root view, so it is removed before the view is destroyed.
        keyboardListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardListener = null
        super.onDestroyView()
    }

    /**
     * Every edit, including clearing the field, shows the save action; the menu is invalidated
     * only on the first edit after a load or save.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.isNotEmpty()) {
            currentNoteText = s.toString()
            if (!refreshRequested) {
                setResultRefresh()
                refreshRequested = true
            }
        } else {
            currentNoteText = ""
        }

        if (!showSaveAction) {
            showSaveAction = true
            activity?.invalidateOptionsMenu()
        }

    }

    /**
     * Only afterTextChanged is used; this and onTextChanged exist to satisfy TextWatcher.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


    /**
     * A null record leaves id, text and guid null, so the hint is shown and serverNoteText becomes
     * ""; a whitespace-only note trims to empty and leaves the field untouched.
     */
    private fun bindNote(existingNote: Record?) {
        if (activity == null) return
        serverNoteId = existingNote?.getString("id")
        serverNoteText = existingNote?.getString("text")
        noteGuid = existingNote?.getString("guid")
        val notePlaceholder = BrandConfig.getRawString("note_label_my_note")
        if (serverNoteText != null) {
            serverNoteText = serverNoteText!!.trim { it <= ' ' }

            if (!serverNoteText.isNullOrEmpty()) {
                // The watcher is detached while server text is set, so loading a note is not
                // treated as an edit that shows the save action or sets the refresh result.
                notesEditText.removeTextChangedListener(this)
                notesEditText.setText(serverNoteText)
                notesEditText.addTextChangedListener(this)
            }
        } else {
            notesEditText.hint = notePlaceholder
            serverNoteText = ""
        }
    }


    /**
     * Returns without changes if there is no activity, no view or no record.
     */
    private fun bindContact(rec: Record?) {
        if (activity == null) return
        val fragmentView = view ?: return
        if (rec == null) return

        // With an image URL the real photo replaces the default one, and only then is the keyboard
        // listener installed to hide it.
        if (rec.hasKey("imageurl")) {
            val ivDefaultProfile = fragmentView.findViewById<ImageView>(ViewIds.ivDefaultProfile)
            ViewHelper.hide(ivDefaultProfile)
            val contactImageView = fragmentView.findViewById<ImageView>(ViewIds.contactImageView)
            ViewHelper.show(contactImageView)
            // Loads into the bound field, not the local lookup above, with the no-profile drawable
            // as fallback.
            ImageLoader.load(this.contactImageView, rec.getString("imageurl"), R.drawable.ic_no_profile_picture)
            this.contactImageView.contentDescription = BrandConfig.getRawString("general_label_image")
            listenForKeyboard(fragmentView)
        } else {
            val contactImageView = fragmentView.findViewById<ImageView>(ViewIds.contactImageView)
            ViewHelper.hide(contactImageView)
            val ivDefaultProfile = fragmentView.findViewById<ImageView>(ViewIds.ivDefaultProfile)
            ViewHelper.show(ivDefaultProfile)
        }

        fragmentView.findViewById<View>(ViewIds.headerBackground).setBackgroundColor(BrandConfig.getIntValue("buttonBackgroundColor"))

        contactNameView.text = rec.getString("firstname") + " " + rec.getString(
            "name"
        )

        // Function and company are joined with " at "; when the result is empty the view becomes
        // invisible, keeping its space, rather than gone.
        val fnc = StringUtils.join(" at ", rec.getString("function"), rec.getString(
            "company"))
        if (StringUtils.isEmpty(fnc)) ViewHelper.makeInvisible(contactFunctionView)
        else {
            ViewHelper.show(contactFunctionView)
            contactFunctionView.text = fnc
        }

        // A record without an email key also removes the email button, even when email is enabled.
        if (!rec.hasKey("email"))
            emailOvalLayout.visibility = View.GONE
    }

    /**
     * Runs after NoteSync finishes; the sync may have changed the guid, so it is read again before
     * the note is observed.
     */
    override fun onComplete() {
        noteGuid = contactDetailViewModel.getNoteGuid(contactId)
        // LiveData.observe must be called on the main thread, hence the hop through runOnUiThread.
        activity?.runOnUiThread {
            contactDetailViewModel.getNote(contactId, noteGuid).observe(this, Observer { bindNote(it) })
        }
    }

    /**
     * Saving hides the keyboard, clears focus, writes the note and removes the save action; the
     * event is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == SAVE_NOTE_MENU_ID) {
            hideKeyboard()
            notesEditText.clearFocus()
            saveNote()
            showSaveAction = false
            activity?.invalidateOptionsMenu()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * An empty note is deleted by guid, and nothing happens when no guid is known.
     */
    private fun saveNote() {
        if (StringUtils.isEmpty(currentNoteText)) {
            // note cleared: delete it if it has a guid
            if (noteGuid != null) {
                contactDetailViewModel.deleteNote(noteGuid ?: return)
            }
        }
        else {
            val noteText = currentNoteText ?: return
            // Comparison is case-sensitive; serverNoteText is not updated here, so it keeps the
            // loaded value until bindNote runs again.
            if (!serverNoteText.equals(noteText, false)) {
                // check for serverNoteId
                if (serverNoteId == null || serverNoteId.isNullOrEmpty()) {
                    // no serverNoteId? create note id
                    noteGuid = UUID.randomUUID().toString()
                    // A new guid is generated and the id returned by createNote is kept so later
                    // saves take the update branch.
                    serverNoteId = contactDetailViewModel.createNote(contactId, noteText, noteGuid!!)
                } else {
                    contactDetailViewModel.updateNote(contactId, serverNoteId, noteText, noteGuid ?: return)
                }
            }
        }
    }
    /**
     * Gives BaseFragment.setResult RESULT_OK and an intent with KEY_RESULT set to RESULT_REFRESH.
     */
    fun setResultRefresh() {
        val refreshIntent = Intent()
        refreshIntent.putExtra("KEY_RESULT", "RESULT_REFRESH")
        setResult(Activity.RESULT_OK, refreshIntent)
    }

    /**
     * For the first 1000 ms after the view is created, accessibility services skip the note field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notesEditText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        notesEditText.postDelayed({
            notesEditText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }, 1000)

        // Clears focus so the note field does not start focused.
        notesEditText.clearFocus()
    }

    /**
     * The contact is observed only when a user id is known; the note is observed with the guid
     * read in onCreateView.
     */
    private fun loadNote() {
        val userId = AppConfig.getInstance().userId
        if (userId != null)
            contactDetailViewModel.getContactForUser(userId, contactId).observe(this, Observer { bindContact(it) })
        contactDetailViewModel.getNote(contactId, noteGuid).observe(this, Observer { bindNote(it) })
        // The watcher is attached after the observers register; bindNote detaches it around
        // setText itself.
        notesEditText.addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
