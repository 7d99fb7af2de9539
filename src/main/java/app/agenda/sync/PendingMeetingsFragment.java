/*
 * Shows the current attendee's meetings for the current event that are still awaiting a response,
 * as a list. On view creation the event and attendee ids are read, the views are bound and styled,
 * and loadMeetings runs a SQLite query whose rows querySessions turns into Records. onResume
 * repeats that load, so the list is rebuilt each time the fragment resumes. A non-empty result
 * becomes a new MeetingAdapter on the RecyclerView, while an empty one goes to
 * Navigator.showEmpty. The inner adapter fills one card per Record with name, time range,
 * location, speakers and a meeting icon, sizes a side line to the card, and opens a detail screen
 * on tap.
 */
package app.agenda.sync;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DateUtils;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingMeetingsFragment extends BaseFragment {

        private View rootView;
        private ImageView emptyImageView;
        private RecyclerView recyclerView;
        private TextView oopsTextView, noContentTextView;
        /**
         * Both ids are read in onCreateView before the first load, and loadMeetings binds them as
         * the two query arguments.
         */
        private String attendeeId;
        private String eventId;

    /**
     * Runs the query with its arguments, wraps each cursor row in a Record and returns them in
     * cursor order. A null cursor or a result with no rows gives an empty list, and a non-null
     * cursor is closed once every row has been read.
     */
    private List<Record> querySessions(String query, String[] args){
        ArrayList<Record> items = new ArrayList<>();
        Cursor cursor = TapcrowdDatabase.getDatabase().rawQuery(query, args);
        if (cursor != null) {
            // On a fresh cursor, moveToNext lands on the first row, so the do-while reads every
            // row exactly once.
            if (cursor.moveToNext()) {
                do {
                    Record item = new Record(cursor);
                    item.get("starttime");
                    // Only rows with a non-empty date column are changed. Their startdate,
                    // expected as year-month-day plus time, is parsed, and the date column is
                    // overwritten with the same day as day/month/year text.
                    if (StringUtils.isNotEmpty(item.get("date"))) {
                        String dateTime = item.get("startdate");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(dateTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat dateformat2 = new SimpleDateFormat("dd/MM/yyyy");
                        // A startdate that fails to parse leaves date null, so the row keeps its
                        // original date value.
                        if (date != null) {
                            String output = dateformat2.format(date);
                            item.values.put("date", output);
                        }
                    }
                    items.add(item);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Must run before loadMeetings, because that sets the adapter on the recyclerView looked up
     * here. It also tints the empty-state image with the configured button background colour and
     * gives both empty-state labels the configured text style, colour and wording.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_pending_meetings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(H());

        recyclerView.setLayoutManager(linearLayoutManager);

        emptyImageView = (ImageView) view.findViewById(R.id.image_view_empty_content);
        emptyImageView.setImageDrawable(ViewStyler.tintedDrawable(H(), R.drawable.empty_state_no_content, AppConfig.getIntValue("buttonBackgroundColor")));

        oopsTextView = (TextView) view.findViewById(R.id.text_view_oops);
        noContentTextView = (TextView) view.findViewById(R.id.text_view_no_content_available);

        ViewStyler.applyTextStyle(oopsTextView);
        ViewStyler.applyTextStyle(noContentTextView);
        ViewStyler.setTextColorById(R.id.text_view_oops, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.setTextColorById(R.id.text_view_no_content_available, AppConfig.getIntValue("textcolor"), view);

        noContentTextView.setText(AppConfig.getRawString("empty_label_nothing_found"));
        oopsTextView.setText(AppConfig.getRawString("empty_label_oops"));
    }

    /**
     * Selects only this attendee's persprog rows marked awaiting response for the current event,
     * joined to their sessions. GROUP BY sessions.id leaves one row per session.
     */
    private void loadMeetings(){
        // Event and attendee ids are bound as query arguments
        String query = "SELECT DISTINCT sessions.*, sessions.starttime, sessions.endtime," +
                "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') " +
                "FROM (SELECT  * FROM speakers " +
                "JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                "WHERE speaker_session.sessionid = sessions.id " +
                "ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames, " +
                "persprog.meetingstatus FROM persprog \n" +
        "\t\t\tINNER JOIN sessions ON persprog.sessionid == sessions.id \n" +
    "\t\t\t\tWHERE sessions.eventid == ? AND " +
                "persprog.attendeeid == ? AND " +
                "persprog.meetingstatus=='awaiting response'"
                + " \n" +
    "\t\t\t\tGROUP BY sessions.id \n" +
                "\t\t\t\tORDER BY CASE WHEN persprog.meetingstatus IS NULL THEN 1 " +
                "WHEN persprog.meetingstatus = 'awaiting response' THEN 0 " +
                "WHEN persprog.meetingstatus != 'awaiting response' THEN 1 END, date(startdate), " +
                "starttime, endtime";

        // String.valueOf turns a null id into the text null, which is then bound like any other
        // value.
        List<Record> list = querySessions(query, new String[]{String.valueOf(eventId), String.valueOf(attendeeId)});
        // Every load that returns rows replaces the adapter with a new one built on the fresh
        // list.
        if (list.size() > 0) {
            recyclerView.setAdapter(new MeetingAdapter(list));
        } else {
            Navigator.showEmpty(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen view is recorded once per fragment creation, not on every resume.
        Analytics.trackScreen(this, Analytics.buildEvent("95", "detail", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_pending_meetings, container, false);


        // The ids are read first because bindViews is followed by loadMeetings, whose query needs
        // them.
        eventId = SessionManager.getInstance().getEventId();
        attendeeId = UserSession.getAttendeeId(H());

        bindViews(rootView);

        loadMeetings();
        return rootView;
    }

    @Override
    public void onResume() {
        // Re-runs the query on every resume, so the list matches the database at that moment. On
        // first display this comes after the load already done in onCreateView.
        loadMeetings();
        super.onResume();
    }

    /**
     * Binds one Record per row into the shared agenda row layout. Every row is styled as a
     * meeting, with the meeting icon shown and the circle marker hidden.
     */
    class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {
        /**
         * This is the list passed in, held by reference, and both getItemCount and binding read it
         * directly.
         */
        private List<Record> meetings;

        public MeetingAdapter(List<Record> meetings) {
            new ArrayList<>();
            this.meetings = meetings;
        }

        @Override
        public MeetingAdapter.MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // All rows use one layout, and viewType is not consulted.
            View view = layoutInflater.inflate(R.layout.agenda_recycle_view, parent, false);
            return new MeetingAdapter.MeetingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MeetingAdapter.MeetingViewHolder holder, int position) {

            final Record item = meetings.get(position);
            String startDate, endDate;

            holder.getNameView().setText(AppConfig.getRawString("meeting_label_meeting") +": "+ item.get("name"));
            // Builds a half-transparent navbar colour by swapping the alpha byte for 80 hex. For
            // example, 0xFF3366CC gives the hex text ff3366cc, which loses its first two
            // characters and becomes #803366cc.
            String navBarColorWithAlpha = "#80"+ Integer.toHexString(AppConfig.getIntValue("navbarColor")).substring(2);

            holder.getSessionLayout().setBackgroundColor(Color.parseColor(navBarColorWithAlpha));
            // View alpha 0.8 is applied on top of the colour's own alpha, so the background is
            // fainter than either alone.
            holder.getSessionLayout().setAlpha(.8f);

            String startDateString = DateFormatter.formatDate(item.get("startdate"), "yyyy-MM-dd");
            String endDateString = DateFormatter.formatDate(item.get("enddate"), "yyyy-MM-dd");
            // Both dates are reduced to year-month-day. When they match, only the two times are
            // shown as start - end. Times use 'h' replaced by ':', so 14h30 becomes 14:30 before
            // DateUtils.formatTime gets it with the HH:mm pattern.
            if( startDateString.equalsIgnoreCase(endDateString)) {
                //if same day
                holder.getDateTimeView().setText(
                        DateUtils.formatTime(PendingMeetingsFragment.this.H(), item.getOrDefault("starttime", "").replace("h", ":"),
                                "HH:mm") +
                                " - " +
                        DateUtils.formatTime(PendingMeetingsFragment.this.H(), item.getOrDefault("endtime", "").replace("h", ":"),
                                "HH:mm")
                );
            }else{
                //if not same day

                startDate = item.get("startdate");
                endDate = item.get("enddate");
                // Both values are parsed in one try block. If startdate fails, enddate is never
                // parsed and both dates stay null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date beginDate = null;
                Date finishDate = null;
                try {
                    beginDate = simpleDateFormat.parse(startDate);
                    finishDate = simpleDateFormat.parse(endDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // For a multi-day meeting each side reads as abbreviated month and day plus time,
                // in the default locale. A date that failed to parse becomes empty text, leaving
                // just a space before its time.
                SimpleDateFormat dateformat2 = new SimpleDateFormat("MMM dd");

                holder.getDateTimeView().setText(
                        (beginDate != null ? dateformat2.format(beginDate) : "")+
                                " "+
                        DateUtils.formatTime(PendingMeetingsFragment.this.H(), item.getOrDefault("starttime", "").replace("h", ":"),
                                "HH:mm")+
                        " - " +
                        (finishDate != null ? dateformat2.format(finishDate) : "") +
                                " "+
                        DateUtils.formatTime(PendingMeetingsFragment.this.H(), item.getOrDefault("endtime", "").replace("h", ":"),
                                "HH:mm")
                );
            }

            // A missing meeting column counts as 0. Rows with 0 take their location from
            // locationname, any other value uses location, and the location row is hidden when the
            // chosen column is absent.
            String canEdit = item.getOrDefault("meeting", "0");
            if(canEdit.equals("0")) {
                if(item.has("locationname")) {
                    holder.showLocation(item.getOrDefault("locationname", ""));
                }else {
                    holder.hideLocation();
                }
            }else{
                if(item.has("location")) {
                    holder.showLocation(item.get("location"));
                }else {
                    holder.hideLocation();
                }
            }

            // The speaker row is shown only when speakernames is non-null, which is the case when
            // the query found at least one speaker.
            if(item.get("speakernames") != null) {
                holder.getSpeakerContainer().setVisibility(View.VISIBLE);
                holder.getSpeakersView().setText(item.get("speakernames"));
            }else{
                holder.getSpeakerContainer().setVisibility(View.GONE);
            }

            // A tap passes the session id and the isFromAgendaMeeting flag to
            // Navigator.openScreen, titled from the configured session detail label.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent();
                    intent.putExtra("id", item.get("id"));
                    intent.putExtra("isFromAgendaMeeting", true);
                    Navigator.openScreen(PendingMeetingsFragment.this.H(),
                            intent,
                            Navigator.SCREEN_KEY,
                            AppConfig.getRawString("session_title_detail"),
                            Navigator.ResponseCallback.Activity,
                            false);

                }
            });

            // The card is measured with no size limits to get its natural height, which the side
            // line needs before layout has run.
            holder.getSessionLayout().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int sessionCardHeight = holder.getSessionLayout().getMeasuredHeight();

            holder.getMeetingImage().setVisibility(View.VISIBLE);
            holder.getMeetingImage().setImageDrawable(ViewStyler.tintedDrawable(PendingMeetingsFragment.this.H(), R.drawable.icon_timeline_meeting, AppConfig.getIntValue("actionImageOverlayColor")));
            holder.getCircleLayout().setVisibility(View.GONE);

            holder.getMeetingImage().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int meetingImageHeight = holder.getMeetingImage().getMeasuredHeight();

            // The side line takes the taller of card and icon plus 30. For example, a card
            // measured at 200 and an icon at 48 give 230.
            int sideLineHeight = sessionCardHeight > meetingImageHeight ? sessionCardHeight : meetingImageHeight;
            // Special padding on the side line.
            sideLineHeight += 30;

            ViewGroup.LayoutParams lp = holder.getSideLine().getLayoutParams();
            lp.height = sideLineHeight;
            // The new height takes effect only after requestLayout.
            holder.getSideLine().requestLayout();

        }

        @Override
        public int getItemCount() {
            return meetings.size();
        }



        /**
         * Looks up every row view once and applies the text styles, colours and icon tints there.
         * The name uses the navbar colour, while the other texts and both inline icons use the
         * configured text colour.
         */
        class MeetingViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout sessionLayout;
            private LinearLayout circleLayout;
            private RelativeLayout locationContainer;
            private RelativeLayout speakerContainer;
            private TextView dateTimeView, nameView, locationView, speakersView;
            private ImageView meetingImage, speakerIcon, locationIcon;
            private View sideLine;

            public MeetingViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.tv_session_name);
                dateTimeView = (TextView) itemView.findViewById(R.id.tv_session_date_and_time);
                locationView = (TextView) itemView.findViewById(R.id.tv_session_location);
                speakersView = (TextView) itemView.findViewById(R.id.tv_session_speakers);
                sessionLayout = (LinearLayout) itemView.findViewById(R.id.linear_agenda_session);
                locationContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_location);
                speakerContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_speaker);
                circleLayout = (LinearLayout) itemView.findViewById(R.id.linear_circle);
                meetingImage = (ImageView) itemView.findViewById(R.id.meeting_image);
                sideLine = itemView.findViewById(R.id.side_line);
                speakerIcon = (ImageView) itemView.findViewById(R.id.iv_session_speaker);
                locationIcon = (ImageView) itemView.findViewById(R.id.iv_session_location);

                ViewStyler.applyTextStyle(nameView);
                ViewStyler.setTextColorById(R.id.tv_session_name, AppConfig.getIntValue("navbarColor"), itemView);
                ViewStyler.applyTextStyle(dateTimeView);
                ViewStyler.setTextColorById(R.id.tv_session_date_and_time, AppConfig.getIntValue("textcolor"), itemView);
                ViewStyler.applyTextStyle(locationView);
                ViewStyler.setTextColorById(R.id.tv_session_location, AppConfig.getIntValue("textcolor"), itemView);
                ViewStyler.applyTextStyle(speakersView);
                ViewStyler.setTextColorById(R.id.tv_session_speakers, AppConfig.getIntValue("textcolor"), itemView);
                speakerIcon.setImageDrawable(ViewStyler.tintedDrawable(PendingMeetingsFragment.this.H(), R.drawable.icon_inline_speaker, AppConfig.getIntValue("textcolor")));
                locationIcon.setImageDrawable(ViewStyler.tintedDrawable(PendingMeetingsFragment.this.H(), R.drawable.icon_location_agenda, AppConfig.getIntValue("textcolor")));
            }

            public RelativeLayout getSpeakerContainer(){
                return speakerContainer;
            }

            public LinearLayout getCircleLayout() { return circleLayout; }

            public LinearLayout getSessionLayout() { return sessionLayout; }

            public TextView getDateTimeView() { return dateTimeView; }

            public TextView getNameView() { return nameView; }

            public View getSideLine() { return sideLine; }

            public ImageView getMeetingImage() { return meetingImage; }

            public TextView getSpeakersView() { return speakersView; }

            /**
             * Shows the location row with the given text, and hideLocation collapses it so it
             * takes no space.
             */
            public void showLocation(String location){
                locationContainer.setVisibility(View.VISIBLE);
                locationView.setText(location);
            }

            public void hideLocation(){
                locationContainer.setVisibility(View.GONE);
            }
        }
    }
}
