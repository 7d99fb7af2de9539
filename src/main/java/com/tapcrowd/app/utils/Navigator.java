package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

/**
 * Opens the app's screens. A target is the canonical name of the fragment class that shows the
 * screen; it opens in a BaseActivity, which reads it from the "clazz" extra and hands the other
 * extras to the fragment as its arguments.
 */
public class Navigator {

    public static final String ADD_PARTICIPANTS = "app.chat.AddParticipantsFragment";
    /** A lead's vCard ("vcard" extra). */
    public static final String ATTENDEE_SCREEN = "app.leads.AttendeeDetailFragment";
    /** A catalog item's web page: the first commit has no such screen. */
    public static final String CATALOG = null;
    public static final String CATEGORY_LIST = "app.groups.MultipleChoiceFragment";
    public static final String CHAT_SCREEN = "app.chat.ConversationFragment";
    public static final String CHECKIN = "app.checkin.SessionPagerFragment";
    public static final String CONTACT_DETAIL = "app.contactdetail.ContactDetailFragment";
    /** A catalog item's detail: the first commit has no such screen. */
    public static final String DETAIL = null;
    /** An exhibitor's detail: the first commit has no such screen. */
    public static final String EXHIBITOR_DETAIL = null;
    public static final String EXHIBITOR_PICKER = "app.bravano.ExhibitorListFragment";
    /** A form module's form (app.form's engine). */
    public static final String FORM = "app.form.FormFragment";
    /** A scavenger hunt's nested group, shown by the hunt's own screen. */
    public static final String GROUP = "app.scavenger.ScavengerHuntFragment";
    public static final String FULLSCREEN_AD = "app.fullscreenad.FullscreenAdFragment";
    /** The leaderboard's info. */
    public static final String INFO = "app.leaderboard.LeaderboardInfoFragment";
    public static final String INTERESTS = "app.profile.InterestsFragment";
    public static final String INVITEE_PICKER = "app.invitees.InviteesFragment";
    public static final String LIST = "app.groups.MultipleChoiceFragment";
    /** A session's detail, opened from a floor plan's session marker. */
    public static final String MODE_DETAIL = "app.session.SessionDetailFragment";
    /** Another floor plan, opened from a floor plan's link and next-floor markers. */
    public static final String MODE_MAP = "app.floorplan.FloorPlanFragment";
    public static final String MY_PROFILE = "app.profile.MyProfileFragment";
    public static final String NEW_GROUP_CHAT = "app.chat.CreateGroupFragment";
    public static final String NOTE_EDIT = "app.notes.NoteEditFragment";
    public static final String NOTES = "app.notes.NoteListFragment";
    /** A poll's questions, one at a time, to vote on. */
    public static final String POLL_VOTE = "app.polls.PollQuestionFragment";
    public static final String PERSONAL_INFO = "app.profile.ProfileEditFragment";
    public static final String PUSH_SETTINGS = "app.permissions.PushSettingsFragment";
    public static final String REQUEST_CODE = "app.places.PlaceDetailFragment";
    /** The questions of a session (TabsFragment2 is out of the build, see README). */
    public static final String REQUEST_CODE_ASK = "app.questions.TabsFragment2";
    public static final String REQUEST_CODE_ASK_ANON = "app.questions.AddQuestionFragment";
    /** A registrant's check-in detail: the first commit has no such screen. */
    public static final String REQUEST_DETAIL = null;
    /** A form of the older engine: a lead's form after a scan, or the data-capture module's form. */
    public static final String REQUEST_FORM = "app.pellevo.FormFragment";
    public static final String REQUEST_INFO = "app.helpscreen.HelpFragment";
    public static final String REQUEST_LEAD = "app.helpscreen.HelpFragment";
    public static final String REQUEST_NOTE = NOTE_EDIT;
    /** A poll's results (PollAnswerFragment is out of the build, see README). */
    public static final String REQUEST_POLL = "app.polls.PollAnswerFragment";
    public static final String REQUEST_NOTE_DETAIL = "app.notes.NoteDetailFragment";
    /** A registrant's profile ("id" extra). */
    public static final String REGISTRANT_SCREEN = "app.leaderboard.UserDetailFragment";
    public static final String RESULTS = "app.ratingreview.RatingReviewFragment";
    public static final String REVIEW = "app.ratingreview.RatingReviewFragment2";
    /** The camera's scanner; it hands back the scanned text (SCAN_RESULT). */
    public static final String SCANNER = "com.tapcrowd.app.utils.BaseScanFragment";
    /** Scanning leads ("eventid" extra). */
    public static final String SCAN_SCREEN = "app.leads.LeadScanFragment";
    public static final String SCREEN_DETAIL = REQUEST_CODE_ASK;
    /** A speaker's detail: the first commit has no such screen. */
    public static final String SCREEN_ID = null;
    public static final String SCREEN_INFO = "app.helpscreen.HelpFragment";
    public static final String SCREEN_KEY = "app.session.SessionDetailFragment";
    public static final String SCREEN_QUESTION = REQUEST_CODE_ASK_ANON;
    public static final String SESSION_DETAIL = "app.session.SessionDetailFragment";
    public static final String SETTINGS = "app.permissions.SettingsFragment";
    public static final String STATUS = "app.profile.StatusFragment";
    /** Screens of a group's rows; null where the app has no such screen. */
    public static final String TRANSITION_ATTENDEE = null;
    public static final String TRANSITION_BRAVANO = "app.bravano.ExhibitorListFragment";
    public static final String TRANSITION_CATALOG = null;
    public static final String TRANSITION_DEFAULT = REQUEST_CODE_ASK;
    public static final String TRANSITION_EXHIBITOR = null;
    public static final String TRANSITION_GROUP = "app.groups.GroupListFragment";
    public static final String TRANSITION_MAP = "app.floorplan.FloorPlanFragment";
    public static final String TRANSITION_MAP_DETAIL = "app.floorplan.FloorPlanFragment";
    public static final String TRANSITION_PLACE = "app.places.PlaceDetailFragment";
    public static final String TRANSITION_SPEAKER = null;
    public static final String TRAVEL_DETAILS = "traveldetails.TravelDetailsFragment";
    /** Shows the page of the "url" extra. */
    public static final String WEB_VIEW = "com.tapcrowd.app.WebViewFragment";

