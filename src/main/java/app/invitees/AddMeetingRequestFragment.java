/*
 * Composes a meeting request (title, message, location, start and end time, invitees) and sends it
 * through MeetingRequestClient when the save menu item is tapped. Start and end times live in two
 * Calendar fields. DateSetListener and TimeSetListener edit those calendars in place, first
 * through a date dialog and then a time dialog. Invitees are a comma-separated id string that
 * comes from the fragment arguments or from the invitee picker's result. Submitting validates the
 * form, shows a blocking progress dialog and hands sendCallback to the client; on success that
 * callback runs an agenda fetch whose emitted text decides whether the screen closes.
 */
package app.invitees;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DateDisplay;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;
import app.locale.AppConfig;
import app.agenda.sync.AgendaSyncService;
import app.meetings.MeetingRequestClient;
import app.threading.MainThreadScheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.schedulers.Schedulers;

public class AddMeetingRequestFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Id given to the save item in S0 and matched in d1 to route taps to submitForm.
     */
    private final int addMenuItemId = 18987;
    /**
     * K0 only reads the returned invitees when the request code equals this value.
     */
    private final int inviteesRequestCode = 17887;

    /**
     * Created in S0, so the menu must exist before submitForm runs; submitForm and sendCallback
     * toggle it to block a second submit.
     */
    private MenuItem saveMenuItem;

    EditText titleEdit;
    private EditText messageEdit;
    private EditText locationEdit;

    TextView startTimeView;
    TextView endTimeView;

    /**
     * Both calendars start at the moment the fragment is created and are mutated in place by
     * DateSetListener and TimeSetListener, which reach them directly.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    private TextView inviteesCountView;

    private ProgressDialog progressDialog;

    /**
     * Fixed pattern and Locale.ENGLISH keep the sent time strings independent of the device
     * locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Empty means no invitees, which submitForm rejects; after the picker returns "4,9,12" the
     * count shows 3.
     */
    private String inviteeIds = "";

    String eventId;

    private void submitForm() {

        // Disabled first so repeated taps cannot start a second request; each early return
        // re-enables it, while the send path leaves it off until sendCallback runs.
        saveMenuItem.setEnabled(false);

        // Title, at least one invitee and location are required; message may be empty, and lengths
        // are checked before any trimming.
        if (titleEdit.getText().length() == 0 || inviteeIds.length() == 0
                || locationEdit.getText().length() == 0) {

            Toast.makeText(H(), AppConfig.getRawString("meetingrequest_alert_message_complete_form"), Toast.LENGTH_SHORT).show();
            saveMenuItem.setEnabled(true);
            return;
        }
        // Strict comparison: an end equal to the start passes, while a start at 10:00 with an end
        // at 09:30 on the same day is rejected.
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            Toast.makeText(getContext(), AppConfig.getRawString("meetingrequest_error_endtime_greater_than_starttime"), Toast.LENGTH_SHORT).show();
            saveMenuItem.setEnabled(true);
            return;
        }


        // Not cancelable, so the dialog stays until a callback dismisses it.
        progressDialog =new ProgressDialog(H());
        progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();

        MeetingRequestClient.sendRequest(H(), sendCallback, eventId,
                titleEdit.getText().toString(),
                messageEdit.getText().toString(),
                dateFormat.format(startCalendar.getTime()),
                dateFormat.format(endCalendar.getTime()),
                locationEdit.getText().toString().trim(),
                inviteeIds);

        // The refresh result is set as soon as the request is handed off, before either callback
        // has run.
        finishWithResult(true);
    }

    private MeetingRequestClient.Callback sendCallback = new MeetingRequestClient.Callback() {
        @Override
        public void onSuccess() {
            saveMenuItem.setEnabled(true);
            Toast.makeText(TCApplication.getInstance().getApplicationContext(),
                    AppConfig.getRawString("meetingrequest_alert_message_request_send"),
                    Toast.LENGTH_SHORT).show();

            // After a successful send the agenda is refetched on Schedulers.io and observed on the
            // main thread; each emitted value reaches handleSendResult, and an error only closes
            // the dialog.
            new AgendaSyncService(H()).getFetchTask(H())
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainThreadScheduler.get())
                    .doOnNext((filter) -> dismissProgress(filter))
                    .subscribe((filter) -> handleSendResult(filter), (error) -> dismissProgress(error));
            // This runs right after subscribing, without waiting for the fetch; the isShowing
            // checks make the later dismiss calls in the stream harmless.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(String message) {
            // Re-enabling save lets the user correct the form and resend after the server message
            // is shown.
            saveMenuItem.setEnabled(true);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            OptionDialog.showMessage(H(), false, "", message);
        }

        private void dismissProgress(Object o) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Casts the emitted value to String. Empty content does nothing; "complete" in any letter
        // case closes the screen through onBackPressed when there is an activity; any other text
        // is shown as a message.
        private void handleSendResult(Object o) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) o;
            if (StringUtils.isEmpty(content)) return;

            if (content.equalsIgnoreCase("complete")) {
                Activity activity = H();
                if (activity != null) activity.onBackPressed();
            } else {
                OptionDialog.showMessage(H(), false, "", content);
            }
        }
    };

    /**
     * The current selection and event id go to the picker; its answer comes back in K0 under
     * inviteesRequestCode.
     */
    private void openInviteesPicker() {

        final Intent intent = new Intent();
        intent.putExtra("invitees", inviteeIds);
        intent.putExtra("eventid", eventId);

        Navigator.openForResult(
                H(),
                intent,
                Navigator.INVITEE_PICKER,
                AppConfig.getRawString("meetingrequest_label_invitees"),
                inviteesRequestCode);
    }

    /**
     * The same result code and intent, carrying the refresh flag, go both to the activity's
     * setResult and to deliverResult.
     */
    private void finishWithResult(boolean refreshData) {
        Intent intent = new Intent();
        intent.putExtra("AGENDA_KEY_REFRESH_DATA", refreshData);
        H().setResult(6989, intent);

        deliverResult(6989, intent);
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        Analytics.trackScreen(this, Analytics.buildScreen("95","detail",null));
        // T0 sets viewReused when it returns an existing root view; returning here skips binding
        // views and resetting the invitee selection again.
        if (viewReused)
            return;

        eventId = M().getString("eventid");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        titleEdit = (EditText) s0().findViewById(R.id.title);
        messageEdit = (EditText) s0().findViewById(R.id.message);
        locationEdit = (EditText) s0().findViewById(R.id.location);
        startTimeView = (TextView) s0().findViewById(R.id.starttime);
        endTimeView = (TextView) s0().findViewById(R.id.endtime);
        inviteesCountView = (TextView) s0().findViewById(R.id.inviteescount);

        //if attendeeid is found on the bundle, preselect that attendee as invitee
        String attendeeid = M().getString("attendeeid");
        // A preselected attendee counts as exactly one invitee, so the count is set to 1 without
        // splitting.
        if (attendeeid != null) {
            inviteeIds = attendeeid;
            inviteesCountView.setText("1");
        }

        // localized hints and labels
        EmptyStateUtils.setHint(titleEdit, "meetingrequest_label_title");
        EmptyStateUtils.setHint(messageEdit, "meetingrequest_label_message");
        EmptyStateUtils.setHint(locationEdit, "meetingrequest_label_location");
        EmptyStateUtils.setLabelById(rootView, R.id.starttxt, "meetingrequest_label_starts");
        EmptyStateUtils.setLabelById(rootView, R.id.endtxt, "meetingrequest_label_ends");
        EmptyStateUtils.setLabelById(rootView, R.id.invitieestxt, "meetingrequest_label_invitees");

        // All three rows share this fragment as click listener, and onClick tells them apart by
        // view id.
        s0().findViewById(R.id.start).setOnClickListener(this);
        s0().findViewById(R.id.end).setOnClickListener(this);
        s0().findViewById(R.id.invitees).setOnClickListener(this);


        s0().findViewById(R.id.start).setBackgroundDrawable(ViewStyler.createBackground());
        s0().findViewById(R.id.end).setBackgroundDrawable(ViewStyler.createBackground());
        s0().findViewById(R.id.invitees).setBackgroundDrawable(ViewStyler.createBackground());

        // Both labels show the current time at setup, matching the calendars' initial values,
        // until TimeSetListener rewrites them.
        startTimeView.setText(StringUtils.join(
                DateDisplay.format(H(), new Date()),
                DateFormatter.forEvent(eventId)
        ));
        endTimeView.setText(StringUtils.join(
                DateDisplay.format(H(), new Date()),
                DateFormatter.forEvent(eventId)
        ));


    }

    @Override
    public void K0(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous selection untouched.
        if (requestCode == inviteesRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                inviteeIds = data.getStringExtra("invitees");
                inviteesCountView.setText("" + TextUtils.split(inviteeIds, ",").length);
            }
        }
        super.K0(requestCode, resultCode, data);
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);
        saveMenuItem = menu.add(Menu.NONE, addMenuItemId, Menu.NONE, AppConfig.getRawString("meetingrequest_action_add"));
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The root view is inflated once and kept; a reused view is first detached from its old
        // parent because a view can only have one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_meeting_request, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewReused = true;
        }

        return rootView;
    }


    @Override
    public boolean d1(MenuItem item) {
        if(item.getItemId() == addMenuItemId)
            submitForm();
        // Every item still goes to the superclass, the save item included.
        return super.d1(item);
    }

    /**
     * which must be R.id.start or R.id.end; onClick only passes those, and any other id would
     * leave calendar null.
     */
    private void showDatePicker(int which){

        Calendar calendar = null;
        if(which == R.id.start)
            calendar = startCalendar;
        if(which == R.id.end)
            calendar = endCalendar;

        // Opens on the chosen calendar's current date; the listener carries which so the later
        // time step edits the same calendar.
        DatePickerDialog dialog = new DatePickerDialog(H(), new DateSetListener(this, which),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    @Override
    public void onClick(View v) {
                switch (v.getId()){
                    case R.id.start:
                    case R.id.end:{
                        // Hides the keyboard first, since a text field may still have focus when a
                        // date row is tapped.
                        InputMethodManager imm = (InputMethodManager) H().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        showDatePicker(v.getId());
                    }break;
                    case R.id.invitees:{
                        openInviteesPicker();
                    }break;
                }
            }

    }
