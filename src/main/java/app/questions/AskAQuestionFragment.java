/*
 * Decides whether a Q&A or ratings screen lists sessions, speakers or an empty message, and fills
 * the chosen list from the local database. onCreate and onCreateView read the event and module
 * type from the arguments and build the session SQL for that module and the feature flags.
 * updateContent then checks which content exists, picks a mode through showSessions, showSpeakers
 * or showEmptyState, and calls refreshList. Sessions go into a RecyclerView through
 * SessionAdapter, which the search menu filters, while speakers are shown by adding a
 * SpeakerListFragment to the activity. The enclosing tabs screen's container is hidden and its
 * pager locked when a single mode or the empty message is chosen.
 */
package app.questions;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.CustomViewPager;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DateUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.PagerSlidingTabStrip;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.speakers.SpeakerListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists sessions or speakers that questions can be asked about. contentView, tabStrip and
 * viewPager are set by newInstance and are not kept in the arguments, so an instance that the
 * system re-creates takes them from the tabs screen that holds it.
 */
public class AskAQuestionFragment extends BaseFragment {

    /**
     * Session list; visible when showingSpeakers is false and hidden while the speaker fragment
     * fills speakerContainer.
     */
    private RecyclerView recyclerView;
    private TextView emptyTextView;

    /**
     * Host view for the SpeakerListFragment that refreshList adds under the tag "speaker".
     */
    private FrameLayout speakerContainer;
    /**
     * Replaced by a fresh instance on every refreshList call, in both modes.
     */
    private SpeakerListFragment speakerFragment;
    private View separatorLine;
    /**
     * Mode set by showSessions or showSpeakers; refreshList and onCreateOptionsMenu both branch on
     * it. It keeps its value (false at first) when sessions and speakers both exist, since
     * updateContent then calls neither.
     */
    private boolean showingSpeakers;
    private String eventId;
    private String moduleTypeId;
    /**
     * Question settings row for the event, passed to SessionAdapter; loaded only when the module
     * type is not "106".
     */
    private Record questionSettings;
    /**
     * Reused across refreshes: cleared, refilled from sessionsQuery, then handed to a new
     * SessionAdapter.
     */
    private List<Record> sessionList = new ArrayList<>();
    /**
     * SQL built in onCreateView; it must be set before hasSessionsToAsk or refreshList runs it.
     */
    private String sessionsQuery;
    /**
     * Null until onCreateOptionsMenu runs, which comes after the first refreshList, so every use
     * checks for null.
     */
    private MenuItem searchMenuItem;
    private SessionAdapter adapter;
    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    private String speakerId;
    private String speakerName;
    private Record ratingSettings;
    /**
     * Rating and review switches as "0"/"1" strings, read in onCreateView only for module type
     * "106" and compared in updateContent.
     */
    private String allowSessionRatings;
    private String allowSpeakerRatings;
    private String allowSessionReviews;
    private String allowSpeakerReviews;
    /**
     * Set in updateContent when the ratings module turns a side off; nothing here clears them
     * again.
     */
    private boolean sessionsDisabled;
    private boolean speakersDisabled;
    View contentView;

