/*
 * Builds the scan layout once in onCreate and hands the same view back each time the screen's view
 * is asked for. A camera scan and a typed code both end in onScanResult, which by default returns
 * the code to the calling activity and closes it. Subclasses change what a scan does by overriding
 * onScanResult or one of the manual-entry steps that lead to it.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;

import app.locale.AppConfig;
import app.scan.ScanResult;
import camera.BarcodeScannerView;

/**
 * A scanning screen: the camera's scanner, a code typed by hand, and a container for what the
 * screen shows of each scan. Unless a screen handles the codes itself, the code is handed back as
 * the screen's result (SCAN_RESULT).
 */
public class BaseScanFragment extends BaseFragment {

    protected BarcodeScannerView scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept, so the scanner and its handlers survive when the
        // screen's view is torn down and built again.
        m = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scan, null);
        scanner = m.findViewById(R.id.scanner);
        scanner.setResultHandler(new BarcodeScannerView.ResultHandler() {
            @Override
            public void onScanned(String text) {
                onScanResult(new ScanResult(text));
            }
        });
        m.findViewById(R.id.scan_manual_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askCode();
            }
        });
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept layout is detached from its old container
        // before it is returned again.
        if (m.getParent() != null) {
            ((ViewGroup) m.getParent()).removeView(m);
        }
        return m;
    }

    public View getRootView() {
        return m;
    }

    private void askCode() {
        final EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle(AppConfig.getRawString("leadtracking_alert_title_enter_code")).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed code is trimmed, and an empty entry still goes through as a
                        // scan of an empty code.
                        onManualEntry(input.getText().toString().trim());
                    }
                }).show();
    }

    public void onScanResult(ScanResult result) {
        Intent data = new Intent().putExtra("SCAN_RESULT", StringCallback.getText(result));
        // The activity closes on the first result, so the first code ends the screen.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    public void onManualEntry(String code) {
        onManualCodeEntered(code);
    }

    public void onManualCodeEntered(String code) {
        onScanResult(new ScanResult(code));
    }

    public void onScanFailed(String error) {
    }
}
