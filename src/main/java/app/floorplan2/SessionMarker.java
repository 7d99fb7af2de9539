/*
 * Marker for a session location on a floorplan. A tap, or attaching the marker, logs an analytics
 * event and opens a dialog. The dialog lists every session of the same event held at this
 * session's location, under date headers, with times shown in the resolved time zone. The inner
 * dialog reads the outer marker's id and event through the static accessors. A tap on a list entry
 * opens that session's detail screen.
 */
package app.floorplan2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionMarker extends FloorplanMarker implements View.OnClickListener {
    private String sessionId, eventId, name;

    /**
     * Called by SessionDialog with SessionMarker.this to reach the outer marker's fields.
     */
    static String getSessionId(SessionMarker item) { return item.sessionId; }
    static String getEventId(SessionMarker item) { return item.eventId; }

    public SessionMarker(BaseFragment context, Record record, String xname, String yname, float scale) {
        // "name" is passed to the parent as the label column, matching the name field read below.
        super(context, record, xname, yname, "name", scale);
        sessionId = record.getString("id");
        eventId = record.getString("eventid");
        name = record.getString("name");
    }

    private class SessionDialog extends Dialog implements AdapterView.OnItemClickListener {
        public SessionDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must be requested before content is added; addContentView is called later in this
            // method.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = getLayoutInflater().inflate(R.layout.sessionlist, null);

            // %1$s takes the location filter and %2$s the quoted event id. IFNULL stops a missing
            // first name or surname from turning the whole speaker string into NULL. The rows sort
            // by year (substr 7,4), month (4,2) and day (1,2) of the dd/MM/yyyy text, then by
            // start time, end time and name.
            String sql = "SELECT sessions.*, sessions.starttime, sessions.endtime," +
                    "locations.name as locationname, GROUP_CONCAT(tagsv2.tag, ' ') AS tag" +
                    ", (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                    "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                    "FROM sessions " +
                    "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == sessions.id AND tagsv2.itemtype == 'session' " +
                    "LEFT OUTER  JOIN locations ON sessions.locationid=locations.id " +
                    "WHERE %1$s AND sessions.eventid == %2$s " +
                    "GROUP BY sessions.id " +
                    "ORDER BY substr(sessions.date, 7, 4), substr(sessions.date, 4, 2), substr(sessions.date, 1, 2), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
            String quotedSessionId = DatabaseUtils.sqlEscapeString(String.valueOf(getSessionId(SessionMarker.this)));
            String quotedEventId = DatabaseUtils.sqlEscapeString(String.valueOf(getEventId(SessionMarker.this)));
            // AND binds tighter than OR. A session matches when its location text equals this
            // session's and is non-empty, or when its locationid equals this session's.
            String locationsCheck="(location IN (SELECT location FROM sessions WHERE id ==" + quotedSessionId + ") AND NULLIF(sessions.location, '')  IS NOT NULL OR (locationid IN (SELECT locationid FROM sessions WHERE id ==" + quotedSessionId + ")))";
            List<Record> data = TapcrowdDatabase.rawQueryAll(String.format(sql, locationsCheck, quotedEventId));
            // With no matching rows the dialog closes before any content is set.
            if(data.size()==0){ dismiss(); return; }
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH); //deze datum komt uit de db
            String tz = DeviceIds.resolveTimeZone(fragment.H(), SessionManager.getInstance().getTimeZone());
            List<Object> agendaItems = new ArrayList<>();

            for (Record record : data) {
                try {
                    String date = record.getString("date");
                    String agendaSection = "";

                    // The all-zero date keeps the empty string as its section header instead of
                    // being parsed.
                    if (! "00/00/0000".equalsIgnoreCase(date)) {
                        Date d = formatter.parse(date);
                        agendaSection = DateFormatter.formatDate(fragment.H(), d, tz);
                    }

                    // The list mixes String headers and ListItem sessions. Each header appears
                    // once, just before the first session of that date, because the rows come
                    // sorted by date.
                    if (!agendaItems.contains(agendaSection))
                        agendaItems.add(agendaSection);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An "h" separator becomes a colon, so "09h30" reads "09:30" for the HH:mm
                // formatting.
                String starttime = record.getString("starttime").replace("h", ":");
                String endtime = record.getString("endtime").replace("h", ":");

                ListItem session = new ListItem(record.getString("id"),
                        record.getString("name"),
                        DateFormatter.formatTime(fragment.H(), starttime, "HH:mm", tz) +
                                " - " +
                                DateFormatter.formatTime(fragment.H(), endtime, "HH:mm", tz),
                        record.getString("speakernames"), null);
                // A session with no tags gets an empty tag string.
                agendaItems.add(session.withTags(record.getStringOrDefault("tag", "")));
            }

            SessionListAdapter mAdapter = new SessionListAdapter(agendaItems, fragment.H());
            RecyclerView recyclerView = (RecyclerView)  view.findViewById(R.id.recycle_view_session);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(fragment.H()));
            recyclerView.setAdapter(mAdapter);

            // The RecyclerView above shows the sessions, and the other list view in the layout is
            // hidden.
            view.findViewById(R.id.list).setVisibility(View.GONE);

            ImageView bClose = view.findViewById(R.id.close);
            bClose.setOnClickListener(dismissListener);
            bClose.setContentDescription(AppConfig.getRawString("general_alert_button_close"));
            bClose.setImageDrawable(DrawableUtils.tint(getContext(), R.drawable.ad_close_x, Color.BLACK));
            addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The header uses the free-text location of the first row, or the joined location name
            // when that text is empty.
            String locationName=StringUtils.isEmpty(data.get(0).getString("location")) ? data.get(0).getString("locationname") : data.get(0).getString("location");
            ((TextView) view.findViewById(R.id.location)).setText(locationName);
        }

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object clickItemObj =adapterView.getItemAtPosition(position);
            // An exact class test, so header strings and any ListItem subclass open nothing.
            if (clickItemObj.getClass() == ListItem.class) {
                ListItem item = (ListItem)clickItemObj;
                // Both branches open the same detail screen; only the flagged one adds
                // isFromAgenda.
                if(FeatureFlags.isEnabled("107"))
                {
                    Intent sessionDetailIntent = new Intent();
                    sessionDetailIntent.putExtra("id", item.getId());
                    sessionDetailIntent.putExtra("isFromAgenda", true);
                    Navigator.openScreen(fragment.H(), sessionDetailIntent,
                            Navigator.MODE_DETAIL, AppConfig.getRawString("session_title_detail"));
                }
                else {
                    Intent sessionDetailIntent = new Intent();
                    sessionDetailIntent.putExtra("id", item.getId());
                    Navigator.openScreen(fragment.H(), sessionDetailIntent,
                            Navigator.MODE_DETAIL, AppConfig.getRawString("session_title_detail"));
                }
            }
        }
    }

    @Override
    public void addTo(ViewGroup rl, Bitmap bitmap, Matrix matrix) {
        super.addTo(rl, bitmap, matrix);

        // The parent may leave no view, and then the marker gets no click handler.
        if (view == null) return;
        view.setOnClickListener(this);
    }

    @Override
    public void onAttach() {
        // onClick ignores its view argument, so null is safe here and the dialog opens as soon as
        // the marker is attached.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        Tracker.Analytics.logEvent("sessionfromfloorplan", "session", sessionId);

        // Any failure while showing the dialog is logged and not rethrown, so the floorplan keeps
        // running.
        try {
            Dialog sessionDialog = new SessionDialog(fragment.H());
            sessionDialog.show();
        } catch (Exception e) {
            AppConfig2.Logger.error("SessionMarker", "Error while showing the session dialog : " + e.getLocalizedMessage());
        }
    }
}
