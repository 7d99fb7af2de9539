/*
 * Renders a list of polls as RecyclerView rows. buildPollState turns each poll's dates, status and
 * "1"/"0" flag strings into a display state of not started, open or closed, plus the button and
 * status texts, and onBindViewHolder lays out each row from that result. Rows for polls that have
 * not started register their holder in a shared list. A one-second Timer posts refreshRunnable to
 * the handler, which redraws those countdowns and rebinds every row once a poll leaves that state.
 * Button taps return through onClick, which reads the poll from the button's tag and opens voting
 * or results, either in a web view or natively, depending on feature flag "110".
 */
package app.polls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppSettings;
import db.Database;
import session.UserSession;
import ui.ColorUtils;
import web.WebIntents;
import web.WebViewActivity;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.modules.voting.Participant;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Strings;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The adapter is also the click listener for every action button it binds, so onClick must tell
 * the buttons apart by view id and by button text.
 */
public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollViewHolder> implements View.OnClickListener{

    /**
     * Compared case-insensitively against "103" and "10". Mode "103" skips the refresh timer and
     * centres the row layout. Both modes give full-size rows with page dots, and they hide empty
     * parts with INVISIBLE instead of GONE.
     */
    private String displayMode;
    private Context context;
    /**
     * Created on the thread that builds the adapter and uses that thread's Looper. Timer ticks are
     * posted here, so refreshRunnable touches views on that thread rather than on the Timer's own
     * thread.
     */
    private Handler handler = new Handler();
    private List<PollObject> polls;
    /**
     * Stays null in mode "103" because the constructor never starts it there, and it is set back
     * to null by cancelRefreshTimer.
     */
    private Timer refreshTimer;
    private FragmentActivity activity;
    private boolean agendaMode;
    private RecyclerView recyclerView;
    /**
     * Holds the holders bound while their poll was not started; refreshRunnable walks this list on
     * every tick, and onBindViewHolder checks contains so a recycled holder is added once.
     */
    private volatile List<PollViewHolder> holders = new ArrayList<>();
    /**
     * Written in onClick from the layout manager just before navigating away from the list.
     */
    private volatile int firstVisiblePosition = 0;
    /**
     * Read once in the constructor from flag "110". It selects web-view navigation in openVoteNow
     * and openPollResults, and it hides the participant count and images in onBindViewHolder.
     */
    private boolean mobileLaunchEnabled;
    /**
     * Weak, so the adapter does not keep the reload listener alive; onClick checks both the
     * reference and its target for null before calling refresh.
     */
    private WeakReference<Reloadable> listenerRef;
    /**
     * Each tick recomputes the state of the poll stored in every registered holder's itemView tag.
     * While the poll is still "notStarted", only the countdown text is redrawn. Example: a poll
     * starting at 10:00:00 shows a countdown that shrinks by one second per tick, until a tick at
     * or after 10:00:00 finds it open.
     */
    private Runnable refreshRunnable  = new Runnable() {
        @Override
        public void run() {
            for (PollViewHolder holder: holders) {
                // Locks on the holder so that a countdown redraw and a rebind of the same holder
                // do not interleave if they run on different threads.
                synchronized (holder){
                    final PollObject tog = ((PollObject)holder.itemView.getTag());
                    if (buildPollState(tog).getState().equalsIgnoreCase("notStarted")) {
                        holder.bindCountdown(holder,true);
                    }else {
                        // A full rebind moves the started poll into the open or closed layout.
                        // removeRefreshCallbacks drops only queued posts of this runnable; the
                        // Timer itself is not cancelled here, so later ticks still post it.
                        notifyDataSetChanged();
                        removeRefreshCallbacks();
                    }
                }
            }
        }
    };

    /**
     * Keeps the caller's list object as the backing data; displayMode must be non-null because it
     * is compared straight away.
     */
    public PollsAdapter(List<PollObject> polls, Reloadable reloadable, FragmentActivity activity , String displayMode, boolean agendaMode) {
        this.polls = polls;
        this.context = activity;
        this.activity = activity;
        this.displayMode = displayMode;
        // Starts the refresh ticks for every mode except "103".
        if (!displayMode.equalsIgnoreCase("103")) {
            startRefreshTimer();
        }
        this.agendaMode = agendaMode;
        listenerRef = new WeakReference<>(reloadable);
        // The flag is sampled only here, so a change to it takes effect only in a newly built
        // adapter.
        mobileLaunchEnabled = FeatureFlags.isEnabled("110");
    }

    /**
     * Builds a parser for "yyyy-MM-dd HH:mm:ss" in an English locale. It reads the current event's
     * row from the events table: a non-empty timezone value makes the parser read dates as UTC,
     * otherwise the device's default zone applies. It runs a database query on every call, and
     * buildPollState and bindCountdown call it on each bind and each tick.
     */
    private DateFormat createDateFormat() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        String tzname = Database.queryFirstRowWithArg("events","id",AppConfig.getCurrentEvent().getEventId()).getString("timezone");
        if (!StringUtils.isEmpty(tzname)) dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    private void openPollResults(PollObject poll) {
        if (mobileLaunchEnabled) {
            // Takes the mobileurl column of the launcher row for the current event and module type
            // "110", or an empty string when that column is missing.
            String mobileUrl = Database.queryFirstRow("launchers", "eventid = ? AND moduletypeid = ?", new String[]{AppConfig.getCurrentEvent().getEventId(), "110"}).getString("mobileurl", "");
            // String.replace changes every "?". For example "base?a=1" with poll id 42 becomes
            // "base/votingpollresults/42?a=1", while a URL without "?" is used unchanged.
            String url = mobileUrl.replace("?", "/votingpollresults/" + poll.getPollId() + "?");
            Intent randomQuestionsIntent = new WebIntents.Builder(activity, WebViewActivity.class, url).configure().prepare().build();
            // Opened for a result with the WEB_POLL_RESULTS code and the poll title as the screen
            // title.
            Navigator.openForResult(activity, randomQuestionsIntent, Navigator.WEB_POLL_RESULTS, poll.getTitle());
        } else {
            // Native results screen: it receives both the id and the poll itself, and uses the
            // POLL_RESULTS code with the configured polls title.
            Intent intent = new Intent();
            intent.putExtra("pollid", poll.getPollId());
            intent.putExtra("poll", poll);
            Navigator.openForResult(activity, intent, Navigator.POLL_RESULTS, AppSettings.getRawString(Strings.POLLS_TITLE));
        }
    }

    /**
     * Rebuilds one bullet per poll in the list on every bind and colours the bullet at pos with
     * navbarColor. Example: with three polls and pos 1 there are three pale bullets, and the
     * middle one takes the navbar colour.
     */
    private void updateDots(final PollViewHolder holder, int pos) {
        holder.setDots(new TextView[polls.size()]);
        LinearLayout dotsLayout = holder.getDotsLayout();
        // Clears the bullets left by an earlier bind of this recycled holder before new ones are
        // added.
        dotsLayout.removeAllViews();

        for (int i = 0; i < holder.getDots().length; i++) {

            holder.getDots()[i] = new TextView(context);
            holder.getDots()[i].setText(Html.fromHtml("&#8226;"));
            holder.getDots()[i].setTextSize(35);
            holder.getDots()[i].setTextColor(Color.parseColor("#EEEEEE"));

            dotsLayout.addView(holder.getDots()[i]);
        }

        // Guards the index when the list is empty, because pos would then have no bullet to
        // colour.
        if (holder.getDots().length > 0) {
            holder.getDots()[pos].setTextColor(AppSettings.getIntValue("navbarColor"));
        }
    }

    /**
     * Shows the participant's picture when the image URL is not blank after trimming. Otherwise,
     * or when loading fails, it hides the image and shows the joined first and last names in the
     * initials view.
     */
    private void bindParticipant(final Participant participant, final RoundedImageView image, final TextView initials) {
        if (participant.getImageUrl() != null && participant.getImageUrl().trim().length() > 0) {
            image.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            // The error path swaps to initials after the load has already made the image visible;
            // a successful load needs no change.
            ImageLoader.Callback callback = new ImageLoader.Callback() {
                @Override
                public void onError() {
                    image.setVisibility(View.GONE);
                    initials.setVisibility(View.VISIBLE);
                    initials.setText(StringUtils.joinNames(participant.getFirstName(),participant.getLastName()));
                }
                @Override
                public void onSuccess() {
                }
            };
            ImageLoader.load(participant.getImageUrl(),image,callback);
        } else {
            image.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            initials.setText(StringUtils.joinNames(participant.getFirstName(),participant.getLastName()));
        }
    }

    /**
     * Classifies the poll, then picks texts and button flags from three flag strings, each
     * counting as true only when it equals "1". It returns one of "open", "close" or "notStarted"
     * on every return path, because each branch sets exactly one of the three booleans.
     */
    private PollState buildPollState(PollObject poll) {
        String startDateString = poll.getStartDate();
        String endDateString = poll.getEndDate();

        boolean pollNotStarted = false;
        boolean pollOpen = false;
        boolean pollClose = false;

        DateFormat dateFormat = createDateFormat();

        // When either date is the all-zero placeholder, time is ignored and only status decides:
        // "0" is closed, anything else is open.
        if (startDateString.equalsIgnoreCase("0000-00-00 00:00:00") || endDateString.equalsIgnoreCase("0000-00-00 00:00:00")) {
            if (poll.getStatus().equalsIgnoreCase("0")) {
                pollClose = true;
            } else {
                pollOpen = true;
            }
        } else {
            Date startDate = null;
            Date endDate = null;

            try {
                startDate = dateFormat.parse(startDateString);
                endDate = dateFormat.parse(endDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long pollStartTime = startDate.getTime();
            long pollEndTime = endDate.getTime();
            long presentTime = System.currentTimeMillis();


            // Status "0" closes the poll whatever the dates say.
            if (poll.getStatus().equalsIgnoreCase("0")) {


                pollClose = true;
            } else {
                // Open when now equals the start exactly, or lies strictly between start and end.
                // Example: start 10:00, end 11:00 and now 10:30 gives open; now 11:05 gives close;
                // now 09:55 falls through to not started.
                if ( pollStartTime == presentTime ||  (presentTime - pollStartTime > 0 && (pollEndTime - presentTime) > 0)) {
                   // start time has passed and end time hasn't
                    pollOpen = true;
                } else if((presentTime - pollEndTime) > 0) {
                      // end time has passed
                    pollClose = true;
                } else {
                    pollNotStarted = true;
                }
            }
        }

        boolean votingEnabled = poll.getVotingEnabled().equalsIgnoreCase("1");
        boolean resultsEnabled = poll.getResultsEnabled().equalsIgnoreCase("1");
        boolean liveResults = poll.getLiveResults().equalsIgnoreCase("1");


        PollState pollState = new PollState();

        // The state string is what refreshRunnable and onBindViewHolder compare against, so these
        // three literals must match theirs.
        if (pollOpen) {
            pollState.setState("open");
        } else if (pollClose) {
            pollState.setState("close");
        } else if (pollNotStarted) {
            pollState.setState("notStarted");
        }

        // Open poll: the labels depend on resultsEnabled, votingEnabled and liveResults, and one
        // combination hides the button entirely.
        if (pollOpen) {
            //Poll is open

            if (!resultsEnabled) {
                //Results are not enabled

                if (votingEnabled) {
                    // Results off, voting on and live on: the single button is shown but labelled
                    // with the view-results text, which onClick then routes to openPollResults.
                    if (liveResults) {
                        pollState.setShowVoteButton(true);
                        pollState.setButtonText(AppSettings.getRawString(Strings.VIEW_RESULTS_LABEL));
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_STATUS));
                    } else {
                        pollState.setShowVoteButton(true);
                        pollState.setButtonText(AppSettings.getRawString(Strings.VOTE_LABEL));
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_RESULTS_STATUS));
                    }
                }else if (!votingEnabled) {

                    // Results off, voting off and live on: the row's buttons are hidden and only
                    // the open status shows.
                    if (liveResults) {
                        pollState.setShowVoteButton(false);
                        pollState.setHidden(true);
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_STATUS));
                    }else {
                        pollState.setShowVoteButton(true);
                        pollState.setButtonText(AppSettings.getRawString(Strings.VOTE_LABEL));
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_RESULTS_STATUS));
                    }
                }
            } else {
                //Results are enabled
                if (votingEnabled) {
                    // Results, voting and live all on: the single button is replaced by the
                    // two-button layout with separate vote-now and view-results buttons.
                    if (liveResults) {
                        pollState.setShowVoteButton(false);
                        pollState.setShowViewResult(true);
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_STATUS));
                    } else {
                        pollState.setShowVoteButton(true);
                        pollState.setButtonText(AppSettings.getRawString(Strings.VOTE_LABEL));
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_RESULTS_STATUS));
                    }
                } else if (!votingEnabled) {

                    // Results on and voting off: the single button is always shown. Live results
                    // give the vote-now label and open status; otherwise the vote label and
                    // open-results status.
                    pollState.setShowVoteButton(true);
                    if (liveResults) {
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_STATUS));
                        pollState.setButtonText(AppSettings.getRawString(Strings.VOTE_NOW_LABEL));
                    } else {
                        pollState.setStatusText(AppSettings.getRawString(Strings.OPEN_RESULTS_STATUS));
                        pollState.setButtonText(AppSettings.getRawString(Strings.VOTE_LABEL));
                    }
                }
            }
        } else if (pollClose) {
            //Poll is close

            if (votingEnabled) {
                // Closed poll with voting on: the button always offers view results, and live
                // results pick the closed-results status over the plain closed status.
                pollState.setShowVoteButton(true);

                pollState.setButtonText(AppSettings.getRawString(Strings.VIEW_RESULTS_LABEL));
                if (liveResults) {
                    pollState.setStatusText(AppSettings.getRawString(Strings.CLOSED_RESULTS_STATUS));
                } else {
                    pollState.setStatusText(AppSettings.getRawString(Strings.CLOSED_STATUS));
                }
            } else if (!votingEnabled) {
                // Closed poll with voting off: both button areas are hidden, but the status text
                // is still chosen the same way.
                pollState.setShowVoteButton(false);
                pollState.setHidden(true);

                if (liveResults) {
                    pollState.setStatusText(AppSettings.getRawString(Strings.CLOSED_RESULTS_STATUS));
                } else {
                    pollState.setStatusText(AppSettings.getRawString(Strings.CLOSED_STATUS));
                }

            }
        }
        // A not-started state carries no texts (both stay null) and all boolean flags false, since
        // no branch above fills them.
        return pollState;
    }

    /**
     * The first tick fires after one second and then every second. TimerTask runs on the Timer's
     * background thread, which is why it only posts the runnable to the handler.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(refreshRunnable);
            }
        },1000,1000);
    }

    private void openVoteNow(PollObject poll) {
        if (mobileLaunchEnabled) {
            String mobileUrl = Database.queryFirstRow("launchers", "eventid = ? AND moduletypeid = ?", new String[]{AppConfig.getCurrentEvent().getEventId(), "110"}).getString("mobileurl", "");
            // Same URL rewrite as the results path, with "/votenow/" and the poll id inserted
            // before every "?".
            String url = mobileUrl.replace("?", "/votenow/" + poll.getPollId() + "?");
            Intent randomQuestionsIntent = new WebIntents.Builder(activity, WebViewActivity.class, url).configure().prepare().build();
            // The web vote screen is started without a request code, unlike the native path, which
            // waits for a POLL_VOTE result.
            Navigator.openActivity(activity, randomQuestionsIntent, WebViewActivity.class, poll.getTitle());
        } else {
            Intent intent = new Intent();
            intent.putExtra("pollid", poll.getPollId());
            intent.putExtra("poll", poll);
            Navigator.openForResult(activity, intent, Navigator.POLL_VOTE, poll.getTitle());
        }
    }

    /**
     * Empties the list the adapter held before switching to the new one, so any other code sharing
     * the old list object sees it cleared.
     */
    public void updatePolls(List<PollObject> polls) {
        this.polls.clear();
        this.polls = polls;
        notifyDataSetChanged();
    }

    /**
     * Stops further scheduled ticks; ticks already posted to the handler can still run, so
     * removeRefreshCallbacks clears those.
     */
    public void cancelRefreshTimer() {
        refreshTimer.cancel();
        refreshTimer = null;
    }

    @Override
    public void onClick(View v) {
        // Every button action needs the network. Offline taps only show a snackbar anchored on the
        // attached recyclerView.
        if (NetworkUtils.isOnline(context)) {
            // A null tag means the button belongs to a row without a bound poll; not-started rows
            // clear the tag for this reason.
            if (v.getTag() == null) {
                return;
            }
            PollObject poll = (PollObject)v.getTag(); //Cast object to poll

            // The cast holds because setOnClickListener(this) is only called on the three Button
            // fields.
            Button button = (Button)v;

            switch (v.getId()) {

                case R.id.button_view_result:

                    // Records the value returned by the layout manager's c1() before leaving the
                    // list; this needs recyclerView set by onAttachedToRecyclerView.
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    firstVisiblePosition = layoutManager.c1();

                    openPollResults(poll);
                    break;

                // The single-button and vote-now ids share one path in which the button text, not
                // the id, chooses vote or results.
                case R.id.button_vote_now:
                case R.id.button_vote_now_or_view_result_agenda: //In Agenda Mode
                case R.id.button_vote_now_or_view_result:

                    LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();

                    firstVisiblePosition = manager.Y0();

                    // Only the vote or vote-now labels lead to voting. Example: a button labelled
                    // with the view-results text from buildPollState opens results even though it
                    // is the vote button.
                    if (button.getText().toString().equalsIgnoreCase(AppSettings.getRawString(Strings.VOTE_LABEL)) || button.getText().toString().equalsIgnoreCase(AppSettings.getRawString(Strings.VOTE_NOW_LABEL))) {
                        if (UserSession.isLoggedIn()) {
                            openVoteNow(poll);
                        } else {
                            // A logged-out user does not reach the vote screen; instead the reload
                            // listener is asked to refresh, if it is still alive.
                            if (this.listenerRef == null || this.listenerRef.get() == null) return;
                            listenerRef.get().refresh();
                        }
                    } else {
                        openPollResults(poll);
                    }
                    break;
            }
        }else {
            Snackbar.make(recyclerView,AppSettings.getRawString(Strings.NO_NETWORK_MESSAGE),Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, as RecyclerView requires, so the layout params come
        // from the parent while the list adds the view itself.
        View view = inflater.inflate(R.layout.polls_item, parent, false);
        ViewStyler.applyTextColor(R.id.tv_poll_time,AppSettings.getIntValue("buttonBackgroundColor"),view);
        return new PollViewHolder(view);
    }

    /**
     * Removes only pending posts of refreshRunnable from the handler queue; it does not stop the
     * Timer.
     */
    public void removeRefreshCallbacks(){
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Computes the poll's state and then takes one of two layouts: a countdown with a disabled
     * button, or status, vote count, participants and action buttons. Views are recycled, so every
     * branch must reset each view it might have changed on an earlier bind.
     */
    @Override
    public void onBindViewHolder(final  PollViewHolder holderview, int position) {

        final PollObject poll=polls.get(position);

        List<Participant> participants = poll.getParticipants();

        holderview.getTitleText().setText(poll.getTitle());

        PollState pollState = buildPollState(poll);

        // Parts that do not apply are removed with GONE by default. In modes "103" and "10" they
        // become INVISIBLE so that the full-size pages keep the same height.
        int visibility = View.GONE;

        if (displayMode.equalsIgnoreCase("103") || displayMode.equalsIgnoreCase("10")) {
            visibility = View.INVISIBLE;

            // Dots appear only in those modes and only when there is more than one poll to page
            // through.
            if (polls.size() > 1) updateDots(holderview,position);
        }


        // A not-started poll shows the time line instead of the status, and a greyed single button
        // with the vote label.
        if (pollState.getState().equalsIgnoreCase("notStarted")) {

            holderview.getStatusText().setVisibility(visibility);
            holderview.getTimeText().setVisibility(View.VISIBLE);

            holderview.getParticipantCount().setVisibility(visibility);
            holderview.getParticipantImagesLayout().setVisibility(visibility);

            holderview.getVoteNowAndResultLayout().setVisibility(View.GONE);

            holderview.getVoteNowOrResultButton().setVisibility(View.VISIBLE);
            holderview.getVoteNowOrResultButton().setText(AppSettings.getRawString(Strings.VOTE_LABEL));
            // Assumes the button background is a GradientDrawable; a different drawable type would
            // make this cast throw.
            GradientDrawable gradientDrawable = (GradientDrawable) holderview.getVoteNowOrResultButton().getBackground();
            gradientDrawable.setColor(ColorUtils.getColor(context, R.color.disable_button));
            gradientDrawable.setStroke(1, ColorUtils.getColor(context,R.color.disable_button));

            // The tag must be set before bindCountdown, which reads the poll back from itemView's
            // tag, and refreshRunnable relies on the same tag.
            holderview.itemView.setTag(poll);
            // A null tag and no listener make taps on the greyed button do nothing until a rebind
            // after the start time.
            holderview.getVoteNowOrResultButton().setTag(null);
            holderview.getVoteNowOrResultButton().setOnClickListener(null);

            holderview.setPoll(poll);
            holderview.bindCountdown(holderview,true);
            // Registers the holder for the one-second countdown refresh.
            if (!holders.contains(holderview)) holders.add(holderview);
        } else {

            holderview.getTimeText().setVisibility(visibility);
            holderview.getStatusText().setVisibility(View.VISIBLE);
            holderview.getStatusText().setText(pollState.getStatusText());

            // The vote count arrives as a string and is parsed as an integer; a count of zero
            // falls back to the mode's hidden visibility.
            if (Integer.parseInt(poll.getVoteCount()) > 0) {
                holderview.getParticipantCount().setVisibility(View.VISIBLE);
                holderview.getParticipantCount().setText(poll.getVoteCount() + " " + AppSettings.getRawString(Strings.VOTES_LABEL));
            } else {
                holderview.getParticipantCount().setVisibility(visibility);
            }

            // Participant pictures show only when participantsVisible is "1" and the list is
            // non-empty; otherwise the picture row is hidden.
            if (poll.getParticipantsVisible().equalsIgnoreCase("1") && participants.size() > 0) {

                //Participants are allowed to display
                int participantSize = participants.size();
                holderview.getParticipantImagesLayout().setVisibility(View.VISIBLE);


                // Exact counts of one to five show that many picture slots and hide the rest;
                // larger counts match no case and are handled below.
                switch (participantSize) {
                    case 1:
                        holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                        bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                        holderview.getPeoplePicTwo().setVisibility(View.GONE);
                        holderview.getPeoplePicThree().setVisibility(View.GONE);
                        holderview.getPeoplePicFour().setVisibility(View.GONE);
                        holderview.getPeoplePicFive().setVisibility(View.GONE);
                        break;

                    case 2: //when two participants
                        holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                        bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                        bindParticipant(participants.get(1),holderview.getParticipantImageTwo(),holderview.getInitialsTwo());
                        holderview.getPeoplePicTwo().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicThree().setVisibility(View.GONE);
                        holderview.getPeoplePicFour().setVisibility(View.GONE);
                        holderview.getPeoplePicFive().setVisibility(View.GONE);
                        break;

                    case 3: //when three participants
                        holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicTwo().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicThree().setVisibility(View.VISIBLE);
                        bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                        bindParticipant(participants.get(1),holderview.getParticipantImageTwo(),holderview.getInitialsTwo());
                        bindParticipant(participants.get(2),holderview.getParticipantImageThree(),holderview.getInitialsThree());
                        holderview.getPeoplePicFour().setVisibility(View.GONE);
                        holderview.getPeoplePicFive().setVisibility(View.GONE);

                        break;

                    case 4: //when four participants
                        holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicTwo().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicThree().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicFour().setVisibility(View.VISIBLE);
                        bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                        bindParticipant(participants.get(1),holderview.getParticipantImageTwo(),holderview.getInitialsTwo());
                        bindParticipant(participants.get(2),holderview.getParticipantImageThree(),holderview.getInitialsThree());
                        bindParticipant(participants.get(3),holderview.getParticipantImageFour(),holderview.getInitialsFour());
                        holderview.getPeoplePicFive().setVisibility(View.GONE);

                        break;

                    case 5: //when five participants
                        holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicTwo().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicThree().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicFour().setVisibility(View.VISIBLE);
                        holderview.getPeoplePicFive().setVisibility(View.VISIBLE);
                        bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                        bindParticipant(participants.get(1),holderview.getParticipantImageTwo(),holderview.getInitialsTwo());
                        bindParticipant(participants.get(2),holderview.getParticipantImageThree(),holderview.getInitialsThree());
                        bindParticipant(participants.get(3),holderview.getParticipantImageFour(),holderview.getInitialsFour());
                        bindParticipant(participants.get(4),holderview.getParticipantImageFive(),holderview.getInitialsFive());

                        break;
                }

                // More than five participants: show the first five
                if (participantSize > 5) {
                    // Example: seven participants match no switch case, so this block shows all
                    // five slots with participants 0 to 4, and the other two are not drawn.
                    holderview.getPeoplePicOne().setVisibility(View.VISIBLE);
                    holderview.getPeoplePicTwo().setVisibility(View.VISIBLE);
                    holderview.getPeoplePicThree().setVisibility(View.VISIBLE);
                    holderview.getPeoplePicFour().setVisibility(View.VISIBLE);
                    holderview.getPeoplePicFive().setVisibility(View.VISIBLE);
                    bindParticipant(participants.get(0),holderview.getParticipantImageOne(),holderview.getInitialsOne());
                    bindParticipant(participants.get(1),holderview.getParticipantImageTwo(),holderview.getInitialsTwo());
                    bindParticipant(participants.get(2),holderview.getParticipantImageThree(),holderview.getInitialsThree());
                    bindParticipant(participants.get(3),holderview.getParticipantImageFour(),holderview.getInitialsFour());
                    bindParticipant(participants.get(4),holderview.getParticipantImageFive(),holderview.getInitialsFive());

                }

                // The extra-dots marker appears only when more than five votes were cast and
                // exactly five participants were listed. Example: five participants and eight
                // votes show it; six participants hide it.
                if (Integer.parseInt(poll.getVoteCount()) > 5) {
                    if (participantSize == 5) {
                        holderview.getDotsText().setVisibility(View.VISIBLE);
                    }else {
                        holderview.getDotsText().setVisibility(View.GONE);
                    }
                }else {
                    holderview.getDotsText().setVisibility(View.GONE);
                }

            } else {
                holderview.getParticipantImagesLayout().setVisibility(visibility);
            }

            // A hidden state removes both button areas; otherwise each area follows its own flag,
            // so the single button and the two-button layout can be controlled independently.
            if (!PollState.isHidden(pollState)) {

                if (PollState.isShowVoteButton(pollState)) {
                    holderview.getVoteNowOrResultButton().setVisibility(View.VISIBLE);
                    holderview.getVoteNowOrResultButton().setText(pollState.getButtonText());
                    // The listener is attached again on every bind because not-started binds clear
                    // it on recycled holders.
                    holderview.getVoteNowOrResultButton().setOnClickListener(this);
                    GradientDrawable gradientDrawable = (GradientDrawable) holderview.getVoteNowOrResultButton().getBackground();
                    int color= AppSettings.getIntValue("buttonBackgroundColor");
                    gradientDrawable.setColor(color);
                    // Restores the button colour, which a not-started bind of this recycled holder
                    // may have greyed.
                    gradientDrawable.setStroke(0, color);
                }else {
                    holderview.getVoteNowOrResultButton().setVisibility(View.GONE);
                }

                if (PollState.isShowViewResult(pollState)) {
                    holderview.getVoteNowAndResultLayout().setVisibility(View.VISIBLE);
                    holderview.getViewResultButton().setOnClickListener(this);
                    holderview.getVoteNowButton().setOnClickListener(this);
                }else {
                    holderview.getVoteNowAndResultLayout().setVisibility(View.GONE);
                }
            }else {
                holderview.getVoteNowAndResultLayout().setVisibility(View.GONE);
                holderview.getVoteNowOrResultButton().setVisibility(View.GONE);
            }

            // All three buttons carry the poll so that onClick can recover it from whichever
            // button was tapped.
            holderview.getVoteNowOrResultButton().setTag(poll);
            holderview.getVoteNowButton().setTag(poll);
            holderview.getViewResultButton().setTag(poll);

            // With web launching on, the participant count and pictures are hidden last,
            // overriding whatever was set above.
            if (mobileLaunchEnabled) {
                holderview.getParticipantCount().setVisibility(View.GONE);
                holderview.getParticipantImagesLayout().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // onClick relies on this reference for the layout manager and as the snackbar anchor.
        this.recyclerView = recyclerView;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * One row per poll in the current backing list.
     */
    @Override
    public int getItemCount() {
        return polls.size();
    }

    /**
     * An inner class, so each holder reads the adapter's agendaMode and displayMode when it is
     * built; those choices stay fixed for that holder's lifetime.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView statusText,titleText,timeText,participantCount,livePolling;
        /**
         * Rebuilt by updateDots on each bind in the paging modes; stays null in other modes.
         */
        private TextView[] dots;
        private Button voteNowOrResultButton, voteNowButton, viewResultButton;
        private LinearLayout participantImagesLayout, voteNowAndResultLayout, dotsLayout, pollItemLayout;
        private View peoplePicOne,peoplePicTwo,peoplePicThree,peoplePicFour,peoplePicFive;
        private RoundedImageView participantImageOne, participantImageTwo, participantImageThree, participantImageFour, participantImageFive;
        private TextView dotsText, initialsOne,initialsTwo,initialsThree,initialsFour,initialsFive;
        private View separator;
        /**
         * Set only on not-started binds.
         */
        private PollObject poll;

        public LinearLayout getDotsLayout() {
            return dotsLayout;
        }

        public TextView getStatusText() {
            return statusText;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView[] getDots() {
            return dots;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public TextView getParticipantCount() {
            return participantCount;
        }

        public Button getVoteNowOrResultButton() {
            return voteNowOrResultButton;
        }

        public LinearLayout getParticipantImagesLayout() {
            return participantImagesLayout;
        }

        public TextView getDotsText() {
            return dotsText;
        }

        public void setDots(TextView[] dots) {
            this.dots = dots;
        }

        public View getPeoplePicOne() {
            return peoplePicOne;
        }

        public View getPeoplePicTwo() {
            return peoplePicTwo;
        }

        public View getPeoplePicThree() {
            return peoplePicThree;
        }

        public View getPeoplePicFour() {
            return peoplePicFour;
        }

        public View getPeoplePicFive() {
            return peoplePicFive;
        }

        public RoundedImageView getParticipantImageOne() {
            return participantImageOne;
        }

        public RoundedImageView getParticipantImageTwo() {
            return participantImageTwo;
        }

        public RoundedImageView getParticipantImageThree() {
            return participantImageThree;
        }

        public RoundedImageView getParticipantImageFour() {
            return participantImageFour;
        }

        public RoundedImageView getParticipantImageFive() {
            return participantImageFive;
        }

        public LinearLayout getVoteNowAndResultLayout() {
            return voteNowAndResultLayout;
        }

        public Button getVoteNowButton() {
            return voteNowButton;
        }

        public Button getViewResultButton() {
            return viewResultButton;
        }

        public void setPoll(PollObject poll) {
            this.poll = poll;
        }

        public TextView getInitialsOne() {
            return initialsOne;
        }

        public TextView getInitialsTwo() {
            return initialsTwo;
        }

        public TextView getInitialsThree() {
            return initialsThree;
        }

        public TextView getInitialsFour() {
            return initialsFour;
        }

        public TextView getInitialsFive() {
            return initialsFive;
        }

        /**
         * Looks up every view once and applies the fixed styling, so onBindViewHolder only changes
         * content and visibility.
         */
        public PollViewHolder(View itemView) {
            super(itemView);

            pollItemLayout = (LinearLayout) itemView.findViewById(R.id.linear_poll_item);
            dotsLayout = (LinearLayout) itemView.findViewById(R.id.ll_dots_inside);
            livePolling = (TextView) itemView.findViewById(R.id.tv_live_polling);
            cardView = (CardView) itemView.findViewById(R.id.card_view_polls);
            cardView.setBackgroundResource(R.drawable.poll_top_background);
            titleText = (TextView) itemView.findViewById(R.id.tv_poll_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_poll_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_poll_status);
            participantCount = (TextView) itemView.findViewById(R.id.tv_poll_participant_count);

            // Agenda mode binds the single action button to the agenda variant of the layout;
            // onClick handles both ids the same way.
            if (agendaMode) {

                voteNowOrResultButton = (Button) itemView.findViewById(R.id.button_vote_now_or_view_result_agenda);
            }else {
                voteNowOrResultButton = (Button) itemView.findViewById(R.id.button_vote_now_or_view_result);
            }

            voteNowButton = (Button) itemView.findViewById(R.id.button_vote_now);
            viewResultButton = (Button) itemView.findViewById(R.id.button_view_result);
            voteNowAndResultLayout = (LinearLayout) itemView.findViewById(R.id.linear_vote_now_and_view_result);
            participantImagesLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_participant_images);
            // Each picture slot is an included layout with the same child ids, so the image and
            // initials lookups are scoped to that slot's view.
            peoplePicOne = itemView.findViewById(R.id.people_pic_one);
            participantImageOne = (RoundedImageView) peoplePicOne.findViewById(R.id.rounded_image_participant);
            initialsOne = (TextView) peoplePicOne.findViewById(R.id.tv_profile_initial);
            peoplePicTwo = itemView.findViewById(R.id.people_pic_two);
            participantImageTwo = (RoundedImageView) peoplePicTwo.findViewById(R.id.rounded_image_participant);
            initialsTwo = (TextView) peoplePicTwo.findViewById(R.id.tv_profile_initial);
            peoplePicThree = itemView.findViewById(R.id.people_pic_three);
            participantImageThree = (RoundedImageView) peoplePicThree.findViewById(R.id.rounded_image_participant);
            initialsThree = (TextView) peoplePicThree.findViewById(R.id.tv_profile_initial);
            peoplePicFour = itemView.findViewById(R.id.people_pic_four);
            participantImageFour = (RoundedImageView) peoplePicFour.findViewById(R.id.rounded_image_participant);
            initialsFour = (TextView) peoplePicFour.findViewById(R.id.tv_profile_initial);
            peoplePicFive = itemView.findViewById(R.id.people_pic_five);
            participantImageFive = (RoundedImageView) peoplePicFive.findViewById(R.id.rounded_image_participant);
            initialsFive = (TextView) peoplePicFive.findViewById(R.id.tv_profile_initial);
            dotsText = (TextView) itemView.findViewById(R.id.tv_dots);
            separator = itemView.findViewById(R.id.separator);

            // Mode "103" fills the page, shows dots and the live-polling label centred, centres
            // the text lines, and uses a white card.
            if (displayMode.equalsIgnoreCase("103")) {
                pollItemLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                dotsLayout.setVisibility(View.VISIBLE);
                livePolling.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) livePolling.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                livePolling.setLayoutParams(params);
                livePolling.setGravity(Gravity.CENTER_HORIZONTAL);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                statusText.setAlpha(0.5f);
                statusText.setGravity(Gravity.CENTER_HORIZONTAL);
                participantCount.setGravity(Gravity.CENTER_HORIZONTAL);
                cardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else if(displayMode.equalsIgnoreCase("10")) {
                pollItemLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                dotsLayout.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.poll_top_background);

            }else {
                cardView.setBackgroundResource(R.drawable.poll_top_background);
            }

            // All three button backgrounds must be GradientDrawables; they are tinted with the
            // configured button colour and a zero-width stroke.
            GradientDrawable drawableVoteNow = (GradientDrawable) voteNowOrResultButton.getBackground();
            GradientDrawable drawableTop = (GradientDrawable) voteNowButton.getBackground();
            GradientDrawable drawableBottom = (GradientDrawable) viewResultButton.getBackground();

            int color= AppSettings.getIntValue("buttonBackgroundColor");
            drawableVoteNow.setColor(color);
            drawableVoteNow.setStroke(0,color);
            drawableTop.setColor(color);
            drawableTop.setStroke(0,color);
            drawableBottom.setColor(color);
            drawableBottom.setStroke(0,color);

            voteNowButton.setText(AppSettings.getRawString(Strings.VOTE_NOW_LABEL));
            viewResultButton.setText(AppSettings.getRawString(Strings.VIEW_RESULTS_LABEL));

            ViewStyler.applyDefaultStyle(titleText);
            ViewStyler.applyDefaultStyle(timeText);
            ViewStyler.applyDefaultStyle(statusText);
            ViewStyler.applyDefaultStyle(participantCount);
            ViewStyler.applyDefaultStyle(dotsText);
            ViewStyler.applyDefaultStyle(livePolling);

            livePolling.setText(AppSettings.getRawString(Strings.LIVE_POLLING_LABEL));
            livePolling.setAlpha(0.5f);

            ViewStyler.applyTextColor(R.id.tv_poll_title,AppSettings.getIntValue("textcolor"),itemView);
            ViewStyler.applyTextColor(R.id.tv_poll_time,AppSettings.getIntValue("buttonBackgroundColor"),itemView);
            ViewStyler.applyTextColor(R.id.tv_poll_status,AppSettings.getIntValue("textcolor"),itemView);
            ViewStyler.applyTextColor(R.id.tv_poll_participant_count,AppSettings.getIntValue("textcolor"),itemView);
            ViewStyler.applyTextColor(R.id.tv_dots,AppSettings.getIntValue("textcolor"),itemView);
            ViewStyler.applyTextColor(R.id.tv_live_polling,AppSettings.getIntValue("textcolor"),itemView);

            ViewStyler.applyBackgroundColor(R.id.separator,AppSettings.getIntValue("cellSeparator"),itemView);

            ViewStyler.applyButtonTextColor(R.id.button_vote_now, AppSettings.getIntValue("textcolorButtons"),voteNowButton);
            ViewStyler.applyButtonTextColor(R.id.button_view_result,AppSettings.getIntValue("textcolorButtons"),viewResultButton);
            ViewStyler.applyButtonTextColor(R.id.button_vote_now_or_view_result,AppSettings.getIntValue("textcolorButtons"),voteNowOrResultButton);
            // Both single-button ids are styled on the same field, whichever of them the agenda
            // choice picked.
            ViewStyler.applyButtonTextColor( R.id.button_vote_now_or_view_result_agenda, AppSettings.getIntValue("textcolorButtons"),voteNowOrResultButton);
        }

        //Show Countdown
        private void showCountdown(long timeInMilis) {

            // showCountdown only writes when time remains; zero or negative leaves the previous
            // text in place.
            if (timeInMilis > 0)
            {
                // Splits the milliseconds into whole days plus the remainders of hours, minutes
                // and seconds. Example: 90061000 ms gives days 1, hours 25-24=1, minutes
                // 1501-1500=1 and seconds 90061-90060=1, so the time reads "01:01:01" with the
                // singular day label.
                int days = (int) TimeUnit.MILLISECONDS.toDays(timeInMilis);
                long hours = TimeUnit.MILLISECONDS.toHours(timeInMilis) - (TimeUnit.MILLISECONDS.toDays(timeInMilis) * 24);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilis) - (TimeUnit.MILLISECONDS.toHours(timeInMilis) * 60);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilis) - (TimeUnit.MILLISECONDS.toMinutes(timeInMilis) * 60);

                // Two digits per field, so 5 minutes and 3 seconds show as "00:05:03".
                String hr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                String pluralSingular = "";
                // The day count and label appear only from one day upward, choosing the plural
                // label above one day.
                if (days > 0)
                {

                    if (days > 1){
                        pluralSingular = AppSettings.getRawString(Strings.DAYS_PLURAL);

                    }else if (days == 1) {
                        pluralSingular =  AppSettings.getRawString(Strings.DAY_SINGULAR);
                    }
                    // Html.fromHtml turns entities in the configured prefix into plain characters
                    // before DisplayUtils formats the line.
                    String timeleft = Html.fromHtml(AppSettings.getRawString(Strings.TIME_LEFT_PREFIX)+" "+days+" "+pluralSingular+" "+hr).toString();


                    timeleft = DisplayUtils.formatText(timeleft);
                    timeText.setText(timeleft);

                } else {
                    String timeleft = Html.fromHtml(AppSettings.getRawString(Strings.TIME_LEFT_PREFIX)+" "+hr).toString();

                    timeleft = DisplayUtils.formatText(timeleft);
                    timeText.setText(timeleft);
                }

            }
        }

        /**
         * Reads the poll from itemView's tag, so onBindViewHolder must set that tag first. Passing
         * true counts down to the start date; passing false hides the time line and uses the end
         * date.
         */
        public void bindCountdown(PollViewHolder holder,boolean isStart) {

            final PollObject tog = ((PollObject)holder.itemView.getTag());

            String startTimeStr, endTimeStr;

            if(isStart) {
                startTimeStr = tog.getStartDate();
                endTimeStr = "";
            }else {

                startTimeStr = "";
                endTimeStr = tog.getEndDate();
                timeText.setVisibility(View.GONE);
            }

            // Uses the same date parser as buildPollState, so the countdown and the state check
            // agree on the time zone.
            DateFormat format = createDateFormat();
            long startTime_ = 0;
            long endTime_;
            try {
                // With isStart true, the start offset is stored before the empty end string fails
                // to parse; the catch then sets only endTime_, so the start offset survives.
                startTime_ = format.parse(startTimeStr).getTime() - System.currentTimeMillis();

                endTime_ = format.parse(endTimeStr).getTime() - System.currentTimeMillis();
            } catch (ParseException e) {
                endTime_ = 0;
            }

            // Picks the offset that matches the requested direction.
            long time = isStart? startTime_ : endTime_;


            // Redraws only while the start still lies in the future. Example: a start 30 s away
            // gives 30000 ms and shows "00:00:30".
            if (startTime_ > 0) {
                showCountdown(time);
            }
        }
    }

    /**
     * Plain holder for the result of buildPollState: the state string, the button and status
     * texts, and three display flags, which start false until a branch sets them.
     */
    private static class PollState {

        private String buttonText;
        private String statusText;
        private String state;
        private boolean showVoteButton;
        private boolean hidden;
        private boolean showViewResult;

        protected PollState() {

        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        /**
         * The flag readers are static and take the instance, so callers write
         * PollState.isHidden(state) and the like.
         */
        public static boolean isShowVoteButton(PollState pollState) {
            return pollState.showVoteButton;
        }

        public void setShowVoteButton(boolean showVoteButton) {
            this.showVoteButton = showVoteButton;
        }

        public static boolean isHidden(PollState pollState) {
            return pollState.hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public static boolean isShowViewResult(PollState pollState) {
            return pollState.showViewResult;
        }

        public void setShowViewResult(boolean showViewResult) {
            this.showViewResult = showViewResult;
        }
    }
}
