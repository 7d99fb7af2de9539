/*
 * Shows the question list for one session or speaker, loading it from the server when a connection
 * exists and from the local question table otherwise, and sending per-question actions back to the
 * server. Every request is packed into a Bundle under "addQuestionRequestObject" and started on a
 * loader id; onLoadFinished picks a handler by that id, and the handler patches the shared
 * questions list and hands it to the adapter. The role and moderation flags settled in
 * onCreateView decide which header, menu items and query filters appear. Optional auto-refresh
 * polls by arming a one-shot timer after each list reply, holding newly seen ids behind a badge
 * until it is tapped.
 */
package app.questions;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import com.crowdcompass.appOgVXiMBaV6.R;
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
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.OptionItem;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import compat.ColorUtils;
import loader.AsyncLoader;
import session.UserSession;

/**
 * Acts as its own click listener, loader callback and adapter callback; each item callback sends
 * one server request, and the reply is merged back into the list by question id.
 */
public class QuestionListFragment extends BaseFragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, app.questions.ItemCallback {
    /**
     * Menu item ids used as case labels in onOptionsItemSelected, so the three values must stay
     * distinct from each other.
     */
    private final int filterMenuId = 2361;
    private final int infoMenuId = 2362;
    private final int moderatorMenuId = 2363;
    /**
     * Settings row for the current event, read once in onCreateView; loadQuestions makes no online
     * request at all while it is null.
     */
    private Record questionSettings;
    /**
     * Holds a single role name; after onCreateView it is the first entry of the registrant's
     * roles, possibly downgraded to attendee, and setupList feeds it to QuestionRole.valueOf, so
     * it must match an enum name exactly.
     */
    private String role = AppConstants.ROLE_ATTENDEE;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout speakerTopLayout, typeQuestionLayout;
    private RelativeLayout typeQuestionContainer;
    private RoundedImageView attendeeImage;
    private ImageView anonymousImage;
    private TextView notAvailableText;
    private TextView speakerListTopText;
    private TextView typeQuestionText;
    private String sessionId, speakerId, eventId;
    private QuestionAdapter questionAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private boolean showAvatar;
    private View rootView;
    /**
     * Either the recent or the popular ordering; onTabSelected switches it and every load passes
     * it on to the server request or the local query.
     */
    private String viewType = AppConstants.VIEW_TYPE_RECENT;
    private MenuItem filterMenuItem, infoMenuItem, moderatorMenuItem;
    /**
     * Working list shared with the adapter through its constructor; the update handlers edit its
     * records in place, while the auto-refresh path replaces it with a fresh copy of each reply.
     */
    private ArrayList<Record> questions = new ArrayList<Record>();
    /**
     * Same object as questionAdapter, seen through the callback interface that receives the
     * updated list after every change.
     */
    private ItemsLoadedCallback questionListAdapter;
    /**
     * When true, offline queries keep only rows whose status is senttospeaker, approved or denied,
     * or whose question_answer is '1', and online requests send moderated=1.
     */
    private boolean moderated;
    /**
     * Moderator filter mode toggled from the menu; while it is on, a back press turns it off
     * instead of leaving the screen.
     */
    private boolean filterEnabled;
    /**
     * Moderation mode copied from the settings row; stays empty when the row has no moderation
     * key, which the menu code treats as different from "none".
     */
    private String moderation = "";
    /**
     * Page size used whenever auto-refresh is off.
     */
    private final int defaultPageSize = 20;
    private final int popularLimit = 10000;
    /**
     * Limit for requests meant to return the whole list at once; it also becomes the page size
     * while auto-refresh is on, so that each poll returns every question.
     */
    private final int fullLimit = 10000;
    /**
     * Current page size passed to first-page loads and to every new adapter; 20 normally,
     * fullLimit while auto-refresh is enabled.
     */
    private int pageSize = 20;
    private String sessionName;
    private String speakerName;
    private String questionId;
    /**
     * Cleared when the settings row lacks displayquestions, so later menu builds keep the filter,
     * info and moderator items hidden.
     */
    private boolean canShowMenu = true;
    /**
     * Launch flag; when set, any role other than moderator is treated as attendee.
     */
    private boolean speakerAsAttendee;
    /**
     * Launch flag for opening a single question; loadQuestions then fetches only questionId, and
     * the sort filter item stays hidden.
     */
    private boolean fromNotification;

    /**
     * Handler created on the thread that constructs the fragment; the timer task posts through it
     * so the refresh runs there rather than on the timer's own thread.
     */
    final Handler mainHandler = new Handler();
    /**
     * One-shot timer and its task, recreated by every startAutoRefresh call and nulled by
     * stopAutoRefresh.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    /**
     * Last value received through c2; onCreateOptionsMenu checks it to decide whether to reload as
     * moderated.
     */
    boolean visibleToUser;
    /**
     * Whether polling may run; set from the autorefresh setting and cleared by disableAutoRefresh.
     */
    boolean autoRefreshEnabled = true;
    /**
     * Ids treated as already seen; in auto-refresh mode, reply ids missing from this set are
     * withheld from the list and raise the new-content badge.
     */
    HashSet<String> loadedIds = new HashSet<String>();
    /**
     * True until the first auto-refresh reply after a reset has been shown; that reply is
     * displayed in full and no ids are withheld from it.
     */
    boolean firstLoad = true;
    /**
     * Lets exactly one onResume pass without starting the timer; it starts true so the first
     * resume after creation is skipped and the first list reply arms the timer instead.
     */
    boolean skipNextResume = true;