    /**
     * The RecyclerView gets a vertical linear layout and a 2x2 rectangle divider in the configured
     * cellSeparator color, the same color as the separator line, and the empty-message view is
     * styled with the configured text color.
     */
    private void initViews(View view) {

        recyclerView = view.findViewById(R.id.recycle_view_sessions_speaker);
        speakerContainer = view.findViewById(R.id.frame_layout_session_list);
        separatorLine = view.findViewById(R.id.line);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setSize(2, 2);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(AppConfig.getIntValue("cellSeparator"));
        dividerItemDecoration.setDrawable(gradientDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        view.findViewById(R.id.line).setBackgroundColor(AppConfig.getIntValue("cellSeparator"));

        emptyTextView = view.findViewById(R.id.tv_content_not_available);
        ViewStyler.styleEmptyView(emptyTextView);
        ViewStyler.applyTextColor(R.id.tv_content_not_available, AppConfig.getIntValue("textcolor"), view);
    }

    /**
     * True when either flag "107" or "10" is enabled; checked only after the session query has
     * returned a row.
     */
    private boolean hasSessionPermission() {
        if (FeatureFlags.isEnabled("107")) {
            return true;
        }
        return FeatureFlags.isEnabled("10");
    }

    /**
     * Final gate for speakers once the speaker query has found a row.
     */
    private boolean hasSpeakerPermission() {
        return FeatureFlags.isEnabled("40");
    }

    /**
     * The bundle must carry eventid and moduletypeid, which onCreate reads. The three views go
     * into fields, not the bundle, and a re-created instance gets them in onCreateView from its
     * parent.
     */
    public static AskAQuestionFragment newInstance(Bundle b,View contentView,
                                                            PagerSlidingTabStrip strip,
                                                            CustomViewPager pager){
        AskAQuestionFragment f = new AskAQuestionFragment();
        f.contentView = contentView;
        f.tabStrip = strip;
        f.viewPager = pager;
        f.setArguments(b);

        return f;
    }



    /**
     * Chooses the display mode from what the database holds and then loads it. With no sessions
     * and no speakers it shows the empty message and loads nothing.
     */
    private void updateContent() {

        if (!FeatureFlags.isEnabled("107")) {
            FeatureFlags.isEnabled("10");
        }
        boolean hasSessions = hasSessionsToAsk();
        boolean hasSpeakers = hasSpeakersToAsk();
        if (!hasSpeakers && !hasSessions) {
            showEmptyState();
            return;
        }

        // With both sessions and speakers neither show method runs, so the tab container stays
        // visible, the pager stays unlocked and showingSpeakers keeps its value.
        if (hasSessions) {
            // And we have session. Show session list.
            if (!hasSpeakers) {
                showSessions();
            }
        } else if (hasSpeakers) {
            // We don't have session but we have speakers. Show them!
            showSpeakers();
        }

        // In the ratings module, a side whose rating and review switches are both "0" is dropped.
        // Example: session switches "0"/"0" and speaker switches "1"/"0" call showSpeakers and set
        // sessionsDisabled, so refreshList then adds the speaker fragment.
        if ("106".equals(this.moduleTypeId)) {
            if ( allowSessionRatings.equalsIgnoreCase("0") && allowSessionReviews.equalsIgnoreCase("0")) {
                showSpeakers();
                sessionsDisabled = true;
            }
            if (allowSpeakerRatings.equalsIgnoreCase("0") && allowSpeakerReviews.equalsIgnoreCase("0")) {
                showSessions();
                speakersDisabled = true;
            }
            // With both sides off, showSessions ran last, but the empty message replaces it before
            // any list is loaded.
            if (sessionsDisabled && speakersDisabled) {
                showEmptyState();
                return;
            }
        }
        // refreshList runs only after the mode is settled, because it branches on showingSpeakers.
        if (hasSpeakers || hasSessions) {
            refreshList();
        }

    }

    /**
     * Hides the tab container and locks the pager so the enclosing tabs cannot be paged while one
     * list is shown; data is loaded later by refreshList.
     */
    private void showSessions() {

        showingSpeakers = false;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f);
        contentView.setVisibility(View.GONE);
        lockViewPager(viewPager);
    }

