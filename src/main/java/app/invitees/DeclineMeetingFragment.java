/*
 * Lets the user decline a meeting with a comment. J0 reads the meeting id from the arguments and
 * builds the screen: an intro line naming the meeting's owner, looked up in the local persprog and
 * attendees tables, and a decline button. Tapping the button shows the loading dialog and calls
 * MeetingRequestClient.declineMeeting with the comment. Success marks the local row declined, logs
 * a tracking event and finishes the activity; failure shows the returned message.
 */
package app.invitees;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.OptionDialog;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.meetings.MeetingRequestClient;

import session.UserSession;

public class DeclineMeetingFragment extends BaseFragment {
    String meetingId;
    private View.OnClickListener declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shown before the request starts; both callback branches dismiss it.
            loadingDialog.show();
            FragmentActivity activity = H();

            MeetingRequestClient.Callback cb = new MeetingRequestClient.Callback() {
                @Override
                public void onSuccess() {
                    ContentValues cv = new ContentValues();
                    cv.put("meetingstatus", "declined");

                    // Only the current attendee's row for this session is changed, so the local
                    // agenda reflects the decline.
                    TapcrowdDatabase.updateRowsWhere("persprog", cv, "sessionid = " + meetingId + " AND attendeeid = " + UserSession.getAttendeeId(getContext()));
                    Tracker.INSTANCE.trackEvent("declinemeeting", "session", meetingId);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    H().finish();
                }

                @Override
                public void onError(String message) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    OptionDialog.showMessage(H(), false, "", message);
                }
            };
            // The comment is read at tap time, so whatever is typed at that moment is what gets
            // sent.
            MeetingRequestClient.declineMeeting(activity, cb, meetingId, false, ((EditText) s0().findViewById(R.id.edComment)).getText().toString());
        }
    };



    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        // Must be read before setupViews, which queries by meetingId; the click listener also uses
        // it later.
        meetingId = M().getString("id");
        setupViews();

        Analytics.trackScreen(this, null);
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and reused; a reused view is removed from its old parent
        // first because a view can only have one parent.
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.declinemeeting, container, false);
        } else {
            // Do not inflate view if it already exists, message will be added in J0()
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews() {
        // localized hint and labels
        EmptyStateUtils.setHintById(rootView, R.id.edComment, "meetingrequest_placeholder_add_comment");
        TextView btnDecline = (TextView) rootView.findViewById(R.id.decline);
        btnDecline.setOnClickListener(declineClickListener);
        EmptyStateUtils.setLabel(btnDecline, "inbox_action_decline");
        TextView txtMeetingIntro = (TextView) rootView.findViewById(R.id.declinemeetingintro);

        // Finds this session's owner row, then the owner's attendee record, to name the organizer.
        Record persProg = TapcrowdDatabase.queryFirstRowWithArg("persprog", "meetingrole = 'owner' AND sessionid", meetingId);
        Record organizer = TapcrowdDatabase.queryFirstRowWithArg("attendees", "id", persProg.get("attendeeid"));

        StringBuilder inviteesPlaceholder = new StringBuilder();
        // Missing fields default to empty, so the name can be assembled piece by piece.
        String firstName = organizer.getOrDefault("firstname", "");
        String lastName = organizer.getOrDefault("name", "");

        if (!StringUtils.isEmpty(firstName))
            inviteesPlaceholder.append(firstName);
        // A space is added only when a first name came before: first "A" and last "B" give "A B",
        // while either one alone gives just that part.
        if (!StringUtils.isEmpty(lastName)) {
            if (!StringUtils.isEmpty(inviteesPlaceholder.toString()))
                inviteesPlaceholder.append(" ");
            inviteesPlaceholder.append(lastName);
        }
        // With no name at all, the intro is hidden instead of showing the template with an empty
        // name.
        if (StringUtils.isEmpty(inviteesPlaceholder.toString())) {
            txtMeetingIntro.setVisibility(View.GONE);
        } else {
            txtMeetingIntro.setText(String.format(AppConfig.getRawString("meetingrequest_label_why_decline_android"),
                    inviteesPlaceholder.toString()));
        }
        EmptyStateUtils.setLabel(btnDecline, "inbox_action_decline");
    }

}
