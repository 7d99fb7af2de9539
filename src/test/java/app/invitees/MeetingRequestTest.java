/*
 * Tests the meeting request screen reached from event 12's Meetings module while signed in as
 * attendee 601. openModule, which is public for other tests, saves a session, starts the home
 * screen and clicks the tile holding a given title, then starts the screen that click fires. The
 * first test fills in title, location, end date and time and invitees, sends the request, and
 * checks the new session row and its persprog rows. The second test checks the two refusal toasts
 * and that no session row is created.
 */
package app.invitees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import session.UserSession;
import testsupport.AppTest;

public class MeetingRequestTest extends AppTest {

    /** Signs in as the attendee, starts the event's home and taps its module with that title. */
    public static BaseActivity openModule(String attendeeId, String eventId, String title) {
        // The session is saved before the home screen starts, so the sync and the opened module
        // both run signed in as attendeeId.
        UserSession.saveSession(RuntimeEnvironment.getApplication(), attendeeId, "s" + attendeeId, true, false);
        BaseLauncher launcher = HomeScreenTest.start(eventId);
        // find returns the view showing the title text, which may be a child inside the tile
        // rather than the tile itself.
        View tile = find(HomeScreenTest.home(launcher).getView(), title);
        // The click listener may sit on an ancestor of the text, so parents are climbed until one
        // has a listener.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        return Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void sendsAMeetingRequestToThePickedInvitees() {
        BaseActivity activity = openModule("601", "12", "Meetings");
        type(activity, R.id.title, "Cargo plans");
        type(activity, R.id.location, "Stand 3");
        activity.findViewById(R.id.end).performClick();
        // Tapping the end field opens a date picker, and confirming it leads on to a time picker;
        // each is fetched as the latest dialog at its step.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero based, so 5 is read back as 06 in enddate.
        date.updateDate(2027, 5, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The await's condition is already true; it sits between the two pickers, before the time
        // dialog is fetched.
        await(() -> true);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // The invitee picker is not in this build: its title shows, and its answer is handed back here.
        activity.findViewById(R.id.invitees).performClick();
        assertEquals("Invitees", ShadowToast.getTextOfLatestToast());
        // The invitees extra is a comma-separated id list; two ids, 602 and 603, give the count
        // "2".
        shadowOf(activity).callOnActivityResult(17887, Activity.RESULT_OK, new Intent().putExtra("invitees", "602,603"));
        assertEquals("2", ((TextView) activity.findViewById(R.id.inviteescount)).getText().toString());

        // Clicking this menu item sends the request, and the screen finishing marks the end of the
        // send.
        shadowOf(activity).clickMenuItem(18987);
        await(() -> activity.isFinishing());
        JsonObject meeting = server.first("sessions", "name", "Cargo plans");
        // Only the prefix up to the minute is checked, because the seconds of enddate are not set
        // through the pickers.
        assertTrue(meeting.get("enddate").getAsString().startsWith("2027-06-02 15:30:"));
        // Three persprog rows exist for two picked invitees, so the request creates one row beyond
        // the invitee list.
        assertEquals(3, server.rows("persprog", "sessionid", meeting.get("id").getAsString()).size());
        assertEquals("awaiting response", TapcrowdDatabase.queryFirstRow("persprog", "sessionid = ? AND attendeeid = ?",
                new String[]{meeting.get("id").getAsString(), "603"}).get("meetingstatus"));
    }

    @Test
    public void refusesAnIncompleteFormAndAnEndBeforeTheStart() {
        BaseActivity activity = openModule("601", "12", "Meetings");
        type(activity, R.id.title, "Cargo plans");
        // With only a title set, the send is refused with the completeness message before any date
        // check.
        shadowOf(activity).clickMenuItem(18987);
        assertEquals("Please give a title, a location and at least one invitee.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.location, "Stand 3");
        shadowOf(activity).callOnActivityResult(17887, Activity.RESULT_OK, new Intent().putExtra("invitees", "602"));
        activity.findViewById(R.id.end).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end is set years back, so it falls before the start.
        date.updateDate(2020, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        shadowOf(activity).clickMenuItem(18987);
        assertEquals("The meeting must end after it starts.", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server, since no session with this title exists there.
        assertNull(server.first("sessions", "name", "Cargo plans"));
    }
}
