/*
 * Checks the check-in side of scanning: a test fragment inflates the scan-tabs layout and nests a
 * CheckInScanFragment in fast-scan mode. The test hands that fragment a scanned code, 8002, and
 * then expects a popup bar naming the registrant and category, a synced local checkins row and a
 * checkin entry in the server's checkinlog.
 */
package app.checkin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import scan.ScanEvent;
import session.UserSession;
import testsupport.AppTest;

public class CheckInScanTest extends AppTest {

    /** The check-in tab of the scan screen (CheckinScanFragment, out of the build), as it builds it. */
    public static class ScanTabs extends Fragment {
        /**
         * Assigned in onViewCreated, so it can only be used after the activity's setup has created
         * this fragment's view.
         */
        CheckInScanFragment checkIn;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_scan_tabs, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Parent type and id come from the fragment's arguments; the test supplies them as the
            // extras "event" and "13".
            checkIn = CheckInScanFragment.newInstance(getArguments().getString("parenttype"), getArguments().getString("parentid"), true);
            checkIn.setScanMode("fastscan");
            // Added by tag only, with no container id, so the nested fragment is attached without
            // being placed in a view of this layout.
            getChildFragmentManager().beginTransaction().add(checkIn, "checkin").commit();
        }
    }

    @Test
    public void scannedBadgeIsCheckedInAndShownWithItsCategory() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s1", true, false);
        BaseLauncher home = HomeScreenTest.start("13");
        Intent extras = new Intent().putExtra("eventid", "13").putExtra("parenttype", "event").putExtra("parentid", "13");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, Navigator.createIntent(home, extras, ScanTabs.class.getName(), "")).setup().get();
        ScanTabs tabs = (ScanTabs) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Delivers the code straight to onEvent, as a scanner would, so no camera is involved.
        tabs.checkIn.onEvent(new ScanEvent("8002"));
        ViewGroup bars = screen.findViewById(R.id.popupcontainer);
        // The bar appears only after the server replies, so the test polls for one child; its text
        // is the uppercased name, a newline, then the category.
        await(() -> bars.getChildCount() == 1);
        assertEquals("GRACE HOPPER CHECKED IN\nSPEAKER", ((TextView) bars.getChildAt(0)).getText().toString());
        // synced = '1' shows the row was stored locally and also acknowledged by the server.
        assertEquals(1, TapcrowdDatabase.countRows("checkins", "scancode = '8002' AND action = 'checkin' AND synced = '1'", null));
        assertEquals("checkin", server.table("checkinlog").get(0).getAsJsonObject().get("action").getAsString());
    }
}
