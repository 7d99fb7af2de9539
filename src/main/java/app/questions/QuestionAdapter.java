/*
 * Binds a list of question Records to RecyclerView rows and turns taps on each row's like,
 * dislike, moderation, answered and delete controls into in-place edits of the Record, each
 * followed by a call on the ItemCallback handler. onBindViewHolder tags every action view with a
 * QuestionTag carrying the Record and its position. onClick reads that tag back, checks login,
 * connectivity and selectionLocked, changes the Record's values, refreshes the row and notifies
 * the handler. Icon alphas set during binding double as state, because several moderator actions
 * decide what to do from the alpha they find on the tapped icon. The role and moderation mode are
 * static fields shared by every adapter instance, and each holder fixes its visible option panel
 * from them when it is created, while binding the last row of a full page asks the handler for the
 * next range.
 */
package app.questions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LogUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.RoundedImageView;

import app.db.AppDatabase;
import app.locale.AppConfig;
import app.session.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the single click listener for every action view it binds and as the ItemsLoadedCallback
 * through which new lists of questions arrive.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> implements View.OnClickListener, ItemsLoadedCallback {
    /**
     * Static, so the constructor's assignment changes it for every adapter instance; bind and
     * click code compare it with equalsIgnoreCase, but the holder's Role.valueOf needs an exact
     * enum name.
     */
    private static String registrantRole = AppConstants.ROLE_ATTENDEE;
    /**
     * Static like registrantRole; the constructor only replaces it when the settings record has a
     * moderation value, so otherwise it keeps whatever an earlier instance stored. Holders treat
     * null as a mode with no approve, deny or send-to-speaker controls.
     */
    private static String moderationStatus = "";
    /**
     * Receives every state change made here; the adapter edits the Record first and then passes
     * that same object to the matching callback, so the handler sees the new values.
     */
    private ItemCallback actionHandler;
    /**
     * Kept for onClick, which rereads allowlike and allowdislike on each tap; with a null record
     * like and dislike taps do nothing.
     */
    private Record eventSettings;
    /**
     * Backing list for the rows; the constructor and onItemsLoaded store the caller's list object
     * itself, so removals made by delete and by the trimming in onBindViewHolder change that
     * caller's list too.
     */
    private List<Record> questions = new ArrayList<>();
    /**
     * Alpha for an active control; onClick compares icon alphas with this value, so an icon set to
     * exactly 1 at bind time is treated differently from a dimmed one.
     */
    private Float fullAlpha = 1f;
    /**
     * Alpha for an inactive control; it equals the holder's defaultAlpha.
     */
    private Float dimmedAlpha = .5f;
    private FragmentActivity activity;
    private Context context;
    /**
     * Both flags start true and become false only when the settings record has the key with a
     * value other than 1; they are read only when a holder builds its layout.
     */
    private boolean likeAllowed = true;
    private boolean dislikeAllowed = true;
    private RecyclerView recyclerView;
    /**
     * Start index last reported to the handler through onRangeUpdated.
     */
    private int firstVisibleIndex = 0;
    /**
     * Rows per page; binding trims the list to pageSize rows past the bound position and a full
     * page triggers the next range request.
     */
    private int pageSize = 10;
    /**
     * Written during binding and read by the task posted from onItemsLoaded; stays -1 until the
     * last row of a full page has been bound.
     */
    private volatile int pendingPosition = -1;

    /**
     * True while the list is in delete mode: rows show the delete icon, and taps on other controls
     * and openQuestion are ignored.
     */
    private boolean selectionLocked;
    /**
     * SimpleDateFormat keeps state while parsing, so it is only used from onBindViewHolder, which
     * RecyclerView calls on the UI thread.
     */
    private final SimpleDateFormat timestampFormat;

    /**
     * Fills per-instance and shared static state from the settings record. Example: with allowlike
     * 1 and allowdislike 0, new holders show the like controls and hide the dislike controls; a
     * missing key leaves the default true.
     */
    public QuestionAdapter(List<Record> questions, FragmentActivity activity, ItemCallback actionHandler, String registrantRole, Record eventSettingsRecord, int pageSize) {

        // A null list keeps the empty default, so getItemCount returns 0.
        if (questions != null) {
            this.questions = questions;
        }
        this.actionHandler = actionHandler;
        this.context = activity;
        // Writes the static field through this, so the role applies to every adapter instance,
        // including holders they create later.
        this.registrantRole = registrantRole;
        this.eventSettings = eventSettingsRecord;

        this.activity = activity;

        // The quoted space must match the stored text exactly; parsing in GMT gives an instant
        // that TimeUtils then formats.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        this.pageSize = pageSize;

        if (eventSettingsRecord != null) {
            if (eventSettingsRecord.hasValue("moderation")) {
                moderationStatus = eventSettingsRecord.getString("moderation");
            }
            if (eventSettingsRecord.hasValue("allowlike")) {
                // Any value other than 1, compared without case, turns the control off.
                likeAllowed = eventSettingsRecord.getString("allowlike").equalsIgnoreCase("1");
            }
            if (eventSettingsRecord.hasValue("allowdislike")) {
                dislikeAllowed = eventSettingsRecord.getString("allowdislike").equalsIgnoreCase("1");
            }
        }

    }

    /**
     * Starts the question detail screen for a result under QUESTION_REQUEST_CODE, passing the
     * event id, question id and current role as extras; the answered and unanswered branches make
     * the same call. Nothing happens while selectionLocked is true, which also covers the
     * row-level click set up in QuestionViewHolder.
     */
    private void openQuestion(Record question) {
        if (selectionLocked) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("eventid", question.getString("eventid"));
        intent.putExtra("questionid", question.getString("id"));
        intent.putExtra("registrant_role", registrantRole);
        if (question.hasValue("question_answer") && question.getString("question_answer").length() > 0) {
            Navigator.startForResult(activity, intent, Navigator.QUESTION_REQUEST_CODE, AppConfig.getRawString(AppConstants.KEY_QUESTION_TITLE));
            return;
        }
        Navigator.startForResult(activity, intent, Navigator.QUESTION_REQUEST_CODE, AppConfig.getRawString(AppConstants.KEY_QUESTION_TITLE));

    }


    /**
     * Handles a tap by a user who is not logged in by calling onCleared on the handler; no Record
     * is changed.
     */
    private void onLoginRequired() {
        actionHandler.onCleared();
    }

    /**
     * Asks for confirmation through OptionDialog with the localized title, message and yes/no
     * labels; the list is changed only from alertListener.
     */
    private void confirmDelete(final int position, final Record question) {

        ActionDialog.AlertButtonListener alertListener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(View view, ActionDialog actionDialog) {
                // Removes by the position captured at bind time, then leaves delete mode and
                // refreshes every row before telling the handler which Record was removed.
                actionDialog.dismiss();

                // delete selected question
                questions.remove(position);
                setSelectionLocked(false);
                notifyDataSetChanged();
                actionHandler.onItemSelected(question);
            }
        };

        OptionDialog.show(context, false, AppConfig.getRawString(AppConstants.KEY_DELETE_TITLE), AppConfig.getRawString(AppConstants.KEY_DELETE_MESSAGE), AppConfig.getRawString(AppConstants.KEY_YES), AppConfig.getRawString(AppConstants.KEY_NO), alertListener, null);

    }

    @Override
    public void onItemsLoaded(List<Record> questions, final boolean scrollToPending) {
        this.questions = questions;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                if (scrollToPending) {
                    recyclerView.f0(pendingPosition);
                }
            }
        });

    }

    @Override
    public QuestionAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.question_list_attendee_item, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onClick(View v) {

        if (!UserSession.isLoggedIn()) {
            onLoginRequired();
            return;
        }

        // The cast relies on every view registered in onBindViewHolder carrying a QuestionTag.
        QuestionTag questionTag = (QuestionTag) v.getTag();
        Record question = questionTag.getQuestion();
        int questionPosition = questionTag.getPosition();
        // Most branches below call equalsIgnoreCase on this value, so it must be non-null for
        // them; 0 means unanswered.
        String isAnswer = question.getString("question_isanswered");

        // Delete needs a connection; offline taps only show a Snackbar anchored on the attached
        // RecyclerView.
        if (v.getId() == R.id_2.iv_delete_question) {
            if (NetworkUtils.isOnline(context)) {
                confirmDelete(questionPosition, question);
            } else {
                Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
            }
        } else {

            // While delete mode is on, every action below is ignored without any message.
            if (!selectionLocked) {
                switch (v.getId()) {

                    // Both the icon id and its surrounding layout id land here; when the layout
                    // was tapped, its first child is taken as the icon whose alpha is read.
                    case R.id_2.iv_approve_question_moderator:
                    case R.id_2.rel_approve_question_moderator:

                        if (NetworkUtils.isOnline(context)) {
                            View child = v;
                            if (v instanceof RelativeLayout) {
                                child = ((RelativeLayout) v).getChildAt(0);
                            }

                            // An unanswered question changes status only when the icon is not at
                            // fullAlpha; bind puts approve at fullAlpha for denied and
                            // sent-to-screen statuses, so approve does nothing from those. An
                            // answered question opens the detail screen instead.
                            if (isAnswer.equalsIgnoreCase("0")) {
                                if (child.getAlpha() != fullAlpha) {
                                    question.values.put("question_questionstatus", "approved");

                                    // Refreshes only the tapped row, which rebinds with the new
                                    // status label and icon alphas, before the handler gets the
                                    // changed Record.
                                    notifyItemChanged(questionPosition);
                                    actionHandler.onItemShown(question);
                                }
                            } else {
                                openQuestion(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }

                        break;

                    // Same shape as approve: bind puts deny at fullAlpha only for sent-to-speaker,
                    // so deny acts from the other known statuses and is ignored there; success
                    // goes to onItemAdded.
                    case R.id_2.iv_deny_question_moderator:
                    case R.id_2.rel_deny_question_moderator:

                        if (NetworkUtils.isOnline(context)) {
                            View child = v;
                            if (v instanceof RelativeLayout) {
                                child = ((RelativeLayout) v).getChildAt(0);
                            }

                            if (isAnswer.equalsIgnoreCase("0")) {
                                if (child.getAlpha() != fullAlpha) {
                                    question.values.put("question_questionstatus", "denied");

                                    notifyItemChanged(questionPosition);
                                    actionHandler.onItemAdded(question);
                                }
                            } else {
                                openQuestion(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Toggles on the icon's alpha: a dimmed icon sends the question to the speaker
                    // through onItemRemoved, and an icon at fullAlpha resets it to approved
                    // through onItemMoved. Bind sets this icon to fullAlpha only for denied, so
                    // tapping it on a denied question approves it.
                    case R.id_2.iv_send_to_speaker_question_moderator:
                    case R.id_2.rel_send_to_speaker_question_moderator:

                        if (NetworkUtils.isOnline(context)) {
                            View child = v;
                            if (v instanceof RelativeLayout) {
                                child = ((RelativeLayout) v).getChildAt(0);
                            }

                            if (isAnswer.equalsIgnoreCase("0")) {
                                if (child.getAlpha() != fullAlpha) {
                                    question.values.put("question_questionstatus", "senttospeaker");

                                    notifyItemChanged(questionPosition);
                                    actionHandler.onItemRemoved(question);
                                } else {
                                    question.values.put("question_questionstatus", AppConstants.STATUS_APPROVED);

                                    notifyItemChanged(questionPosition);
                                    actionHandler.onItemMoved(question);
                                }
                            } else {
                                openQuestion(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }

                        break;


                    // Toggles question_showonexternalscreen from the icon's alpha, which bind sets
                    // from that same field for moderators: dimmed turns it on and calls
                    // onItemLoaded, full turns it off and calls onItemCleared. This action ignores
                    // the answered state and refreshes every row, not only the tapped one.
                    case R.id_2.iv_send_to_screen_question_moderator:
                    case R.id_2.rel_send_to_screen_question_moderator:

                        if (NetworkUtils.isOnline(context)) {
                            View child = v;
                            if (v instanceof RelativeLayout) {
                                child = ((RelativeLayout) v).getChildAt(0);
                            }
                            if (child.getAlpha() != fullAlpha) {
                                question.values.put("question_showonexternalscreen", "1");
                                // Writes back the value read before the switch, so the answered
                                // flag is unchanged.
                                question.values.put("question_isanswered", isAnswer);
                                notifyDataSetChanged();
                                actionHandler.onItemLoaded(question);
                            } else {
                                question.values.put("question_showonexternalscreen", "0");
                                question.values.put("question_isanswered", isAnswer);
                                notifyDataSetChanged();
                                actionHandler.onItemCleared(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }

                        break;

                    // Flips question_isanswered: 0 becomes 1 and goes to onItemHidden, and any
                    // other value becomes 0 and goes to onItemUpdated. The speaker's mark-answered
                    // icon shares this case with the moderator's controls.
                    case R.id_2.iv_mark_as_answered_question_moderator:
                    case R.id_2.rel_mark_as_question_moderator:
                    case R.id_2.iv_question_mark_as_answered_speaker:

                        if (NetworkUtils.isOnline(context)) {
                            if (isAnswer.equalsIgnoreCase("0")) {
                                if (isAnswer.equalsIgnoreCase("0")) {
                                    question.values.put("question_isanswered", "1");
                                    notifyItemChanged(questionPosition);
                                    actionHandler.onItemHidden(question);
                                }
                            } else {
                                question.values.put("question_isanswered", "0");
                                notifyItemChanged(questionPosition);
                                actionHandler.onItemUpdated(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // One handler for the like controls of all three role panels. Nothing happens
                    // unless the settings record has allowlike; answered questions then open the
                    // detail screen, and unanswered ones change only when allowlike is 1.
                    case R.id_2.iv_like_question_moderator:
                    case R.id_2.rel_like_question_moderator:
                    case R.id_2.iv_like_question_attendee:
                    case R.id_2.iv_like_question_speaker:

                        if (NetworkUtils.isOnline(context)) {
                            // eventSettings is reread here instead of likeAllowed, so the tap
                            // follows the settings record rather than the holder's layout.
                            if (this.eventSettings != null && this.eventSettings.hasValue("allowlike")) {
                                if (isAnswer.equalsIgnoreCase("0")) {

                                    if (this.eventSettings.getString("allowlike").equalsIgnoreCase("1")) {

                                        // like_dislike holds the user's vote, and both Java null
                                        // and the text null mean no vote. Counts go through
                                        // Integer.parseInt, so like_count and dislike_count must
                                        // hold decimal integers or the tap throws
                                        // NumberFormatException.
                                        String likedislike = question.getString("like_dislike");

                                        if (likedislike == null) {

                                            // No vote yet, so a like is added: like_count 4
                                            // becomes 5 and the vote becomes like; onItemTapped
                                            // and the addlikequestion event follow.
                                            int likeCount = Integer.parseInt(question.getString("like_count")) + 1;

                                            question.values.put("like_dislike", "like");
                                            question.values.put("like_count", likeCount + "");

                                            notifyItemChanged(questionPosition);
                                            actionHandler.onItemTapped(question);
                                            Tracker.Analytics.trackEvent("addlikequestion", "question", question.getString("id"));

                                        } else {
                                            // Switching from dislike to like: like_count 4 and
                                            // dislike_count 2 become 5 and 1, and dislike_count is
                                            // never taken below 0.
                                            if (likedislike.equalsIgnoreCase("dislike")) {
                                                int likeCount = Integer.parseInt(question.getString("like_count")) + 1;

                                                question.values.put("like_dislike", "like");
                                                question.values.put("like_count", likeCount + "");

                                                if (likedislike.equalsIgnoreCase("dislike")) {
                                                    int dislikeCount = Integer.parseInt(question.getString("dislike_count")) - 1;
                                                    if (dislikeCount < 0) {
                                                        dislikeCount = 0;
                                                    }
                                                    question.values.put("dislike_count", dislikeCount + "");
                                                }
                                                notifyItemChanged(questionPosition);
                                                actionHandler.onItemTapped(question);
                                                Tracker.Analytics.trackEvent("addlikequestion", "question", question.getString("id"));

                                            } else {
                                                // A second tap on like removes the vote; like_count
                                                // is floored at 0, onItemFailed carries the removal
                                                // and a removelikequestion event is tracked.
                                                if (likedislike.equalsIgnoreCase("like")) {

                                                    int likeCount = Integer.parseInt(question.getString("like_count")) - 1;
                                                    if (likeCount < 0) {
                                                        likeCount = 0;
                                                    }

                                                    question.values.put("like_dislike", null);
                                                    question.values.put("like_count", likeCount + "");

                                                    notifyItemChanged(questionPosition);
                                                    actionHandler.onItemFailed(question);
                                                    Tracker.Analytics.trackEvent("removelikequestion", "question", question.getString("id"));

                                                } else {
                                                    // The text null is handled like a missing vote; any
                                                    // other vote text leaves the Record unchanged.
                                                    if (likedislike.equalsIgnoreCase("null")) {

                                                        int likeCount = Integer.parseInt(question.getString("like_count")) + 1;

                                                        question.values.put("like_dislike", "like");
                                                        question.values.put("like_count", likeCount + "");

                                                        notifyItemChanged(questionPosition);
                                                        actionHandler.onItemTapped(question);
                                                        Tracker.Analytics.trackEvent("addlikequestion", "question", question.getString("id"));

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    openQuestion(question);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Same state machine as like, with the counts swapped: onItemChanged reports
                    // each new dislike and onItemReset reports a removed one. Without allowdislike
                    // in the settings nothing happens, even for answered questions.
                    case R.id_2.iv_dislike_question_attendee:
                    case R.id_2.iv_dislike_question_moderator:
                    case R.id_2.iv_dislike_question_speaker:
                    case R.id_2.rel_dislike_question_moderator:

                        if (NetworkUtils.isOnline(context)) {
                            if (eventSettings != null && eventSettings.hasValue("allowdislike")) {
                                if (isAnswer.equalsIgnoreCase("0")) {

                                    if (this.eventSettings.getString("allowdislike").equalsIgnoreCase("1")) {

                                        String likedislike = question.getString("like_dislike");


                                        if (likedislike == null) {

                                            int dislikeCount = Integer.parseInt(question.getString("dislike_count")) + 1;

                                            question.values.put("like_dislike", "dislike");
                                            question.values.put("dislike_count", dislikeCount + "");

                                            notifyItemChanged(questionPosition);
                                            actionHandler.onItemChanged(question);
                                            Tracker.Analytics.trackEvent("adddislikequestion", "question", question.getString("id"));

                                        } else {
                                            if (likedislike.equalsIgnoreCase("like")) {

                                                // Switching from like to dislike: dislike_count 2
                                                // and like_count 5 become 3 and 4, with like_count
                                                // floored at 0.
                                                int dislikeCount = Integer.parseInt(question.getString("dislike_count")) + 1;

                                                question.values.put("like_dislike", "dislike");
                                                question.values.put("dislike_count", dislikeCount + "");

                                                if (likedislike.equalsIgnoreCase("like")) {
                                                    int likeCount = Integer.parseInt(question.getString("like_count")) - 1;
                                                    if (likeCount < 0) {
                                                        likeCount = 0;
                                                    }
                                                    question.values.put("like_count", likeCount + "");
                                                }

                                                notifyItemChanged(questionPosition);
                                                actionHandler.onItemChanged(question);
                                                Tracker.Analytics.trackEvent("adddislikequestion", "question", question.getString("id"));

                                            } else {
                                                if (likedislike.equalsIgnoreCase("dislike")) {

                                                    // A second dislike tap clears the vote. Example:
                                                    // dislike_count 1 becomes 0, and a stored 0 also
                                                    // stays 0 because of the floor.
                                                    int dislikeCount = Integer.parseInt(question.getString("dislike_count")) - 1;
                                                    if (dislikeCount < 0) {
                                                        dislikeCount = 0;
                                                    }

                                                    question.values.put("like_dislike", null);
                                                    question.values.put("dislike_count", dislikeCount + "");

                                                    notifyItemChanged(questionPosition);
                                                    actionHandler.onItemReset(question);
                                                    Tracker.Analytics.trackEvent("removedislikequestion", "question", question.getString("id"));

                                                } else {
                                                    if (likedislike.equalsIgnoreCase("null")) {

                                                        int dislikeCount = Integer.parseInt(question.getString("dislike_count")) + 1;

                                                        question.values.put("like_dislike", "dislike");
                                                        question.values.put("dislike_count", dislikeCount + "");

                                                        notifyItemChanged(questionPosition);
                                                        actionHandler.onItemChanged(question);
                                                        Tracker.Analytics.trackEvent("adddislikequestion", "question", question.getString("id"));

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    openQuestion(question);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, AppConfig.getRawString(AppConstants.KEY_ACTION_NOT_ALLOWED), Snackbar.LENGTH_LONG).show();
                        }

                        break;

                    // Rereads the tag, which holds the same Record as question, and opens the
                    // detail screen for the tapped row.
                    case R.id_2.relative_layout_question_top:

                        question = ((QuestionTag) v.getTag()).getQuestion();
                        openQuestion(question);

                        break;

                }
            }
        }
    }

    /**
     * Enters or leaves delete mode and rebinds every row so each one shows or hides its delete
     * icon; confirmDelete calls it with false after a removal.
     */
    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;

        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(final QuestionAdapter.QuestionViewHolder holder, final int position) {

        final Record question = questions.get(position);

        // A fresh tag on each bind records this position, which onClick uses for notifyItemChanged
        // and for removal.
        QuestionTag questionTag = new QuestionTag(question, holder, position);

        holder.attendeeLikeIcon.setTag(questionTag);
        holder.attendeeDislikeIcon.setTag(questionTag);
        holder.speakerLikeIcon.setTag(questionTag);
        holder.speakerDislikeIcon.setTag(questionTag);
        holder.moderatorLikeIcon.setTag(questionTag);
        holder.moderatorDislikeIcon.setTag(questionTag);
        holder.moderatorLikeLayout.setTag(questionTag);
        holder.moderatorDislikeLayout.setTag(questionTag);
        holder.speakerMarkAnsweredIcon.setTag(questionTag);
        holder.moderatorApproveIcon.setTag(questionTag);
        holder.moderatorApproveLayout.setTag(questionTag);
        holder.moderatorDenyIcon.setTag(questionTag);
        holder.moderatorDenyLayout.setTag(questionTag);
        holder.sendToSpeakerIcon.setTag(questionTag);
        holder.sendToSpeakerLayout.setTag(questionTag);
        holder.sendToScreenLayout.setTag(questionTag);
        holder.sendToScreenIcon.setTag(questionTag);
        holder.markAnsweredLayout.setTag(questionTag);
        holder.markAnsweredIcon.setTag(questionTag);
        holder.deleteIcon.setTag(questionTag);
        // Only the attendee and speaker icons, the moderator wrapper layouts and the delete icon
        // get the listener; the moderator icons inside those layouts carry tags but are reached
        // through their layout, whose first child onClick inspects.
        holder.attendeeLikeIcon.setOnClickListener(this);
        holder.attendeeDislikeIcon.setOnClickListener(this);
        holder.speakerLikeIcon.setOnClickListener(this);
        holder.speakerDislikeIcon.setOnClickListener(this);
        holder.speakerMarkAnsweredIcon.setOnClickListener(this);
        holder.moderatorLikeLayout.setOnClickListener(this);
        holder.moderatorDislikeLayout.setOnClickListener(this);
        holder.moderatorApproveLayout.setOnClickListener(this);
        holder.moderatorDenyLayout.setOnClickListener(this);
        holder.sendToSpeakerLayout.setOnClickListener(this);
        holder.sendToScreenLayout.setOnClickListener(this);
        holder.markAnsweredLayout.setOnClickListener(this);
        holder.deleteIcon.setOnClickListener(this);
        holder.deleteIcon.setContentDescription(AppConfig.getRawString("general_action_delete"));

        // When the field is absent the time text is not touched, so a recycled holder keeps the
        // text from its previous bind.
        if (question.hasValue("question_timestampcreated")) {
            String timeStamp = question.getString("question_timestampcreated");
            try {
                // If parsing fails, the stack trace is printed and timeText is cleared on this
                // holder.
                Date date = timestampFormat.parse(timeStamp);
                // The parsed GMT instant becomes epoch millis, which TimeUtils.formatTimestamp
                // turns into display text.
                timeStamp = TimeUtils.formatTimestamp(date.getTime());
                holder.timeText.setText(timeStamp);
            } catch (ParseException e1) {
                e1.printStackTrace();
                holder.timeText.setText("");
            }
        }

        // The returned Record is used even when no row matched; its values map is then empty,
        // which is the case tested below.
        final Record registrant = AppDatabase.queryFirstRowWithArg("registrant", "id", question.getString("question_registrantid"));
        // question_anonymous must be non-null; 1 in any case marks the question anonymous.
        boolean isAnonymous = question.getString("question_anonymous").equalsIgnoreCase("1");

        String name = question.getString("question_askedbyname");
        String companyName = question.getString("question_askedbycompany");

        if (isAnonymous) {//Set anonymous image
            // An anonymous question hides the avatar, initial, name and company and shows the
            // localized anonymous label, whatever registrant row exists.
            holder.avatar.setVisibility(View.GONE);
            holder.anonymousImage.setVisibility(View.VISIBLE);
            holder.profileInitial.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.companyText.setVisibility(View.GONE);
            holder.anonymousName.setVisibility(View.VISIBLE);
            holder.anonymousName.setText(AppConfig.getRawString(AppConstants.KEY_ANONYMOUS));

        } else {
            if (registrant.values.size() == 0) {//If it's a removed registrant

                holder.avatar.setVisibility(View.GONE);
                holder.anonymousImage.setVisibility(View.VISIBLE);
                holder.profileInitial.setVisibility(View.GONE);
                // The name and company stored on the question are shown in place of the missing
                // registrant's details; without a stored name the anonymous label is shown.
                if (name != null) {
                    holder.nameText.setText(name);
                    if (companyName != null) {
                        holder.companyText.setText(companyName);
                    }
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.companyText.setVisibility(View.VISIBLE);
                    holder.anonymousName.setVisibility(View.GONE);
                } else {//Set anonymous image
                    holder.nameText.setVisibility(View.GONE);
                    holder.companyText.setVisibility(View.GONE);
                    holder.anonymousName.setVisibility(View.VISIBLE);
                    holder.anonymousName.setText(AppConfig.getRawString(AppConstants.KEY_ANONYMOUS));
                }
            } else { //registrant exists

                //Registrant Avatar
                if (registrant.hasValue("imageurl")) {
                    // With an image URL the avatar is shown at once and the failure callback swaps
                    // in the text fallback; onLoadSuccess needs no work because the avatar is
                    // already visible.
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.profileInitial.setVisibility(View.GONE);

                    ImageLoader.LoadCallback callback = new ImageLoader.LoadCallback() {

                        @Override
                        public void onLoadSuccess() {

                        }

                        @Override
                        public void onLoadFailed() {
                            holder.avatar.setVisibility(View.GONE);
                            holder.profileInitial.setVisibility(View.VISIBLE);
                            // The fallback text is firstname followed by name, with nulls turned
                            // into empty strings: first name A and name B give AB.
                            holder.profileInitial.setText(DisplayUtils.nullToEmpty(registrant.getString("firstname")) + DisplayUtils.nullToEmpty(registrant.getString("name")));
                        }
                    };
                    // Hands the URL, target view and callback to ImageLoader; the text fallback
                    // appears only if onLoadFailed runs.
                    ImageLoader.load(registrant.getString("imageurl"), holder.avatar, callback);

                } else {
                    holder.avatar.setVisibility(View.GONE);
                    holder.profileInitial.setVisibility(View.VISIBLE);
                    holder.profileInitial.setText(DisplayUtils.nullToEmpty(registrant.getString("firstname")) + DisplayUtils.nullToEmpty(registrant.getString("name")));
                }


                //Registrant name
                String registrantName = registrant.getStringOrDefault("firstname", "") + " " + registrant.getStringOrDefault("name", "");
                // getStringOrDefault and the joining space make the string non-null and at least
                // one character long, so trim decides emptiness: firstname X with no name gives X
                // plus a space, length 1 after trim, and is shown.
                if (registrantName != null) {
                    if (registrantName.trim().length() > 0) {
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.companyText.setVisibility(View.VISIBLE);

                        holder.nameText.setText(registrantName);
                        holder.anonymousName.setVisibility(View.GONE);

                        // Company name
                        if (registrant.hasValue("company")) {
                            holder.companyText.setText(registrant.getString("company"));
                        } else {
                            // Without a company the full name moves to the anonymousName view, and
                            // the name and company views are hidden.
                            holder.nameText.setVisibility(View.GONE);
                            holder.companyText.setVisibility(View.GONE);
                            holder.anonymousName.setVisibility(View.VISIBLE);
                            holder.anonymousName.setText(registrantName);
                        }
                    } else {
                        // With both name parts empty the row looks like an anonymous question.
                        holder.nameText.setVisibility(View.GONE);
                        holder.companyText.setVisibility(View.GONE);
                        holder.anonymousName.setVisibility(View.VISIBLE);
                        holder.anonymousName.setText(AppConfig.getRawString(AppConstants.KEY_ANONYMOUS));
                        holder.avatar.setVisibility(View.GONE);
                        holder.anonymousImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // set status
        holder.statusText.setText(question.getString("question_questionstatus"));
        // statusText first gets the raw status; the four known statuses replace it with a
        // localized label and set the approve, send-to-speaker and deny alphas that onClick reads
        // back. An unknown status keeps the raw text and the alphas from this holder's previous
        // bind.
        String status = question.getString("question_questionstatus");
        if (status != null) {
            if (status.equalsIgnoreCase(AppConstants.STATUS_APPROVED)) {
                holder.statusText.setText(AppConfig.getRawString(AppConstants.KEY_STATUS_APPROVED));
                holder.moderatorApproveIcon.setAlpha(dimmedAlpha);
                holder.sendToSpeakerIcon.setAlpha(dimmedAlpha);
                holder.moderatorDenyIcon.setAlpha(dimmedAlpha);
            } else if (status.equalsIgnoreCase(AppConstants.STATUS_DENIED)) {
                holder.statusText.setText(AppConfig.getRawString(AppConstants.KEY_STATUS_DENIED));
                holder.moderatorApproveIcon.setAlpha(fullAlpha);
                holder.sendToSpeakerIcon.setAlpha(fullAlpha);
                holder.moderatorDenyIcon.setAlpha(dimmedAlpha);
            } else if (status.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SCREEN)) {
                holder.statusText.setText(AppConfig.getRawString(AppConstants.KEY_STATUS_SENT_TO_SCREEN));
                holder.sendToSpeakerIcon.setAlpha(dimmedAlpha);
                holder.moderatorApproveIcon.setAlpha(fullAlpha);
                holder.moderatorDenyIcon.setAlpha(dimmedAlpha);
            } else if (status.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SPEAKER)) {
                holder.statusText.setText(AppConfig.getRawString(AppConstants.KEY_STATUS_SENT_TO_SPEAKER));
                holder.sendToSpeakerIcon.setAlpha(dimmedAlpha);
                holder.moderatorApproveIcon.setAlpha(dimmedAlpha);
                holder.moderatorDenyIcon.setAlpha(fullAlpha);
            }

            // For moderators three statuses set the same alphas as above; approved has no entry
            // here and keeps the values already set.
            if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {

                if (status.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SCREEN)) {
                    holder.moderatorApproveIcon.setAlpha(fullAlpha);
                    holder.moderatorDenyIcon.setAlpha(dimmedAlpha);
                    holder.sendToSpeakerIcon.setAlpha(dimmedAlpha);
                } else if (status.equalsIgnoreCase(AppConstants.STATUS_DENIED)) {
                    holder.moderatorApproveIcon.setAlpha(fullAlpha);
                    holder.sendToSpeakerIcon.setAlpha(fullAlpha);
                    holder.moderatorDenyIcon.setAlpha(dimmedAlpha);
                } else if (status.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SPEAKER)) {
                    holder.moderatorDenyIcon.setAlpha(fullAlpha);
                    holder.sendToSpeakerIcon.setAlpha(dimmedAlpha);
                    holder.moderatorApproveIcon.setAlpha(dimmedAlpha);
                }
            }

            // Attendees see the status of an unanswered question only when moderation is neither
            // off nor on, for example while pending; in other cases this block leaves visibility
            // unchanged.
            if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE) && question.getString("question_isanswered").equalsIgnoreCase("0")) {
                if (moderationStatus != null) {
                    if (moderationStatus.equalsIgnoreCase(AppConstants.MODERATION_OFF) || moderationStatus.equalsIgnoreCase(AppConstants.MODERATION_ON)) {
                        holder.statusText.setVisibility(View.GONE);
                    } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Answered questions fade the whole card to 0.4 and replace any status label with the
        // answered label, which is why this runs after the status block.
        if (question.getString("question_isanswered").equalsIgnoreCase("1")) {
            holder.card.setAlpha(.4f);
            holder.statusText.setText(AppConfig.getRawString(AppConstants.KEY_STATUS_ANSWERED));
            holder.markAnsweredIcon.setAlpha(fullAlpha);
        } else {
            holder.card.setAlpha(1.0f);
            holder.markAnsweredIcon.setAlpha(dimmedAlpha);
        }

        String showOnExterml = question.getString("question_showonexternalscreen");
        // Only moderators get the send-to-screen alpha from the Record; onClick's send-to-screen
        // toggle reads it back.
        if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {
            if (showOnExterml.equalsIgnoreCase("1")) {
                holder.sendToScreenIcon.setAlpha(fullAlpha);
            } else {
                holder.sendToScreenIcon.setAlpha(dimmedAlpha);
            }
        }

        // Runs after the holder constructor's moderation-based hiding, so a question with a
        // speaker id shows send-to-speaker even when the holder hid it for a null moderation mode.
        if (question.getString("question_speakerid") == null) {
            holder.sendToSpeakerLayout.setVisibility(View.GONE);
        } else {
            holder.sendToSpeakerLayout.setVisibility(View.VISIBLE);
        }

        // The description goes through StringUtils.cleanHtml and is rendered as HTML, so markup in
        // the text shows as formatting.
        holder.questionText.setText(Html.fromHtml(StringUtils.cleanHtml(question.getValue("question_description", false))));


        //////////Add Likes and Dislikes//////////

        String likeCount = question.getString("like_count");
        // The same counts go to all three role panels, since the holder shows only one of them;
        // the accessibility text is a format template from AppConfig filled with the count string.
        holder.attendeeLikeCount.setText(likeCount);
        holder.speakerLikeCount.setText(likeCount);
        holder.moderatorLikeCount.setText(likeCount);
        String contentDescr = String.format(AppConfig.getRawString("activityfeed_message_users_liked"), likeCount);
        holder.attendeeLikeCount.setContentDescription(contentDescr);
        holder.speakerLikeCount.setContentDescription(contentDescr);
        holder.moderatorLikeCount.setContentDescription(contentDescr);

        String dislikeCount = question.getString("dislike_count");
        holder.attendeeDislikeCount.setText(dislikeCount);
        holder.moderatorDislikeCount.setText(dislikeCount);
        holder.speakerDislikeCount.setText(dislikeCount);
        contentDescr = String.format(AppConfig.getRawString("askaquestion_users_disliked"), dislikeCount);
        holder.attendeeDislikeCount.setContentDescription(contentDescr);
        holder.moderatorDislikeCount.setContentDescription(contentDescr);
        holder.speakerDislikeCount.setContentDescription(contentDescr);

        // The vote decides which icon and count are at full alpha: like brightens the like side,
        // dislike the dislike side, and no vote, as null or the text null, dims both. Any other
        // text leaves the alphas from the last bind.
        String likeDislike = question.getString("like_dislike");
        if (likeDislike != null) {
            if (likeDislike.equalsIgnoreCase("like")) {
                holder.attendeeLikeIcon.setAlpha(fullAlpha);
                holder.speakerLikeIcon.setAlpha(fullAlpha);
                holder.moderatorLikeIcon.setAlpha(fullAlpha);
                holder.attendeeDislikeIcon.setAlpha(dimmedAlpha);
                holder.speakerDislikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorDislikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorLikeCount.setAlpha(fullAlpha);
                holder.attendeeLikeCount.setAlpha(fullAlpha);
                holder.speakerLikeCount.setAlpha(fullAlpha);
                holder.attendeeDislikeCount.setAlpha(dimmedAlpha);
                holder.moderatorDislikeCount.setAlpha(dimmedAlpha);
                holder.speakerDislikeCount.setAlpha(dimmedAlpha);
            } else if (likeDislike.equalsIgnoreCase("dislike")) {
                holder.attendeeDislikeIcon.setAlpha(fullAlpha);
                holder.speakerDislikeIcon.setAlpha(fullAlpha);
                holder.moderatorDislikeIcon.setAlpha(fullAlpha);
                holder.attendeeLikeIcon.setAlpha(dimmedAlpha);
                holder.speakerLikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorLikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorLikeCount.setAlpha(dimmedAlpha);
                holder.attendeeLikeCount.setAlpha(dimmedAlpha);
                holder.speakerLikeCount.setAlpha(dimmedAlpha);
                holder.attendeeDislikeCount.setAlpha(fullAlpha);
                holder.moderatorDislikeCount.setAlpha(fullAlpha);
                holder.speakerDislikeCount.setAlpha(fullAlpha);
            } else if (likeDislike.equalsIgnoreCase("null")) {
                holder.attendeeLikeIcon.setAlpha(dimmedAlpha);
                holder.speakerLikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorLikeIcon.setAlpha(dimmedAlpha);
                holder.attendeeDislikeIcon.setAlpha(dimmedAlpha);
                holder.speakerDislikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorDislikeIcon.setAlpha(dimmedAlpha);
                holder.moderatorLikeCount.setAlpha(dimmedAlpha);
                holder.attendeeLikeCount.setAlpha(dimmedAlpha);
                holder.speakerLikeCount.setAlpha(dimmedAlpha);
                holder.attendeeDislikeCount.setAlpha(dimmedAlpha);
                holder.moderatorDislikeCount.setAlpha(dimmedAlpha);
                holder.speakerDislikeCount.setAlpha(dimmedAlpha);
            }
        } else {
            holder.attendeeLikeIcon.setAlpha(dimmedAlpha);
            holder.speakerLikeIcon.setAlpha(dimmedAlpha);
            holder.moderatorLikeIcon.setAlpha(dimmedAlpha);
            holder.attendeeDislikeIcon.setAlpha(dimmedAlpha);
            holder.speakerDislikeIcon.setAlpha(dimmedAlpha);
            holder.moderatorDislikeIcon.setAlpha(dimmedAlpha);
            holder.moderatorLikeCount.setAlpha(dimmedAlpha);
            holder.attendeeLikeCount.setAlpha(dimmedAlpha);
            holder.speakerLikeCount.setAlpha(dimmedAlpha);
            holder.attendeeDislikeCount.setAlpha(dimmedAlpha);
            holder.moderatorDislikeCount.setAlpha(dimmedAlpha);
            holder.speakerDislikeCount.setAlpha(dimmedAlpha);
        }

        // Delete mode shows the delete icon on every row; otherwise it is hidden.
        if (selectionLocked) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }


        // Keeps at most pageSize + position + 1 rows and removes the rest from the shared list;
        // i-- keeps i on the same index after each removal. Example: pageSize 10, position 3 and
        // 20 rows remove indices 14 to 19, leaving 14, and each pass posts a refresh through
        // onItemsLoaded.
        for (int i = pageSize + position + 1; i < questions.size(); i++) {
            if (questions.size() > pageSize + position + 1) {
                questions.remove(i--);
            }
            onItemsLoaded(questions, false);
        }

        // Binding the last row of a list with at least pageSize rows asks for the next range.
        // Example: pageSize 10 and 10 rows, binding position 9 sets pendingPosition and
        // firstVisibleIndex to 10 and calls onRangeUpdated(10, 10).
        if (position == ((questions.size() - 1)) && questions.size() > pageSize - 1) {

            pendingPosition = position + 1;
            firstVisibleIndex = pendingPosition;
            actionHandler.onRangeUpdated(firstVisibleIndex, pageSize);
        }
    }

    /**
     * Attached to each action view at bind time, pairing the Record with its holder and adapter
     * position so onClick does not need to search the list.
     */
    static class QuestionTag {
        private Record question;
        private QuestionViewHolder holder;
        private int position;

        public QuestionTag(Record question, QuestionViewHolder holder, int position) {
            this.question = question;
            this.holder = holder;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public Record getQuestion() {
            return question;
        }

    }

    /**
     * Inner class, so it reads the adapter's flags, role and list and can call openQuestion.
     * Styling, labels and the choice of role panel all happen once, when the holder is created;
     * onBindViewHolder sets only per-question values, so role or settings that change after
     * creation do not reach existing holders.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        private String logTag = "QuestionViewHolder";
        private View view;

        private RoundedImageView avatar;
        private TextView nameText;
        private TextView companyText;
        private TextView statusText;
        private TextView questionText;
        private TextView attendeeLikeCount;
        private TextView attendeeDislikeCount;
        private ImageView attendeeLikeIcon;
        private ImageView attendeeDislikeIcon;
        private ImageView deleteIcon;

        private TextView profileInitial;
        private TextView anonymousName;
        private RelativeLayout questionTop;
        private ImageView anonymousImage;
        private View lineTop;
        private View lineBeforeApprove;
        private View lineBeforeDeny;
        private View lineAfterSentToSpeaker;

        private TextView speakerLikeCount;
        private TextView speakerDislikeCount;
        private ImageView speakerLikeIcon;
        private ImageView speakerDislikeIcon;
        private ImageView speakerMarkAnsweredIcon;

        private RelativeLayout moderatorLikeLayout;
        private RelativeLayout moderatorDislikeLayout;

        private TextView moderatorLikeCount;
        private TextView moderatorDislikeCount;
        private ImageView moderatorLikeIcon;
        private ImageView moderatorDislikeIcon;

        private RelativeLayout moderatorApproveLayout;
        private ImageView moderatorApproveIcon;

        private RelativeLayout moderatorDenyLayout;
        private ImageView moderatorDenyIcon;

        private RelativeLayout sendToSpeakerLayout;
        private ImageView sendToSpeakerIcon;

        private RelativeLayout sendToScreenLayout;
        private ImageView sendToScreenIcon;

        private RelativeLayout markAnsweredLayout;
        private ImageView markAnsweredIcon;

        private LinearLayout attendeeOptions;
        private LinearLayout speakerOptions;
        private RelativeLayout moderatorOptions;

        /**
         * Starting alpha for icons, counts and status before the first bind; it equals the
         * adapter's dimmedAlpha.
         */
        private Float defaultAlpha = 0.5f;

        private RelativeLayout attendeeLikeLayout;
        private RelativeLayout attendeeDislikeLayout;

        private RelativeLayout speakerLikeLayout;
        private RelativeLayout speakerDislikeLayout;

        private TextView timeText;
        private CardView card;


        public QuestionViewHolder(View itemView) {


            super(itemView);
            view = itemView;

            // A tap on the row outside its controls opens the question at the index
            // dasdvswewpowieq() returns. It skips onClick's login check, though openQuestion still
            // does nothing in delete mode.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.Logger.debug(logTag, "Question at position " + dasdvswewpowieq() + " clicked.");
                    Record question = questions.get(dasdvswewpowieq());

                    openQuestion(question);

                }
            });

            avatar = (RoundedImageView) itemView.findViewById(R.id_2.rounded_image_attendee_item);
            nameText = (TextView) view.findViewById(R.id_2.tv_questioner_name);
            companyText = (TextView) view.findViewById(R.id_2.tv_questioner_company_name);
            statusText = (TextView) view.findViewById(R.id_2.tv_question_status);
            questionText = (TextView) view.findViewById(R.id_2.tv_question);
            attendeeLikeCount = (TextView) view.findViewById(R.id_2.tv_likeCount_question_attendee);
            attendeeDislikeCount = (TextView) view.findViewById(R.id_2.tv_DislikeCount_question_attendee);
            attendeeLikeIcon = (ImageView) view.findViewById(R.id_2.iv_like_question_attendee);
            attendeeDislikeIcon = (ImageView) view.findViewById(R.id_2.iv_dislike_question_attendee);
            deleteIcon = (ImageView) view.findViewById(R.id_2.iv_delete_question);
            profileInitial = (TextView) view.findViewById(R.id_2.tv_profile_initial);
            anonymousName = (TextView) view.findViewById(R.id_2.tv_questioner_name_anonymous);
            questionTop = (RelativeLayout) view.findViewById(R.id_2.relative_layout_question_top);
            anonymousImage = (ImageView) view.findViewById(R.id_2.image_view_anonymous);
            lineTop = view.findViewById(R.id_2.ln_line);
            lineBeforeApprove = view.findViewById(R.id_2.line_before_approve);
            lineBeforeDeny = view.findViewById(R.id_2.line_before_deny);
            lineAfterSentToSpeaker = view.findViewById(R.id_2.line_after_sent_to_speaker);

            speakerLikeCount = (TextView) view.findViewById(R.id_2.tv_likeCount_question_speaker);
            speakerDislikeCount = (TextView) view.findViewById(R.id_2.tv_dislikeCount_question_speaker);
            speakerLikeIcon = (ImageView) view.findViewById(R.id_2.iv_like_question_speaker);
            speakerDislikeIcon = (ImageView) view.findViewById(R.id_2.iv_dislike_question_speaker);
            speakerMarkAnsweredIcon = (ImageView) view.findViewById(R.id_2.iv_question_mark_as_answered_speaker);

            moderatorLikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_like_question_moderator);
            moderatorDislikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_dislike_question_moderator);
            moderatorLikeCount = (TextView) view.findViewById(R.id_2.tv_likeCount_question_moderator);
            moderatorDislikeCount = (TextView) view.findViewById(R.id_2.tv_dislikeCount_question_moderator);
            moderatorLikeIcon = (ImageView) view.findViewById(R.id_2.iv_like_question_moderator);
            moderatorDislikeIcon = (ImageView) view.findViewById(R.id_2.iv_dislike_question_moderator);

            moderatorApproveLayout = (RelativeLayout) view.findViewById(R.id_2.rel_approve_question_moderator);
            moderatorApproveIcon = (ImageView) view.findViewById(R.id_2.iv_approve_question_moderator);

            moderatorDenyLayout = (RelativeLayout) view.findViewById(R.id_2.rel_deny_question_moderator);
            moderatorDenyIcon = (ImageView) view.findViewById(R.id_2.iv_deny_question_moderator);

            sendToSpeakerLayout = (RelativeLayout) view.findViewById(R.id_2.rel_send_to_speaker_question_moderator);
            sendToSpeakerIcon = (ImageView) view.findViewById(R.id_2.iv_send_to_speaker_question_moderator);

            sendToScreenLayout = (RelativeLayout) view.findViewById(R.id_2.rel_send_to_screen_question_moderator);
            sendToScreenIcon = (ImageView) view.findViewById(R.id_2.iv_send_to_screen_question_moderator);

            markAnsweredLayout = (RelativeLayout) view.findViewById(R.id_2.rel_mark_as_question_moderator);
            markAnsweredIcon = (ImageView) view.findViewById(R.id_2.iv_mark_as_answered_question_moderator);

            attendeeOptions = (LinearLayout) view.findViewById(R.id_2.linear_layout_attendee_options);
            speakerOptions = (LinearLayout) view.findViewById(R.id_2.linear_layout_speaker_options);
            moderatorOptions = (RelativeLayout) view.findViewById(R.id_2.relative_layout_moderator_options);

            attendeeLikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_like_attendee);
            attendeeDislikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_dislike_attendee);

            speakerLikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_like_speaker);
            speakerDislikeLayout = (RelativeLayout) view.findViewById(R.id_2.rel_dislike_speaker);

            timeText = (TextView) view.findViewById(R.id_2.mTextViewTime);

            card = (CardView) view.findViewById(R.id_2.card_view);

            // set dislike/like visibility
            if (!likeAllowed) {
                // Like and dislike controls are removed from all three panels based on the flags
                // read in the adapter constructor; taps still recheck eventSettings.
                moderatorLikeLayout.setVisibility(View.GONE);
                attendeeLikeLayout.setVisibility(View.GONE);
                speakerLikeLayout.setVisibility(View.GONE);
            }
            if (!dislikeAllowed) {
                moderatorDislikeLayout.setVisibility(View.GONE);
                attendeeDislikeLayout.setVisibility(View.GONE);
                speakerDislikeLayout.setVisibility(View.GONE);
            }

            if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE)) {
                if (!dislikeAllowed && !likeAllowed) {
                    // Attendees allowed neither like nor dislike also lose lineTop, since their
                    // action row has nothing to show.
                    lineTop.setVisibility(View.GONE);
                }
            }

            // Every action icon starts dimmed; onBindViewHolder then sets the alphas that match
            // the question.
            attendeeLikeIcon.setAlpha(defaultAlpha);
            attendeeDislikeIcon.setAlpha(defaultAlpha);
            speakerLikeIcon.setAlpha(defaultAlpha);
            speakerDislikeIcon.setAlpha(defaultAlpha);
            speakerMarkAnsweredIcon.setAlpha(defaultAlpha);
            moderatorDislikeIcon.setAlpha(defaultAlpha);
            markAnsweredIcon.setAlpha(defaultAlpha);
            moderatorLikeIcon.setAlpha(defaultAlpha);
            moderatorApproveIcon.setAlpha(defaultAlpha);
            moderatorDenyIcon.setAlpha(defaultAlpha);
            sendToSpeakerIcon.setAlpha(defaultAlpha);
            sendToScreenIcon.setAlpha(defaultAlpha);


            // Assign accessibility labels
            String keyActionLike = AppConfig.getRawString("general_action_like");
            String keyActionUnlike = AppConfig.getRawString("general_action_dislike");
            String KeyActionMarkAsAnswered = AppConfig.getRawString("ask_a_question_info_label_mark_as_answered");
            String KeyActionApproveQuestion = AppConfig.getRawString("ask_a_question_info_label_approve_question");
            String KeyActionQuestionDeny = AppConfig.getRawString("ask_a_question_info_label_deny_question");
            String KeyActionQuestionSendToSpeaker = AppConfig.getRawString("ask_a_question_label_status_senttospeaker");
            String KeyActionQuestionSendToMonitor = AppConfig.getRawString("ask_a_question_info_label_send_to_monitor");

            attendeeLikeIcon.setContentDescription(keyActionLike);
            attendeeDislikeIcon.setContentDescription(keyActionUnlike);
            speakerLikeIcon.setContentDescription(keyActionLike);
            speakerDislikeIcon.setContentDescription(keyActionUnlike);
            speakerMarkAnsweredIcon.setContentDescription(KeyActionMarkAsAnswered);
            moderatorDislikeIcon.setContentDescription(keyActionUnlike);
            markAnsweredIcon.setContentDescription(KeyActionMarkAsAnswered);
            moderatorLikeIcon.setContentDescription(keyActionLike);
            moderatorApproveIcon.setContentDescription(KeyActionApproveQuestion);
            moderatorDenyIcon.setContentDescription(KeyActionQuestionDeny);
            sendToSpeakerIcon.setContentDescription(KeyActionQuestionSendToSpeaker);
            sendToScreenIcon.setContentDescription(KeyActionQuestionSendToMonitor);

            //Set colors from style manager
            int actionImageColor = AppConfig.getIntValue("actionImageOverlayColor");
            int actionImageOverlayColor = AppConfig.getIntValue("actionImageOverlayColor");

            if (actionImageOverlayColor == -1) {
                actionImageColor = actionImageOverlayColor;
            }

            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_like, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_dislike, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_approve, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_deny, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_send_to_speaker, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_send_to_screen, actionImageColor);
            ViewStyler.setIconTint(activity, R.drawable.question_action_icon_mark_as_answered, actionImageColor);


            // adjust font sizes and styles
            ViewStyler.applyTextStyle(nameText);
            ViewStyler.applyTextStyle(statusText);
            ViewStyler.applyTextStyle(questionText);
            ViewStyler.applyTextStyle(attendeeLikeCount);
            ViewStyler.applyTextStyle(attendeeDislikeCount);

            ViewStyler.applyTextStyle(speakerLikeCount);
            ViewStyler.applyTextStyle(speakerDislikeCount);


            ViewStyler.applyTextStyle(moderatorLikeCount);
            ViewStyler.applyTextStyle(moderatorDislikeCount);

            ViewStyler.applyTextStyle(anonymousName);

            ViewStyler.applyTextStyle(timeText);


            // Status and counts start dimmed like the icons until a bind sets their alphas.
            statusText.setAlpha(defaultAlpha);

            attendeeLikeCount.setAlpha(defaultAlpha);
            attendeeDislikeCount.setAlpha(defaultAlpha);

            moderatorLikeCount.setAlpha(defaultAlpha);
            moderatorDislikeCount.setAlpha(defaultAlpha);

            speakerLikeCount.setAlpha(defaultAlpha);
            speakerDislikeCount.setAlpha(defaultAlpha);

            ViewStyler.setTextColor(R.id_2.tv_questioner_name, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_questioner_company_name, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_question_status, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_question, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_likeCount_question_attendee, AppConfig.getIntValue("actionImageOverlayColor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_DislikeCount_question_attendee, AppConfig.getIntValue("actionImageOverlayColor"), itemView);

            ViewStyler.setTextColor(R.id_2.tv_likeCount_question_speaker, AppConfig.getIntValue("actionImageOverlayColor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_dislikeCount_question_speaker, AppConfig.getIntValue("actionImageOverlayColor"), itemView);

            ViewStyler.setTextColor(R.id_2.tv_likeCount_question_moderator, AppConfig.getIntValue("actionImageOverlayColor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_dislikeCount_question_moderator, AppConfig.getIntValue("actionImageOverlayColor"), itemView);

            ViewStyler.setTextColor(R.id_2.mTextViewTime, AppConfig.getIntValue("textcolor"), itemView);
            ViewStyler.setTextColor(R.id_2.tv_questioner_name_anonymous, AppConfig.getIntValue("textcolor"), itemView);

            // 0 is a fully transparent color, so whatever lies behind the row shows through.
            itemView.setBackgroundColor(0);


            // Role.valueOf is case-sensitive and throws IllegalArgumentException unless
            // registrantRole is exactly attendee, moderator or speaker, unlike the
            // equalsIgnoreCase checks elsewhere.
            switch (Role.valueOf(registrantRole)) {

                case attendee:

                    attendeeOptions.setVisibility(View.VISIBLE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    break;

                // Moderators get their panel, shaped by the moderation mode: null hides approve,
                // deny and send-to-speaker with their lines; on shows the attendee panel instead;
                // off hides approve and deny but keeps send-to-speaker; pending and other values
                // leave every control visible.
                case moderator:

                    attendeeOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.VISIBLE);

                    lineTop.setVisibility(View.GONE);

                    if (moderationStatus == null) {
                        moderatorApproveLayout.setVisibility(View.GONE);
                        moderatorDenyLayout.setVisibility(View.GONE);
                        sendToSpeakerLayout.setVisibility(View.GONE);
                        lineBeforeApprove.setVisibility(View.GONE);
                        lineBeforeDeny.setVisibility(View.GONE);
                        lineAfterSentToSpeaker.setVisibility(View.GONE);

                    } else {
                        if (moderationStatus.equalsIgnoreCase(AppConstants.MODERATION_ON)) {
                            attendeeOptions.setVisibility(View.VISIBLE);
                            speakerOptions.setVisibility(View.GONE);
                            moderatorOptions.setVisibility(View.GONE);
                        } else {
                            if (moderationStatus.equalsIgnoreCase(AppConstants.MODERATION_OFF)) {
                                moderatorApproveLayout.setVisibility(View.GONE);
                                moderatorDenyLayout.setVisibility(View.GONE);
                                lineBeforeApprove.setVisibility(View.GONE);
                                lineBeforeDeny.setVisibility(View.GONE);
                                sendToSpeakerLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (moderationStatus.equalsIgnoreCase(AppConstants.MODERATION_PENDING)) {

                                }
                            }
                        }
                    }

                    break;

                // Speakers see their own panel and never the status text.
                case speaker:

                    attendeeOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);

                    break;

            }
        }
    }

    /**
     * Constant names are matched exactly against registrantRole by valueOf in the holder
     * constructor.
     */
    private enum Role {
        attendee,
        moderator,
        speaker
    }

}
