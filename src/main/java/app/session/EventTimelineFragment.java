/*
 * Builds a per-day schedule grid for one event, with one scrolling column of session blocks per
 * location, shown side by side in a ViewPager. onCreateView inflates the layout once and hands
 * back the same view on later calls; onActivityCreated then queries the sessions, draws hour rows
 * from the earliest start to the latest end, and builds the adapter. Vertical position is measured
 * in minutes times hourHeight, so hour rows, session blocks and the "now" line share one scale.
 * The shared scrollY field and onScrollChanged keep the hour column, grid lines, now marker and
 * every page's scroll view at the same offset.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import config.ThemeConfig;
import db.AppDatabase;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.views.ObservableVertScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventTimelineFragment extends Fragment implements ObservableVertScrollView.OnScrollChangeListener {

    private View rootView;
    /**
     * Set when onCreateView finds the view already built, so onActivityCreated skips rebuilding it
     * and does not add duplicate rows.
     */
    private boolean viewCreated;
    private String eventId;
    private String whereClause;
    /**
     * Pixels per minute, not per hour: one hour row is hourHeight * 60 tall.
     */
    private int hourHeight;
    /**
     * Shared vertical offset: set from the current time or the last scroll, and applied to pages
     * as they are created.
     */
    private int scrollY = 0;
    private int totalHeight = 0;
    /**
     * Every page scroll view ever created, so scrolling one column can move all the others.
     */
    private ArrayList<ScrollView> scrollViews = new ArrayList<ScrollView>();

    /**
     * Fields are set directly; if the fragment has arguments, onCreateView overwrites them with
     * "eventid" and "where".
     */
    public static EventTimelineFragment newInstance (String eventId, String whereClause){
        EventTimelineFragment fragment = new EventTimelineFragment();
        fragment.eventId = eventId;
        fragment.whereClause = whereClause;
        return fragment;
    }

    public EventTimelineFragment() {
        whereClause = "";
    }

    /**
     * Positions the "now" line relative to the timeline start, or hides it when the device day of
     * year differs from the start's day of year.
     */
    private void updateNowIndicator(Calendar start) {

        Calendar now = Calendar.getInstance();
        if(now.get(Calendar.DAY_OF_YEAR) != start.get(Calendar.DAY_OF_YEAR)){
            s0().findViewById(R.id.nowcontainer).setVisibility(View.GONE);
            return;
        }

        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        int startMinutes = start.get(Calendar.HOUR_OF_DAY) * 60
                + start.get(Calendar.MINUTE);

        // Only scroll ahead when the timeline has already started. Example: start 09:00, now 10:30
        // gives 90 * hourHeight.
        if (startMinutes < nowMinutes) {
            scrollY = (nowMinutes - startMinutes) * hourHeight;
        }

        // Lifted by 10dp so the marker is centred on the exact minute. This goes negative when now
        // is before the start.
        int nowTopHeight = hourHeight * (nowMinutes - startMinutes) - DisplayUtils.dpToPx(10.0F, H());

        View nowLine = s0().findViewById(R.id.now);
        RelativeLayout.LayoutParams nowLp = (RelativeLayout.LayoutParams) nowLine.getLayoutParams();
        nowLp.topMargin = nowTopHeight;
        nowLine.setLayoutParams(nowLp);

        View nowContainer = s0().findViewById(R.id.nowcontainer);
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) nowContainer.getLayoutParams();
        // The container spans the whole grid so the line can sit anywhere in it.
        containerLp.height = totalHeight;
        nowContainer.setLayoutParams(containerLp);

        DateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        TextView curtime = (TextView) s0().findViewById(R.id.curtime);
        curtime.setText(df.format(now.getTime()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the view was reused, it is already set up
        if(viewCreated) return;

        s0().findViewById(R.id.fill).setBackgroundColor(Color.WHITE);
        hourHeight = DisplayUtils.dpToPx(2.0F, H());
        totalHeight = 0;
        // Removes a speaker filter that matches every row, so it is not added to each query below.
        whereClause = whereClause.replace("AND COALESCE(speaker_session.speakerid, '') LIKE '%'", "");

        String starttime = "";
        String endtime = "";

        // Earliest dated session, which sets the top of the grid.
        List<Record> sessions = AppDatabase.rawQueryList("SELECT * FROM sessions LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE sessions.meeting = 0 AND sessions.eventid =? "+ whereClause +" AND startdate != '0000-00-00 00:00:00' ORDER BY datetime(startdate) LIMIT 1", new String[]{eventId});

        if (sessions.size() == 1) {
            Record session = sessions.get(0);
            starttime = session.getString("startdate");
            // Rounds down to the full hour: "… 09:45:00" loses its last five characters and
            // becomes "… 09:00:00".
            starttime = starttime.substring(0,starttime.length()-5) + "00:00";
        }

        // Latest end time, which sets the bottom of the grid.
        sessions = AppDatabase.rawQueryList("SELECT * FROM sessions LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE sessions.meeting = 0 AND sessions.eventid =? "+ whereClause +" AND enddate != '0000-00-00 00:00:00' ORDER BY datetime(enddate) DESC LIMIT 1", new String[]{eventId});

        if (sessions.size() == 1) {
            Record session = sessions.get(0);
            endtime = session.getString("enddate");
        }

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        DateFormat outputFormat = new SimpleDateFormat("HH", Locale.ENGLISH);

        // With no dated sessions, starttime stays empty and parse throws, so no hour rows are
        // drawn and totalHeight stays 0.
        try {
            Date start = inputFormat.parse(starttime);
            Date end = inputFormat.parse(endtime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            Calendar origin = Calendar.getInstance();
            origin.setTime(cal.getTime());
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);

            ViewGroup tI = (ViewGroup) s0().findViewById(R.id.timeindicator);
            ViewGroup tL = (ViewGroup) s0().findViewById(R.id.timelines);
            LayoutInflater inflater = LayoutInflater.from(H());
            // The do-while always adds at least one row. Example: start 09:00, end 11:30 adds rows
            // 09, 10 and 11, then stops at 12:00.
            do {
                View v = inflater.inflate(R.layout.cell_eventtimeline_time, tI, false);
                ((TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.time)).setText(outputFormat.format(cal.getTime()));
                tI.addView(v);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = hourHeight * 60;
                totalHeight += hourHeight * 60;
                v.setLayoutParams(lp);

                View l = inflater.inflate(R.layout.time_line, tL, false);

                ViewGroup.LayoutParams lp2 = l.getLayoutParams();
                lp2.height = hourHeight * 60;
                l.setLayoutParams(lp2);

                tL.addView(l);

                cal.add(Calendar.HOUR, 1);
            } while (cal.getTimeInMillis() < endCal.getTimeInMillis());

            tL.scrollTo(0, scrollY);
            tI.scrollTo(0, scrollY);

            // Runs after the loop, so totalHeight is final when the now container is sized.
            updateNowIndicator(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> locations = new ArrayList<String>();
        HashMap<String, List<Record>> sessionsByLocation = new HashMap<String, List<Record>>();

        Cursor c = AppDatabase.getDatabase().rawQuery("SELECT DISTINCT location FROM sessions "
                + "LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid "
                +"WHERE location IS NOT NULL AND location != '' AND sessions.meeting = 0 AND sessions.eventid = ? "+whereClause+"ORDER BY location COLLATE NOCASE", new String[]{eventId});
        if (c.moveToFirst()) {
            do {
                String location = c.getString(0);
                // The HTML-decoded name is used for display and as the map key. The raw value is
                // still passed to the query so it matches the stored column.
                String loc = Html.fromHtml(location).toString();
                locations.add(loc);

                // strftime format for unix seconds
                String format = "%s";

                // Duration is the session's length in minutes. Margin is minutes from the rounded
                // timeline start, bound to the first parameter, to the session's start. GROUP BY
                // removes the extra rows the speaker join adds.
                String q = String.format("SELECT sessions.*, ((strftime('%1$s', sessions.enddate) - strftime('%1$s', sessions.startdate)) / 60) AS duration, ((strftime('%1$s', sessions.startdate) - strftime('%1$s', ?))/ 60) AS margin FROM sessions LEFT JOIN speaker_session ON sessions.id == speaker_session.sessionid WHERE sessions.location == ? AND sessions.meeting = 0 AND sessions.eventid = ? %2$s GROUP BY sessions.id ORDER BY datetime(sessions.startdate)", format, whereClause);

                List<Record> s = AppDatabase.rawQueryList(q, new String[]{starttime, location, eventId});

                sessionsByLocation.put(loc, s);
            } while (c.moveToNext());
        }
        c.close();

        ViewPager vp = (ViewPager) s0().findViewById(R.id.viewpager);

        TimelinePagerAdapter sa = new TimelinePagerAdapter(H(), locations, sessionsByLocation);
        vp.setAdapter(sa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates. Later calls reuse the existing view after detaching it from its
        // old parent, since a view can have only one parent.
        if(NetworkUtils.isNull(rootView)){
            Bundle bundle = getArguments();
            if (bundle != null) {
                eventId = bundle.getString("eventid");
                whereClause = bundle.getString("where");
            }

            rootView = inflater.inflate(R.layout.fragment_eventtimeline, container, false);
        }else{
            viewCreated = true;
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Applies one column's new offset to all the others. Pages the pager has removed stay in
     * scrollViews but are skipped once they have no parent.
     */
    @Override
    public void onScrollChanged(ScrollView sw, int x, int y, int oldX, int oldY) {
        scrollY = y;

        s0().findViewById(R.id.timeindicator).scrollTo(0, y);
        s0().findViewById(R.id.timelines).scrollTo(0, y);
        s0().findViewById(R.id.nowcontainer).scrollTo(0, y);

        // If the scroll view that fired the event is still in the list, it is scrolled to the
        // value it already has.
        for(ScrollView sw2 : scrollViews){
            if(sw2.getParent() != null)sw2.scrollTo(0, y);
        }
    }

    /**
     * Makes one page per location. Each page is a scroll view of session blocks laid out on the
     * same minute scale as the hour column.
     */
    private class TimelinePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<String> locations;
        private HashMap<String, List<Record>> sessionsByLocation;
        private String timeFormat;

        public TimelinePagerAdapter(Context c, List<String> locations,
                                    HashMap<String, List<Record>> sessionsByLocation) {
            inflater = LayoutInflater.from(c);
            this.locations = locations;
            this.sessionsByLocation = sessionsByLocation;
            timeFormat = DeviceIds.getTimeFormat(c, AppConfig.getInstance().getLocale());
        }

        @Override public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) { return view == ((View) object); }

        /**
         * Two locations fit on screen at once, but a single location fills the whole width.
         */
        @Override public float getPageWidth(int position) {
            if(getCount() == 1) return 1f;
            else return 0.5f;
        }

        @Override public int getCount() { return locations.size(); }

        @Override public void restoreState(Parcelable state, ClassLoader loader) {}
        /**
         * No page state is kept. Pages are rebuilt from the lists passed to the constructor.
         */
        @Override public Parcelable saveState() { return null; }

        @Override public Object instantiateItem(final ViewGroup container, int position) {
            View v = inflater.inflate(R.layout.cell_eventtimeline, container, false);

            TextView location = (TextView) v.findViewById(R.id.location);
            final ObservableVertScrollView sw = (ObservableVertScrollView) v.findViewById(R.id.scrollview);
            ViewGroup content = (ViewGroup) v.findViewById(R.id.content);

            location.setText(locations.get(position));
            location.setTextColor(ThemeConfig.getIntValue("titleBackgroundColor"));
            location.setBackgroundColor(Color.WHITE);

            // Posted so the scroll is applied after layout, when the content height allows it.
            sw.post(new Runnable() {
                @Override
                public void run() {
                    sw.scrollTo(0, scrollY);
                }
            });
            sw.setScrollChangeListener(EventTimelineFragment.this);
            scrollViews.add(sw);

            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Same height as the hour column, so offsets match across columns.
            lp.height = totalHeight;
            content.setLayoutParams(lp);

            for (Record record : sessionsByLocation.get(locations.get(position))) {
                int duration = Integer.parseInt(record.getStringOrDefault("duration", "0"));
                int offset = Integer.parseInt(record.getStringOrDefault("margin", "0"));
                View s = inflater.inflate(R.layout.cell_eventtimeline_session, content, false);

                TextView time = (TextView) s.findViewById(uk.co.chrisjenx.calligraphy.R.id.time);
                TextView title = (TextView) s.findViewById(uk.co.chrisjenx.calligraphy.R.id.title);
                TextView description = (TextView) s.findViewById(R.id.description);

                s.findViewById(R.id.session).setOnClickListener(new SessionClickListener(record.getString("id")));

                // An optional per-session colour from metavalues. A value without a leading '#'
                // gets one added before parsing.
                List<Record> colors = AppDatabase.queryListByColumn("metavalues", "parentType == 'session' AND type == 'color' AND parentId", record.getString("id"));
                if (colors.size() > 0 && !colors.get(0).getStringOrDefault("value", "").equals("")) {
                    String color = colors.get(0).getString("value");
                    if(!color.startsWith("#")){
                        color = "#" + color;
                    }
                    s.setBackgroundColor(Color.parseColor(color));
                } else {
                    s.setBackgroundColor(ThemeConfig.getIntValue("titleBackgroundColor"));
                }
                
                    // Stored times use 'h' as the separator ("10h15"). They are changed to "10:15"
                    // to match HH:mm before formatting into the display format.
                    time.setText(TimeUtils.formatTime(H(), record.getString("starttime").replace("h", ":"), "HH:mm",  timeFormat) + " - " + TimeUtils.formatTime(H(), record.getString("endtime").replace("h", ":"), "HH:mm", timeFormat));
                    time.setTextColor(ThemeConfig.getIntValue("timelineTextColor"));
                title.setText(record.getString("name"));
                title.setTextColor(ThemeConfig.getIntValue("timelineTextColor"));


                RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) s.getLayoutParams();
                // Example: a 10:15–11:00 session on a 09:00 grid gets margin 75 and duration 45,
                // so top is 75 * hourHeight and height is 45 * hourHeight.
                slp.topMargin = offset * hourHeight;
                slp.height = duration * hourHeight;
                s.setLayoutParams(slp);
                content.addView(s);
            }
            // The page is added to the container here, and destroyItem removes that same view.
            container.addView(v);

            return v;
        }

        @Override public void startUpdate(View container) {}
        @Override public void finishUpdate(View container) {}
    }

    /**
     * Opens the session detail screen, passing the session id as the "id" extra.
     */
    private class SessionClickListener implements View.OnClickListener {

        private String id;

        public SessionClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("id", id);
            Navigator.openActivity(H(), intent, Navigator.REQUEST_CODE, ThemeConfig.getRawString("session_title_detail"));
        }
    }

}