    /**
     * Merges a like or dislike reply into the list: finds the first item whose id equals the
     * reply's id ignoring case, copies like_count and dislike_count from the reply, stores
     * likeDislike (null for a cleared vote) and redraws. A null reply or an empty list changes
     * nothing; a reply without an id matches no item but still triggers the redraw.
     */
    private void updateLikeState(Object result, String likeDislike) {
        if (result != null) {
            Record record = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {

                    if (record.getValue("id") != null) {

                        if (record.getValue("id").equalsIgnoreCase(
                                item.getValue("id"))) {
                            String likeCount = record
                                    .getValue("like_count");
                            String dislikeCount = record
                                    .getValue("dislike_count");

                            item.values.put("like_dislike",
                                    likeDislike);
                            item.values.put("like_count",
                                    likeCount);
                            item.values.put("dislike_count",
                                    dislikeCount);
                            // Ids are taken as unique, so the scan stops at the first match and
                            // any later duplicate keeps its old counts.
                            break;
                        }
                    }
                }
                // In-place updates pass false to the adapter, while the paths that append new
                // records pass true.
                questionListAdapter.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Same lookup as updateLikeState but copies only question_showonexternalscreen; replies from
     * two different loader ids are routed here.
     */
    private void updateShowOnExternalScreen(Object result) {
        if (result != null) {
            Record record = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {

                    if (record.getValue("id") != null) {

                        if (record.getValue("id").equalsIgnoreCase(
                                item.getValue("id"))) {
                            String isShown = record
                                    .getValue("question_showonexternalscreen");

                            item.values
                                    .put("question_showonexternalscreen",
                                            isShown);
                            break;
                        }
                    }
                }

                questionListAdapter.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Handles results read from the local table, which arrive as a plain list of records rather
     * than the request object the server path returns. Each record not already in the list, as
     * judged by contains, is appended, and the adapter is told only when the batch had rows;
     * polling is not re-armed from here.
     */
    private void appendQuestions(Object result) {
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            List<Record> records = (List<Record>) result;
            for (Record r : records) {
                if (!questions.contains(r)) {
                    questions.add(r);
                }
            }
            if (records.size() > 0) {
                questionListAdapter.onItemsLoaded(questions, true);
            }

            Snackbar
                    .make(
                            rootView,
                            AppConfig
                                    .getRawString(AppConstants.MSG_NETWORK_ERROR),
                            Snackbar.LENGTH_LONG).show();
        }

        // A load that leaves the list empty swaps the list for the empty-state text, disables
        // pull-to-refresh and hides the menu items; the moderator item is only touched when the
        // filter and info items both exist.
        if (questions.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            notAvailableText.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);
            if (filterMenuItem != null && infoMenuItem != null) {
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if (moderatorMenuItem != null) {
                    moderatorMenuItem.setVisible(false);
                }
            }

        }
        // A screen opened from a notification never shows the sort filter, whatever the branch
        // above did.
        if (fromNotification) {
            if (filterMenuItem != null) {
                filterMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Adds authentication fields for a logged-in user and returns the same list it was given; with
     * no login the list comes back unchanged, so action requests then carry only the event and
     * question ids.
     */
    private List<ParcelableNameValuePair> addRegistrantParams(
            List<ParcelableNameValuePair> params) {
        // One timestamp feeds both the hash and the currenttimestamp field, so the two always
        // describe the same moment.
        String timestamp = TimeUtils.getTimestamp();
        String login = UserSession.getLogin(getContext());
        if (!StringUtils.isEmpty(login)) {
            params.add(new ParcelableNameValuePair("login", login));
            params.add(new ParcelableNameValuePair("hashversion", "2"));
            params.add(new ParcelableNameValuePair("hash", UserSession.getHash(
                    getContext(), timestamp)));
            params.add(new ParcelableNameValuePair("currenttimestamp",
                    timestamp));
            Record registrant = UserSession.getRegistrant(getActivity());
            params.add(new ParcelableNameValuePair("registrant", registrant
                    .getValue("id")));
        }
        return params;
    }

    /**
     * Badge tap handler: hides the badge, stops polling, forgets the seen ids, sets firstLoad and
     * reloads the whole list with the progress bar. Online, the reply goes to
     * onQuestionListLoaded, where firstLoad makes it show every question, and onLoadFinished arms
     * the next poll.
     */
    private void refreshQuestions(View button) {
        // A null view means no badge was found, and then nothing is reloaded.
        if (button == null)
            return;

        fadeOut(button);
        stopAutoRefresh();

        loadedIds.clear();
        firstLoad = true;
        loadQuestions(0, fullLimit, viewType, true);
        // The list view is nulled in onDestroyView, hence the check before moving it.
        if (recyclerView != null) {
            recyclerView.n0(0);
        }
    }

    /**
     * Timer callback body: on the first poll after a reset it seeds loadedIds with every question
     * id stored locally for this event, then requests the full list from offset 0 without the
     * progress bar through onRangeUpdated. Seeded ids are kept, so later polls compare against the
     * same snapshot until something clears the set.
     */
    private void refreshQuestionIds() {
        if (loadedIds.size() == 0) {
            try {
                Cursor c = TapcrowdDatabase.getDatabase().rawQuery(
                        "SELECT id FROM question WHERE eventid = ?",
                        new Object[] { eventId });

                // The inner finally closes the cursor even if reading a row throws; the outer
                // catch only prints the error, and the reload below still runs.
                try {
                    while (c.moveToNext()) {
                        loadedIds.add(c.getString(c.getColumnIndex("id")));
                    }
                } finally {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onRangeUpdated(0, fullLimit);
    }

    /**
     * Relabels the moderator item to match filterEnabled; that item must already exist, since it
     * is used without a null check.
     */
    private void updateFilterTitle() {
        if (filterEnabled) {
            moderatorMenuItem.setTitle(AppConfig
                    .getRawString(AppConstants.LABEL_FILTER_ON));
        } else {
            moderatorMenuItem.setTitle(AppConfig
                    .getRawString(AppConstants.LABEL_FILTER_OFF));
        }
    }

    /**
     * Auto-refresh counts as on only when the settings row's autorefresh value is exactly "1"; a
     * missing value defaults to "0".
     */
    private boolean isAutoRefreshOn() {
        return TapcrowdDatabase
                .queryFirstRowWithArg("questionsettings", "eventid", eventId)
                .getValueOrDefault("autorefresh", "0")
                .equals("1");
    }

    /**
     * Fetches one question by id for the notification case, always with the recent view type, on
     * the loader id whose reply onLoadFinished hands to onQuestionListLoaded, so the single
     * question is shown like a first page.
     */
    private void requestSingleQuestion(String id) {
        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        params.add(new ParcelableNameValuePair("qId", id));
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("udid", DeviceIds
                .getUdid(getContext())));
        params.add(new ParcelableNameValuePair("viewtype",
                AppConstants.VIEW_TYPE_RECENT));

        QuestionRequestObject qro = new QuestionRequestObject(params, false);

        AsyncInputOperations ops = new AsyncInputOperations(
                10033, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10033);
        // An existing loader is restarted so it picks up the new bundle, because initLoader on an
        // id that already has a loader keeps the old arguments; forceLoad then starts the work at
        // once. Every request method below follows this same pattern.
        if (loader != null) {
            getActivity().getSupportLoaderManager()
                    .restartLoader(
                            10033,
                            b,
                            QuestionListFragment.this)
                    .forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(
                            10033,
                            b,
                            QuestionListFragment.this)
                    .forceLoad();
        }
    }

    /**
     * Fades the badge out if the root view still exists; fadeOut itself ignores a missing badge.
     */
    private void hideNewContentBadge() {
        if (rootView != null) {
            fadeOut(rootView.findViewById(R.id.new_content_badge));
        }
    }

    /**
     * Fades from full to zero opacity over 300 ms, keeping the end state through fillAfter, and
     * marks the view GONE right away rather than after the animation ends.
     */
    private void fadeOut(View view) {
        if (view == null)
            return;

        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Looks up every view the fragment uses later and sets their texts, descriptions and
     * listeners; it must run before setupList and before any load, since both read the fields
     * assigned here.
     */
    private void bindViews(View view) {
        typeQuestionContainer = (RelativeLayout) view
                .findViewById(R.id.rel_type_question);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.recycle_view_questions);
        attendeeImage = (RoundedImageView) view
                .findViewById(R.id.rounded_image_attendee);
        attendeeImage
                .setContentDescription(AppConfig.getRawString("general_label_image"));
        typeQuestionText = (TextView) view
                .findViewById(R.id.tv_type_your_question);
        typeQuestionLayout = (RelativeLayout) view
                .findViewById(R.id.relative_layout_type_question);
        speakerTopLayout = (RelativeLayout) view
                .findViewById(R.id.relative_layout_speaker_top);
        notAvailableText = (TextView) view
                .findViewById(R.id.tv_question_not_available);
        anonymousImage = (ImageView) view
                .findViewById(R.id.image_view_anonymous);
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        notAvailableText.setVisibility(View.GONE);
        notAvailableText.setText(AppConfig
                .getRawString(AppConstants.TEXT_NO_QUESTIONS));

        anonymousImage
                .setContentDescription(AppConfig.getRawString("general_label_image"));

        speakerListTopText = (TextView) view
                .findViewById(R.id.text_view_speaker_list_top);

        // Pre- and post-moderation share one header label and "all" gets the alternative label; an
        // empty value or any other value leaves the header text as inflated.
        if (moderation != null && moderation.length() > 0) {
            if (moderation.equalsIgnoreCase(AppConstants.MODERATION_PRE))
                speakerListTopText.setText(AppConfig
                        .getRawString(AppConstants.KEY_SPEAKER_TOP_LABEL));
            else if (moderation.equalsIgnoreCase(AppConstants.MODERATION_POST))
                speakerListTopText.setText(AppConfig
                        .getRawString(AppConstants.KEY_SPEAKER_TOP_LABEL));
            else if (moderation.equalsIgnoreCase(AppConstants.MODERATION_ALL))
                speakerListTopText.setText(AppConfig
                        .getRawString(AppConstants.KEY_SPEAKER_TOP_LABEL_ALT));
        }
        typeQuestionText.setText(AppConfig
                .getRawString(AppConstants.KEY_TYPE_QUESTION_HINT));
        {
            ViewStyler.applyTextStyle(typeQuestionText);
            ViewStyler.applyTextColor(R.id.tv_type_your_question,
                    AppConfig.getIntValue("textcolor"), view);
        }
        typeQuestionContainer.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        // The badge starts hidden; showNewContentBadge reveals it when a poll finds unseen ids,
        // and a tap reloads through refreshQuestions.
        String roundedLabel = AppConfig.getRawString("general_new_questions");
        View newContentBadge = view.findViewById(R.id.new_content_badge);
        newContentBadge.setVisibility(View.GONE);
        newContentBadge.setContentDescription(roundedLabel);
        newContentBadge.setOnClickListener(v -> onNewContentBadgeClick(newContentBadge, v));

        TextView tv = (TextView) newContentBadge
                .findViewById(R.id.new_content_badge_label);
        tv.setText(roundedLabel);
    }

    /**
     * The v parameter is ignored; the captured badge view is the one faded out.
     */
    private void onNewContentBadgeClick(View newContentBadge, View v) {
        refreshQuestions(newContentBadge);
    }

    /**
     * Pull-to-refresh handler: stops polling, hides the badge, forgets the seen ids and reloads
     * the first page without the full-screen progress bar, as the swipe spinner is already turning
     * until onQuestionListLoaded stops it. Offline, the spinner is stopped at once and a network
     * error is shown instead of reading the local table.
     */
    private void onRefreshRequested() {
        stopAutoRefresh();
        hideNewContentBadge();
        loadedIds.clear();
        firstLoad = true;
        if (NetworkUtils.isConnected(getActivity())) {
            loadQuestions(0, pageSize, viewType, false);
        } else {
            swipeRefresh.setRefreshing(false);
            Snackbar.make(rootView, AppConfig.getRawString(AppConstants.MSG_NETWORK_ERROR), Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the server list request: session and speaker ids only when set, paging as decimal
     * strings (offset "0", limit "20" for a default first page), the event, view type, moderation
     * flag and registrant id. Its reply goes to onQuestionListLoaded, which reads the echoed
     * offset to choose between replacing and appending.
     */
    private void requestQuestions(int offset, int limit, String viewType,
                                  boolean showProgress) {
        // Only a first page may show the full-screen progress bar; later pages load quietly under
        // the existing list.
        if (offset == 0 && showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        if (sessionId != null)
            params.add(new ParcelableNameValuePair("sessionid", sessionId));
        if (speakerId != null)
            params.add(new ParcelableNameValuePair("speakerid", speakerId));
        params.add(new ParcelableNameValuePair("offset", offset + ""));
        params.add(new ParcelableNameValuePair("limit", limit + ""));
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("viewtype", viewType));
        params.add(new ParcelableNameValuePair("moderated",
                moderated ? "1" : "0"));

        // The registrant id is sent on every list request, not only when a login exists as in
        // addRegistrantParams.
        Record registrant = UserSession.getRegistrant(getActivity());
        params.add(new ParcelableNameValuePair("registrant", registrant
                .getValue("id")));
        QuestionRequestObject qro = new QuestionRequestObject(params, false);

        AsyncInputOperations ops = new AsyncInputOperations(
                10003, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);

        // The activity is gone if the fragment was detached before this ran, and then no request
        // is started.
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        AsyncLoader loader = (AsyncLoader) act.getSupportLoaderManager()
                .getLoader(10003);
        if (loader != null) {
            act.getSupportLoaderManager()
                    .restartLoader(10003, b, this)
                    .forceLoad();
        } else {
            act.getSupportLoaderManager()
                    .initLoader(10003, b, this)
                    .forceLoad();
        }
    }

    /**
     * Stores the position in the caller's bundle, which is therefore changed as well, and sets
     * that bundle as the arguments onCreateView reads.
     */
    public static QuestionListFragment newInstance(Bundle b, int position,
                                                   CustomViewPager pager, View view) {
        QuestionListFragment f = new QuestionListFragment();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * Installs a vertical layout manager and the adapter. With avatars on, the registrant's
     * picture is loaded, falling back to initials from firstname then name when there is no
     * imageurl or the load fails, and the role picks the header: attendees and moderators get the
     * ask-a-question bar, speakers the speaker header. With avatars off, the anonymous icon shows
     * and the role is forced to attendee before the adapter is built.
     */
    private void setupList(View rootView) {
        LinearLayoutManager linearLayout = new LinearLayoutManager(
                getActivity());
        recyclerView.setLayoutManager(linearLayout);
        if (showAvatar) {
            Record registrant = UserSession.getRegistrant(getActivity());
            if (registrant.hasKey("imageurl")) {
                ImageLoader.LoadCallback callback = new ImageLoader.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        // NoOp
                    }

                    @Override
                    public void onError() {
                        attendeeImage.setVisibility(View.GONE);
                        TextView initials = (TextView) rootView
                                .findViewById(R.id.tv_profile_initial);
                        initials.setVisibility(View.VISIBLE);
                        initials.setText(DisplayUtils.getInitial(registrant.getValue("firstname"))
                                + DisplayUtils.getInitial(registrant.getValue("name")));
                        initials.setContentDescription(AppConfig.getRawString("general_label_image"));
                    }
                };
                ImageLoader.load(registrant.getValue("imageurl"),
                        attendeeImage, callback);
            } else {
                attendeeImage.setVisibility(View.GONE);
                TextView initials = (TextView) rootView
                        .findViewById(R.id.tv_profile_initial);
                initials.setVisibility(View.VISIBLE);
                initials.setText(DisplayUtils.getInitial(registrant.getValue("firstname"))
                        + DisplayUtils.getInitial(registrant.getValue("name")));
            }

            // valueOf is case-sensitive and throws IllegalArgumentException for any string that is
            // not exactly attendee, moderator or speaker.
            switch (QuestionRole.valueOf(role)) {
                case attendee:
                    speakerTopLayout.setVisibility(View.GONE);
                    typeQuestionLayout.setVisibility(View.VISIBLE);
                    break;
                case moderator:
                    speakerTopLayout.setVisibility(View.GONE);
                    typeQuestionLayout.setVisibility(View.VISIBLE);
                    break;
                case speaker:
                    typeQuestionLayout.setVisibility(View.GONE);
                    speakerTopLayout.setVisibility(View.VISIBLE);
                    break;
            }
            questionAdapter = new QuestionAdapter(questions, getActivity(),
                    this, role, questionSettings, pageSize);
            questionListAdapter = questionAdapter;
            recyclerView.setAdapter(questionAdapter);
        } else {
            attendeeImage.setVisibility(View.GONE);
            anonymousImage.setVisibility(View.VISIBLE);
            role = AppConstants.ROLE_ATTENDEE;
            questionAdapter = new QuestionAdapter(questions, getActivity(),
                    this, role, questionSettings, pageSize);
            questionListAdapter = questionAdapter;
            recyclerView.setAdapter(questionAdapter);
        }
        // Pull-to-refresh is wired for both the avatar and the anonymous layouts.
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested);

    }

    /**
     * Sort dialog choice: 0 selects popular and stops polling, 1 selects recent and enables
     * polling unless the list is moderated; other values do nothing. Polling is switched before
     * reloadQuestions because enabling or disabling changes pageSize, which the new adapter and
     * the first load both read.
     */
    private void onTabSelected(int which) {
        switch (which) {
            case 0:
                disableAutoRefresh();
                viewType = AppConstants.VIEW_TYPE_POPULAR;
                reloadQuestions();
                break;
            case 1:

                if (moderated) {
                    disableAutoRefresh();
                } else {
                    enableAutoRefresh();
                }

                viewType = AppConstants.VIEW_TYPE_RECENT;

                reloadQuestions();

                break;
        }
    }

    /**
     * Central load entry. A notification with a question id fetches just that question, from the
     * server when online and from the local table otherwise. Else, online loads reach the server
     * only when the settings let this role see questions, while offline loads build a paged SQL
     * query on the local table whose result goes to appendQuestions. For example offset 40 and
     * limit 20 give "LIMIT 20 OFFSET 40", the third page of twenty.
     */
    private void loadQuestions(final int offset, final int limit,
                               String viewType, boolean showProgress) {
        // Notification mode hides both headers so only the single question is on screen.
        if (fromNotification && !StringUtils.isEmpty(questionId)) {
            if (filterMenuItem != null) {
                filterMenuItem.setVisible(false);
            }

            typeQuestionLayout.setVisibility(View.GONE);
            speakerTopLayout.setVisibility(View.GONE);
            // This branch tests connectivity with NetworkUtils.isOnline, while the general path
            // below uses isConnected with the activity.
            if (NetworkUtils.isOnline()) {
                progressBar.setVisibility(View.VISIBLE);
                requestSingleQuestion(questionId);
                return;
            }
            // quotes are doubled so the id stays inside the SQL string literal
            String escapedId = questionId.replace("'", "''");
            String sql = "";
            // Moderated lists keep only questions sent to the speaker, approved, denied, or marked
            // answered.
            if (moderated) {
                sql = "Select * from question WHERE id = '"
                        + escapedId
                        + "' AND (question_questionstatus= 'senttospeaker"
                        + "' OR question_questionstatus= 'approved"
                        + "' OR "
                        + " question_questionstatus= 'senttospeaker"
                        + "' "
                        + " OR question_answer='1' OR  question_questionstatus= 'denied"
                        + "' ) ";
            } else {
                sql = "Select * from question WHERE id = '" + escapedId + "'";
            }

            // A request object built from raw SQL runs against the local table, and its reply is
            // routed to appendQuestions rather than onQuestionListLoaded.
            QuestionRequestObject qro = new QuestionRequestObject(sql);

            AsyncInputOperations ops = new AsyncInputOperations(
                    100015, qro);
            Bundle b = new Bundle();
            b.putParcelable("addQuestionRequestObject", ops);
            AsyncLoader loader = (AsyncLoader) getActivity()
                    .getSupportLoaderManager().getLoader(
                            100015);

            if (loader != null) {
                getActivity()
                        .getSupportLoaderManager()
                        .restartLoader(
                                100015, b,
                                QuestionListFragment.this).forceLoad();
            } else {
                getActivity()
                        .getSupportLoaderManager()
                        .initLoader(
                                100015, b,
                                QuestionListFragment.this).forceLoad();
            }
            return;
        }

        if (NetworkUtils.isConnected(getActivity())) {
            // With no settings row nothing is requested and the screen is left as it is.
            if (questionSettings != null) {
                if (questionSettings.hasKey("displayquestions")) {
                    // Attendees see questions only when displayquestions is "1"; speakers and
                    // moderators always get the request.
                    if (role.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE)) {
                        if (questionSettings
                                .getValue("displayquestions")
                                .equalsIgnoreCase("1")) {
                            requestQuestions(offset, limit, viewType,
                                    showProgress);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            notAvailableText.setVisibility(View.VISIBLE);
                            if (filterMenuItem != null && infoMenuItem != null) {
                                filterMenuItem.setVisible(false);
                                infoMenuItem.setVisible(false);
                                if (moderatorMenuItem != null) {
                                    moderatorMenuItem.setVisible(false);
                                }
                            }
                        }
                    } else {
                        requestQuestions(offset, limit, viewType, showProgress);
                    }
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    notAvailableText.setVisibility(View.VISIBLE);
                    if (filterMenuItem != null && infoMenuItem != null) {
                        filterMenuItem.setVisible(false);
                        infoMenuItem.setVisible(false);
                        if (moderatorMenuItem != null) {
                            moderatorMenuItem.setVisible(false);
                        }
                    }
                    canShowMenu = false;
                }
            }
        } else {
            // Offline ordering: popular puts lower question_answer values first, then higher
            // popularity, computed as like_count minus dislike_count (7 likes and 2 dislikes give
            // 5), then newer creation times; recent sorts by creation time, newest first.
            boolean fromPops = viewType
                    .equalsIgnoreCase("popular");
            String sql = "";
            if (fromPops) {
                if (sessionId != null) {
                    if (moderated) {
                        sql = "SELECT * ,like_count-dislike_count AS popularity FROM question "
                                + "WHERE  question_sessionid = "
                                + sqlLiteral(sessionId)
                                + " AND (question_questionstatus= 'senttospeaker"
                                + "' OR question_questionstatus= 'approved"
                                + "' "
                                + "OR  question_questionstatus= 'senttospeaker"
                                + "'  OR question_answer='1' OR  question_questionstatus= 'denied"
                                + "' )  ORDER BY question_answer ASC, popularity DESC,"
                                + "question_timestampcreated DESC  LIMIT " + limit
                                + " OFFSET " + offset;
                    } else {
                        sql = "SELECT * ,like_count-dislike_count AS popularity FROM question "
                                + "WHERE  question_sessionid = "
                                + sqlLiteral(sessionId)
                                + " "
                                + " ORDER BY question_answer ASC, popularity DESC,"
                                + "question_timestampcreated DESC  LIMIT " + limit
                                + " OFFSET " + offset;
                    }
                }
                // When both a session id and a speaker id are set, this speaker query overwrites
                // the session query built above.
                if (speakerId != null) {
                    if (moderated) {
                        sql = "SELECT * ,like_count-dislike_count AS popularity FROM question "
                                + "WHERE  question_speakerid= "
                                + sqlLiteral(speakerId)
                                + " AND (question_questionstatus= 'senttospeaker"
                                + "' OR question_questionstatus= 'approved"
                                + "' "
                                + "OR  question_questionstatus= 'senttospeaker"
                                + "'  OR question_answer='1' OR  question_questionstatus= 'denied"
                                + "' )  ORDER BY question_answer ASC, popularity DESC,"
                                + "question_timestampcreated DESC  LIMIT " + limit
                                + " OFFSET " + offset;
                    } else {
                        sql = "SELECT * ,like_count-dislike_count AS popularity FROM question "
                                + "WHERE  question_speakerid= "
                                + sqlLiteral(speakerId)
                                + " "
                                + " ORDER BY question_answer ASC, popularity DESC,"
                                + "question_timestampcreated DESC  LIMIT " + limit
                                + " OFFSET " + offset;
                    }
                }

            } else {
                if (sessionId != null) {
                    if (moderated) {
                        sql = "Select * from question WHERE  question_sessionid = "
                                + sqlLiteral(sessionId)
                                + " AND (question_questionstatus= 'senttospeaker"
                                + "' OR question_questionstatus= 'approved"
                                + "' "
                                + "OR  question_questionstatus= 'senttospeaker"
                                + "'  OR question_answer='1' OR  question_questionstatus= 'denied"
                                + "' ) " + "  ORDER BY question_timestampcreated DESC LIMIT "
                                + limit + " OFFSET " + offset;
                    } else {
                        sql = "Select * from question WHERE  question_sessionid = "
                                + sqlLiteral(sessionId)
                                + " "
                                + " ORDER BY question_timestampcreated DESC LIMIT "
                                + limit + " OFFSET " + offset;
                    }

                }

                if (speakerId != null) {
                    if (moderated) {
                        sql = "Select * from question WHERE  question_speakerid= "
                                + sqlLiteral(speakerId)
                                + " AND (question_questionstatus= 'senttospeaker"
                                + "' OR question_questionstatus= 'approved"
                                + "' "
                                + "OR  question_questionstatus= 'senttospeaker"
                                + "'  OR question_answer='1' OR  question_questionstatus= 'denied"
                                + "' ) " + " " + "ORDER BY question_timestampcreated DESC "
                                + "LIMIT " + limit + " OFFSET " + offset;
                    } else {
                        sql = "Select * from question WHERE  question_speakerid= "
                                + sqlLiteral(speakerId)
                                + " "
                                + "ORDER BY question_timestampcreated DESC LIMIT "
                                + limit + " OFFSET " + offset;
                    }

                }
            }

            // Uses the same loader id and routing as the notification branch, so offline pages are
            // appended through appendQuestions.
            QuestionRequestObject qro = new QuestionRequestObject(sql);

            AsyncInputOperations ops = new AsyncInputOperations(
                    100015, qro);
            Bundle b = new Bundle();
            b.putParcelable("addQuestionRequestObject", ops);
            AsyncLoader loader = (AsyncLoader) getActivity()
                    .getSupportLoaderManager().getLoader(
                            100015);

            if (loader != null) {
                getActivity()
                        .getSupportLoaderManager()
                        .restartLoader(
                                100015,
                                b,
                                QuestionListFragment.this).forceLoad();
            } else {
                getActivity()
                        .getSupportLoaderManager()
                        .initLoader(100015,
                                b, QuestionListFragment.this).forceLoad();
            }
        }
    }

    /**
     * Quotes a value as an SQL string literal by doubling every single quote, so it's becomes
     * 'it''s'; a null value becomes the bare keyword NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Turns off the moderator filter, empties the shared list and shows that on the old adapter,
     * then detaches it and installs a fresh adapter built with the current role, settings and
     * pageSize before loading the first page with the progress bar. The old adapter must still
     * exist, since it is notified without a null check.
     */
    private void reloadQuestions() {
        if (filterEnabled) {
            filterEnabled = false;
            updateFilterTitle();
        }
        questions.clear();
        questionListAdapter.onItemsLoaded(questions, false);
        questionAdapter = null;
        recyclerView.setAdapter(questionAdapter);
        questionAdapter = new QuestionAdapter(questions, getActivity(), this,
                role, questionSettings, pageSize);
        questionListAdapter = questionAdapter;
        recyclerView.setAdapter(questionAdapter);
        loadQuestions(0, pageSize, viewType, true);
    }

    /**
     * Offers popular as choice 0 and recent as choice 1; the chosen index is handed straight to
     * onTabSelected.
     */
    private void showSortMenu() {
        List<OptionItem> items = new ArrayList<OptionItem>(2);
        items.add(new OptionItem(0, AppConfig
                .getRawString(AppConstants.LABEL_SORT_POPULAR)));
        items.add(new OptionItem(1, AppConfig
                .getRawString(AppConstants.LABEL_SORT_RECENT)));

        OptionDialog.show(getContext(), items,
                (which1, label) -> onTabSelected(which1));
    }

    /**
     * Arms a single run 10 seconds ahead, replacing any earlier timer and task. The task only
     * posts to mainHandler, and the next run is armed when the resulting server list arrives in
     * onLoadFinished, so there is one poll per round trip; a poll made offline reads the local
     * table, whose result does not arm another run.
     */
    private void startAutoRefresh() {
        // Nothing is scheduled while polling is disabled.
        if (!autoRefreshEnabled)
            return;

        // A cancelled Timer cannot schedule new work, so a fresh Timer and TimerTask are made on
        // every call.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();

        if (refreshTask != null) {
            refreshTask.cancel();
        }

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(this::doRefresh);
            }

            private void doRefresh() {
                refreshQuestionIds();
            }
        };

        refreshTimer.schedule(refreshTask, 10000);
    }

    /**
     * Cancels and drops the timer and task. It does nothing once autoRefreshEnabled is false,
     * which is why disableAutoRefresh calls it before clearing the flag.
     */
    private void stopAutoRefresh() {
        if (!autoRefreshEnabled)
            return;

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = null;
        refreshTimer = null;
    }

    /**
     * Returns to 20-row paging and hides the badge; the stop has to come before the flag is
     * cleared, or the guard in stopAutoRefresh would leave the pending timer running.
     */
    private void disableAutoRefresh() {
        pageSize = defaultPageSize;
        hideNewContentBadge();
        stopAutoRefresh();
        autoRefreshEnabled = false;
    }

    /**
     * Switches to fullLimit paging and forgets the seen ids so the next poll reseeds them, and
     * makes the next onResume skip its own start. The flag is re-read from the settings, so when
     * autorefresh is not "1" startAutoRefresh returns without arming anything.
     */
    private void enableAutoRefresh() {
        pageSize = fullLimit;
        loadedIds.clear();
        skipNextResume = true;
        firstLoad = true;
        autoRefreshEnabled = isAutoRefreshOn();
        startAutoRefresh();
    }

    /**
     * Copies question_isanswered from a reply into the matching item, using the same id lookup as
     * updateLikeState; two loader ids route here.
     */
    private void updateIsAnswered(Object result) {
        if (result != null) {
            Record record = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {

                    if (record.getValue("id") != null) {

                        if (record.getValue("id").equalsIgnoreCase(
                                item.getValue("id"))) {
                            String isAnswered = record
                                    .getValue("question_isanswered");

                            item.values.put("question_isanswered",
                                    isAnswered);
                            break;
                        }
                    }
                }

                questionListAdapter.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Copies question_questionstatus from a reply into the matching item; four loader ids route
     * here.
     */
    private void updateStatus(Object result) {
        if (result != null) {
            Record record = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {

                    if (record.getValue("id") != null) {

                        if (record.getValue("id").equalsIgnoreCase(
                                item.getValue("id"))) {
                            String status = record
                                    .getValue("question_questionstatus");

                            item.values.put("question_questionstatus", status);
                            break;
                        }
                    }
                }

                questionListAdapter.onItemsLoaded(questions, false);
            }
        }
    }

    /**
     * Handles a server list reply. The swipe spinner and progress bar stop in every case. With
     * data, the list becomes visible, the menu items reappear and the request's own offset
     * parameter is read back. In auto-refresh mode the list is replaced by the reply, and after
     * the first load any id missing from loadedIds is taken out again and the badge shown;
     * otherwise an offset of "0" with rows replaces the list and later pages append, skipping
     * records already present.
     */
    private void onQuestionListLoaded(Object result) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (result != null) {

            QuestionRequestObject qro = (QuestionRequestObject) result;
            if (qro.getData() != null) {
                recyclerView.setVisibility(View.VISIBLE);
                notAvailableText.setVisibility(View.INVISIBLE);
                // Stays empty when the request carried no offset, and such a reply is then
                // appended rather than treated as a first page.
                String offsetVal = "";
                for (ParcelableNameValuePair offset : qro.getParams()) {
                    if (offset.getName().equalsIgnoreCase("offset")) {
                        offsetVal = offset.getValue();
                        break;
                    }
                }

                if (filterMenuItem != null && infoMenuItem != null) {
                    filterMenuItem.setVisible(true);
                    infoMenuItem.setVisible(true);
                    if (moderatorMenuItem != null) {
                        moderatorMenuItem.setVisible(true);
                    }
                }
                if (fromNotification) {
                    if (filterMenuItem != null) {
                        filterMenuItem.setVisible(false);
                    }
                }

                List<Record> records = (List<Record>) qro.getData();
                if (records != null) {

                    // Example: loadedIds holds a and b and the reply has a, b and c; c is removed
                    // from the copy and the badge appears, and tapping it reloads with firstLoad
                    // set so all three show.
                    if (autoRefreshEnabled) {
                        questions = new ArrayList<Record>(records);
                        boolean newContent = false;

                        if (!firstLoad) {
                            for (Record r : records) {
                                if (!loadedIds.contains(r.getValue("id"))) {
                                    questions.remove(r);
                                    newContent = true;
                                }
                            }
                        } else {
                            firstLoad = false;
                        }
                        questionListAdapter.onItemsLoaded(questions, false);

                        if (newContent) {
                            showNewContentBadge();
                        }
                    } else {
                        // Example: a reply at offset "20" with 20 rows is appended to the first
                        // 20, giving 40; an empty first-page reply leaves the old list in place.
                        if (offsetVal.equalsIgnoreCase("0")
                                && records.size() > 0) {
                            questions.clear();

                            if (questionListAdapter != null) {
                                questionListAdapter.onItemsLoaded(questions,
                                        false);
                            }
                        }

                        for (Record r : records) {
                            if (!questions.contains(r)) {
                                questions.add(r);
                            }
                        }
                        if (records.size() > 0) {
                            questionListAdapter.onItemsLoaded(questions, true);
                        }
                    }

                }

            }

        }

        // An empty list, whether from no rows or a null reply, switches to the empty state exactly
        // as appendQuestions does.
        if (questions.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            notAvailableText.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);
            if (filterMenuItem != null && infoMenuItem != null) {
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if (moderatorMenuItem != null) {
                    moderatorMenuItem.setVisible(false);
                }
            }

        }

    }

    /**
     * Reply to the selection request: turns the moderator filter off, relabels its menu item and
     * shows the filter notice. Only a non-null reply while the list has items does any of this.
     */
    private void showFilterNotice(Object result) {
        if (result != null) {
            Record record = (Record) result;
            if (questions.size() > 0) {
                for (Record item : questions) {

                    if (record.getValue("id") != null) {

                        if (record.getValue("id").equalsIgnoreCase(
                                item.getValue("id"))) {
                            break;
                        }
                    }
                }

                filterEnabled = false;
                updateFilterTitle();

                Snackbar
                        .make(
                                rootView,
                                AppConfig
                                        .getRawString(AppConstants.MSG_FILTER_NOTICE),
                                Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Records one screen view with the analytics helper each time the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildEvent("102", "list", null));
    }

    /**
     * Any returning activity result, including the one from the ask-a-question screen opened in
     * onClick, rebuilds the adapter and reloads from the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadQuestions();
    }

    /**
     * Asks for an options menu, so onCreateOptionsMenu runs once the host activity exists.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fades the badge in over 300 ms; a badge already visible is left alone so its animation does
     * not restart on every poll.
     */
    public void showNewContentBadge() {
        if (rootView != null) {
            View newContentBadge = rootView
                    .findViewById(R.id.new_content_badge);
            if (newContentBadge.getVisibility() != View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                newContentBadge.startAnimation(animation);
                newContentBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the menu: the sort filter item always, the info item for non-attendees or when likes
     * or dislikes are allowed, and the moderator item for moderators under any moderation except
     * "none", or for speakers when moderation is "none". It then re-applies the hidden states and,
     * for a page visible to the user, switches to the moderated list and reloads.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        filterMenuItem = menu.add(Menu.NONE, filterMenuId, Menu.NONE,
                AppConfig.getRawString("session_action_filter"));
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        filterMenuItem.setIcon(ViewStyler.tintIcon(getActivity(),
                R.drawable.icon_sessionfilter, AppConfig.getIntValue("navigationColor")));
        {
            // questionSettings must be non-null here; a missing allowlike or allowdislike value
            // counts as "0".
            boolean hasFeedback =
                    questionSettings.getValueOrDefault("allowlike"
                            , "0").equals("1")
                            || questionSettings.getValueOrDefault("allowdislike",
                            "0").equals("1");
            if (!AppConstants.ROLE_ATTENDEE.equalsIgnoreCase(role) || hasFeedback) {
                infoMenuItem = menu.add(Menu.NONE, infoMenuId, 1,
                        AppConfig.getRawString(AppConstants.LABEL_INFO));
                infoMenuItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
                infoMenuItem.setIcon(ViewStyler.tintIcon(getActivity(), R.drawable.navbar_icon_info, AppConfig.getIntValue("navigationColor")));

            }

        }

        // An empty moderation value is not "none", so moderators without a moderation setting
        // still get the item.
        if (role.equalsIgnoreCase("moderator")
                && !moderation.equalsIgnoreCase("none")) {

            moderatorMenuItem = menu.add(Menu.NONE, moderatorMenuId,
                    2, AppConfig
                            .getRawString(AppConstants.LABEL_FILTER_OFF));
            moderatorMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        } else if (role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)
                && moderation.equalsIgnoreCase("none")) {
            moderatorMenuItem = menu.add(Menu.NONE, moderatorMenuId,
                    2, AppConfig
                            .getRawString(AppConstants.LABEL_FILTER_OFF));
            moderatorMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }
        // loadQuestions can run before this menu exists, when its hide calls find null items;
        // canShowMenu carries that decision over to the new items.
        if (!canShowMenu) {
            if (filterMenuItem != null && infoMenuItem != null) {
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if (moderatorMenuItem != null) {
                    moderatorMenuItem.setVisible(false);
                }
            }
        }
        if (fromNotification) {
            if (filterMenuItem != null) {
                filterMenuItem.setVisible(false);
            }
        }

        // For a page visible to the user this forces the moderated list, stops polling and reloads
        // each time the menu is built.
        if (visibleToUser) {
            moderated = true;
            disableAutoRefresh();
            reloadQuestions();
        }
    }

    /**
     * Reads the launch arguments and settings, then settles the role before any view setup: the
     * first comma-separated entry of reg_roles ("speaker,moderator" gives "speaker"), attendee
     * when none is stored, downgraded to attendee for a speaker not linked to this session or when
     * launched as attendee. A speaker under onestep moderation gets the moderated list.
     * Auto-refresh and page size come last, since bindViews and setupList read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_question_list, null,
                false);
        // Decides in setupList whether the user appears with picture and role-specific header or
        // anonymously as an attendee.
        showAvatar = UserSession.isShowAvatar(getActivity());
        Bundle b = getArguments();
        speakerId = b.getString("speakerid");
        eventId = b.getString("eventid");
        sessionId = b.getString("sessionid");
        sessionName = b.getString("sessionname");
        speakerName = b.getString("speakername");
        speakerAsAttendee = b.getBoolean("speakerAsAttendee");
        questionSettings = TapcrowdDatabase.queryFirstRowWithArg(
                "questionsettings", "eventid", eventId);
        Record registrant = UserSession.getRegistrant(getActivity());
        // The registrant row must exist locally, since its reg_roles value is read without a null
        // check.
        Record registerRecord = TapcrowdDatabase.queryFirstRowWithArg(
                "registrant", "id", registrant.getValue("id"));

        if (questionSettings != null
                && questionSettings.hasKey("moderation")) {
            moderation = questionSettings
                    .getValue("moderation");
        }

        role = registerRecord.getValue("reg_roles");

        if (role == null) {
            role = AppConstants.ROLE_ATTENDEE;
        } else {
            String[] rolearr = role.split(",");
            if (rolearr != null) {
                role = rolearr[0];
            }
        }

        questionId = b.getString("questionid");
        fromNotification = b.getBoolean("FROM_NOIFICATION");
        // verify if is actually the speaker
        if (!StringUtils.isEmpty(sessionId)
                && role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)) {

            // retrieve registrant id
            String registrantId = UserSession.getRegistrantId(getActivity());

            // Looks for a speaker row that belongs to this registrant and is linked to this
            // session, with both ids quoted through sqlLiteral; no row means the user is not a
            // speaker of this session.
            String sql = "SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session"
                    + " ON speaker_session.speakerid == speakers.id"
                    + " WHERE speaker_session.sessionid = "
                    + sqlLiteral(sessionId)
                    + " AND speakers.registrantid= "
                    + sqlLiteral(registrantId);

            List<Record> checkInSpeakerList = TapcrowdDatabase
                    .rawQueryAll(sql);
            if (checkInSpeakerList == null || checkInSpeakerList.isEmpty()) {
                role = AppConstants.ROLE_ATTENDEE;
            }
        }
        // Moderators keep their role even when launched as attendee.
        if (speakerAsAttendee && !role.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {
            role = AppConstants.ROLE_ATTENDEE;
        }
        // moderation is never null here because it starts as an empty string and is only replaced
        // by a settings value.
        if (role.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)
                && moderation.equalsIgnoreCase("onestep")) {
            System.out.println("aaa rolereg 11");

            moderated = true;

        }

        // Page size follows auto-refresh: fullLimit rows per request when on, so each poll returns
        // the whole list at once.
        autoRefreshEnabled = isAutoRefreshOn();

        if (autoRefreshEnabled) {
            pageSize = fullLimit;
        }

        bindViews(rootView);
        setupList(rootView);

        return rootView;
    }

    /**
     * Drops every view and menu reference; onLoadFinished checks rootView, so replies arriving
     * later are ignored, while the question list, seen ids and flags survive for a recreated view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        anonymousImage = null;
        questionAdapter = null;
        questionListAdapter = null;
        progressBar = null;
        recyclerView = null;
        speakerTopLayout = null;
        typeQuestionLayout = null;
        typeQuestionContainer = null;
        attendeeImage = null;
        swipeRefresh = null;
        notAvailableText = null;
        speakerListTopText = null;
        typeQuestionText = null;
        infoMenuItem = null;
        filterMenuItem = null;
        moderatorMenuItem = null;
        rootView = null;
    }

    /**
     * Sends one question action with authentication fields under its own loader id; onLoadFinished
     * passes the reply to updateStatus, which copies the new status into the matching item.
     */
    @Override
    public void onItemAdded(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        // Authentication fields go first; the event and question ids follow in every action
        // request.
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10010, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10010);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10010, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10010, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Keeps the flag for onCreateOptionsMenu before passing it to the base class.
     */
    @Override
    public void c2(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        super.c2(isVisibleToUser);
    }

    /**
     * Sends one question action under its own loader id; the reply is routed to updateStatus like
     * the action above.
     */
    @Override
    public void onItemRemoved(Object item) {

        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10011, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10011);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10011, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10011, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Handles the three items added in onCreateOptionsMenu; every choice still goes on to the base
     * implementation, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case filterMenuId:

                showSortMenu();

                break;
            // The info screen receives the role, plus like and dislike flags only when a settings
            // row exists.
            case infoMenuId:
                Intent inte = new Intent();
                inte.putExtra("screen", role);
                {
                    if (questionSettings != null) {
                        inte.putExtra("showlike",
                                questionSettings
                                        .getValueOrDefault(
                                                "allowlike",
                                                "0")
                                        .equals("1"));
                        inte.putExtra("dislike",
                                questionSettings.getValueOrDefault(
                                        "allowdislike", "0")
                                        .equals("1"));
                    }
                }
                Navigator.open(getActivity(), inte, Navigator.REQUEST_INFO,
                        AppConfig.getRawString(AppConstants.LABEL_INFO));
                break;
            // Toggling the filter also locks or unlocks selection in the adapter to match, and
            // onBackPressed reverses both.
            case moderatorMenuId:
                filterEnabled = !filterEnabled;
                updateFilterTitle();

                questionAdapter.setSelectionLocked(filterEnabled);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateLikeState with
     * "dislike", which copies both counts into the matching item.
     */
    @Override
    public void onItemChanged(Object item) {

        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10006, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10006);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10006, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10006, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sends one question action under its own loader id; the reply goes to showFilterNotice, which
     * turns the moderator filter off.
     */
    @Override
    public void onItemSelected(Object item) {

        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10013, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10013);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10013, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10013, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Paging requests from the adapter and each poll arrive here; loads from this path never show
     * the full-screen progress bar.
     */
    @Override
    public void onRangeUpdated(int offset, int limit) {
        loadQuestions(offset, limit, viewType, false);
    }

    /**
     * Leaving the screen resets firstLoad, so the first poll reply after returning is shown whole,
     * and stops any pending poll.
     */
    @Override
    public void onPause() {
        super.onPause();

        firstLoad = true;

        if (autoRefreshEnabled) {
            stopAutoRefresh();
        }

    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateIsAnswered.
     */
    @Override
    public void onItemHidden(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10008, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10008);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10008, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10008, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateStatus.
     */
    @Override
    public void onItemShown(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10009, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10009);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10009, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10009, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Restarts polling on return unless skipNextResume asks to skip this one resume, in which case
     * the flag is consumed and the next resume starts it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
        } else if (autoRefreshEnabled) {
            startAutoRefresh();
        }
    }

    /**
     * No loader data is held here that would need releasing.
     */
    @Override
    public void onLoaderReset(AsyncLoader<Object> loader) {
    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateStatus.
     */
    @Override
    public void onItemMoved(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                100018, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        100018);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(100018, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(100018, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sets the grey background and, when getHtmlContent returns text, shows it as HTML in the
     * host's title view, which requires the host to be a TCActivity; API 24 and later use the
     * Html.fromHtml overload that takes flags.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // retrieve background color
        view.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.grey));

        String html = getHtmlContent();

        if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            if (null != html)
                ((TCActivity) getActivity()).getTitleView().setText(
                        Html.fromHtml(html));
        } else {
            if (null != html)
                ((TCActivity) getActivity()).getTitleView().setText(
                        Html.fromHtml(html, 0));
        }
    }

    /**
     * Opens the ask-a-question screen with the session, event and speaker ids and the
     * allowanonymous setting of the current event. skipNextResume and the cleared seen ids make
     * the return start fresh, and onActivityResult then reloads the list; the moderator filter is
     * switched off as well.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_type_question:

                Record settings = TapcrowdDatabase.queryFirstRowWithArg(
                        "questionsettings", "eventid",
                        EventContext.getInstance().getEventId());
                boolean allowAnonymous = settings.getValueOrDefault("allowanonymous", "0",
                        false).equalsIgnoreCase("1");

                Intent inte = new Intent();
                inte.putExtra("sessionid", sessionId);
                inte.putExtra("eventid", eventId);
                inte.putExtra("speakerid", speakerId);
                inte.putExtra("anonymous", allowAnonymous);

                // Example: a session id with an empty session name falls back to the speaker name
                // as the title.
                String title = sessionId != null && !StringUtils.isEmpty(sessionName) ? sessionName : speakerName;
                skipNextResume = true;
                loadedIds.clear();
                Navigator.open(getActivity(), inte,
                        Navigator.REQUEST_QUESTION_TYPE, title);

                if (filterEnabled) {
                    filterEnabled = false;
                    updateFilterTitle();
                }
                break;

        }
    }

    /**
     * All loader ids share one loader type; the operation unpacked from the bundle, or null when
     * there is no bundle, tells the remote handler which request to run.
     */
    @Override
    public AsyncLoader<Object> onCreateLoader(int id, Bundle bundle) {

        AsyncInputOperations operations = null;
        if (bundle != null) {
            operations = bundle.getParcelable("addQuestionRequestObject");
        }
        return new AsyncDataLoader<Object>(getActivity(),
                new QuestionRemoteHandler(getActivity()), operations);
    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateIsAnswered.
     */
    @Override
    public void onItemUpdated(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                100017, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        100017);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(100017, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(100017, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Single dispatch point for all loader replies: drops them once the view is gone, shows a
     * generic message for null and the text itself for a String reply, then routes by loader id.
     * List replies re-arm polling when it is enabled; ids without a case are ignored.
     */
    @Override
    public void onLoadFinished(AsyncLoader<Object> loader, Object result) {

        if (rootView == null) {
            return;
        }
        if (result == null) {
            Snackbar.make(rootView, AppConfig.getRawString("general_alert_message_something_wrong"),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Snackbar.make(rootView, result.toString(),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        int loaderId = loader.getId();
        switch (loaderId) {
            case 10003:
            case 10033:
                onQuestionListLoaded(result);
                if (autoRefreshEnabled) {
                    startAutoRefresh();
                }
                break;
            case 100015:
                appendQuestions(result);
                break;
            case 10004:
                updateLikeState(result, "like");
                break;
            case 10005:
                updateLikeState(result, null);
                break;
            case 10006:
                updateLikeState(result, "dislike");
                break;
            case 10007:
                updateLikeState(result, null);
                break;
            case 10008:
                updateIsAnswered(result);
                break;
            case 10009:
                updateStatus(result);
                break;
            case 10010:
                updateStatus(result);
                break;
            case 10011:
                updateStatus(result);
                break;
            case 10012:
                updateShowOnExternalScreen(result);
                break;
            case 10013:
                showFilterNotice(result);
                break;
            case 10016:
                updateShowOnExternalScreen(result);
                break;
            case 100017:
                updateIsAnswered(result);
                break;
            case 100018:
                updateStatus(result);
                break;


        }

    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateLikeState with a
     * null vote, which clears the stored like_dislike.
     */
    @Override
    public void onItemFailed(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10005, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10005);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10005, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10005, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * While the moderator filter is on, back turns it off, relabels the item, unlocks adapter
     * selection and consumes the press.
     */
    @Override
    public boolean onBackPressed() {

        if (filterEnabled) {
            filterEnabled = false;
            updateFilterTitle();

            questionAdapter.setSelectionLocked(filterEnabled);
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateLikeState with
     * "like".
     */
    @Override
    public void onItemTapped(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10004, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10004);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10004, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10004, b,
                            QuestionListFragment.this).forceLoad();
        }

    }

    /**
     * Sends one question action under its own loader id; the reply goes to
     * updateShowOnExternalScreen.
     */
    @Override
    public void onItemLoaded(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10012, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10012);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(
                            10012,
                            b, QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(
                            10012,
                            b, QuestionListFragment.this).forceLoad();
        }

    }

    /**
     * Sends one question action under its own loader id; the reply goes to
     * updateShowOnExternalScreen, like the action above.
     */
    @Override
    public void onItemCleared(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10016, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10016);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10016, b,
                            QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10016, b,
                            QuestionListFragment.this).forceLoad();
        }

    }

    /**
     * Sends one question action under its own loader id; the reply goes to updateLikeState with a
     * null vote.
     */
    @Override
    public void onItemReset(Object item) {
        Record questionRecord = (Record) item;

        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        addRegistrantParams(params);
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("questionid", questionRecord
                .getValue("id")));

        QuestionRequestObject qro = new QuestionRequestObject(params, true);

        AsyncInputOperations ops = new AsyncInputOperations(
                10007, qro);
        Bundle b = new Bundle();
        b.putParcelable("addQuestionRequestObject", ops);
        AsyncLoader loader = (AsyncLoader) getActivity()
                .getSupportLoaderManager().getLoader(
                        10007);
        if (loader != null) {
            getActivity()
                    .getSupportLoaderManager()
                    .restartLoader(10007,
                            b, QuestionListFragment.this).forceLoad();
        } else {
            getActivity()
                    .getSupportLoaderManager()
                    .initLoader(10007, b,
                            QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Role names matched by setupList through valueOf; a role string must be spelled exactly like
     * one of these, in lower case.
     */
    public enum QuestionRole {
        attendee, moderator, speaker
    }


}
