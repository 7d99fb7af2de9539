/*
 * Opens two leaderboard screens through ProfileSteps.open from a launcher and reads their text
 * views. The info test checks fixed text. The registrant test signs in as 9201 for event 12 and
 * waits until the fetched details for registrant 9202 are shown. It then reports that registrant
 * through a confirm dialog and checks the single report row the server receives.
 */
package app.leaderboard;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import session.UserSession;
import testsupport.AppTest;

/** The leaderboard's screens, opened as LeaderboardFragment and LeadTrackingFragment open them (both are out of the build). */
public class LeaderboardTest extends AppTest {

    private static String text(BaseActivity screen, int id) {
        // Throws a ClassCastException if the view with that id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void infoExplainsThePoints() {
        // The launcher is built without setup and serves only as the caller that starts the
        // screen.
        BaseActivity info = ProfileSteps.open(Robolectric.buildActivity(BaseLauncher.class).get(), new Intent(), Navigator.INFO);
        assertEquals("Points", text(info, R.id.tv_points));
        assertEquals("You earn points by taking part in the event. The more you take part, the higher you climb.", text(info, R.id.tv_desc));
    }

    @Test
    public void registrantIsFetchedAndCanBeReported() {
        SessionManager.getInstance().setEventId("12");
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "9201", "s9201", true, false);
        BaseActivity detail = ProfileSteps.open(Robolectric.buildActivity(BaseLauncher.class).get(), new Intent().putExtra("id", "9202"), Navigator.REGISTRANT_SCREEN);
        // The details view turns visible only after the registrant is fetched, so the wait is on
        // its visibility.
        await(() -> detail.findViewById(R.id.view_details).getVisibility() == View.VISIBLE);
        assertEquals("Grace Hopper", text(detail, R.id.tv_name));
        assertEquals("Rear Admiral, Navy Labs", text(detail, R.id.tv_detail));

        ProfileSteps.cell(detail.findViewById(R.id.container), "Report user").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is sent after the positive button is pressed, so the wait is on the server
        // table rather than on the dialog.
        await(() -> server.table("reports").size() == 1);
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        // The three ids are joined into one string, so a single assertion checks registrant, event
        // and reporting user together.
        assertEquals("9202 12 9201", report.get("registrantid").getAsString() + " " + report.get("eventid").getAsString() + " " + report.get("userid").getAsString());
    }
}
