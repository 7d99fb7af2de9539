/*
 * Drives the scan screen end to end under Robolectric. A launcher asks for a scan result, and the
 * intent it fires is replayed into a fresh BaseActivity. A code fed to the scanner view must then
 * come back as that activity's result code and as a string extra.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;

import camera.BarcodeScannerView;
import testsupport.AppTest;

public class QrScanTest extends AppTest {

    @Test
    public void scannedAccessCodeIsHandedBackToTheCaller() {
        BaseLauncher caller = Robolectric.buildActivity(BaseLauncher.class).get();
        Navigator.openForResult(caller, new Intent(), QrScanFragment.class.getName(), "", QrScanFragment.REQUEST_CODE_SCAN);
        // The intent is read from the caller's shadow rather than built by hand, so the scan
        // screen gets the extras that Navigator.openForResult puts on it.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        BaseActivity scan = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        assertEquals(View.GONE, scan.findViewById(R.id.scan_manual_input).getVisibility());

        ((BarcodeScannerView) scan.findViewById(R.id.scanner)).scan("EVT-2027-ACCESS");
        // The scanned text comes back both as the result code and as the EXTRA_ACCESS_CODE extra.
        assertEquals(QrScanFragment.RESULT_CODE_SCANNED, shadowOf(scan).getResultCode());
        assertEquals("EVT-2027-ACCESS", shadowOf(scan).getResultIntent().getStringExtra(QrScanFragment.EXTRA_ACCESS_CODE));
    }
}