    /**
     * Speaker mode adds a new SpeakerListFragment to the activity's fragment manager under tag
     * "speaker", passing eventid, moduletypeid and coming_from_askAQuestion, and hides search.
     * Session mode detaches any fragment with that tag, shows the RecyclerView and rebuilds it
     * from sessionsQuery.
     */
    private void refreshList() {
        Bundle bundle = new Bundle();
        bundle.putString("eventid", eventId);
        bundle.putBoolean("coming_from_askAQuestion", true);
        bundle.putString("moduletypeid", moduleTypeId);
        speakerFragment = new SpeakerListFragment();

        if (showingSpeakers) {
            speakerContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            speakerFragment.resetState();
            speakerFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_session_list, speakerFragment, "speaker").commit();
            if(searchMenuItem!=null)
                searchMenuItem.setVisible(false);
        }else {
            speakerContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransactionInit = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragmentInit = getActivity().getSupportFragmentManager().findFragmentByTag("speaker");
            if (fragmentInit != null) {
                fragmentTransactionInit.detach(fragmentInit);
                fragmentTransactionInit.commit();
                fragmentTransactionInit.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            if(searchMenuItem!=null)
                searchMenuItem.setVisible(true);


            // A new adapter is built only when this query returns at least one row; the cursor is
            // closed at the end of this branch.
            Cursor c = TapcrowdDatabase.getDatabase().rawQuery(sessionsQuery, null);
            sessionList.clear();
            if (c != null && c.moveToNext()) {
        	do {
                Record temp = new Record(c);

                // Dates and times are overwritten in the record's values, so SessionAdapter
                // receives display strings instead of stored column values.
                String _startDate = temp.get("startdate");
                if (_startDate != null) {
                    _startDate = formatDate(_startDate);
                    temp.values.put("startdate", _startDate);
                }
                String startTime = temp.get("starttime");
                String endTime = temp.get("endtime");
                if (startTime != null) {
                    startTime = DateUtils.formatTime(getContext(), startTime, "HH'h'mm");
                    temp.values.put("starttime", startTime);
                }
                if (endTime != null) {
                    endTime = DateUtils.formatTime(getContext(), endTime, "HH'h'mm");
                    temp.values.put("endtime", endTime);
                }

                sessionList.add(temp);
            } while (c.moveToNext());
            recyclerView.setAdapter(null);
            // A new adapter for each refresh shares sessionList and questionSettings and is given
            // the module type.
            adapter = new SessionAdapter(sessionList, this, questionSettings);
            adapter.setListType(moduleTypeId);
            recyclerView.setAdapter(adapter);
        }
            if (c != null)
                c.close();
    }

}

    /**
     * Switches to speaker mode; like showSessions it hides the tab container and locks the pager,
     * and leaves loading to refreshList.
     */
    private void showSpeakers() {
        showingSpeakers = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        contentView.setVisibility(View.GONE);
        lockViewPager(viewPager);

    }

    /**
     * Static accessor used by the search listeners; it returns null until refreshList has built a
     * session adapter.
     */
    static SessionAdapter getAdapter(AskAQuestionFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Runs the full session query only to see whether it yields a row; no rows means false
     * whatever the flags say. The cursor is closed in finally, also on the early return.
     */
    private boolean hasSessionsToAsk() {
        Cursor c = TapcrowdDatabase.getDatabase().rawQuery(sessionsQuery, null);
        try {
        	if (c != null && c.moveToNext()) {
            	return hasSessionPermission();
        	}
        } finally {
        	if(c != null)
        		c.close();
        }
        return false;
    }

    /**
     * For module type "102", a disableaskaquestionforspeakers value of "1" in the question
     * settings turns speakers off before any query. Otherwise any speaker of the event with
     * allowQandA = 1 leads to the flag "40" check, and no rows or a null cursor give false.
     */
    private boolean hasSpeakersToAsk() {
        // Check for speakers.
        if ("102".equals(moduleTypeId)) {
            Record settings = TapcrowdDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);
            String showSpeakers = settings.getOrDefault("disableaskaquestionforspeakers", "0");
            if (showSpeakers.equals("1")) return false;
        }

        String query = "SELECT * FROM speakers where eventid = " + eventId + " AND allowQandA = 1";
        Cursor c = TapcrowdDatabase.getDatabase().rawQuery(query, null);
        if (c != null) {
            if (!c.moveToNext()) {
                c.close();
                return false;
            } else {
                c.close();
                return hasSpeakerPermission();
            }
        }
        return false;
    }

