/*
 * Shows event sessions in a RecyclerView and, when a row is tapped, starts either the
 * rating-and-review flow (list type "106") or the ask-a-question screen for that session. Each row
 * is bound from a Record whose string keys supply the date, times, title, location and speakers.
 * Filtering does not change this adapter's list: it builds a new SessionAdapter over the matching
 * records and installs it on the RecyclerView stored in onAttachedToRecyclerView, so filtering
 * needs the adapter to be attached first. The click handler reads the shared listType,
 * eventSettings and activity fields.
 */
package app.questions;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.db.TapcrowdDatabase;
import app.ratingreview.RatingReviewService;
import app.locale.AppConfig;
import session.UserSession;
import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import static com.tapcrowd.app.utils.AppConfig2.Logger;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    /**
     * Full list that filterSessions searches; the constructor sets it to the same list object as
     * sessions.
     */
    private List<Record> allSessions;
    private List<Record> sessions;
    /**
     * Held weakly, so the adapter does not keep the fragment from being collected; refreshHost and
     * replaceSessions read it through get().
     */
    private WeakReference<AskAQuestionFragment> hostRef;
    private FragmentActivity activity;
    /**
     * Empty by default; only "106" selects the rating flow in the click handler, and any other
     * value selects the question flow.
     */
    private String listType = "";
    private Record eventSettings;
    /**
     * Null until the adapter is attached; replaceSessions dereferences it.
     */
    private RecyclerView recyclerView;
    /**
     * Looked up once for the event that is current at construction and reused for every end-time
     * cell.
     */
    private String timeZone;

    public SessionAdapter(List<Record> sessions, AskAQuestionFragment host, Record eventSettings) {
        this.sessions = sessions;
        this.allSessions = sessions;
        this.hostRef = new WeakReference<>(host);
        // The host must be non-null here, because its activity is read at once and used later for
        // database lookups, toasts and navigation.
        this.activity = host.getHostActivity();
        this.eventSettings = eventSettings;

        timeZone = DateFormatter.getEventTimeZone(SessionManager.getInstance().getEventId());
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_list_ask_a_question_item, parent, false);
        return new SessionViewHolder(view);
    }
    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        Logger.log("SessionAdapter", "Session position " + position + " clicked ");
        holder.locationView.setVisibility(View.VISIBLE);
        Record session = sessions.get(position);
        // Every field below has a branch for missing data, because holders are recycled and would
        // otherwise keep the previous row's text or visibility; a missing date uses INVISIBLE so
        // the row keeps its layout space.
        if (session.hasKey("startdate")){
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(DisplayUtils.cleanText(Html.fromHtml(sessions.get(position).getString("startdate")).toString()));
        }else{
            holder.dateView.setVisibility(View.INVISIBLE);
        }
        if (session.hasKey("starttime")){
            holder.startTimeView.setText(session.getString("starttime",""));
        }else{
            holder.startTimeView.setText("");
        }
        if (session.hasKey("endtime")){
            // The end time is formatted together with the event time zone and a newline separator.
            holder.endTimeView.setText(StringUtils.formatWithSeparator("\n", session.getString("endtime"), timeZone));
        }else{
            holder.endTimeView.setText("");
        }
        if (session.hasKey("name")){
            holder.titleView.setText(DisplayUtils.cleanText(Html.fromHtml(sessions.get(position).getString("name")).toString()));
        }else{
            holder.titleView.setText("");
        }
        // The location is hidden when locationid is absent (the default "0") or "0", or when the
        // location text is null or empty, so a row with an id but no text shows no location.
        if (session.getString("locationid", "0").equals("0") || StringUtils.isNullOrEmpty(session.getString("location"))) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(DisplayUtils.cleanText(Html.fromHtml(sessions.get(position).getString("location")).toString()));
        }
        if (session.hasKey("speakernames")){
            holder.speakersView.setVisibility(View.VISIBLE);
            holder.speakersView.setText(DisplayUtils.cleanText(Html.fromHtml(sessions.get(position).getString("speakernames")).toString()));
        }else{
            holder.speakersView.setVisibility(View.GONE);
        }
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * The click listener is attached once per holder and resolves its session from the adapter
     * position at click time, so it follows the row after recycling.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView startTimeView;
        private TextView endTimeView;
        private TextView titleView;
        private TextView locationView;
        private TextView speakersView;
        private View divider;

        public SessionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("SessionAdapter", "Session position " + getAdapterPosition() + " clicked.");

                    Record session = sessions.get(getAdapterPosition());
                    // Per-session switches; only the value "1" enables them, and a missing key
                    // counts as "0".
                    boolean enableRating = session.getString("allowSessionRating", "0").equals("1");
                    boolean enableReviews = session.getString("allowsessionreview", "0").equals("1");

                    if ("106".equals(listType)) {
                        // Rating and review flow, driven by the event's rating settings
                        Record ratingSettings = TapcrowdDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid", SessionManager.getInstance().getEventId());
                        // When anonymous reviews are off ("0") and no user is logged in, the tap
                        // only asks the host fragment to refresh and opens nothing.
                        String allowAnonyReviews = ratingSettings.getString("anonymous", "0");

                        if (allowAnonyReviews.equals("0") && !UserSession.isLoggedIn()) {
                            refreshHost();
                            return;
                        }

                        String itemId = session.getString("id");
                        String itemName = session.getString("name");
                        String allowRate = ratingSettings.getString("allowsessionratings", "0");
                        String allowReview = ratingSettings.getString("allowsessionreviews", "0");
                        String showReviews = ratingSettings.getString("showreviews", "0");
                        String showRatings = ratingSettings.getString("showratings", "0");
                        // Ratings or reviews are shown if either display switch is "1", while
                        // rating or reviewing needs both the event setting and the session's own
                        // switch to be "1".
                        boolean isReviewDisplay = showReviews.equals("1") || showRatings.equals("1");
                        boolean ratingAllowed = allowRate.equals("1") && enableRating;
                        boolean reviewAllowed = allowReview.equals("1") && enableReviews;

                        String deviceId = DeviceIds.getDeviceId(activity.getApplicationContext());
                        // First looks for a rating this device made for the session, matched by
                        // ratingid equal to the session id.
                        Record ratingRecord = TapcrowdDatabase.queryFirstRow("ratings",
                                "ratingid=? AND deviceid=?", new String[]{itemId, deviceId});
                        if (ratingRecord == null || !ratingRecord.hasKey("ratingid")) {
                            // If no rating was found for this device, any rating row for the
                            // session counts when its own rating is not empty, "0.0" or "0", or
                            // its status is pending.
                            ratingRecord = TapcrowdDatabase.queryFirstRow("ratings",
                                    "ratingid=? AND ((ownrating IS NOT NULL AND ownrating !=? AND ownrating !=? AND ownrating !=? ) OR ratingstatus =?)",
                                    new String[]{itemId, "", "0.0", "0", "pending"});
                        }

                        // Already rated: show the results or tell the user
                        if (ratingRecord != null && !ratingRecord.getString("ratingid", "0").equals("0")) {
                            if (isReviewDisplay) {
                                RatingReviewService rateReviewService = new RatingReviewService();
                                rateReviewService.openRatingResults(activity, "2", itemId, itemName,
                                        showRatings.equals("1"), showReviews.equals("1"), "", "", "",
                                        ratingAllowed, reviewAllowed);
                            } else {
                                Toast.makeText(activity, AppConfig.getRawString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        String userRegId = UserSession.getRegistrantId(activity);
                        String[] selectionArgs;
                        String selection;

                        // Look up an own review by device when not registered, else by registrant
                        if (StringUtils.isNullOrEmpty(userRegId)) {
                            selection = "reviewid=? AND deviceid=?";
                            selectionArgs = new String[]{itemId, deviceId};
                        } else {
                            selection = "reviewid=? AND registrantid=?";
                            selectionArgs = new String[]{itemId, userRegId};
                        }
                        Record reviewRecord = TapcrowdDatabase.queryFirstRow("reviews", selection, selectionArgs);
                        // No own review: the form opens when rating or reviewing is allowed, else
                        // the results open if display is on, else nothing happens. For example,
                        // event ratings "1", session rating "1" and reviews off give ratingAllowed
                        // true and reviewAllowed false, so the form opens with anonymous reviewing
                        // false.
                        if (reviewRecord == null || !reviewRecord.hasKey("reviewid")) {
                            String autoModerating = ratingSettings.getString("sessionmoderation", "0");

                            // The module id passed to the review form is resolved from "106" for
                            // the current event.
                            String moduleID = FeatureFlags.resolveId("106", SessionManager.getInstance().getEventId());

                            if ((allowRate.equals("1") && enableRating) || (allowReview.equals("1") && enableReviews))
                                new RatingReviewService().openReviewForm(activity, moduleID, "2", itemId, "",
                                        itemName, "",
                                        "", ratingAllowed, reviewAllowed, reviewAllowed && allowAnonyReviews.equals("1"),
                                        autoModerating.equals("1"), isReviewDisplay, showReviews.equals("1"),
                                        showRatings.equals("1"));
                            else if (isReviewDisplay) {
                                RatingReviewService rateReviewService = new RatingReviewService();
                                rateReviewService.openRatingResults(activity, "2", itemId, itemName,
                                        showRatings.equals("1"), showReviews.equals("1"), "", "", "",
                                        ratingAllowed, reviewAllowed);
                            }
                        } else {
                            // An existing own review is handled like an existing rating: results
                            // if display is on, otherwise the already-rated toast.
                            if (isReviewDisplay) {
                                RatingReviewService rateReviewService = new RatingReviewService();
                                rateReviewService.openRatingResults(activity, "2", itemId, itemName,
                                        showRatings.equals("1"), showReviews.equals("1"), "", "", "",
                                        ratingAllowed, reviewAllowed);
                            } else {
                                Toast.makeText(activity, AppConfig.getRawString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // The role starts as AppConstants.UNUSED_VALUE, becomes DEFAULT_ROLE when
                        // reg_roles is null, and is otherwise the first comma-separated entry, so
                        // "a,b" yields "a".
                        String role = AppConstants.UNUSED_VALUE;
                        Record currentUser = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", UserSession.getCurrentRegistrant(activity).getString("id"));
                        String registerTypeData = currentUser.getString("reg_roles");
                        if (registerTypeData == null) {
                            role = AppConstants.DEFAULT_ROLE;
                        }else {
                            // The first listed role decides
                            String[] regType = registerTypeData.split(",");
                            if(regType != null) {
                                role = regType[0];
                            }
                        }
                        // Nothing opens when eventSettings is null or lacks displayquestions.
                        if(eventSettings != null && eventSettings.hasKey("displayquestions")) {
                            // Default-role users get the anonymous-capable request only when
                            // displayquestions is not "1"; all other roles always get
                            // REQUEST_CODE_ASK without the anonymous extra.
                            if(role.equalsIgnoreCase(AppConstants.DEFAULT_ROLE)) {
                                if(eventSettings.getString("displayquestions").equalsIgnoreCase("1")){
                                    Intent intent = new Intent();
                                    intent.putExtra("sessionid", session.getString("id"));
                                    intent.putExtra("eventid", session.getString("eventid"));
                                    intent.putExtra("sessionname", session.getString("name"));
                                    Navigator.openForResult(activity, intent, Navigator.REQUEST_CODE_ASK, session.getString("name"));
                                }else {
                                    // allowanonymous must equal "1", ignoring case, to send
                                    // anonymous as true; a missing value falls back to "0".
                                    boolean anonymous = eventSettings.getStringOrDefault("allowanonymous", "0", false).equalsIgnoreCase("1");
                                    Intent intent = new Intent();
                                    intent.putExtra("sessionid", session.getString("id"));
                                    intent.putExtra("anonymous", anonymous);
                                    intent.putExtra("eventid", session.getString("eventid"));
                                    intent.putExtra("sessionname", session.getString("name"));
                                    Navigator.openForResult(activity, intent, Navigator.REQUEST_CODE_ASK_ANON, session.getString("name"));
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("sessionid", session.getString("id"));
                                intent.putExtra("eventid", session.getString("eventid"));
                                intent.putExtra("sessionname", session.getString("name"));
                                Navigator.openForResult(activity, intent, Navigator.REQUEST_CODE_ASK, session.getString("name"));
                            }
                        }
                    }
                }
            });
            dateView = itemView.findViewById(R.id.tv_session_date);
            startTimeView = itemView.findViewById(R.id.tv_session_start_time);
            endTimeView = itemView.findViewById(R.id.tv_session_end_time);
            titleView = itemView.findViewById(R.id.tv_session_title);
            locationView = itemView.findViewById(R.id.tv_session_location);
            speakersView = itemView.findViewById(R.id.tv_session_speakers);
            divider = itemView.findViewById(R.id.line);

            // Colours and fonts are applied once when the holder is created, not on each bind, so
            // onBindViewHolder only changes text and visibility.
            divider.setBackgroundColor(AppConfig.getIntValue("cellSeparator"));
            ViewStyler.styleFont(dateView);
            ViewStyler.styleFont(startTimeView);
            ViewStyler.styleFont(endTimeView);
            ViewStyler.styleFont(titleView);
            ViewStyler.styleFont(locationView);
            ViewStyler.styleFont(speakersView);
            ViewStyler.applyTextColor(R.id.tv_session_date, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.applyTextColor(R.id.tv_session_start_time, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.applyTextColor(R.id.tv_session_end_time, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.applyTextColor(R.id.tv_session_title, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.applyTextColor(R.id.tv_session_location, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.applyTextColor(R.id.tv_session_speakers, AppConfig.getIntValue("textcolor"), itemView);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list rather than allSessions.
        return sessions.size();
    }

    /**
     * Does nothing once the fragment has been collected or the reference is unset.
     */
    private void refreshHost() {
        if (hostRef != null && hostRef.get() != null) {
            hostRef.get().refresh();
        }
    }

    /**
     * Rather than changing data in place, builds a fresh adapter that treats newList as its own
     * full list and keeps the same host, event settings and list type. The RecyclerView must
     * already be attached and the host still reachable, since the new constructor reads the
     * activity from it.
     */
    public void replaceSessions(List<Record> newList) {
        // The old adapter is detached before the new one is set.
        recyclerView.setAdapter(null);
        SessionAdapter newAdapter = new SessionAdapter(newList, hostRef.get(), eventSettings);
        newAdapter.setListType(listType);
        recyclerView.setAdapter(newAdapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so replaceSessions can swap adapters on this same RecyclerView.
        this.recyclerView = recyclerView;
    }

    /**
     * An empty query restores this adapter's allSessions; otherwise a case-insensitive substring
     * match runs over name, location and speakernames, skipping null fields. For example,
     * "Keynote" becomes "keynote" and matches a session named "Opening Keynote". A query with no
     * matches installs an adapter with an empty list.
     */
    public void filterSessions(String query) {
        if(query.isEmpty()) {
            replaceSessions(allSessions);
        }else{
            query = query.toLowerCase();

            List<Record> filterList = new ArrayList<>();

            for(Record item : allSessions){
                if(
                        (item.getString("name") != null && item.getString("name").toLowerCase().contains(query)) ||
                                (item.getString("location") != null && item.getString("location").toLowerCase().contains(query)) ||
                                (item.getString("speakernames") != null && item.getString("speakernames").toLowerCase().contains(query))
                ){
                    // Keeps each matching record once even if it appears more than once in the
                    // source list, as compared by equals.
                    if(!filterList.contains(item)){
                        filterList.add(item);
                    }
                }
            }
            replaceSessions(filterList);
        }
    }
}
