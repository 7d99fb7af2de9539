/*
 * Runs a scan screen with the manual input field hidden. A scanned result or a manually entered
 * code is put into the extra "accesscode" and sent to the host activity with result code
 * RESULT_CODE_SCANNED, and then that activity is finished.
 */
package app.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.BaseScanFragment;
import com.tapcrowd.app.utils.StringCallback;

import app.scan.ScanResult;

public class QrScanFragment extends BaseScanFragment {

    public static int REQUEST_CODE_SCAN = 451;
    /**
     * finishWithCode reports this value instead of RESULT_OK, so callers must compare the result
     * code with it.
     */
    public static int RESULT_CODE_SCANNED = 752;
    public static String EXTRA_ACCESS_CODE = "accesscode";

    private ViewGroup container;

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        container = (ViewGroup) s0().findViewById(R.id.container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden after the superclass has built the view, so the manual entry field never shows.
        view.findViewById(R.id.scan_manual_input).setVisibility(View.GONE);
    }

    @Override
    public void onScanResult(ScanResult s) {
        // A scan result is turned into text and takes the same path as a manual entry.
        finishWithCode(StringCallback.getText(s));
    }

    @Override
    public void onManualCodeEntered(String s) {
        finishWithCode(s);
    }

    private void finishWithCode(String accessCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCESS_CODE, accessCode);
        Activity activity = H();
        // When there is no activity, the code is dropped and no result is set.
        if (activity != null) {
            activity.setResult(RESULT_CODE_SCANNED, intent);
            activity.finish();
        }
    }
}
