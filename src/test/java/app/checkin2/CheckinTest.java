/*
 * Exercises CheckinManager and the home menu's check-in item against the test server. A shared
 * callback turns every outcome into a string in results in call order, so each test compares the
 * whole sequence. signedInManager signs in 8001 and targets event 13, and setOnline swaps the
 * active network on the shadow ConnectivityManager to push the manager onto its offline path.
 */
package app.checkin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.Window;

import com.google.gson.JsonObject;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.db.TapcrowdDatabase;

import app.launcher.HomeScreenTest;
import session.UserSession;
import testsupport.AppTest;

public class CheckinTest extends AppTest {

    /**
     * Online replies arrive asynchronously, so tests poll its size; offline results are already
     * present when the call returns.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each outcome adds one line: "result <code> <success>", "allowed" or "denied <messageKey>".
     */
    private final CheckinManager.CheckinCallback callback = new CheckinManager.CheckinCallback() {
        @Override
        public void onResult(String code, boolean success) {
            results.add("result " + code + " " + success);
        }

        @Override
        public void onAllowed() {
            results.add("allowed");
        }

        @Override
        public void onDenied(String code, String eventId, String messageKey) {
            results.add("denied " + messageKey);
        }
    };

    private CheckinManager signedInManager() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        // The event id goes into the SessionManager singleton as well as into the manager itself.
        SessionManager.getInstance().setEventId("13");
        return new CheckinManager(RuntimeEnvironment.getApplication(), "event", "13");
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, while a CONNECTED wifi info brings
        // it back online.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void homeMenuChecksTheSignedInAttendeeInAndOut() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        BaseLauncher launcher = HomeScreenTest.start("13");
        // The item's title switches between "Check in" and "Check out" once each server round-trip
        // completes, which is what the waits below poll for.
        MenuItem item = shadowOf(launcher).getOptionsMenu().findItem(68434);
        assertEquals("Check in", item.getTitle().toString());

        launcher.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        await(() -> "Check out".equals(item.getTitle().toString()));
        JsonObject checkin = server.table("checkinlog").get(0).getAsJsonObject();
        assertEquals("8001 event 13 checkin", checkin.get("registrantid").getAsString() + " " + checkin.get("parenttype").getAsString()
                + " " + checkin.get("parentid").getAsString() + " " + checkin.get("action").getAsString());

        launcher.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        await(() -> "Check in".equals(item.getTitle().toString()));
        assertEquals("checkout", server.table("checkinlog").get(1).getAsJsonObject().get("action").getAsString());
    }

    @Test
    public void secondCheckinIsReportedAsAlreadyCheckedIn() {
        CheckinManager manager = signedInManager();
        manager.checkIn("8002", callback);
        await(() -> results.size() == 1);
        manager.checkIn("8002", callback);
        await(() -> results.size() == 2);
        // A new code reports false and the repeat of the same code reports true, which the test
        // name reads as already checked in.
        assertEquals(List.of("result 8002 false", "result 8002 true"), results);
        assertTrue(manager.isCheckedIn("8002"));
    }

    @Test
    public void offlineCheckinsWaitAndAreSentBySync() {
        CheckinManager manager = signedInManager();
        setOnline(false);
        manager.checkIn("8003", callback);
        manager.checkInAfterAccessCheck("8003", callback);
        // Offline, both calls report false at once and both rows stay in checkins with synced =
        // '0', with nothing sent to the server.
        assertEquals(List.of("result 8003 false", "result 8003 false"), results);
        assertEquals(2, TapcrowdDatabase.countRows("checkins", "synced = '0'", null));
        assertEquals(0, server.table("checkinlog").size());

        setOnline(true);
        CheckInManager.sync(RuntimeEnvironment.getApplication(), true);
        assertEquals(0, TapcrowdDatabase.countRows("checkins", "synced = '0'", null));
        // Sync sends both queued rows in order, and the second one for 8003 goes out as a
        // checkout, so the code ends up not checked in.
        assertEquals("checkout", server.table("checkinlog").get(1).getAsJsonObject().get("action").getAsString());
        assertFalse(manager.isCheckedIn("8003"));
    }

    @Test
    public void checkOutAllChecksOutEveryCodeWithoutARegistrant() {
        CheckinManager manager = signedInManager();
        setOnline(false);
        manager.checkIn("8002", callback);
        manager.checkIn("8003", callback);
        // Works offline as well: both codes were queued as check-ins, and afterwards neither
        // counts as checked in.
        manager.checkOutAllRegistrants();
        assertFalse(manager.isCheckedIn("8002"));
        assertFalse(manager.isCheckedIn("8003"));
    }

    @Test
    public void unknownCodeRefusedByTheServerIsDropped() {
        CheckinManager manager = signedInManager();
        manager.checkIn("9999", callback);
        await(() -> results.size() == 1);
        // A code the server refuses arrives through onDenied with RESULT_INVALID_REGISTRANT, and
        // no checkins row is kept for it.
        assertEquals("denied RESULT_INVALID_REGISTRANT", results.get(0));
        assertEquals(0, TapcrowdDatabase.countTableRows("checkins"));
    }

    @Test
    public void restrictedSessionAdmitsOnlyRegistrantsWithItInTheirProgram() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        // Unlike signedInManager, the event 13 home is started here before the manager is scoped
        // to session 8302.
        HomeScreenTest.start("13");
        CheckinManager manager = new CheckinManager(RuntimeEnvironment.getApplication(), "session", "8302");
        manager.checkIn("9999", callback);
        manager.checkIn("8001", callback);
        manager.checkIn("8002", callback);
        await(() -> results.size() == 3);
        // Results come back in call order: 9999 is unknown, 8001 is refused access to the session,
        // and 8002 is admitted with success false; only 8002's row is stored under parent 8302.
        assertEquals(List.of("denied RESULT_INVALID_REGISTRANT", "denied RESULT_ACCESS_DENIED", "result 8002 false"), results);
        assertEquals(1, TapcrowdDatabase.countRows("checkins", "parentid = '8302'", null));
    }
}
