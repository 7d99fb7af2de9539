package app.session;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.dasdvswewpowieq_2;
import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaManager;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.AgendaItem;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.Cell;
import db.AppDatabase;
import java.util.ArrayList;
import java.util.List;
import locale.AppConfig;
import app.polls.PollsAdapter;
import app.polls.Reloadable;
import app.ratingreview.RatingReviewService;
import user.UserSession;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    private ProgressBar progressBar;
    private LinearLayout pollsContainer;
    View rootView;
    AgendaItem session;
    private AgendaItem conversation;
    private String eventId;
    private String chatConversationId;
    private String pubnubChannelId;
    private volatile String sessionId;
    private String ratingState;
    private boolean dataLoaded;
    private boolean isInAgenda;
    private SessionDataTask loadTask;
    private PollsAdapter eventObserver;
    private List<PollObject> polls;
    private RecyclerView pollList;
    private Cell attendeeCell;

    /**
     * Only an empty value or "0" (any case) is false and anything else is true. A null flag throws
     * inside the try and also yields false.
     */
    private boolean isFlagSet(String flag) {
        try {
            if (flag.isEmpty()) {
                return false;
            }
            return !flag.equalsIgnoreCase("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showAttendees() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        final List<AgendaItem> attendees = loadAttendees(sessionId);


        // Attendees are listed only for meetings, where "meeting" is exactly "1". A missing value
        // defaults to "0", so there is no attendee cell.
        boolean b = session.getOrDefault("meeting", "0").equals("1");
        if (b) {
            if (attendees.size() > 0) {
                Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.meeting_accepted);
                // Status icons are fixed at 48x48 pixels (3 * 16) so they line up with the text.
                drawable1.setBounds(0, 0, 3 * 16, 3 * 16);
                Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.meeting_declined);
                drawable2.setBounds(0, 0, 3 * 16, 3 * 16);
                Drawable drawable3 = getContext().getResources().getDrawable(R.drawable.meeting_pending);
                drawable3.setBounds(0, 0, 3 * 16, 3 * 16);

                CharSequence text = "";
                for (int i = 0, il = attendees.size(); i < il; i++) {
                    AgendaItem attendee = attendees.get(i);

                    String name = StringUtils.fullName(attendee.get("firstname"), attendee.get("name"));

                    // The first of the two leading spaces is covered by the status icon span over
                    // 0..1. The second space keeps the icon apart from the name.
                    SpannableString span2 = new SpannableString("  " + name);

                    // Only "confirmed" and "declined" get their own icons. Any other or missing
                    // status shows as pending.
                    span2.setSpan(attendee.getOrDefault("meetingstatus", "").equals("confirmed") ? new ImageSpan(drawable1, ImageSpan.ALIGN_BOTTOM)
                            : attendee.getOrDefault("meetingstatus", "").equals("declined") ? new ImageSpan(drawable2, ImageSpan.ALIGN_BOTTOM)
                            : new ImageSpan(drawable3, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The first attendee starts the text and later ones are joined with a newline.
                    // TextUtils.concat keeps each line's icon span.
                    text = text.equals("") ? span2 : TextUtils.concat(text, "\n", span2);
                }

                // Repeated calls empty the previous cell before a new one is added.
                if (null != attendeeCell)
                    attendeeCell.removeAllViews();

                attendeeCell = DrawableUtils.addCell(rootView, new SpannableString(text), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With one attendee this goes straight to that attendee's detail.
                        // Otherwise it opens the list filtered by this session and event.
                        if (attendees.size() == 1) {
                            Intent i = new Intent();
                            i.putExtra("id", attendees.get(0).get("id"));
                            Navigator.open(H(), i, Navigator.ATTENDEE_DETAIL, AppConfig.translate("attendee_title_detail"));
                        } else {
                            Intent i = new Intent();
                            i.putExtra("sessionid", getSessionId(SessionDetailFragment.this));
                            i.putExtra("eventid", session.get("eventid"));
                            Navigator.open(H(), i, Navigator.ATTENDEE_LIST, AppConfig.translate("attendee_title_detail"));
                        }
                    }
                }, 0, DrawableUtils.tintedDrawable(H(), R.drawable.icon_contact, AppConfig.getColor("actionImageOverlayColor")));

                attendeeCell.setBackgroundDrawable(DrawableUtils.cellBackground());
                attendeeCell.setLayoutParams(params);
            }
        }
    }

    private AgendaItem findConversation() {
        if (chatConversationId == null) {
            chatConversationId = H().getIntent().getStringExtra("id");
        }
        conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);
        return conversation;
    }

    private List<AgendaItem> loadAttendees(final String id) {
        // The id is quoted by sqlEscapeString, and a null id becomes the literal 'null'. Only
        // attendees with a persprog row for this session are returned, sorted by first name and
        // then name.
        final String query = String.format("SELECT attendees.*, persprog.meetingstatus FROM attendees INNER JOIN persprog ON attendees.id == persprog.attendeeid WHERE persprog.sessionid == %1$s ORDER BY firstname, name", DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        return AppDatabase.queryList(query);
    }

    /**
     * returns conversation, eventually making a new one based on the ID
     */
    private AgendaItem getOrCreateConversation() {
        // The conversation is looked up once and then cached in the field.
        if (conversation == null) {
            if (chatConversationId == null) {
                chatConversationId = H().getIntent().getStringExtra("id");
            }

            conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);

            // If no row has this id, a session conversation is inserted. It is then read back so
            // the returned item reflects the stored row.
            if (!conversation.has("id")) {
                ContentValues values = new ContentValues();
                values.put("id", chatConversationId);
                values.put("pubnubchannelid", pubnubChannelId);
                values.put("eventid", session.get("eventid"));
                values.put("name", session.get("name"));
                values.put("is_session_conversation", true);

                AppDatabase.insert("conversation", values);

                conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);
            }
        }
        return conversation;
    }

    private String getExportedCalendarId() {
        // This also replaces the session field with a fresh copy from the database.
        session = AppDatabase.getFirst("sessions", "id", sessionId);
        String rtsvalue = "";
        try {
            // A missing column gives "", so callers get "" and never null from here.
            rtsvalue = session.getOrDefault("exported_calendar_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtsvalue;
    }

    private void setupPollList() {
        polls = loadPolls();
        pollList = new RecyclerView(H());
        RecyclerView.LayoutParams lpms = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        pollList.setLayoutParams(lpms);
        lpms.setMargins(0, 0, 0, 12);
        pollList.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(H(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.B0(true);
        pollList.setLayoutManager(layoutManager);
        pollList.setPadding(8, 0, 8, 0);

        View separator = new View(H());
        // The separator is 1dp high with a 2dp gap below it.
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawableUtils.dpToPx(1));
        separatorParams.setMargins(0, 0, 0, DrawableUtils.dpToPx(2));
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.parseColor("#f4f6f8"));

        LinearLayout parentWrapper = DrawableUtils.addSection(rootView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp-converted separator sizes above.
        params.setMargins(12, 6, 12, 6);
        parentWrapper.setLayoutParams(params);
        parentWrapper.addView(separator);
        parentWrapper.addView(pollList);

        eventObserver = new PollsAdapter(polls, this, H(), "10", true);
        dasdvswewpowieq_2 snapHelper = new dasdvswewpowieq_2();
        snapHelper.ergbrbfbfbbbbfb(pollList);
        pollList.uropiwpdzxcmvxn(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).c1();
                getSpeakerLoader(SessionDetailFragment.this).xzasdfghjklpoiu();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).c1();
                }
            }
        });
        pollList.setAdapter(eventObserver);
    }

    private List<PollObject> loadPolls() {
        // Bound parameters keep the values out of the SQL text. A null session or event id binds
        // as the string "null", which matches no rows. Only visible polls of this session in the
        // current event are returned.
        String query = "SELECT * FROM votingpolls WHERE sessionid = ? AND votingpolls.visible = 1 AND votingpolls.eventid == ?";
        Cursor cr = AppDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(sessionId), String.valueOf(SessionManager.getInstance().getEventId())});
        List<PollObject> polls = new ArrayList<PollObject>();
        polls = new PollObject().potwxcnzxcvbnmp(cr);
        // The cursor is closed once its rows are mapped into poll objects.
        cr.close();
        return polls;
    }

    private void startLoader(final String state, final String id) {
        // Any running load is cancelled first, so only the latest request delivers results.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A new task is made every time because an AsyncTask instance can execute only once.
        loadTask = new SessionDataTask(this, state);
        loadTask.execute(id);
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // The window accepts touches again.
        H().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void toggleAgendaSession() {


        // The session is re-read so that the date, times and full flag are current before
        // toggling.
        session = AppDatabase.getFirst("sessions", "id", sessionId);

        showProgress();

        final String day = session.get("date");
        final String startTime = session.get("starttime");
        final String endTime = session.get("endtime");
        boolean isSessionFull = session.get("isfull").equalsIgnoreCase("1");

        // Offline agendas are changed locally with no network or login check. Online agendas need
        // a connection and a logged-in user.
        if (AgendaManager.getInstance().isOfflineAgenda()) {
            // A locked agenda rejects both adding and removing.
            if (AgendaManager.getInstance().isLocked()) {
                hideProgress();
                Toast.makeText(H(), AppConfig.translate("agenda_info_msg_not_allow_to_perform_this_action"),
                        Toast.LENGTH_LONG).show();
            } else {
                if (!isInAgenda) {
                    // When overlaps are not allowed, the overlapping sessions are offered for
                    // removal. This returns early, before dataLoaded and finishWithResult at the
                    // end.
                    if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance()
                            .hasOverlap(day, startTime, endTime)) {
                        List<AgendaItem> sessions = AgendaManager.getInstance()
                                .getOverlapping(day, startTime, endTime);
                        confirmRemoveSingle(sessions, true,
                                AppConfig.translate("persprog_alert_message_already_scheduled_session_delete_prev"),
                                session);
                        return;
                    }
                    // A full session is refused offline before anything is saved.
                    if (isSessionFull) {
                        Toast.makeText(H(), AppConfig.translate("session_label_full"),
                                Toast.LENGTH_LONG).show();
                        hideProgress();
                        return;
                    }
                    AgendaManager.getInstance().hasOverlap(day, startTime, endTime);
                    saveAgendaLocally(session, false);
                } else {
                    List<AgendaItem> sessions = new ArrayList<>();
                    sessions.add(session);
                    confirmRemoveFromAgenda(sessions, true,
                            AppConfig.translate("agenda_remove_alert_message"), false, null);
                }
            }
        } else {
            if (NetworkUtils.isConnected(H())) {
                if (AgendaManager.getInstance().isLocked()) {
                    hideProgress();
                    Toast.makeText(H(), AppConfig.translate("agenda_info_msg_not_allow_to_perform_this_action"), Toast.LENGTH_LONG).show();
                } else {
                    // Without a user id the login request is made and the screen finishes. Nothing
                    // is added or removed.
                    if (UserSession.getUser(H()) == null || UserSession.getUser(H()).get("id") == null) {
                        requestLogin();
                        hideProgress();
                        dataLoaded = true;
                        finishWithResult(true);
                        return;
                    }
                    if (!isInAgenda) {
                        if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance().hasOverlap(day, startTime, endTime)) {
                            List<AgendaItem> sessions = AgendaManager.getInstance().getOverlapping(day, startTime, endTime);
                            confirmRemoveSingle(sessions, false, AppConfig.translate("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                            return;
                        }
                        if (isSessionFull) {
                            Toast.makeText(H(), AppConfig.translate("session_label_full"), Toast.LENGTH_LONG).show();
                            hideProgress();
                        }
                        AgendaManager.getInstance().hasOverlap(day, startTime, endTime);
                        requestAddToAgenda(session);
                    } else {
                        List<AgendaItem> sessions = new ArrayList<>();
                        sessions.add(session);
                        confirmRemoveFromAgenda(sessions, false, AppConfig.translate("agenda_remove_alert_message"), false, null);
                    }
                }
            } else {
                hideProgress();
                Toast.makeText(H(), AppConfig.translate(AppConstants.NO_CONNECTION), Toast.LENGTH_LONG).show();
            }
        }
        // Every path that does not return early marks the data loaded and finishes with a result.
        dataLoaded = true;
        finishWithResult(true);
    }

    private void showRatingDialog(AgendaItem ratingData) {
        Tracker.INSTANCE.trackEvent("sessionrating", "session", session.get("id"));
        AgendaItem settings = AppDatabase.getFirst("ratingsnreviewssettings", "eventid", SessionManager.getInstance().getEventId());
        // Missing settings default to "0", so each feature stays off unless explicitly enabled.
        String universalRatings = settings.getOrDefault("showratings", "0");
        String allowSessionRatings = settings.getOrDefault("allowsessionratings", "0");
        String allowSessionReviews = settings.getOrDefault("allowsessionreviews", "0");
        String universalReviews = settings.getOrDefault("showreviews", "0");
        String allowReviewVisibility = settings.getOrDefault("anonymous", "0");
        String sessionModeration = settings.getOrDefault("sessionmoderation", "0");
        String featureSet = FeatureFlags.get("106", SessionManager.getInstance().getEventId());
        // Session-level switches count only when they are exactly "1". Each one is combined with
        // its event-level setting below.
        boolean allowRatingsSession = session.getOrDefault("allowSessionRating", "0").equals("1");
        boolean allowReviewsSession = session.getOrDefault("allowsessionreview", "0").equals("1");
        // The overview is available when either ratings or reviews are shown event-wide.
        boolean showFullForm = universalReviews.equals("1") || universalRatings.equals("1");

        if ("1".equals(ratingState)) {
            // Missing rating data is treated as all fields empty.
            String deviceId = ratingData == null ? "" : ratingData.getOrDefault("deviceid", "");
            String owenRating = ratingData == null ? "" : ratingData.getOrDefault("ownrating", "");
            String ratingStatus = ratingData == null ? "" : ratingData.getOrDefault("ratingstatus", "");

            // nothing rated yet: open the rating form
            if (StringUtils.isEmpty(deviceId) && StringUtils.isEmpty(ratingStatus) && (StringUtils.isEmpty(owenRating) || "0.0".equals(owenRating) || "0".equals(owenRating))) {
                // Ratings need both the session and event switches. Reviews likewise need both.
                // Anonymous visibility further needs "anonymous" set to "1".
                new RatingReviewService().showRatingForm(H(), featureSet, "2", sessionId, "", session.get("name"), "", "",
                        allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"),
                        allowReviewsSession && allowSessionReviews.equals("1") && allowReviewVisibility.equals("1"),
                        sessionModeration.equals("1"), showFullForm, universalReviews.equals("1"), universalRatings.equals("1"));
                return;
            }
        } else if ("2".equals(ratingState)) {
            // In state "2" the form opens unless a review id already exists.
            boolean pendingReview = ratingData != null && ratingData.has("reviewid");
            if (!pendingReview) {
                new RatingReviewService().showRatingForm(H(), featureSet, "2", sessionId, "", session.get("name"), "", "",
                        allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"),
                        allowReviewsSession && allowSessionReviews.equals("1") && allowReviewVisibility.equals("1"),
                        sessionModeration.equals("1"), showFullForm, universalReviews.equals("1"), universalRatings.equals("1"));
                return;
            }
        }

        // This is reached when something is already rated or reviewed, or when the state is
        // neither "1" nor "2". It shows the overview if enabled and otherwise an "already rated"
        // notice.
        if (showFullForm) {
            new RatingReviewService().showOverview(H(), "2", sessionId, session.get("name"), universalRatings.equals("1"), universalReviews.equals("1"),
                    "", "", "",
                    allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"));
        } else {
            Toast.makeText(H(), AppConfig.translate("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
        }
    }
}
