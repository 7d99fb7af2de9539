/*
 * Signs in attendee 601 and syncs event 12. It then opens the decline screen for meeting session
 * 711, types a comment and declines. Afterwards both the local persprog row and the server's
 * persprog row must carry the declined status.
 */
package app.invitees;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import session.UserSession;
import testsupport.AppTest;

public class DeclineMeetingTest extends AppTest {

    @Test
    public void declinesTheInvitationWithAComment() {
        // The session is saved before the home screen starts, so the sync and the decline both run
        // as attendee 601, whose persprog row is checked at the end.
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "601", "s601", true, false);
        HomeScreenTest.start("12");
        // As the session detail screen opens it for a meeting invitation.
        Intent intent = Navigator.createIntent(RuntimeEnvironment.getApplication(), new Intent().putExtra("id", "711"),
                "app.invitees.DeclineMeetingFragment", "Decline");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // The intro text is built from the synced data for session 711, which is why the home
        // screen must have synced first.
        assertEquals("Let Ben Okafor know why you decline this meeting.",
                ((TextView) activity.findViewById(R.id.declinemeetingintro)).getText().toString());
        ((EditText) activity.findViewById(R.id.edComment)).setText("Fully booked that day");
        activity.findViewById(R.id.decline).performClick();
        // The click does not finish the screen at once, so the tables are read only after it
        // finishes.
        await(activity::isFinishing);
        assertEquals("declined", TapcrowdDatabase.queryFirstRow("persprog", "sessionid = ? AND attendeeid = ?",
                new String[]{"711", "601"}).get("meetingstatus"));
        // The server row is looked up by the comment text, which shows the comment was sent along
        // with the status.
        assertEquals("declined", server.first("persprog", "comment", "Fully booked that day").get("meetingstatus").getAsString());
    }
}
