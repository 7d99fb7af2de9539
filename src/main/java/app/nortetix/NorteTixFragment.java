/*
 * Builds a tabbed screen that lists the current attendee's personal programme, read from the local
 * database with raw SQL, and a round button that opens a meeting request flow. Setup runs in J0:
 * it reads the event id, creates a TabsAdapter over a list of item types, and wires it to the
 * pager and the tab strip. The adapter turns each type into a FavoritesFragment holding a
 * PlaceAdapter. Sessions come out grouped under String headers, with pending requests first and
 * then one header per date. T0 keeps a single rootView, and J0 skips the rebuild when that view is
 * reused; k1 later calls uropiwpdzxcmvxn on the adapter.
 */
package app.nortetix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.vrtpouuwuuvpqpw_2;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.ContactsLoader;
import com.tapcrowd.app.utils.DateFormatting;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.PagerSlidingTabStrip;
import com.tapcrowd.app.views.StatusLabelView;

import db.LocalDatabase;
import app.favorites.FavoritesFragment;
import locale.AppConfig;
import auth.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Owns the pager adapter and the button wiring; the list content itself lives in the fragments
 * that TabsAdapter asks this class to build.
 */
public class NorteTixFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the "eventid" argument in J0 and used to filter the session query, in intents and
     * in feature flag lookups.
     */
    private String eventId;
    /**
     * Kept across calls to J0 so that a restored view reuses it; k1's contacts callback also
     * reaches it through this field.
     */
    private TabsAdapter tabsAdapter;

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Rows are joined through persprog. Each ListItem shows "firstname name" as its title and the
     * company as its subtitle, with an empty image URL when none is stored.
     */
    private Fragment buildAttendeesFragment() {
        String sql = "SELECT attendees.* FROM persprog INNER JOIN attendees ON persprog.attendeeid == attendees.id";
        List<Record> attendees = LocalDatabase.rawQueryAll(sql);

        List<Object> items = new ArrayList<>();
        for (Record r : attendees) {
            items.add(new ListItem(
                    r.getString("id"),
                    r.getString("firstname") + " " + r.getString("name"),
                    r.getString("company"), null, r.getString("imageurl", ""), false
            ));
        }

        return FavoritesFragment.newInstance(
                new ListItem.PlaceAdapter(H(), items, R.drawable.l_def_bravano),
                FavoritesFragment.ItemType.Attendee,
                FavoritesFragment.FavoritesMode.NorteTix
        );

    }

    /**
     * Reads the title of the first launchers row whose moduletypeid is "14"; unlike the sessions
     * title, it passes no default.
     */
    private String loadAttendeesTitle() {
        Record record = LocalDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "14");
        return record.getString("title");
    }

    private Fragment buildBravanoFragment() {
        String sql = "SELECT bravano.* FROM persprog INNER JOIN bravano ON persprog.exhibitorsid == bravano.id";
        List<Record> bravano = LocalDatabase.rawQueryAll(sql);

        // Becomes true as soon as any row has a non-null imageurl, so the default image is used
        // for every row or for none.
        boolean hasImages = false;
        List<Object> items = new ArrayList<>();
        for (Record r : bravano) {
            // For example, a booth value of "12" gives the translated booth label, a space and
            // "12"; a row with no booth gets an empty subtitle.
            String booth = r.has("booth") ? AppConfig.translate("exhibitor_label_booth") + " " + r.getString("booth") : "";
            items.add(new ListItem(r.getString("id"), r.getString("name"), booth, null, r.getString("imageurl", "")));
            if (r.getString("imageurl") != null)
                hasImages = true;
        }

        // A default image of 0 is passed when no row has an image.
        return FavoritesFragment.newInstance(new ListItem.PlaceAdapter(H(), items, hasImages ? R.drawable.l_def_bravano : 0), FavoritesFragment.ItemType.Exhibitor, FavoritesFragment.FavoritesMode.NorteTix);
    }

    /**
     * The title comes from the launchers row with moduletypeid "2".
     */
    private String loadBravanoTitle() {
        Record record = LocalDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "2");
        return record.getString("title");
    }

    /**
     * Builds the session list as a mix of String headers and ListItems; items.contains keeps each
     * header text to a single entry. Headers appear in query order because the SQL sorts pending
     * rows first and the rest by date and time.
     */
    private Fragment buildSessionsFragment() {
        String attendeeId = UserSession.getAttendeeId(H());
        // The event and attendee ids pass through escapeSql, so "O'Neil" becomes "O''Neil" inside
        // the literal. DISTINCT and GROUP BY sessions.id give one row per session even with
        // several persprog rows. The CASE sorts "awaiting response" as 0 and every other status,
        // null included, as 1. The ' ' speakernames column is overwritten in the loop.
        String sql = "SELECT DISTINCT sessions.*, sessions.starttime, sessions.endtime, ' ' AS speakernames, persprog.meetingstatus " +
                "FROM persprog " +
                "INNER JOIN sessions ON persprog.sessionid == sessions.id " +
                "WHERE sessions.eventid == '" + escapeSql(eventId) + "' AND persprog.attendeeid == '" + escapeSql(attendeeId) + "' " +
                "GROUP BY sessions.id " +
                "ORDER BY CASE WHEN meetingstatus IS NULL THEN 1 WHEN meetingstatus = 'awaiting response' THEN 0 WHEN meetingstatus != 'awaiting response' THEN 1 END, date(startdate), starttime, endtime";

        List<Record> sessions = LocalDatabase.rawQueryAll(sql);

        List<Object> items = new ArrayList<Object>();

        // Parses the stored "date" column as day/month/four-digit year; the formatter is created
        // once and reused for every row.
        SimpleDateFormat inputsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String timezone = DeviceIds.resolveTimeZone(H(), AppSettings.getInstance().getTimeZone());

        Context context = getContext();
        String labelFullTxt = AppConfig.translate("session_label_full");
        // Colours and translated label texts are resolved once, before the loop, rather than per
        // session.
        int colorRed = Color.rgb(231, 76, 60);
        String labelClosedTxt = AppConfig.translate("session_label_closed");
        int labelClosedColor = Color.rgb(231, 76, 60);
        String labelRegReqTxt = AppConfig.translate("session_label_registrationrequired");
        int labelRegReqColor = Color.rgb(243, 156, 18);
        String labelRegisteredTxt = AppConfig.translate("session_label_registered");
        int labelRegisteredColor = Color.rgb(46, 204, 113);

        for (Record r : sessions) {

            // A pending row gets the shared pending header and the pending label in place of
            // speaker names, and gets no date header.
            if (r.getString("meetingstatus", "").equals("awaiting response")) {
                String tit = AppConfig.translate("meetingrequest_label_PENDING_REQUESTS");
                if (!items.contains(tit))
                    items.add(tit);

                // This same translated text is what PendingHighlightAdapter compares with sub2 to
                // decide which cells to highlight.
                r.values.put("speakernames", AppConfig.translate("meetingrequest_label_PENDING"));
            } else {
                // Builds one comma-separated string of "firstname name" for the session, sorted by
                // surname and then first name, ignoring case. IFNULL keeps a missing part from
                // turning a whole entry NULL under ||.
                String sessionSpeakersSQL = "SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')  AS speakernames FROM"
                        + " (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid  = '"
                        + escapeSql(r.getString("id")) + "' ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)";
                List<Record> speakers = LocalDatabase.rawQueryAll(sessionSpeakersSQL);
                // When the query returns no rows, speakernames is set to null, so the ListItem
                // falls back to the " " default below.
                if (speakers.size() == 0) {
                    r.values.put("speakernames", null);
                } else {
                    r.values.put("speakernames", speakers.get(0).getString("speakernames"));
                }

                // A date that fails to parse only loses its header; the session row itself is
                // still added below.
                if (r.has("date")) {
                    try {
                        Date d = inputsdf.parse(r.getString("date"));
                        String tit = DateFormatting.formatDate(H(), d, timezone);
                        if (!items.contains(tit))
                            items.add(tit);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Stored times may use "h" as the separator, so "09h30" becomes "09:30" before it is
            // formatted as HH:mm in the resolved time zone.
            String time = DateFormatting.formatTime(H(), r.getString("starttime").replace("h", ":"), "HH:mm", timezone) + " - "
                    + DateFormatting.formatTime(H(), r.getString("endtime").replace("h", ":"), "HH:mm", timezone);
            ListItem li = new ListItem(r.getString("id"), r.getString("name"), time, r.getString("speakernames", " "), null);

            r.getString("id").equals("320160");

            // Status labels are built only for sessions that require registration, and only while
            // AgendaCache is enabled.
            if (r.getString("registrationrequired", "0").equals("1") && AgendaCache.getInstance().isEnabled()) {
                // Counts every persprog row for this session id; one row or more marks the session
                // as registered.
                boolean registered = (LocalDatabase.countRowsFiltered("persprog", "sessionid", r.getString("id")) > 0);
                boolean closed = r.getString("isclosed", "0").equals("1");
                boolean full = r.getString("isfull", "0").equals("1");

                // With no context, no StatusLabelView can be built, so the row shows no labels at
                // all.
                if (context != null) {

                    if (full)
                        li.addLabel(new StatusLabelView(context, labelFullTxt, -1, colorRed));
                    if (closed)
                        li.addLabel(new StatusLabelView(context, labelClosedTxt, -1, labelClosedColor));

                    // Full and closed labels are added on their own, while this chain adds at most
                    // one more. For example, full=true with registered=false shows only the full
                    // label, and registered=true with full=true shows both.
                    if (registered) {
                        li.addLabel(new StatusLabelView(context, labelRegisteredTxt, -1, labelRegisteredColor));
                    } else if (full || closed) {
                        // show nothing, status full overrules everything
                    } else {
                        li.addLabel(new StatusLabelView(context, labelRegReqTxt, -1, labelRegReqColor));
                    }
                }
            }
            items.add(li);
        }

        // A PendingHighlightAdapter is used so that pending rows are recoloured; the cell_session
        // layout is set before the adapter is handed to the fragment.
        ListItem.PlaceAdapter ad = new PendingHighlightAdapter(H(), items, 0, false);
        ad.setLayout(R.layout.cell_session);
        return FavoritesFragment.newInstance(ad, FavoritesFragment.ItemType.Session, FavoritesFragment.FavoritesMode.NorteTix);
    }

    /**
     * Falls back to an empty title when the launchers row with moduletypeid "10" has no title.
     */
    private String loadSessionsTitle() {
        Record record = LocalDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "10");
        return record.getString("title", "");
    }

    /**
     * Starts the meeting request screen for this event with REQUEST_CODE_MEETING, then logs the
     * action against the launcher id, which defaults to "".
     */
    private void sendMeetingRequest() {
        Intent i = new Intent();
        i.putExtra("eventid", eventId);
        Navigator.start(H(), i, Navigator.REQUEST_CODE_MEETING, FeatureFlags.buildUrl("95", eventId));

        Tracker.analytics.logAction("requestmeeting", "persprog", M().getString("launcherid", ""));
    }

    /**
     * Reads the event id before any branch, so a reused view still filters by the current
     * argument. On a reused view, it only calls uropiwpdzxcmvxn on the existing adapter and
     * returns.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        Analytics.trackScreen(this, Analytics.buildScreen("43", "list", null));

        eventId = M().getString("eventid");

        if (viewRestored && tabsAdapter != null) { // do not rebuild adapter
            tabsAdapter.uropiwpdzxcmvxn();
            return;
        }

        // Only the Session type is added, so the pager holds a single page.
        List<FavoritesFragment.ItemType> tabTypes = new ArrayList<>();
        tabTypes.add(FavoritesFragment.ItemType.Session);

        tabsAdapter = new TabsAdapter(N(), tabTypes);

        ViewPager pager = (ViewPager) s0().findViewById(R.id.pager);
        pager.setAdapter(tabsAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)s0().findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        tabs.setIndicatorColor(AppConfig.getIntValue("topTabTextColor"));
        tabs.setTextColor(AppConfig.getIntValue("topTabTextColor"));

        View tabscontainer = s0().findViewById(R.id.tabscontainer);
        tabscontainer.setBackgroundColor(AppConfig.getIntValue("topTabBackgroundcolor"));

        // With fewer than two tabs, the tab bar is hidden, but the pager still shows the one page.
        if (tabTypes.size() < 2)
            tabscontainer.setVisibility(View.GONE);

        ImageView fab = (ImageView) s0().findViewById(R.id.fab);
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(AppConfig.getIntValue("navbarColor"));

        // When navbarColor is -1, which is opaque white, the icon is tinted with navigationColor;
        // otherwise it is tinted white (-1) so it stands out on the coloured circle.
        if (AppConfig.getIntValue("navbarColor") == -1) {
            Drawable d = H().getResources().getDrawable(R.drawable.icon_meeting_request);
            fab.setImageDrawable(DrawableUtils.tint(d, AppConfig.getIntValue("navigationColor")));
        } else {
            Drawable d = H().getResources().getDrawable(R.drawable.icon_meeting_request);
            fab.setImageDrawable(DrawableUtils.tint(d, -1));
        }

        fab.setBackground(shape);

        fab.setContentDescription(AppConfig.translate("meetingrequest_action_create"));

        fab.setOnClickListener(this);

        // The button is made visible only when the meeting request flag is on for this event;
        // otherwise it keeps whatever visibility the layout gives it.
        if (FeatureFlags.isEnabled(FeatureFlags.MEETING_REQUEST_FLAG, eventId)) {
            fab.setVisibility(View.VISIBLE);
        }

        // After 500 ms, the tab container is marked important for accessibility.
        tabscontainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabscontainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }, 500);
    }

    /**
     * When a started screen returns code 415 without data, this passes 415 up together with the
     * event id and a "/launcherId:<id>" link, then finishes the hosting activity.
     */
    @Override
    public void K0(int requestCode, int resultCode, Intent data) {
        super.K0(requestCode, resultCode, data);

        if (resultCode == 415 && data == null) {
            Intent ii = new Intent();
            ii.putExtra("eventid", eventId);
            ii.putExtra("linktomodule", "/launcherId:" + M().getString("launcherid"));
            H().setResult(415, ii);
            H().finish();
        }
    }

    /**
     * Inflates fragment_tabs only once. On later calls, the same view is detached from its old
     * parent, because Android refuses to add a view that already has a parent, and viewRestored is
     * set so J0 skips the rebuild.
     */
    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewRestored = true;
        }
        return rootView;
    }

    /**
     * Starts a contacts load for the event; when it completes, the callback calls uropiwpdzxcmvxn,
     * but only if the adapter exists and H() is still non-null. The screen is then logged with the
     * launcher id, or null when it is absent.
     */
    @Override
    public void k1() {
        super.k1();
        ContactsLoader.load(H(), eventId, new ContactsLoader.ContactsCallback() {
            @Override
            public void onLoaded() {
                if (tabsAdapter != null) {
                    if (H() != null)
                        tabsAdapter.uropiwpdzxcmvxn();
                }
            }
        });
        Tracker.analytics.logScreen("launcher", M().getString("launcherid", null));
    }

    /**
     * Guests are sent to the login screen, with the homebutton and restart extras and request code
     * 0, instead of to the meeting request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            if (UserSession.isLoggedIn(H())) {
                sendMeetingRequest();
            } else {
                Intent i = Login.createIntent(H());
                i.putExtra("homebutton", true);
                i.putExtra("restart", true);
                H().startActivityForResult(i, 0);
            }

        }
    }

    /**
     * Maps each position in tabTypes to a title and a freshly built fragment; a type without a
     * matching case yields null for both.
     */
    public class TabsAdapter extends vrtpouuwuuvpqpw_2 {
        private List<FavoritesFragment.ItemType> tabTypes;

        public TabsAdapter(FragmentManager fm, List<FavoritesFragment.ItemType> tabTypes) {
            super(fm);
            this.tabTypes = tabTypes;
        }

        /**
         * Returns -2 for every object, whatever it is.
         */
        @Override
        public int kvnkasjvnaksdsj(Object object) {
            return -2;
        }

        @Override
        public Parcelable vrtpouuwuuvpqpw() { return null; }

        @Override
        public int sviapqwqwpteorp() {
            return tabTypes.size();
        }

        /**
         * Titles are read from the database every time they are requested, not cached.
         */
        @Override
        public CharSequence svvbndkjvnslavs(int position) {
            switch (tabTypes.get(position)) {
                case Session:
                    return loadSessionsTitle();
                case Exhibitor:
                    return loadBravanoTitle();
                case Attendee:
                    return loadAttendeesTitle();
            }
            return null;
        }

        /**
         * Each call runs the matching builder again, so the list reflects the database state at
         * that moment.
         */
        @Override
        public Fragment vbwweoiruweroum(int position) {
            switch (tabTypes.get(position)) {
                case Session:
                    return buildSessionsFragment();
                case Exhibitor:
                    return buildBravanoFragment();
                case Attendee:
                    return buildAttendeesFragment();
            }
            return null;
        }
    }

    /**
     * Recolours session cells whose sub2 text equals the translated pending label, using the
     * premium text and background colours.
     */
    private class PendingHighlightAdapter extends ListItem.PlaceAdapter {

        /**
         * Resolved once in the constructor and compared in every getView call.
         */
        private String pendingLabel;

        public PendingHighlightAdapter(Context context, List<Object> items, int defImg, boolean u) {
            super(context, items, defImg, u);
            pendingLabel = AppConfig.translate("meetingrequest_label_PENDING");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            Object item = getItem(position);
            if (item instanceof ListItem) {
                TextView title = v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
                TextView sub1 = v.findViewById(R.id.sub1);
                TextView sub2 = v.findViewById(R.id.sub2);

                // Both branches set all three text colours and the background, because a recycled
                // convertView would otherwise keep the highlight from a row it showed earlier.
                if (pendingLabel.equals(String.valueOf(sub2.getText()))) {
                    title.setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                    sub1.setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                    sub2.setTextColor(AppConfig.getIntValue("premiumCellTextColor"));

                    v.setBackgroundColor(AppConfig.getIntValue("premiumCellBgColor"));
                } else {
                    title.setTextColor(AppConfig.getIntValue("textcolor"));
                    sub1.setTextColor(AppConfig.getIntValue("textcolor"));
                    sub2.setTextColor(AppConfig.getIntValue("textcolor"));
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            return v;
        }
    }

}
