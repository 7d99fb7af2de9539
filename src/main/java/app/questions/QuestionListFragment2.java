/*
 * Lists the questions for one session or speaker, fetched remotely when online or by a local SQL
 * query offline, and sends each per-question action as its own loader request. onCreateView works
 * out role, moderation and auto-refresh from arguments and the settings row, then builds the list,
 * whose loads go through reloadQuestions and loadQuestions. onLoadFinished routes each result by
 * loader id to a handler that patches the shared questions list and pushes it to the adapter. In
 * live mode a one-shot timer records known ids and reloads; unknown questions are held back behind
 * a badge, and each remote list result re-arms the timer.
 */
package app.questions;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crowdcompass.app.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.CustomViewPager;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.EventContext;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.OptionItem;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.RoundedImageView;

import app.compat.ColorUtils;
import app.database.LocalDatabase;
import app.locale.AppConfig;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionListFragment2 extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, ItemCallback {

    /**
     * Each request kind has its own loader id, so LoaderManager keeps one loader per kind and
     * onLoadFinished can route a result by loader.getId(). Starting a kind again replaces its
     * pending request. The values only have to stay distinct from each other.
     */
    private static final int LOADER_QUESTION = 10003,
            LOADER_QUESTION_ADD = 10006,
            LOADER_QUESTION_HIDE = 10008,
            LOADER_QUESTION_SHOW = 10009,
            LOADER_LIKE = 10004,
            LOADER_DISLIKE = 10005,
            LOADER_REMOVE_DISLIKE = 10007,
            LOADER_CLEAR_DISLIKE = 10016,
            LOADER_SHOW_EXTERNAL_SCREEN = 10012,
            LOADER_MODERATE_QUESTION = 100017,
            LOADER_QUESTION_AVAILABLE = 10033,
            LOADER_PERSIST_NINEOPERATION = 10010,
            LOADER_PERSIST_NINEOPERATION_2 = 10011,
            LOADER_PERSIST_NINEOPERATION_3 = 100018,
            LOADER_ASK_QUESTION = 10013,
            LOADER_QUESTION_ASYNC = 100015;

    /**
     * Roles a user can have in the module.
     */
    public enum ViewerRole {
        /**
         * setupRecycler converts role with ViewerRole.valueOf, which is case-sensitive and throws
         * IllegalArgumentException for any other text, so when the user is logged in the role
         * string must be exactly one of these lowercase names.
         */
        attendee, moderator, speaker
    }

    /**
     * Question adapter.
     */
    private QuestionAdapter questionAdapter;

    /**
     * Always the same object as questionAdapter; every change to questions is pushed through it.
     * It is set in setupRecycler and reloadQuestions and released in onDestroyView.
     */
    private  ItemsLoadedCallback questionListUpdater;

    /**
     * Question list fragment layout.
     */
    private View rootView;

    /**
     * Speaker top layout.
     */
    private RelativeLayout speakerTopLayout;

    /**
     * Attendee type question layout.
     */
    private RelativeLayout typeQuestionLayout;

    /**
     * Empty text.
     */
    private TextView emptyText;

    /**
     * Progress bar.
     */
    private ProgressBar progressBar;

    /**
     * Role starts as attendee and is overwritten in onCreateView from the registrant's first
     * listed role, then possibly demoted back to attendee. eventId and sessionId come from the
     * fragment arguments.
     */
    private String role = AppConstants.ROLE_ATTENDEE, eventId, sessionId;

    /**
     * Speaker name.
     */
    private String speakerName;

    /**
     * Anonymous image illustration, shown when the user is not logged in.
     */
    private ImageView anonymousImage;

    /**
     * Text at the top of the speaker layout.
     */
    private TextView speakerListTop;

    /**
     * Swipe to refresh the list.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Session name.
     */
    private String sessionName;

    /**
     * Current view type.
     */
    private String viewType = AppConstants.VIEW_TYPE_LATEST;

    /**
     * Attendee image.
     */
    private RoundedImageView attendeeImage;

    /**
     * Attendee type question row.
     */
    private RelativeLayout typeQuestionRow;

    /**
     * List of the questions.
     */
    private RecyclerView recyclerView;

    /**
     * Loaded questions.
     */
    private ArrayList<Record> questions = new ArrayList<Record>();

    /**
     * Whether only moderated questions are shown.
     */
    private boolean moderated;

    /**
     * Attendee type question text.
     */
    private TextView typeQuestionHint;

    /**
     * Whether the speaker takes part as an attendee.
     */
    private boolean speakerAsAttendee;

    /**
     * Moderation setting of the module.
     */
    private String moderation = "";

    /**
     * Speaker id.
     */
    private String speakerId;

    /**
     * The questionsettings row for the event, read once in onCreateView; it is null when the event
     * has no row. Its displayquestions, moderation, allowlike and allowdislike values steer
     * loading and the menu.
     */
    private Record settings;

    /**
     * Question id, when opened from a push notification.
     */
    private String questionId;

    /**
     * Whether the module was opened from a push notification.
     */
    private boolean fromNotification;

    /**
     * Ids of the menu items added in onCreateOptionsMenu and matched in onOptionsItemSelected;
     * they only need to differ from each other and from other items in the same menu.
     */
    private final int filterMenuId = 2361, infoMenuId = 2362, moderateMenuId = 2363;

    /**
     * Whether the user is logged in, which enables profile images.
     */
    private boolean profileImagesEnabled;

    /**
     * pagerTabs and viewPager are set by newInstance, not from arguments; an instance that the
     * system re-creates takes them from the tabs screen that holds it. setupRecycler needs both
     * for the attendee and speaker roles.
     */
    View pagerTabs;
    /**
     * Created in onCreateOptionsMenu and released in onDestroyView, so they are null before the
     * menu exists; infoItem and moderateItem are only created for some roles, which is why callers
     * check them.
     */
    private MenuItem moderateItem, filterItem, infoItem;
    /**
     * Toggled by the moderate menu item. While true the item reads as done and the adapter's
     * selection is locked; reloadQuestions, onClick, onQuestionSubmitted and onBackPressed set it
     * back to false.
     */
    private boolean popularSort;

    /**
     * Cleared when the settings row lacks displayquestions, so a menu created after that load
     * hides its items too.
     */
    private boolean showMenu = true;

    /**
     * Both viewPager and pagerTabs must be non-null before setupRecycler locks the pager for
     * attendees and speakers.
     */
    CustomViewPager viewPager;

    /**
     * Page size used for paged loading, and the limit restored by showAllQuestions.
     */
    private final int pageSize = 20;
    /**
     * Used in live mode and by reloadFromTop so one request returns every question at once instead
     * of a page.
     */
    private final int maxLimit = 10000;
    /**
     * Delay in milliseconds before the single timer tick; with the re-arm in onLoadFinished it
     * gives a reload roughly every 10 s plus load time.
     */
    private final int refreshInterval = 10000; // 10 sec interval
    /**
     * Limit for first-page loads; it is handed to each new QuestionAdapter, so a changed limit
     * only reaches the adapter after reloadQuestions builds a new one.
     */
    private int currentLimit = pageSize;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the timer task posts here so that list and view work leaves the Timer thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * At most one timer and one task are live: startAutoRefresh cancels the previous pair before
     * scheduling, and stopAutoRefresh cancels and clears them.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    private boolean autoRefresh = true;
    /**
     * Ids from the local question table, read on the first tick after a clear; later results drop
     * items whose id is not in this set. Cleared on refresh, badge click, live mode and asking a
     * question.
     */
    HashSet<String> knownQuestionIds = new HashSet<>();
    /**
     * True means the next auto-refresh result is shown in full and becomes the baseline;
     * onQuestionsResult then sets it false so later results hold back unknown ids.
     */
    boolean firstLoad = true;
    /**
     * Swallows one onResume so it does not arm the timer; a load result arms it instead. Starts
     * true and is set again by switchToLiveMode and onClick.
     */
    boolean skipResume = true;
    /**
     * Last value from setUserVisibleHint; onCreateOptionsMenu only resets the mode and reloads
     * when the tab is visible.
     */
    boolean visibleToUser;


    /**
     * The pager and tab views are stored directly, not in the bundle, so they survive only in this
     * instance; onCreateView fetches them from the parent when the system re-creates the fragment.
     */
    public static QuestionListFragment2 newInstance(Bundle bundle, int page, CustomViewPager viewPager1, View pagerTabs) {
        QuestionListFragment2 fragment = new QuestionListFragment2();
        fragment.viewPager = viewPager1;
        fragment.setArguments(bundle);
        fragment.pagerTabs = pagerTabs;
        return fragment;
    }


    /**
     * Handles the local query result under LOADER_QUESTION_ASYNC. Records are appended only when
     * the list does not already contain them, keeping earlier pages in place, and the adapter is
     * told only when the result had rows. Because this path is taken when offline, a non-null
     * result also shows the no-network message.
     */
    private void onItemsLoaded(Object result) {
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            List<Record> recordList = (List<Record>) result;
            for (Record item : recordList) {
                if (!questions.contains(item)) {
                    questions.add(item);
                }
            }
            if (recordList.size() > 0) {
                questionListUpdater.onItemsLoaded(questions, true);
            }
            Snackbar.make(rootView, AppConfig.getRawString(AppConstants.MSG_NO_NETWORK),
                    Snackbar.LENGTH_LONG).show();
        }
        // With nothing to show, the list is hidden, the empty text shown and swipe refresh
        // disabled; the menu items are hidden only when both filter and info items exist.
        if (questions.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
            if (filterItem != null && infoItem != null) {
                filterItem.setVisible(false);
                infoItem.setVisible(false);
                if (moderateItem != null) {
                    moderateItem.setVisible(false);
                }
            }
        }

        // A screen opened from a notification shows a single question, so filtering is kept
        // hidden.
        if (fromNotification) {
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
        }


    }


    /**
     * Adds the signed-in user's credentials to params and returns the same list. Nothing is added
     * when there is no login. One timestamp is taken first and used both for the hash and the
     * currenttimestamp value, so the two always describe the same moment.
     */
    private List<ParcelableNameValuePair> addRegistrantParams(
            List<ParcelableNameValuePair> params) {
        String sCurrentTimestamp = TimeUtils.currentTimestamp();
        String login = UserSession
                .getLogin(getContext());
        if (!StringUtils.isEmpty(login)) {
            params.add(new ParcelableNameValuePair("login", login));
            params.add(new ParcelableNameValuePair("hashversion", "2"));
            params.add(new ParcelableNameValuePair("hash", UserSession
                    .getHash(getContext(), sCurrentTimestamp)));
            params.add(new ParcelableNameValuePair("currenttimestamp",
                    sCurrentTimestamp));
            Record registrant = UserSession.getRegistrant(getActivity());
            params.add(new ParcelableNameValuePair("registrant", registrant
                    .get("id")));
        }

        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildScreenTag("102",
                "list", null));
    }

    /**
     * Runs for any request and result code, including a cancelled screen, and rebuilds the list
     * from the first page; this is how the ask-question and info screens refresh the list on
     * return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadQuestions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run and the filter, info and moderate
        // items would never exist.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Badge click: hides the badge, stops the timer, forgets known ids and marks a first load so
     * the next result is shown in full, then loads everything from offset 0 up to maxLimit with
     * the spinner and scrolls to the top.
     */
    private void reloadFromTop(View view) {
        if (view == null) {
            return;
        }

        fadeOut(view);
        stopAutoRefresh();

        knownQuestionIds.clear();
        firstLoad = true;
        loadQuestions(0, maxLimit, viewType, true);

        // Scroll back to the top of the list
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Timer tick on the main thread. The known id set is filled from the local table only when
     * empty, so it stays the snapshot taken on the first tick after a clear. An exception is
     * printed and leaves the set partly filled; the range load below still runs.
     */
    private void preloadQuestionIds() {
        if (knownQuestionIds.size() == 0) {
            try {
                String query = "SELECT id FROM question WHERE eventid = ?";
                Cursor cursor = LocalDatabase.getDatabase().rawQuery(query, new Object[] { eventId });

                while (cursor.moveToNext()) {
                    knownQuestionIds.add(cursor.getString(cursor.getColumnIndex("id")));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reloads offset 0 to maxLimit without the spinner; in live mode the result goes through
        // the hold-back logic in onQuestionsResult.
        onRangeUpdated(0, maxLimit);

    }


    /**
     * Wraps a value as a single-quoted SQL literal, doubling embedded quotes: O'Neil becomes
     * 'O''Neil'. Null becomes the bare keyword NULL, and SQL treats a comparison such as column =
     * NULL as never true, so such a query matches no row.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Reads popularSort to choose between the done and moderate titles; moderateItem must be
     * non-null when this runs.
     */
    private void updateModerateTitle() {
        if (popularSort) {
            moderateItem.setTitle(AppConfig.getRawString(AppConstants.TITLE_DONE));
        } else {
            moderateItem.setTitle(AppConfig.getRawString(AppConstants.TITLE_MODERATE));
        }
    }

    /**
     * Stops the user from leaving this tab: the touch listener consumes every touch by returning
     * true, and the pager's swipe lock is set as well. Used for attendees and speakers only.
     */
    private void lockPager(CustomViewPager viewPager) {
        viewPager.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        } );
        viewPager.lockSwipe();
        viewPager.setSwipeLocked(Boolean.TRUE);
    }

    /**
     * A missing settings row for the event, or a missing autorefresh key, counts as "0", meaning
     * off.
     */
    private boolean isAutoRefreshEnabled() {
        Record record = LocalDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);
        if (record == null) {
            return false;
        }
        // Only the exact text 1 enables auto refresh; any other value, such as true, leaves it
        // off.
        String autorefresh = record.getOrDefault("autorefresh", "0");
        return autorefresh.equals("1");
    }

    /**
     * Remote request for one question by id, always with the latest view type and without
     * credentials. The result returns under LOADER_QUESTION_AVAILABLE, which onLoadFinished
     * handles exactly like a list load.
     */
    private void requestQuestionDetail(String questionId) {

        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("qId", questionId));
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("udid", DeviceIds.getUdid(getContext())));
        params.add(new ParcelableNameValuePair("viewtype", AppConstants.VIEW_TYPE_LATEST));
        QuestionRequestObject requestObject = new QuestionRequestObject(params, false);

        AsyncInputOperations inputOp = new AsyncInputOperations(LOADER_QUESTION_AVAILABLE, requestObject);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", inputOp);

        // Recurring pattern: when a loader with this id already exists, restartLoader replaces it
        // so the new bundle is used; initLoader would reuse an existing loader and ignore new
        // arguments. forceLoad starts the work at once.
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_AVAILABLE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_AVAILABLE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_AVAILABLE, bundle, this).forceLoad();
        }

    }

    /**
     * Checks rootView because it can run after onDestroyView, when the view is gone.
     */
    private void hideNewContentBadge() {
        if (rootView == null) {
            return;
        }
        View badge = rootView.findViewById(R.id.new_content_badge);
        fadeOut(badge);
    }

    /**
     * setFillAfter keeps the view at zero alpha after the animation; showNewContentBadge later
     * starts its own 0 to 1 animation, which replaces this one. Visibility is set to GONE straight
     * away.
     */
    private void fadeOut(View view) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Looks up the layout's views, applies configured strings, font and text colour, and wires the
     * type-question row to onClick and the badge to reloadFromTop. It must run before
     * setupRecycler, which uses recyclerView, attendeeImage and the top layouts found here. The
     * badge starts hidden.
     */
    private void bindViews(View view) {

        typeQuestionRow= view.findViewById(R.id.rel_type_question);
        recyclerView = view.findViewById(R.id.recycle_view_questions);
        attendeeImage = view.findViewById(R.id.rounded_image_attendee);
        attendeeImage.setContentDescription(AppConfig.getRawString("general_label_image"));

        typeQuestionHint = view.findViewById(R.id.tv_type_your_question);
        typeQuestionLayout = view.findViewById(R.id.relative_layout_type_question);
        speakerTopLayout = view.findViewById(R.id.relative_layout_speaker_top);
        emptyText = view.findViewById(R.id.tv_question_not_available);
        anonymousImage = view.findViewById(R.id.image_view_anonymous);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        emptyText.setVisibility(View.GONE);
        emptyText.setText(AppConfig.getRawString(AppConstants.TEXT_NOT_AVAILABLE));
        anonymousImage.setContentDescription(AppConfig.getRawString("general_label_image"));
        speakerListTop = view.findViewById(R.id.text_view_speaker_list_top);

        // Only the three known moderation modes change the speaker heading; an empty or other
        // value leaves the text from the layout.
        if (moderation != null && moderation.length() > 0) {
            if (moderation.equalsIgnoreCase(AppConstants.MODERATION_MODE_1)) {
                speakerListTop.setText(AppConfig.getRawString(AppConstants.TEXT_SPEAKER_TOP_MODE_1));
            } else if (moderation.equalsIgnoreCase(AppConstants.MODERATION_MODE_2)) {
                speakerListTop.setText(AppConfig.getRawString(AppConstants.TEXT_SPEAKER_TOP_MODE_1));
            } else if (moderation.equalsIgnoreCase(AppConstants.MODERATION_MODE_3)) {
                speakerListTop.setText(AppConfig.getRawString(AppConstants.TEXT_SPEAKER_TOP_MODE_3));
            }
        }

        typeQuestionHint.setText(AppConfig.getRawString(AppConstants.HINT_TYPE_QUESTION));
        ViewStyler.applyDefaultFont(typeQuestionHint);
        ViewStyler.setTextColor(R.id.tv_type_your_question, AppConfig.getIntValue("textcolor"), view);
        typeQuestionRow.setOnClickListener(this);

        progressBar = view.findViewById(R.id.pb_loading);

        String newContentText = AppConfig.getRawString("general_new_questions");

        View badge = view.findViewById(R.id.new_content_badge);
        badge.setVisibility(View.GONE);
        badge.setContentDescription(newContentText);

        badge.setOnClickListener(clicked -> onBadgeClick(badge, clicked));

        ((TextView) badge.findViewById(R.id.new_content_badge_label)).setText(newContentText);
    }

    private void onBadgeClick(View badge, View clicked) {
        reloadFromTop(badge);
    }

    /**
     * Swipe refresh: stops the timer, hides the badge and resets the known ids so the next result
     * is shown in full, then reloads the first page without the spinner, since the swipe indicator
     * is already showing. onQuestionsResult stops that indicator; offline it is stopped here and
     * the no-network message shown.
     */
    private void onRefresh() {
        stopAutoRefresh();
        hideNewContentBadge();
        knownQuestionIds.clear();
        firstLoad = true;

        if (NetworkUtils.isOnline(getActivity())) {
            loadQuestions(0, currentLimit, viewType, false);
        } else {
            refreshLayout.setRefreshing(false);
            Snackbar.make(rootView, AppConfig.getRawString(AppConstants.MSG_NO_NETWORK),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the remote list request. sessionid and speakerid are sent only when set, moderated as
     * 1 or 0, and the spinner appears only for the first page when asked for. Example: offset 0,
     * limit 20 sends offset 0 and limit 20. If the fragment is detached no loader is started.
     */
    private void requestQuestions(int offset, int limit, String viewType, boolean showProgress) {
        if (offset == 0 && showProgress)
            progressBar.setVisibility(View.VISIBLE);
        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        if (sessionId != null) {
            params.add(new ParcelableNameValuePair("sessionid", sessionId));
        }
        if (speakerId != null) {
            params.add(new ParcelableNameValuePair("speakerid", speakerId));
        }
        params.add(new ParcelableNameValuePair("offset", "" + offset));
        params.add(new ParcelableNameValuePair("limit", "" + limit));
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("viewtype", viewType));
        params.add(new ParcelableNameValuePair("moderated", moderated ? "1" : "0"));
        Record registrant = UserSession.getRegistrant(getActivity());
        params.add(new ParcelableNameValuePair("registrant", registrant.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, false);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION, object);
        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        if (fragmentActivity.getSupportLoaderManager().getLoader(LOADER_QUESTION) != null) {
            fragmentActivity.getSupportLoaderManager().restartLoader(LOADER_QUESTION, bundle, this).forceLoad();
        } else {
            fragmentActivity.getSupportLoaderManager().initLoader(LOADER_QUESTION, bundle, this).forceLoad();
        }
    }

    /**
     * Logged in: shows the registrant's image, falling back to initials built from firstname then
     * name when there is no image URL or loading fails, sets the layout for the role and builds
     * the adapter. Not logged in: shows the anonymous image and forces the attendee role. Both
     * paths then wire swipe refresh and start the first load.
     */
    private void setupRecycler(final View rootView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        if (profileImagesEnabled) {
            final Record registrant = UserSession.getRegistrant(getActivity());
            if (registrant.containsKey("imageurl")) {
                ImageLoader.LoadListener loadListener = new ImageLoader.LoadListener() {

                    @Override
                    public void onLoadStarted() {
                    }

                    @Override
                    public void onLoadFailed() {
                        attendeeImage.setVisibility(View.GONE);
                        TextView profileInitial = rootView.findViewById(R.id.tv_profile_initial);

                        profileInitial.setVisibility(View.VISIBLE);
                        profileInitial.setText(DisplayUtils.initialOf(registrant.get("firstname"))
                                + DisplayUtils.initialOf(registrant.get("name")));
                        profileInitial.setContentDescription(AppConfig.getRawString("general_label_image"));
                    }
                };
                ImageLoader.load(registrant.get("imageurl"), attendeeImage, loadListener);

            } else {
                attendeeImage.setVisibility(View.GONE);

                TextView profileInitial = rootView.findViewById(R.id.tv_profile_initial);
                profileInitial.setVisibility(View.VISIBLE);
                profileInitial.setText(DisplayUtils.initialOf(registrant.get("firstname"))
                        + DisplayUtils.initialOf(registrant.get("name")));
            }
            // Attendees and speakers are locked to this tab with the tabs hidden; moderators keep
            // the pager. Speakers see the speaker heading instead of the ask row.
            switch (ViewerRole.valueOf(role)) {
                case attendee:
                    speakerTopLayout.setVisibility(View.GONE);
                    typeQuestionLayout.setVisibility(View.VISIBLE);
                    lockPager(viewPager);
                    pagerTabs.setVisibility(View.GONE);
                    break;
                case moderator:
                    speakerTopLayout.setVisibility(View.GONE);
                    typeQuestionLayout.setVisibility(View.VISIBLE);
                    break;
                case speaker:
                    lockPager(viewPager);
                    pagerTabs.setVisibility(View.GONE);
                    typeQuestionLayout.setVisibility(View.GONE);
                    speakerTopLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // The adapter receives the questions list itself and currentLimit, and becomes the
            // updater so later changes reach it.
            questionAdapter = new QuestionAdapter(questions, getActivity(),
                    this, role, settings, currentLimit);
            questionListUpdater =  questionAdapter;
            recyclerView.setAdapter(questionAdapter);
        } else {
            attendeeImage.setVisibility(View.GONE);
            anonymousImage.setVisibility(View.VISIBLE);
            role = AppConstants.ROLE_ATTENDEE;
            questionAdapter = new QuestionAdapter(questions, getActivity(), this,
                    role, settings, currentLimit);
            questionListUpdater = questionAdapter;
            recyclerView.setAdapter(questionAdapter);
        }

        refreshLayout.setOnRefreshListener(this::onRefresh);
        // The initial load; setup must be complete first because reloadQuestions uses the updater
        // and recyclerView.
        reloadQuestions();
    }

    /**
     * Index 0 selects popular order in paged mode with auto refresh off. Index 1 selects latest
     * order: live mode when not moderated, paged mode when moderated. Both reload from the first
     * page; any other index does nothing.
     */
    private void onFilterChanged(int index) {
        switch (index) {
            case 0:
                showAllQuestions();
                viewType = AppConstants.VIEW_TYPE_POPULAR;
                reloadQuestions();
                break;
            case 1:
                if (moderated) {
                    showAllQuestions();
                } else {
                    switchToLiveMode();
                }
                viewType = AppConstants.VIEW_TYPE_LATEST;
                reloadQuestions();
                break;
        }
    }

    /**
     * Picks the source. From a notification with a question id, only that question is loaded,
     * remotely if available, else from the local table. Otherwise online goes to requestQuestions,
     * subject to settings, and offline to a local SQL query; results return through
     * onLoadFinished.
     */
    private void loadQuestions(int offset, int limit, String strViewType, boolean showProgress) {

        if (fromNotification && !StringUtils.isEmpty(questionId)) {
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
            typeQuestionLayout.setVisibility(View.GONE);
            speakerTopLayout.setVisibility(View.GONE);

            if (NetworkUtils.isRemoteAvailable()) {
                progressBar.setVisibility(View.VISIBLE);
                requestQuestionDetail(questionId);
            } else {
                // Escape quotes so the id stays inside the SQL string literal
                String safeQuestionId = questionId.replace("'", "''");
                String query;
                // The moderated filter keeps questions sent to the speaker, approved, denied, or
                // with question_answer set to 1.
                if (moderated) {
                    query = "Select * from question WHERE id = '" + safeQuestionId + "'" +
                            " AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' " +
                            "OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' " +
                            "OR  question_questionstatus= 'denied' ) ";
                } else {
                    query = "Select * from question WHERE id = '" + safeQuestionId + "'";
                }
                QuestionRequestObject object = new QuestionRequestObject(query);
                AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION_ASYNC, object);

                Bundle bundle = new Bundle();
                bundle.putParcelable("addQuestionRequestObject", aio);

                if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_ASYNC) != null) {
                    getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_ASYNC, bundle, this).forceLoad();
                } else {
                    getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_ASYNC, bundle, this).forceLoad();
                }
            }

        } else {

            // When online with no settings row, no request is made and the list stays as it is.
            // With displayquestions present, attendees get a request only when it is 1, else the
            // empty view; other roles always get a request.
            if (NetworkUtils.isOnline(getActivity())) {
                if (settings != null) {
                    if (settings.containsKey("displayquestions")) {
                        if (role.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE)) {
                            String strDisp = settings.get("displayquestions");
                            if (strDisp.equalsIgnoreCase("1")) {
                                // its enabled to display for attendees.
                                requestQuestions(offset, limit, strViewType, showProgress);
                            } else {
                                recyclerView.setVisibility(View.INVISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                if (filterItem != null && infoItem != null) {
                                    filterItem.setVisible(false);
                                    infoItem.setVisible(false);
                                    if (moderateItem != null) {
                                        moderateItem.setVisible(false);
                                    }
                                }
                            }
                        } else {
                            // display latest questions for other roles.
                            requestQuestions(offset, limit, strViewType, showProgress);
                        }

                    } else {
                        // A settings row without displayquestions shows the empty view and clears
                        // showMenu so a menu created later is hidden too.
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        if (filterItem != null && infoItem != null) {
                            filterItem.setVisible(false);
                            infoItem.setVisible(false);
                            if (moderateItem != null) {
                                moderateItem.setVisible(false);
                            }
                        }
                        showMenu = false;
                    }
                }
            } else {
                // Offline: builds a local query with LIMIT and OFFSET taken from the arguments, so
                // loadQuestions(20, 20) reads rows 21 to 40. Popular order sorts by
                // question_answer ascending, then popularity as like_count minus dislike_count
                // descending, then newest first; 5 likes and 2 dislikes give 3 and rank above 1
                // like and no dislikes. Latest order sorts newest first.
                boolean isPopular = strViewType.equalsIgnoreCase("popular");
                String query = "";

                if (isPopular) {
                    if (sessionId != null) {
                        if (moderated) {
                            query = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE " +
                                    " question_sessionid = " + sqlLiteral(sessionId) + " AND " +
                                    "(question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' " +
                                    "OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' " +
                                    "OR  question_questionstatus= 'denied' )  " +
                                    "ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT " + limit + " OFFSET " + offset;
                        } else {
                            query = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  " +
                                    "question_sessionid = " + sqlLiteral(sessionId) + " " +
                                    " ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT " + limit + " OFFSET " + offset;
                        }
                    }
                    // Assigned after the session query, so when both ids are set the speaker query
                    // replaces it.
                    if (speakerId != null) {
                        if (moderated) {
                            query = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  " +
                                    "question_speakerid= " + sqlLiteral(speakerId) + " AND " +
                                    "(question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' " +
                                    "OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' " +
                                    "OR  question_questionstatus= 'denied' )  " +
                                    "ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT " + limit + " OFFSET " + offset;
                        } else {
                            query = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  " +
                                    "question_speakerid= " + sqlLiteral(speakerId) + " " +
                                    " ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT " + limit + " OFFSET " + offset;
                        }
                    }

                } else {
                    if (sessionId != null) {

                        if (moderated) {
                            query = "Select * from question WHERE  question_sessionid = " + sqlLiteral(sessionId) + " AND " +
                                    "(question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' " +
                                    "OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' " +
                                    "OR  question_questionstatus= 'denied' )  " +
                                    " ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                        } else {
                            query = "Select * from question WHERE  question_sessionid = " + sqlLiteral(sessionId) + " " +
                                    " ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                        }
                    }
                    if (speakerId != null) {

                        if (moderated) {
                            query = "Select * from question WHERE  question_speakerid= " + sqlLiteral(speakerId) + " AND " +
                                    "(question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' " +
                                    "OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' " +
                                    "OR  question_questionstatus= 'denied' ) " +
                                    " ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                        } else {
                            query = "Select * from question WHERE  question_speakerid= " + sqlLiteral(speakerId) +
                                    " ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                        }

                    }
                }

                // The local query runs through the same loader machinery under
                // LOADER_QUESTION_ASYNC, and its result goes to onItemsLoaded.
                QuestionRequestObject object = new QuestionRequestObject(query);
                AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION_ASYNC, object);

                Bundle bundle = new Bundle();
                bundle.putParcelable("addQuestionRequestObject", aio);

                if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_ASYNC) != null) {
                    getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_ASYNC, bundle, this).forceLoad();
                } else {
                    getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_ASYNC, bundle, this).forceLoad();
                }
            }
        }

    }

    /**
     * Leaves moderate mode, empties the list and tells the old adapter, then detaches it and
     * builds a new one so the current role, settings and currentLimit take effect. Loads the first
     * page with the spinner. Needs the state set up by setupRecycler.
     */
    private void reloadQuestions() {
        if (popularSort) {
            popularSort = false;
            updateModerateTitle();
        }
        questions.clear();
        questionListUpdater.onItemsLoaded(questions, false);
        recyclerView.setAdapter(null);

        questionAdapter = new QuestionAdapter(questions, getActivity(), this, role, settings, currentLimit);
        questionListUpdater = questionAdapter;
        recyclerView.setAdapter(questionAdapter);

        loadQuestions(0, currentLimit, viewType, true);
    }

    /**
     * The dialog callback passes the chosen option's index, 0 for popular or 1 for latest, to
     * onFilterChanged.
     */
    private void showFilterDialog() {
        List<OptionItem> options = new ArrayList<>(2);
        options.add(new OptionItem(0, AppConfig.getRawString(AppConstants.TITLE_FILTER_POPULAR)));
        options.add(new OptionItem(1, AppConfig.getRawString(AppConstants.TITLE_FILTER_LATEST)));
        OptionDialog.show(getContext(), options, (index, label) -> onFilterChanged(index));
    }

    /**
     * Arms a single tick: schedule with one delay runs the task once after refreshInterval. The
     * task runs on the Timer thread and posts to uiHandler, so preloadQuestionIds runs on the main
     * thread. The next tick is armed only when a remote list result arrives, giving a chain tick,
     * load, result, arm. Does nothing while autoRefresh is false.
     */
    private void startAutoRefresh() {

        if(autoRefresh) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();

            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new TimerTask() {
                private void reloadTick() {
                    preloadQuestionIds();
                }

                @Override
                public void run() {
                    uiHandler.post(() -> reloadTick());
                }
            };

            refreshTimer.schedule(refreshTask, refreshInterval);
        }

    }

    /**
     * Acts only while autoRefresh is true, so callers that turn auto refresh off must stop the
     * timer before clearing the flag.
     */
    private void stopAutoRefresh() {
        if(autoRefresh) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = null;
            refreshTimer = null;
        }

    }


    /**
     * Paged mode: back to a 20-row limit with the badge hidden. Stopping the timer comes before
     * clearing autoRefresh because stopAutoRefresh does nothing once the flag is false.
     */
    private void showAllQuestions() {
        currentLimit = pageSize;
        hideNewContentBadge();
        stopAutoRefresh();
        autoRefresh = false;

    }

    /**
     * Live mode: one request fetches up to maxLimit rows, known ids are forgotten and the next
     * result is shown in full. skipResume keeps the following onResume from arming a second tick.
     * autoRefresh is re-read from settings, so when the event disables it startAutoRefresh does
     * nothing.
     */
    private void switchToLiveMode() {
        currentLimit = maxLimit;
        knownQuestionIds.clear();
        skipResume = true;
        firstLoad = true;
        autoRefresh = isAutoRefreshEnabled();
        startAutoRefresh();

    }

    /**
     * Animates only when the badge is not already visible, so repeated ticks that find new
     * questions do not restart the fade-in. Checks rootView because ticks can arrive after
     * onDestroyView.
     */
    public void showNewContentBadge() {
        if (rootView == null) {
            return;
        }
        View badge = rootView.findViewById(R.id.new_content_badge);
        if(badge.getVisibility() != View.VISIBLE){
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            badge.startAnimation(animation);
            badge.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Filter is always added. Info and moderate depend on role and settings. Items are then hidden
     * when displayquestions was missing and the filter when opened from a notification. When the
     * tab is visible, the moderated filter is cleared, live or paged mode is chosen from viewType
     * and the list reloaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        filterItem = menu.add(Menu.NONE, filterMenuId, 0, AppConfig.getRawString("session_action_filter"));
        filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Drawable icon = ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_sessionfilter, AppConfig.getIntValue("navigationColor"));
        filterItem.setIcon(icon);

        boolean isVLikeAllowed = settings.getOrDefault("allowlike", "0").equals("1");
        boolean isDislikeAllowd = settings.getOrDefault("allowdislike", "0").equals("1");
        boolean isLikeOrDistAllowed = isVLikeAllowed || isDislikeAllowd;

        // Info is left out only for attendees when neither likes nor dislikes are allowed: an
        // attendee with both set to 0 gets none, a speaker or moderator always gets one. settings
        // must be non-null here.
        if (!(role.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE) && !isLikeOrDistAllowed)) {
            infoItem = menu.add(Menu.NONE, infoMenuId, 1, AppConfig.getRawString(AppConstants.TITLE_INFO));
            infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            icon = ViewStyler.getTintedDrawable(getActivity(), R.drawable.navbar_icon_info, AppConfig.getIntValue("navigationColor"));
            infoItem.setIcon(icon);
        }

        // The "moderate" option is shown to moderators when the module is moderated,
        // and to speakers when it is not.
        if(role.equalsIgnoreCase("moderator") && !moderation.equalsIgnoreCase("none")) {
            moderateItem = menu.add(Menu.NONE, moderateMenuId, 2, AppConfig.getRawString(AppConstants.TITLE_MODERATE));
            moderateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }else if(role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER) && moderation.equalsIgnoreCase("none")){
            moderateItem = menu.add(Menu.NONE, moderateMenuId, 2, AppConfig.getRawString(AppConstants.TITLE_MODERATE));
            moderateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (!showMenu) {
            if (filterItem != null && infoItem != null) {
                filterItem.setVisible(false);
                infoItem.setVisible(false);
                if (moderateItem != null) {
                    moderateItem.setVisible(false);
                }
            }
        }

        if (fromNotification) {
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
        }

        // Building the menu of the visible tab is the point where its mode is reset and the list
        // reloaded.
        if (visibleToUser) {
            moderated = false;
            if (viewType.equals(AppConstants.VIEW_TYPE_LATEST)) {
                switchToLiveMode();
            } else {
                showAllQuestions();
            }
            reloadQuestions();
        }
    }

    /**
     * Order matters: arguments, settings and role are resolved first because bindViews and
     * setupRecycler depend on moderation, role, autoRefresh and currentLimit. When the pager was
     * not passed in, as after re-creation, it is taken from the parent tabs fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question_list, null, false);
        if (viewPager == null) {
            TabsFragment2 tabs = (TabsFragment2) getParentFragment();
            viewPager = tabs.viewPager;
            pagerTabs = tabs.tabsContainer;
        }

        profileImagesEnabled = UserSession.isLoggedIn(getActivity());

        Bundle bundle = getArguments();
        speakerId = bundle.getString("speakerid");

        eventId = bundle.getString("eventid");
        sessionId = bundle.getString("sessionid");
        sessionName = bundle.getString("sessionname");
        speakerName = bundle.getString("speakername");
        speakerAsAttendee = bundle.getBoolean("speakerAsAttendee");

        settings = LocalDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);

        Record dbRegistrant = UserSession.getRegistrant(getActivity());
        Record currentRegistrant = LocalDatabase.queryFirstRowWithArg("registrant", "id", dbRegistrant.get("id"));
        if (settings != null && settings.containsKey("moderation")) {
            moderation = settings.get("moderation");
        }
        // reg_roles may hold several comma-separated roles; only the first is used, so
        // speaker,moderator becomes speaker. A missing value means attendee.
        role = currentRegistrant.get("reg_roles");
        if (role == null) {
            role = AppConstants.ROLE_ATTENDEE;
        } else {
            String[] arr = role.split(",");
            if (arr != null) {
                role = arr[0];
            }
        }

        questionId = bundle.getString("questionid");
        fromNotification = bundle.getBoolean("FROM_NOIFICATION");

        // A speaker role is kept only when the signed-in registrant is linked as a speaker to this
        // session through speaker_session; otherwise the user is treated as an attendee.
        if (!StringUtils.isEmpty(sessionId) && role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)) {
            String registrantId = UserSession.getRegistrantId(getActivity());
            String query = "SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session ON " +
                    "speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid = " + sqlLiteral(sessionId) +
                    " AND speakers.registrantid= " + sqlLiteral(registrantId);
            List<Record> list = LocalDatabase.rawQueryAll(query);
            if (list == null || list.isEmpty()) {
                role = AppConstants.ROLE_ATTENDEE;
            }
        }
        // The speakerAsAttendee argument turns every role except moderator into attendee, compared
        // ignoring case.
        if (speakerAsAttendee && !role.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {
            role = AppConstants.ROLE_ATTENDEE;
        }

        // Speakers in onestep moderation see the moderated list only, so loads filter by approved,
        // sent, denied or answered state.
        if (role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER) && moderation.equalsIgnoreCase("onestep")) {
            moderated = true;
        }

        // With auto refresh on, the first load already fetches up to maxLimit rows so the
        // hold-back logic compares whole lists.
        autoRefresh = isAutoRefreshEnabled();
        if (autoRefresh) {
            currentLimit = maxLimit;
        }

        bindViews(rootView);

        setupRecycler(rootView);

        return rootView;
    }

    /**
     * Releases view and menu references. hideNewContentBadge and showNewContentBadge check
     * rootView because they can still run after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear vars to avoid mem leaks
        anonymousImage = null;
        questionAdapter = null;
        questionListUpdater = null;
        progressBar = null;
        recyclerView = null;
        speakerTopLayout = null;
        typeQuestionLayout = null;
        typeQuestionRow = null;
        attendeeImage = null;
        refreshLayout = null;
        emptyText = null;
        speakerListTop = null;
        typeQuestionHint = null;
        moderateItem = null;
        filterItem = null;
        infoItem = null;
        rootView = null;
    }

    /**
     * Each item callback below follows one pattern: credentials from addRegistrantParams, the
     * event id and the question id, sent under its own loader id. This one uses
     * LOADER_PERSIST_NINEOPERATION, whose result updateQuestionStatus writes back to the list.
     */
    @Override
    public void onItemAdded(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_PERSIST_NINEOPERATION, object);
        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_PERSIST_NINEOPERATION) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_PERSIST_NINEOPERATION, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_PERSIST_NINEOPERATION, bundle, this).forceLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the super call; onCreateOptionsMenu reads it to decide whether to reset
        // the mode and reload.
        this.visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sent under LOADER_PERSIST_NINEOPERATION_2; the result updates question_questionstatus
     * through updateQuestionStatus.
     */
    @Override
    public void onItemRemoved(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_PERSIST_NINEOPERATION_2, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_PERSIST_NINEOPERATION_2) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_PERSIST_NINEOPERATION_2, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_PERSIST_NINEOPERATION_2, bundle, this).forceLoad();
        }
    }

    /**
     * Filter opens the popular or latest dialog. Info opens the info screen for a result with the
     * role and, when settings exist, the like and dislike flags; its return reloads through
     * onActivityResult. Moderate flips popularSort, since false XOR true is true and true XOR true
     * is false, then locks or unlocks the adapter's selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case filterMenuId: {
                showFilterDialog();
                break;
            }
            case infoMenuId: {
                Intent info = new Intent();
                info.putExtra("screen", role);
                if(settings != null){
                    info.putExtra("showlike", settings.getOrDefault("allowlike", "0").equals("1"));
                    info.putExtra("dislike", settings.getOrDefault("allowdislike", "0").equals("1"));
                }
                Navigator.startScreenForResult(getActivity(), info, Navigator.REQUEST_INFO, AppConfig.getRawString(AppConstants.TITLE_INFO));
                break;
            }
            case moderateMenuId: {
                // Toggle
                popularSort ^= true;
                updateModerateTitle();
                questionAdapter.setSelectionLocked(popularSort);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent under LOADER_QUESTION_ADD; onLoadFinished passes the result to updateLikeDislike with
     * the status dislike.
     */
    @Override
    public void onItemChanged(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION_ADD, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_ADD) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_ADD, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_ADD, bundle, this).forceLoad();
        }
    }

    /**
     * Sent under LOADER_ASK_QUESTION; the result goes to onQuestionSubmitted.
     */
    @Override
    public void onItemSelected(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_ASK_QUESTION, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_ASK_QUESTION) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ASK_QUESTION, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_ASK_QUESTION, bundle, this).forceLoad();
        }
    }

    /**
     * Called by the adapter for a further range and by preloadQuestionIds on each tick; loads with
     * the current view type and never shows the spinner.
     */
    @Override
    public void onRangeUpdated(int start, int rangeSize) {
        loadQuestions(start, rangeSize, viewType, false);
    }


    /**
     * Marking a first load makes the next result after returning a fresh baseline instead of
     * holding back everything added meanwhile.
     */
    @Override
    public void onPause() {
        super.onPause();
        firstLoad = true;
        if (autoRefresh) {
            stopAutoRefresh();
        }
    }

    /**
     * Sent under LOADER_QUESTION_HIDE; the result updates question_isanswered through
     * updateIsAnswered.
     */
    @Override
    public void onItemHidden(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION_HIDE, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_HIDE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_HIDE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_HIDE, bundle, this).forceLoad();
        }
    }

    /**
     * Sent under LOADER_QUESTION_SHOW; the result updates question_questionstatus through
     * updateQuestionStatus.
     */
    @Override
    public void onItemShown(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_QUESTION_SHOW, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_QUESTION_SHOW) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_QUESTION_SHOW, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_QUESTION_SHOW, bundle, this).forceLoad();
        }
    }

    /**
     * The first resume is skipped because the initial load's result arms the timer; later resumes
     * re-arm it when auto refresh is on, after onPause stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
        } else if (autoRefresh) {
            startAutoRefresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Sent under LOADER_PERSIST_NINEOPERATION_3; the result updates question_questionstatus
     * through updateQuestionStatus.
     */
    @Override
    public void onItemMoved(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_PERSIST_NINEOPERATION_3, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_PERSIST_NINEOPERATION_3) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_PERSIST_NINEOPERATION_3, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_PERSIST_NINEOPERATION_3, bundle, this).forceLoad();
        }
    }

    /**
     * Shows the header title parsed as HTML in the host's title view; API 24 and later use the
     * variant with a mode flag. The host activity must be a TCActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.grey));
        String headerTitle = getHeaderTitle();

        if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            if (headerTitle != null) {
                ((TCActivity) getActivity()).getTitleView().setText(Html.fromHtml(headerTitle));
            }
        } else {
            if (headerTitle != null) {
                ((TCActivity) getActivity()).getTitleView().setText(Html.fromHtml(headerTitle, Html.FROM_HTML_MODE_LEGACY));

            }
        }

    }


    /**
     * The ask row opens the ask-question screen for a result. allowanonymous is read from the
     * settings of EventContext's current event, and only 1 allows anonymous questions. The title
     * is the session name when a session with a name is set, else the speaker name. skipResume and
     * the cleared id set leave rearming to the reload that onActivityResult starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_type_question) {
            Record registrant = LocalDatabase.queryFirstRowWithArg("questionsettings", "eventid", EventContext.getInstance().getEventId());
            String allowAnonymous = registrant.getOrDefault("allowanonymous", "0", false);
            boolean isAllowed = allowAnonymous.equalsIgnoreCase("1");

            Intent intent = new Intent();
            intent.putExtra("sessionid", sessionId);
            intent.putExtra("eventid", eventId);
            intent.putExtra("speakerid", speakerId);
            intent.putExtra("anonymous", isAllowed);

            String headerTitle = (sessionId != null && !StringUtils.isEmpty(sessionName)) ? sessionName : speakerName;
            skipResume = true;
            knownQuestionIds.clear();
            Navigator.startScreenForResult(getActivity(), intent, Navigator.REQUEST_ASK_QUESTION, headerTitle);

            if (popularSort) {
                popularSort = false;
                updateModerateTitle();
            }
        }
    }

    /**
     * Every loader is built the same way, with the request stored under addQuestionRequestObject
     * and a QuestionRemoteHandler; a null bundle gives a null request.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        AsyncInputOperations aio = null;

        if (bundle != null) {
            aio = bundle.getParcelable("addQuestionRequestObject");
        }
        return new AsyncDataLoader<Object>(getActivity(), new QuestionRemoteHandler(getActivity()), aio);
    }

    /**
     * Sent under LOADER_MODERATE_QUESTION; the result updates question_isanswered through
     * updateIsAnswered.
     */
    @Override
    public void onItemUpdated(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_MODERATE_QUESTION, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_MODERATE_QUESTION) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_MODERATE_QUESTION, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_MODERATE_QUESTION, bundle, this).forceLoad();
        }
    }

    /**
     * A null result shows a generic error and a String result is shown as the message; neither
     * reaches a handler or arms the timer. Remote list results, including the single-question
     * detail, go to onQuestionsResult and then arm the next tick when auto refresh is on.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object object) {
        if (object == null) {
            Snackbar.make(rootView, AppConfig.getRawString("general_alert_message_something_wrong"),
                    Snackbar.LENGTH_SHORT).show();
            return;
        } else if (object instanceof String) {
            Snackbar.make(rootView, object.toString(), Snackbar.LENGTH_SHORT).show();
            return;
        }
        switch (loader.getId()) {
            case LOADER_QUESTION:
            case LOADER_QUESTION_AVAILABLE:
                onQuestionsResult(object);
                if (autoRefresh) {
                    startAutoRefresh();
                }
                break;
            case LOADER_LIKE:
                updateLikeDislike(object, "like");
                break;
            case LOADER_DISLIKE:
                updateLikeDislike(object, null);
                break;
            case LOADER_QUESTION_ADD:
                updateLikeDislike(object, "dislike");
                break;
            case LOADER_REMOVE_DISLIKE:
                updateLikeDislike(object, null);
                break;
            case LOADER_QUESTION_ASYNC:
                onItemsLoaded(object);
                break;
            case LOADER_PERSIST_NINEOPERATION:
            case LOADER_PERSIST_NINEOPERATION_2:
            case LOADER_PERSIST_NINEOPERATION_3:
            case LOADER_QUESTION_SHOW:
                updateQuestionStatus(object);
                break;
            case LOADER_QUESTION_HIDE:
            case LOADER_MODERATE_QUESTION:
                updateIsAnswered(object);
                break;
            case LOADER_SHOW_EXTERNAL_SCREEN:
            case LOADER_CLEAR_DISLIKE:
                updateShowOnExternalScreen(object);
                break;
            case LOADER_ASK_QUESTION:
                onQuestionSubmitted(object);
                break;
        }
    }

    /**
     * Sent under LOADER_DISLIKE; the result goes to updateLikeDislike with a null status.
     */
    @Override
    public void onItemFailed(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_DISLIKE, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_DISLIKE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_DISLIKE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_DISLIKE, bundle, this).forceLoad();
        }
    }

    /**
     * While moderate mode is on, the first back press only leaves it and reports the press as
     * handled by returning true.
     */
    @Override
    public boolean onBackPressed() {
        if (popularSort) {
            popularSort = false;
            updateModerateTitle();
            questionAdapter.setSelectionLocked(popularSort);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Sent under LOADER_LIKE; the result goes to updateLikeDislike with the status like.
     */
    @Override
    public void onItemTapped(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_LIKE, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_LIKE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_LIKE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_LIKE, bundle, this).forceLoad();
        }
    }

    /**
     * Sent under LOADER_SHOW_EXTERNAL_SCREEN; the result updates question_showonexternalscreen
     * through updateShowOnExternalScreen.
     */
    @Override
    public void onItemLoaded(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_SHOW_EXTERNAL_SCREEN, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_SHOW_EXTERNAL_SCREEN) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_SHOW_EXTERNAL_SCREEN, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_SHOW_EXTERNAL_SCREEN, bundle, this).forceLoad();
        }
    }

    /**
     * Sent under LOADER_CLEAR_DISLIKE; onLoadFinished routes it to updateShowOnExternalScreen as
     * well.
     */
    @Override
    public void onItemCleared(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_CLEAR_DISLIKE, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_CLEAR_DISLIKE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_CLEAR_DISLIKE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_CLEAR_DISLIKE, bundle, this).forceLoad();
        }
    }

    /**
     * Sent under LOADER_REMOVE_DISLIKE; the result goes to updateLikeDislike with a null status.
     */
    @Override
    public void onItemReset(Object item) {
        Record question = (Record) item;
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params = addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", question.get("id")));
        QuestionRequestObject object = new QuestionRequestObject(params, true);
        AsyncInputOperations aio = new AsyncInputOperations(LOADER_REMOVE_DISLIKE, object);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", aio);
        if (getActivity().getSupportLoaderManager().getLoader(LOADER_REMOVE_DISLIKE) != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_REMOVE_DISLIKE, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_REMOVE_DISLIKE, bundle, this).forceLoad();
        }
    }

    /**
     * Patches the first question whose id matches the returned record ignoring case, storing the
     * given status, which may be null, and both counts. The adapter is re-notified whenever the
     * list is non-empty, even without a match; an empty list is left untouched.
     */
    private void updateLikeDislike(Object result, String status) {
        if (result != null) {
            Record rec = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {
                    if (rec.get("id") != null && rec.get("id").equalsIgnoreCase(item.get("id"))) {

                        String likeCount = rec.get("like_count");
                        String dislikeCount = rec.get("dislike_count");
                        item.values.put("like_dislike", status);
                        item.values.put("like_count", likeCount);
                        item.values.put("dislike_count", dislikeCount);
                        break;
                    }
                }
                questionListUpdater.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Copies only the external-screen flag from the returned record onto the matching question,
     * then re-notifies the adapter.
     */
    private void updateShowOnExternalScreen(Object result) {

        if (result != null) {
            Record rec = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {
                    if (rec.get("id") != null && rec.get("id").equalsIgnoreCase(item.get("id"))) {
                        String showExternal = rec.get("question_showonexternalscreen");
                        item.values.put("question_showonexternalscreen", showExternal);
                        break;
                    }
                }
                questionListUpdater.onItemsLoaded(questions, false);
            }

        }
    }

    /**
     * Copies only question_isanswered from the returned record onto the matching question, then
     * re-notifies the adapter.
     */
    private void updateIsAnswered(Object object) {
        if (object != null) {
            Record rec = (Record) object;
            if (questions.size() > 0) {
                for (Record item : questions) {
                    if (rec.get("id") != null && rec.get("id").equalsIgnoreCase(item.get("id"))) {
                        String isAnswered = rec.get("question_isanswered");
                        item.values.put("question_isanswered", isAnswered);
                        break;
                    }
                }
                questionListUpdater.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * When the list is non-empty, leaves moderate mode, updating the title if the item exists, and
     * shows the submitted message; with an empty list nothing happens.
     */
    private void onQuestionSubmitted(Object object) {
        if (object != null) {
            Record newQuestion = (Record) object;
            if (questions.size() > 0) {
                for (Record item : questions) {
                    if (newQuestion.get("id") != null && newQuestion.get("id").equalsIgnoreCase(item.get("id"))) {
                        break;
                    }
                }
                popularSort = false;
                if (moderateItem != null) {
                    updateModerateTitle();
                }
                String msg = AppConfig.getRawString(AppConstants.KEY_QUESTION_SUBMITTED);
                Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies only question_questionstatus from the returned record onto the matching question,
     * then re-notifies the adapter.
     */
    private void updateQuestionStatus(Object object) {
        if (object != null) {
            Record rec = (Record) object;
            if (questions.size() > 0) {
                for (Record item : questions) {
                    if (rec.get("id") != null && rec.get("id").equalsIgnoreCase(item.get("id"))) {
                        String status = rec.get("question_questionstatus");
                        item.values.put("question_questionstatus", status);
                        break;
                    }
                }
                questionListUpdater.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Handles remote list results. The offset is read back from the request params carried in the
     * result, because paging depends on whether this was the first page. Menu items are shown
     * again when results arrive, with the filter kept hidden for notifications.
     */
    private void onQuestionsResult(Object object) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        QuestionRequestObject requestObject = null;
        if (object != null) {
            requestObject = (QuestionRequestObject) object;
            if (requestObject.getResult() != null) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
                List<ParcelableNameValuePair> params = requestObject.getParams();

                String offset = "";
                for (ParcelableNameValuePair item : params) {
                    if (item.getName().equalsIgnoreCase("offset")) {
                        offset = item.getValue();
                        break;
                    }
                }

                if (filterItem != null && infoItem != null) {
                    filterItem.setVisible(true);
                    infoItem.setVisible(true);
                    if (moderateItem != null) {
                        moderateItem.setVisible(true);
                    }
                }

                if (fromNotification) {
                    if (filterItem != null) {
                        filterItem.setVisible(false);
                    }
                }

                List<Record> list = (List<Record>) requestObject.getResult();
                if (list != null) {
                    // Live mode replaces the whole list. After the first load, items whose id is
                    // not in knownQuestionIds are dropped and announced by the badge: with known
                    // ids 1 and 2 and a result 3, 2, 1, only 2 and 1 are shown. The field now
                    // points to the new list, which reaches the adapter through onItemsLoaded.
                    if (autoRefresh) {
                        // Questions not known locally yet are held back and announced with the badge
                        ArrayList<Record> combined = new ArrayList<>(list);
                        boolean hasNewContent = false;
                        if (!firstLoad) {
                            for (Record item : list) {
                                if (!knownQuestionIds.contains(item.get("id"))) {
                                    combined.remove(item);
                                    hasNewContent = true;
                                }
                            }
                        } else {
                            firstLoad = false;
                        }
                        questions = combined;
                        questionListUpdater.onItemsLoaded(questions, false);
                        if (hasNewContent) {
                            showNewContentBadge();
                        }
                    } else {
                        // Paged mode: a non-empty first page clears the list before appending;
                        // later pages append records not already present, so offset 20 adds rows
                        // after the first 20. An empty page leaves the list as it was.
                        if (offset.equalsIgnoreCase("0") && list.size() > 0) {
                            questions.clear();
                            if (questionListUpdater != null) {
                                questionListUpdater.onItemsLoaded(questions, false);
                            }
                        }
                        for (Record item : list) {
                            if (!questions.contains(item)) {
                                questions.add(item);
                            }
                        }
                        if (list.size() > 0) {
                            questionListUpdater.onItemsLoaded(questions, true);
                        }
                    }
                }
            }
        }
        // Runs for every result, including one with no rows, so an empty list always ends in the
        // empty view with swipe refresh disabled.
        if (questions.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
            if (filterItem != null && infoItem != null) {
                filterItem.setVisible(false);
                infoItem.setVisible(false);
                if (moderateItem != null) {
                    moderateItem.setVisible(false);
                }
            }
        }
    }

}
