/*
 * Tests of event 13's scavenger hunt as user 8001. scan() taps the scan button and builds the
 * scanner from the started-for-result intent. It then feeds a code to the BarcodeScannerView and
 * passes the scanner's result back to the hunt screen. found() reads the list adapter, and the
 * server's huntscans table shows what was sent.
 */
package app.scavenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.checkin.SessionPagerTest;
import app.launcher.HomeScreenTest;
import camera.BarcodeScannerView;
import session.UserSession;
import testsupport.AppTest;

public class ScavengerHuntTest extends AppTest {

    /**
     * Set by each test before scan or found is called.
     */
    private BaseActivity hunt;

    /** Taps the scan button, reads the code with the camera and hands the result back to the hunt. */
    private void scan(String code) {
        hunt.findViewById(R.id.add_button).performClick();
        // The scanner must be started for a result, and its clazz extra must name
        // Navigator.SCANNER.
        Intent intent = shadowOf(hunt).getNextStartedActivityForResult().intent;
        assertEquals(Navigator.SCANNER, intent.getStringExtra("clazz"));
        BaseActivity scanner = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        ((BarcodeScannerView) scanner.findViewById(R.id.scanner)).scan(code);
        // Passes the scanner's result code and intent to the hunt as if the scanner had returned
        // normally.
        shadowOf(hunt).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private List<String> found() {
        ListView list = hunt.findViewById(android.R.id.list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ScavengerItem item = (ScavengerItem) list.getAdapter().getItem(i);
            // An item counts as found when its timestamp is non-null and non-empty, and gets a "
            // found" suffix.
            found.add(item.name + (item.timestamp == null || item.timestamp.isEmpty() ? "" : " found"));
        }
        return found;
    }

    @Test
    public void scannedBeaconIsMarkedFoundAndSent() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        hunt = SessionPagerTest.openModule(HomeScreenTest.start("13"), "Scavenger hunt");
        await(() -> ((ListView) hunt.findViewById(android.R.id.list)).getAdapter() != null);
        assertEquals(List.of("Lighthouse beacon", "Crane beacon", "Ferry beacon"), found());

        scan("HUNT-2");
        assertEquals(List.of("Lighthouse beacon", "Crane beacon found", "Ferry beacon"), found());
        await(() -> server.table("huntscans").size() == 1);
        // Catalog id and user id are joined with a space, so code HUNT-2 is sent as catalog 8702
        // for user 8001.
        assertEquals("8702 8001", server.table("huntscans").get(0).getAsJsonObject().get("catalogid").getAsString()
                + " " + server.table("huntscans").get(0).getAsJsonObject().get("userid").getAsString());
    }

    @Test
    public void unknownAndRepeatedCodesAreRefusedAndTheLastBeaconCompletesTheHunt() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        hunt = SessionPagerTest.openModule(HomeScreenTest.start("13"), "Scavenger hunt");
        await(() -> ((ListView) hunt.findViewById(android.R.id.list)).getAdapter() != null);
        // HUNT-9 matches no item and is refused with a toast.
        scan("HUNT-9");
        assertEquals("This code is not part of the hunt", ShadowToast.getTextOfLatestToast());
        scan("HUNT-1");
        // The first HUNT-1 scan reaches the server before the same code is scanned again.
        await(() -> server.table("huntscans").size() == 1);
        scan("HUNT-1");
        assertEquals("You already found this one", ShadowToast.getTextOfLatestToast());
        scan("HUNT-2");
        scan("HUNT-3");
        // Finding the third and last beacon brings up the completion alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You found all the beacons!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