    /**
     * Hides the tab container, the separator and both lists and locks the pager, leaving only the
     * message.
     */
    private void showEmptyState() {
        contentView.setVisibility(View.GONE);
        lockViewPager(viewPager);
        separatorLine.setVisibility(View.GONE);
        speakerContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        // The configured value under EMPTY_ASK_QUESTION_KEY is itself used as a key, and the text
        // found under that second key is shown.
        emptyTextView.setText(AppConfig.getRawString(AppConfig.getRawString(AppConstants.EMPTY_ASK_QUESTION_KEY)));
    }

    /**
     * Returning true from the touch listener consumes every touch on the pager, so its own touch
     * handling never sees a swipe; lockSwipe is also called on it.
     */
    private void lockViewPager(CustomViewPager viewPager) {
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager.lockSwipe();
        viewPager.setPagingEnabled(true);
    }

    /**
     * Returns an empty string for the all-zero timestamp. Any other value is parsed as yyyy-MM-dd
     * HH:mm:ss and reformatted as month abbreviation plus day, then uppercased.
     */
    private String formatDate(String _startDate) {
        if(_startDate.equalsIgnoreCase("0000-00-00 00:00:00"))
            return "";
    	return DateUtils.convertDate(_startDate, "yyyy-MM-dd HH:mm:ss", "MMM d").toUpperCase();
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // onCreateView builds its queries and the session adapter from these, so they are read
        // before it runs.
        eventId = getArguments().getString("eventid");
        moduleTypeId = getArguments().getString("moduletypeid", "");
        // The ratings module ("106") uses ratingsnreviewssettings, read in onCreateView, instead.
        if (!"106".equals(moduleTypeId)) {
            questionSettings = TapcrowdDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);
        }
        Analytics.trackScreen(this,
                Analytics.buildScreenName(moduleTypeId, "list", null));
    }

    /**
     * Runs after onCreateView, so the list is already loaded. Outside module "106" it reloads
     * question settings, and when a non-null speakerid argument is present it opens that speaker's
     * screen through Navigator and finishes the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        eventId = bundle.getString("eventid");
        // module type id
        moduleTypeId = bundle.getString("moduletypeid", "");

        if ("106".equals(this.moduleTypeId)) {
            Tracker.instance.setValue("launcher", this.getArguments().getString("launcherid", null));

        } else {
            questionSettings = TapcrowdDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);
            if (bundle.containsKey("speakerid") && bundle.getString("speakerid") != null) {
                speakerId = bundle.getString("speakerid");
                speakerName = bundle.getString("speakername");

                Intent intent = new Intent();
                intent.putExtra("speakerid", speakerId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakername", speakerName);
                Navigator.open(this.getActivity(),
                        intent,
                        Navigator.TRANSITION_DEFAULT,
                        speakerName,
                        Navigator.Target.Activity,false);
                getActivity().finish();
            }
        }

        // The menu is requested only here, after onCreateView, so showingSpeakers is already
        // settled when onCreateOptionsMenu reads it.
        setHasOptionsMenu(true);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * In session mode it inflates the search item, titled and tinted from AppConfig and always
     * shown with a collapsible SearchView. Each submit and each text change filters the current
     * adapter, and nothing happens while no adapter exists. In speaker mode search is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!showingSpeakers) {
            inflater.inflate(R.menu.menu_search, menu);
            searchMenuItem = menu.findItem(R.id.search);
            searchMenuItem.setTitle(AppConfig.getRawString("general_label_search"));
            searchMenuItem.setIcon(ViewStyler.tintDrawable(searchMenuItem.getIcon(), AppConfig.getIntValue("navigationColor")));
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();

            searchMenuItem.setVisible(true);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                    if (getAdapter(AskAQuestionFragment.this) != null)
                    	getAdapter(AskAQuestionFragment.this).filterSessions(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                    if (getAdapter(AskAQuestionFragment.this) != null)
                    	getAdapter(AskAQuestionFragment.this).filterSessions(newText);
                return true;
            }
        });
        } else {
            if(searchMenuItem!=null)
                searchMenuItem.setVisible(false);
        }
    }

    /**
     * When newInstance supplied no views, as for a re-created instance, they are taken from the
     * parent, which must be a TabsFragment. sessionsQuery is then built from the module type and
     * flag "10", and updateContent runs last because it needs both the views and the query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ask_a_question, null, false);
        initViews(v);
        if (contentView == null) {
            TabsFragment tabs = (TabsFragment) getParentFragment();
            contentView = tabs.tabsContainer;
            tabStrip = tabs.tabStrip;
            viewPager = tabs.viewPager;
        }



        // Ratings module: keeps the event's non-meeting sessions that allow rating or review, and
        // distinct drops duplicates from the persprog join. With flag "10" the location comes from
        // the sessions columns; otherwise it comes from the locations table.
        if ("106".equals(moduleTypeId)) {
            // Do Ratings and reviews logic
            if (FeatureFlags.isEnabled("10")) {
                // sessions And speakers
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.location, sessions.locationid," +
                    "sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime," +
                    "sessions.startdate,sessions.eventid,\n" +
                    " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                    " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                    "FROM (sessions LEFT JOIN persprog ON sessions.id = persprog.sessionid) \n Where sessions.meeting = 0 AND sessions.eventid=" + eventId
                    + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) " + " ORDER BY\n" +
                    " sessions.startdate COLLATE NOCASE, sessions.starttime, name\n ";

            } else {
                //sessions and locations
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime, sessions.startdate, sessions.eventid, locations.name as location, locations.id as locationid, " +
                    "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                    "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                    "FROM sessions " +
                    "LEFT OUTER JOIN persprog ON sessions.id = persprog.sessionid LEFT OUTER  JOIN locations ON sessions.locationid=locations.id" +
                    " Where sessions.meeting = 0 AND sessions.eventid = " + eventId
                    + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) " + "ORDER BY sessions.startdate COLLATE NOCASE, sessions.starttime, sessions.name";

            }
            // Each switch defaults to "0" when its key is missing; updateContent compares these
            // strings for this module.
            ratingSettings = TapcrowdDatabase.queryFirstRowByTable("ratingsnreviewssettings");
            allowSessionRatings = ratingSettings.getOrDefault("allowsessionratings", "0");
            allowSessionReviews = ratingSettings.getOrDefault("allowsessionreviews", "0");
            allowSpeakerRatings = ratingSettings.getOrDefault("allowspeakerratings", "0");
            allowSpeakerReviews = ratingSettings.getOrDefault("allowspeakerreviews", "0");

        } else {
            // Not ratings and reviews module.
            if (FeatureFlags.isEnabled("10")) {
                // Other modules list the event's non-meeting sessions with allowQandA = 1.
                // speakernames joins each session's speakers as "firstname name" with ", ", and
                // null parts become empty strings.
                sessionsQuery = "SELECT  sessions.name,sessions.id, sessions.location, sessions.locationid," +
                    "sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                    " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                    " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                    "FROM sessions \n Where sessions.eventid=" + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1 " + " ORDER BY\n" +
                    " sessions.startdate COLLATE NOCASE,sessions.starttime,name\n ";
            } else {
                sessionsQuery = " SELECT  sessions.name,sessions.id,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid, locations.name as location, locations.id as locationid, " +
                    "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                    "WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                    "FROM sessions LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.eventid = " + eventId
                    + " and sessions.meeting = 0 and sessions.allowQandA = 1 " + " ORDER BY sessions.startdate COLLATE NOCASE,sessions.starttime," +
                    " sessions.name";
            }
        }
        updateContent();
        return v;
    }

    /**
     * On every resume, when the arguments carry a launcherid, it is passed to the tracker again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("launcherid")) {
            Tracker.instance.setValue("launcher", this.getArguments().getString("launcherid", null));
        }
    }
}
