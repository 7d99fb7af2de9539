/*
 * Shows an event's non-meeting sessions as a swipeable pager with one list page per date, plus a
 * header with the day label and prev/next arrows. onActivityCreated reads the distinct session
 * dates and builds a SessionDayFragment for each. It keeps only the dates whose count query is
 * above zero and opens on the page whose day of the year matches today's. The header follows the
 * selected page through onPageSelected and the shared currentPage field, which the arrow methods
 * also move. Each day page queries its own sessions, and buildItems turns the rows into group
 * headers, a leading premium block and session items with status labels and colors.
 */
package app.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Preferences;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.StatusLabelView;
import com.tapcrowd.app.views.SwipeEnablerViewpager;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the pager and its header controls, and listens to both page changes and arrow clicks.
 */
public class SessionPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private SessionPagerAdapter adapter;
    private SwipeEnablerViewpager pager;
    private String eventId;
    /**
     * Day titles, index-aligned with the pager pages; only dates that produced a page get an
     * entry.
     */
    private List<String> dayLabels;
    /**
     * Index of the selected page, written by onPageSelected, nextPage and previousPage. A local of
     * the same name in onActivityCreated shadows it there.
     */
    private int currentPage = 0;

    public SessionPagerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String section = "list";
        String category = Analytics.getScreenName("93",section,null);
        Analytics.trackScreen(this,category);

        // The "eventid" argument is required: every query in this class and in the day pages
        // filters on it.
        eventId = getArguments().getString("eventid");
        pager = (SwipeEnablerViewpager) getView().findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);

        ViewStyler.applyTint(getActivity(), R.drawable.icon_menu_back, AppConfig.getIntValue("topTabTextColor"));
        ViewStyler.applyTint(getActivity(), R.drawable.icon_menu_forward, AppConfig.getIntValue("topTabTextColor"));
        ((ImageView) getView().findViewById(R.id.prev)).setImageResource(R.drawable.icon_menu_back);
        ((ImageView) getView().findViewById(R.id.next)).setImageResource(R.drawable.icon_menu_forward);

        ((TextView) getView().findViewById(R.id.group)).setTextColor(AppConfig.getIntValue("topTabTextColor"));
        getView().findViewById(R.id.navigation).setBackgroundColor(AppConfig.getIntValue("topTabBackgroundcolorHigh"));

        ((ImageView) getView().findViewById(R.id.prev)).setImageResource(R.drawable.icon_menu_back);
        getView().findViewById(R.id.prev).setOnClickListener(this);

        ((ImageView) getView().findViewById(R.id.next)).setImageResource(R.drawable.icon_menu_forward);
        getView().findViewById(R.id.next).setOnClickListener(this);

        // Stored dates are parsed as day/month/year and relabelled as short weekday, day and full
        // month name, always in English whatever the device locale.
        SimpleDateFormat rawFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat daylabelFormat = new SimpleDateFormat("EEE dd MMMM", Locale.ENGLISH);
        boolean showRegistration = Preferences.getBoolean(AppSettings.getInstance().getPreferences(), "43");

        List<String> temp = new ArrayList<>();
        // Dates come from non-meeting sessions of this event, ordered by start date so pages run
        // chronologically. The finally block closes the cursor even if reading fails.
        Cursor dateRows = TapcrowdDatabase.getDatabase().rawQuery("SELECT DISTINCT date FROM sessions WHERE eventid == ? AND meeting = '0' ORDER BY startdate ASC", new String[] { eventId });
        try {
            int dateColumn = dateRows.getColumnIndex("date");
            while (dateRows.moveToNext()) {
                temp.add(dateRows.getString(dateColumn));
            }
        } finally {
            dateRows.close();
        }
        List<Fragment> fragments = new ArrayList<>();
        dayLabels = new ArrayList<>();

        int todayPage = 0;
        // Counts only the pages actually kept, so it equals the index the next kept day will get.
        int currentPage = 0;

        for (String day : temp) {
            // The fragment is built before it is known to be kept, because sessionCount runs on
            // it. sessionCount uses the fields set by newInstance, since the fragment is not
            // attached yet.
            SessionPagerFragment.SessionDayFragment f = SessionPagerFragment.SessionDayFragment.newInstance(day, eventId, showRegistration);
            String dayTitle = "";
            try {
                Date date = rawFormat.parse(day);
                dayTitle = daylabelFormat.format(date);

                Calendar then = Calendar.getInstance();
                then.setTime(date);

                Calendar now = Calendar.getInstance();
                int numberOfDay = now.get(Calendar.DAY_OF_YEAR);

                // Only the day of the year is compared. todayPage takes the index this day would
                // get if kept, so a matching day without sessions can point at the following kept
                // page.
                if(then.get(Calendar.DAY_OF_YEAR) == numberOfDay) {
                    todayPage = currentPage;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Days without sessions get no page
            if (f.sessionCount() > 0) {
                dayLabels.add(dayTitle);
                fragments.add(f);
                currentPage++;
            }
        }

        // Guards against an event with no session dates, which leaves the label unset.
        if (dayLabels.size() > 0 && dayLabels.get(0) != null) {
            ((TextView) getView().findViewById(R.id.group)).setText(dayLabels.get(0));
        }

        // The header starts in its page-0 state; onPageSelected updates it once the pager moves to
        // another page.
        getView().findViewById(R.id.prev).setVisibility(View.INVISIBLE);
        if (fragments.size() <= 1) {
            getView().findViewById(R.id.next).setVisibility(View.INVISIBLE);
        } else {
            ViewStyler.showView(R.id.next, rootView);
        }

        // The child fragment manager is used because the day pages are nested inside this
        // fragment.
        adapter = new SessionPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Opens on today's page when one matched, otherwise on the first page.
        pager.setCurrentItem(todayPage);

        // Assigns the receivers that show a red no-internet snackbar and hide it again.
        showNoInternetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                ViewStyler.showSnackbar(getActivity(), AppConfig.getRawString("checkin_label_no_internet"), Color.parseColor("#F44336"));
            }
        };

        hideNoInternetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                ViewStyler.hideSnackbar(getActivity());
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declares that this fragment contributes to the options menu before the base class runs
        // its own creation.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The inflated view is kept in rootView and reused, so the pager and header survive
            // view recreation.
            rootView = inflater.inflate(R.layout.session_viewpager, container, false);
        } else {
            // A reused root may still be attached to its old container and must be detached before
            // it is returned, or adding it again would fail.
            viewRecreated = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The field is updated even when no label exists, so the arrow methods stay in step with
        // swipes.
        currentPage = position;

        // The header is only changed when a label exists for the position; otherwise the previous
        // label and arrows stay.
        if (dayLabels.size() > position && dayLabels.get(position) != null) {
            ((TextView) getView().findViewById(R.id.group)).setText(dayLabels.get(position));

            if (position == 0) {
                getView().findViewById(R.id.prev).setVisibility(View.INVISIBLE);
            } else {
                getView().findViewById(R.id.prev).setVisibility(View.VISIBLE);
            }

            // Hides "next" on the last page. With a single page, "prev" and "next" are both
            // hidden.
            if (position == adapter.getCount() - 1) {
                getView().findViewById(R.id.next).setVisibility(View.INVISIBLE);
            } else {
                getView().findViewById(R.id.next).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes null when no "launcherid" argument was given.
        Tracker.Analytics.trackLauncher("launcher", getArguments().getString("launcherid", null));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * One page of the pager: a list of a single date's sessions for one event.
     */
    public static class SessionDayFragment extends ListFragment {
        private String date;
        private String eventId;
        private boolean showRegistration;

        /**
         * Values are stored in fields and also kept in the arguments bundle for recreation.
         */
        public static SessionPagerFragment.SessionDayFragment newInstance(String date, String eventId, boolean showRegistration) {
            SessionPagerFragment.SessionDayFragment f = new SessionPagerFragment.SessionDayFragment();
            f.date = date;
            f.eventId = eventId;
            f.showRegistration = showRegistration;
            Bundle args = new Bundle();
            args.putString("date", date);
            args.putString("eventid", eventId);
            args.putBoolean("showregistration", showRegistration);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // After recreation only the arguments bundle survives, so the fields are restored from
            // it here.
            if (getArguments() != null) {
                date = getArguments().getString("date");
                eventId = getArguments().getString("eventid");
                showRegistration = getArguments().getBoolean("showregistration");
            }

            // Groups by session id to collapse the tag join rows into one row per session. Tags
            // are joined with spaces; speakers become "firstname name" entries, comma-separated
            // and sorted case-insensitively by surname then first name. The premium title comes
            // from a left join, so it is null for ordinary sessions. Rows are sorted by group
            // order value, made numeric by "+0", descending, then by group name, start time and
            // end time.
            Cursor sessions = TapcrowdDatabase.getDatabase().rawQuery("SELECT " +
                    "sessiongroups.name AS groupname, " +
                    "sessions.*, " +
                    "sessions.starttime, " +
                    "sessions.endtime, " +
                    "GROUP_CONCAT(tagsv2.tag, ' ') AS tag, " +
                    "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                    "FROM (SELECT " +
                    " * " +
                    "FROM " +
                    "speakers " +
                    "JOIN " +
                    "speaker_session " +
                    "ON " +
                    "speakers.id = speaker_session.speakerid " +
                    "WHERE " +
                    "speaker_session.sessionid = sessions.id " +
                    "ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames, " +
                    "premium.title AS premium " +
                    "FROM sessions " +
                    "LEFT OUTER JOIN " +
                    "tagsv2 " +
                    "ON " +
                    "tagsv2.itemid == sessions.id " +
                    "AND tagsv2.itemtype == 'session' " +
                    "LEFT OUTER JOIN " +
                    "sessiongroups " +
                    "ON " +
                    "sessiongroups.id == sessions.sessiongroupid " +
                    "LEFT OUTER JOIN " +
                    "premium " +
                    "ON " +
                    "premium.tableId == sessions.id " +
                    "AND premium.tablename == 'session' " +
                    "WHERE sessions.meeting == '0' " +
                    "AND sessions.eventid == ? " +
                    "AND date == ? " +
                    "GROUP BY sessions.id ORDER BY sessiongroups.order_value +0 DESC, groupname, sessions.starttime, sessions.endtime",
                    new String[] { eventId, date });

            List<Object> objSessions;
            try {
                // The cursor is closed even if building the items throws.
                objSessions = buildItems(sessions);
            } finally {
                sessions.close();
            }
            ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), objSessions, 0, false);

            adapter.setLayoutResource(R.layout.cell_session);

            setListAdapter(adapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.listview, container, false);
            // Hides the layout's title view, since the outer header already shows the day.
            v.findViewById(uk.co.chrisjenx.calligraphy.R.id.title).setVisibility(View.GONE);
            ((ListView) v.findViewById(android.R.id.list)).setFastScrollEnabled(true);
            return v;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The list mixes plain strings (group and premium headers) with ListItem rows, and
            // only ListItem rows navigate.
            Object item = l.getItemAtPosition(position);

            if (item instanceof ListItem) {
                ListItem listItem = (ListItem) item;

                Intent i = new Intent();
                i.putExtra("parenttype", "session");
                // The session id is sent as the parent id, together with the event id, to the
                // session detail screen.
                i.putExtra("parentid", listItem.getId());
                i.putExtra("eventid", eventId);

                Navigator.navigate(getActivity(), i, Navigator.SESSION_DETAIL, listItem.getType());
            }
        }

        /**
         * Returns one list mixing header strings and ListItem objects. Premium headers and items
         * come first, followed by each group name before the first session of that group. Rows
         * must arrive sorted by group, as the query orders them, or a group's header appears only
         * above its first session.
         */
        public List<Object> buildItems(Cursor rows) {
            List<Object> items = new ArrayList<>();
            List<Object> premiumItems = new ArrayList<>();

            // The event's time zone, else the device's, passed to TimeUtils.formatTime.
            String timeZone = DeviceIds.resolveTimeZone(getActivity(), SessionManager.getInstance().getTimeZone());

            // Label texts come from app config. The "full" and "closed" labels share one
            // background color.
            String labelTextFull = AppConfig.getRawString("session_label_full");
            int labelBackgroundColorFull = Color.rgb(231, 76, 60);
            String labelTextClosed = AppConfig.getRawString("session_label_closed");
            int labelBackgroundColorClosed = Color.rgb(231, 76, 60);
            String labelTextRegistrationRequired = AppConfig.getRawString("session_label_registrationrequired");
            int labelBackgroundColorRegistrationRequired = Color.rgb(243, 156, 18);
            String labelTextRegistered = AppConfig.getRawString("session_label_registered");
            int labelBackgroundColorRegistered = Color.rgb(46, 204, 113);

            // An empty cursor skips the loop and returns an empty list, since the premium block is
            // also empty.
            if (rows.moveToFirst()) {
                int dateIndex = -1;
                int nameIndex = -1;
                int groupNameIndex = -1;
                int speakernamesIndex = -1;
                int starttimeIndex = -1;
                int endtimeIndex = -1;
                int idIndex = -1;
                int tagIndex = -1;
                int premiumIndex = -1;
                do {
                    // Column indexes are looked up once, on the first row, and reused for the
                    // rest. The date index only serves as the "not yet looked up" flag.
                    if (dateIndex == -1) {
                        dateIndex = rows.getColumnIndex("date");
                        nameIndex = rows.getColumnIndex("name");
                        groupNameIndex = rows.getColumnIndex("groupname");
                        speakernamesIndex = rows.getColumnIndex("speakernames");
                        starttimeIndex = rows.getColumnIndex("starttime");
                        endtimeIndex = rows.getColumnIndex("endtime");
                        idIndex = rows.getColumnIndex("id");
                        tagIndex = rows.getColumnIndex("tag");
                        premiumIndex = rows.getColumnIndex("premium");

                    }

                    String id = rows.getString(idIndex);
                    String name = rows.getString(nameIndex);
                    String tag = rows.getString(tagIndex);
                    String speakerNames = rows.getString(speakernamesIndex);
                    // Stored times use "h" as separator, so "09h30" becomes "09:30" before being
                    // formatted as HH:mm in the resolved time zone.
                    String starttime = rows.getString(starttimeIndex).replace("h", ":");
                    String endtime = rows.getString(endtimeIndex).replace("h", ":");
                    String premium = rows.getString(premiumIndex);

                    String groupName = rows.getString(groupNameIndex);

                    // Null and empty group names both become "", which gets no header.
                    if (groupName == null || groupName.isEmpty()) {
                        groupName = "";
                    }

                    // Markup in group names is dropped, and the plain text is used both as the
                    // header and for the duplicate check.
                    String groupNameText = Html.fromHtml(groupName).toString();

                    // A header is added only the first time its text appears. A later group with
                    // the same text shares the earlier header.
                    if (!items.contains(groupNameText) && !groupNameText.equals("")) {
                        items.add(groupNameText);
                    }

                    ListItem item = new ListItem(id, name, TimeUtils.formatTime(getActivity(), starttime, "HH:mm", timeZone) + " - " + TimeUtils.formatTime(getActivity(), endtime, "HH:mm", timeZone), speakerNames, null, null).withTags(tag);

                    int registrationRequired = -1;
                    Boolean isRegisterdForSession = false;

                    if (showRegistration) {
                        registrationRequired = rows.getColumnIndex("registrationrequired");
                        // True only when registration display is enabled, the table has a
                        // "registrationrequired" column and its value is "1".
                        isRegisterdForSession = (registrationRequired > -1 && rows.getString(registrationRequired) != null && registrationRequired > -1 && rows.getString(registrationRequired).equals("1"));
                    }

                    if (isRegisterdForSession) {

                        // The user counts as going when the personal-programme table has any row
                        // for this session.
                        boolean isGoing = TapcrowdDatabase.countRowsFiltered("persprog", "sessionid", id) > 0;
                        boolean isClosed = rows.getString(rows.getColumnIndex("isclosed")).equals("1");
                        // The "isclosed" and "isfull" values are read only on this path, and only
                        // an exact "1" sets them.
                        boolean isFull = rows.getString(rows.getColumnIndex("isfull")).equals("1");

                        if (isFull)
                            item.addLabel(new StatusLabelView(getContext().getApplicationContext(), labelTextFull, -1, labelBackgroundColorFull));
                        if (isClosed)
                            item.addLabel(new StatusLabelView(getContext().getApplicationContext(), labelTextClosed, -1, labelBackgroundColorClosed));

                        // Labels stack. For example, a full session the user has not joined shows
                        // only "full", and an open one shows "registration required". A joined
                        // session shows "registered", plus "full" or "closed" if those apply.
                        if (isGoing)
                            item.addLabel(new StatusLabelView(getContext().getApplicationContext(), labelTextRegistered, -1, labelBackgroundColorRegistered));
                        else if (!isFull && !isClosed)
                            item.addLabel(new StatusLabelView(getContext().getApplicationContext(), labelTextRegistrationRequired, -1, labelBackgroundColorRegistrationRequired));
                    }

                    // Only the first color record for the session is used.
                    List<Record> result = TapcrowdDatabase.queryListByColumn("metavalues", "parentType == 'session' AND type == 'color' AND parentId", id);

                    if(result.size() > 0) {
                        String color = result.get(0).getString("value");
                        if(!StringUtils.isEmpty(color)) {
                            // Bare hex values get a leading "#", so "FF8800" becomes "#FF8800".
                            if(!color.startsWith("#")) {
                                color = "#" + color;
                            }

                            item.setColor(color);
                        }
                    }

                    items.add(item);

                    // Premium sessions are listed again at the top, under their premium title
                    if (premium != null) {
                        // The same item object is added to both lists, so it appears twice and
                        // carries the premium flag in both places.
                        item.premium = true;
                        // Each premium title is added once as a header, ahead of the first item
                        // that carries it.
                        if (!premiumItems.contains(premium)) premiumItems.add(premium);
                        premiumItems.add(item);
                    }
                } while (rows.moveToNext());
            }

            // The premium block is placed ahead of all group headers and regular items.
            items.addAll(0, premiumItems);

            return items;
        }

        /**
         * Counts the session rows for this event and date joined with speaker links, so a session
         * with several speakers counts more than once. The pager only checks that the result is
         * above zero.
         */
        public int sessionCount() {
            Cursor sessionCount = TapcrowdDatabase.getDatabase().rawQuery("SELECT COUNT(sessions.id) AS count FROM sessions LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE sessions.eventid == ? AND date == ?", new String[] { eventId, date });
            try {
                // An aggregate query always returns exactly one row, so moving to the first row
                // always lands on a result.
                sessionCount.moveToFirst();
                return Integer.parseInt(sessionCount.getString(sessionCount.getColumnIndex("count")));
            } finally {
                sessionCount.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow views have this fragment as click listener.
        switch (v.getId()) {
            case R.id.prev:
                previousPage();
                break;
            case R.id.next:
                nextPage();
                break;
        }
    }

    public void nextPage() {
        // Stops at the last page. currentPage is advanced before the pager moves, and
        // onPageSelected then writes the same value again.
        if (currentPage != adapter.getCount() - 1) {
            pager.setCurrentItem(++currentPage);
        }
    }

    public void previousPage() {
        // Stops at the first page and otherwise moves back one, keeping currentPage in step as
        // nextPage does.
        if (currentPage != 0) {
            pager.setCurrentItem(--currentPage);
        }
    }

    /**
     * Serves the prebuilt day fragments in order. The page count is fixed when the adapter is
     * created.
     */
    private static class SessionPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;


        public SessionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);

            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the stored instance. The fragment pager adapter asks for it only when the
            // manager holds no fragment for that position.
            return fragments.get(i);
        }
    }
}