    /** How a screen is shown; each opens as a screen of its own here. */
    public enum DisplayStyle {ContextBox}

    public enum Transition {ActivityChild}

    /** Where a screen opens: each opens in an activity of its own. */
    public enum Target { Activity }

    /** Where an opened screen's result goes: back to the activity that opened it. */
    public enum ResponseCallback {
        Activity
    }

    /** A resolved in-app link: the screen to open and the extras to open it with. */
    public static class Link {
        public Intent intent;
        public String target;
        public String title;

        public Link(Intent intent, String target, String title) {
            this.intent = intent;
            this.target = target;
            this.title = title;
        }
    }

    private final FragmentActivity activity;

    public Navigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Drops the screens stacked inside this activity, so back leaves it. */
    public void clearBackStack() {
        activity.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static Intent createIntent(Context context, Intent extras, String target, String title) {
        Intent intent = new Intent(context, BaseActivity.class);
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        intent.putExtra("clazz", target);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Whether the target's screen is in this build; where not, opening it shows its title only. */
    static boolean hasScreen(Context context, String target, String title) {
        try {
            if (target != null) {
                Class.forName(target);
                return true;
            }
        } catch (ClassNotFoundException e) {
            // not in this build
        }
        if (title != null) {
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void open(Context context, Intent extras, String target, String title) {
        if (hasScreen(context, target, title)) {
            context.startActivity(createIntent(context, extras, target, title));
        }
    }

    public static void open(Context context, Intent extras, String target, String title, Target where, boolean animate) {
        open(context, extras, target, title);
    }

    public static void open(Context context, Intent extras, Class<?> target, String title) {
        open(context, extras, target.getCanonicalName(), title);
    }

    /** A page: REQUEST_CODE, a place's detail as a screen, is the device-settings prompt as a page. */
    public static void openPage(Context context, Intent extras, String target, String title) {
        open(context, extras, REQUEST_CODE.equals(target) ? "app.permissions.PermissionPagerFragment" : target, title);
    }

    public static void openScreen(Context context, Intent extras, String target, String title) {
        open(context, extras, target, title);
    }

    public static void openScreen(Context context, Intent extras, String target, String title, Target where, boolean animate) {
        open(context, extras, target, title);
    }

    /** Opens a screen in its own activity (the callback and flag as the callers give them). */
    public static void openScreen(Context context, Intent extras, String target, String title, ResponseCallback callback, boolean flag) {
        open(context, extras, target, title);
    }

    /** Shows the screen's empty state (its view tagged "empty") once its view is there. */
    public static void showEmpty(final Fragment fragment) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View empty = fragment.getView() == null ? null : fragment.getView().findViewWithTag("empty");
                if (empty != null) {
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void navigate(Context context, Intent extras, String target, String title) {
        open(context, extras, target, title);
    }

    public static void openScreenBox(Context context, Intent extras, String target, String title, DisplayStyle style, boolean b1, boolean b2) {
        open(context, extras, target, title);
    }

    public static void openSlideIn(Context context, Intent extras, String target, String title) {
        open(context, extras, target, title);
    }

    public static void startScreenWithTransition(Activity activity, Intent extras, String target, String title, Transition transition, boolean b) {
        open(activity, extras, target, title);
    }

    /** The request code is the given one, or else one made from the target. */
    public static void openForResult(Activity activity, Intent extras, String target, String title, int requestCode) {
        if (hasScreen(activity, target, title)) {
            activity.startActivityForResult(createIntent(activity, extras, target, title), requestCode);
        }
    }

    public static void startForResult(Activity activity, Intent extras, String target, String title, int requestCode) {
        openForResult(activity, extras, target, title, requestCode);
    }

    public static void start(Context context, Intent extras, String target, String title) {
        open(context, extras, target, title);
    }

    public static void openForResult(Activity activity, Intent extras, String target, String title) {
        openForResult(activity, extras, target, title, requestCodeFor(target));
    }

    public static int requestCodeFor(String target) {
        return ((target == null ? 0 : target.hashCode()) & 0x7fff) + 1;
    }

    /**
     * The screen that a screen opened next returns to. Screens open on the activity stack, so
     * back returns to the caller by itself and there is nothing more to keep.
     */
    public static void setCaller(Fragment caller) {
    }

    public static void close(Fragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    public static void goBack(Fragment fragment) {
        close(fragment);
    }

    public static void refresh(Fragment fragment) {
        reload(fragment);
    }

    /** Shows the screen again from the start, with the same arguments. */
    public static void reload(Fragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().recreate();
        }
    }

    /** Back to the event's home screen, closing the screens above it. */
    public static void goHome(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseLauncher) {
            activity.recreate();
        } else {
            Intent intent = new Intent(activity, BaseLauncher.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
