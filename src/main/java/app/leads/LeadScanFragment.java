/*
 * Handles lead scanning for one event. Each barcode or manual entry goes through submitScan, which
 * restarts the scanner and checks the local leads table for a non-deleted lead with the same code.
 * A duplicate shows an "already scanned" label. A new code shows a progress dialog and saves the
 * lead in a background task keyed by the code. When LeadSync reports back through scanCallback,
 * the dialog closes, a label naming the registrant, the attendee or the raw code is pushed onto
 * the container, and an optional form opens; each label is removed after four seconds by a
 * background thread.
 */
package app.leads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.BaseScanFragment;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringCallback;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;

import app.db.TapcrowdDatabase;
import app.leads2.LeadSync;
import app.locale.AppConfig;
import app.scan.ScanResult;
import session.UserSession;
import app.vcard.VCardParser;
import ezvcard.property.SimpleProperty;

public class LeadScanFragment extends BaseScanFragment implements BackgroundTaskUtil.TaskCallback {

    private String eventId;
    private ViewGroup container;
    private ProgressDialog progressDialog;

    private int backMenuId = Menu.FIRST + 63;

    /**
     * Id of the only item added to the menu; onOptionsItemSelected opens the lead explanation
     * screen for it.
     */
    private int infoMenuId = Menu.FIRST + 64;

    /**
     * Static entry point used by scanCallback to show the success label for a saved barcode.
     */
    static void onBarcodeScanned(LeadScanFragment pObj, String code) {
        pObj.showScanResult(code);
    }

    /**
     * Resolves a readable label for the scanned code in this order: a registrant linked from a
     * matching lead, then an attendee with the same scancode, then the code itself.
     */
    private void showScanResult(String code) {

        // A null code becomes "", so the prefix checks and lookups below always receive a string.
        if (code == null)
            code = "";
        // Scanned codes may carry a "usr"/"USR" prefix; leads are looked up with and without it
        String lookupCode = code;
        // Both prefix checks test the original code, so "usr123" and "USR123" each reduce to
        // "123".
        if (code.startsWith("usr"))
            lookupCode = code.replaceFirst("usr", "");

        if (code.startsWith("USR"))
            lookupCode = code.replaceFirst("USR", "");

        String displayLabel = "";
        Record lead = TapcrowdDatabase.queryFirstRowWithArg("leads", "scannedcode", lookupCode);

        // The lead is tried as "123", then "usr123", then "USR123", stopping at the first row that
        // carries a registrant id.
        if (!lead.hasValue("scannedregistrantid")) {
            lead = TapcrowdDatabase.queryFirstRowWithArg("leads", "scannedcode", "usr" + lookupCode);
        }

        if (!lead.hasValue("scannedregistrantid"))
            lead = TapcrowdDatabase.queryFirstRowWithArg("leads", "scannedcode", "USR" + lookupCode);

        // The registrant is looked up by the registrant id of whichever lead row was queried last.
        Record record = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", lead.getValue("scannedregistrantid"));

        // With a registrant id found, its names form the label; otherwise the attendees table is
        // searched using the raw code, prefix included.
        if (record.hasValue("id")) {
            StringBuilder sb = new StringBuilder();

            if (!StringUtils.isEmpty(record.getValue("firstname"))) {
                sb.append(record.getValue("firstname"));
            }

            // First name and last name are joined by one space only when both exist: "F" and "L"
            // give "F L", only "L" gives "L", and both empty leave the label "".
            if (!StringUtils.isEmpty(record.getValue("name"))) {
                if (StringUtils.isEmpty(sb.toString()))
                    sb.append(record.getValue("name"));
                else {
                    sb.append(" ");
                    sb.append(record.getValue("name"));
                }
            }

            if (!StringUtils.isEmpty(sb.toString()))
                displayLabel = sb.toString();
        } else {

            Record attendee = TapcrowdDatabase.queryFirstRowWithArg("attendees", "scancode", code);

            if (attendee.hasValue("id")) {
                StringBuilder sb = new StringBuilder();

                if (!StringUtils.isEmpty(attendee.getValue("firstname"))) {
                    sb.append(attendee.getValue("firstname"));
                }

                if (!StringUtils.isEmpty(attendee.getValue("name"))) {
                    if (StringUtils.isEmpty(sb.toString()))
                        sb.append(attendee.getValue("name"));
                    else {
                        sb.append(" ");
                        sb.append(attendee.getValue("name"));
                    }
                }

                if (!StringUtils.isEmpty(sb.toString()))
                    displayLabel = sb.toString();
            } else

            {
                // Removing the mailto prefix also lowercases the whole remaining code.
                if (code.toLowerCase().startsWith("mailto:"))
                    code = code.toLowerCase().replace("mailto:", "");

                // This check runs after any lowercasing, so a mailto value never matches it; a
                // vCard shows its formatted name, or its raw text when it has none.
                if (code.startsWith("BEGIN:VCARD")) {
                    final SimpleProperty property = VCardParser.parse(code).getVCard().getFormattedName();
                    if (property != null)
                        code = (String) property.getValue();
                }
                displayLabel = code;
            }
        }

        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (inflater != null) {
                TextView view = (TextView) inflater.inflate(R.layout.view_scan_result, container, false);
                if (view != null) {
                    // The configured message is a format string that receives the label as its one
                    // argument.
                    view.setText(String.format(AppConfig.getRawString("leadtracking_label_has_been_scanned_android"), displayLabel));
                    view.setBackgroundColor(Color.parseColor("#994CAF50"));

                    // The newest label goes to the top of the container at index 0.
                    container.addView(view, 0);

                    // The label is removed four seconds later through FadeThread and
                    // RemoveViewTask.
                    FadeThread fadeThread = new FadeThread(this, view);
                    fadeThread.start();
                }
            }
        }

        // After the insert at index 0, the oldest label has moved to index 4, so a fifth child is
        // removed at once and the stack stays at four, apart from the fade timer.
        if (container.getChildCount() > 4)
            container.removeViewAt(4);
    }

    /**
     * Shows the "already scanned" label in its own fixed color, with the same four-second removal
     * and four-child cap as the success label.
     */
    private void showDuplicateScan() {
        final TextView scanView = (TextView) LayoutInflater.from(getHostActivity()).inflate(R.layout.view_scan_result, container, false);

        scanView.setText(AppConfig.getRawString("leadtracking_label_already_scanned"));
        scanView.setBackgroundColor(Color.parseColor("#99F44336"));

        container.addView(scanView, 0);

        // An interrupted sleep is ignored and the removal still goes ahead.
        Thread pDupeThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }

                final Activity activity = getHostActivity();
                if (activity == null)
                    return;

                // The container is read through the static accessor, and the view is removed only
                // on the UI thread.
                if (getContainer(LeadScanFragment.this) != null && scanView != null)
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            getContainer(LeadScanFragment.this).removeView(scanView);
                        }
                    });
            }
        };
        pDupeThread.start();

        if (container.getChildCount() > 4)
            container.removeViewAt(4);
    }

    /**
     * Called for both camera scans and manual entries; code must not be null here because the
     * prefix checks call startsWith on it.
     */
    private void submitScan(String code) {
        // The Handler uses the calling thread's looper, so the scanner restarts 250 ms later on
        // that thread, and only if the fragment still has a host activity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getHostActivity() == null)
                    return;

                if (scanner != null)
                    scanner.restartScanner();
            }
        }, 250);

        String lookupCode = code;
        if (code.startsWith("usr"))
            lookupCode = code.replaceFirst("usr", "");

        if (code.startsWith("USR"))
            lookupCode = code.replaceFirst("USR", "");

        // Only rows whose deleted flag is '0' count, so a deleted lead can be scanned again; the
        // same three code variants as in showScanResult are tried.
        int count = TapcrowdDatabase.countRowsFiltered("leads", "deleted == '0' AND scannedcode", lookupCode);
        if (count <= 0)
            count = TapcrowdDatabase.countRowsFiltered("leads", "deleted == '0' AND scannedcode", "usr" + lookupCode);
        if (count <= 0)
            count = TapcrowdDatabase.countRowsFiltered("leads", "deleted == '0' AND scannedcode", "USR" + lookupCode);

        if (count > 0) {
            showDuplicateScan();
        } else {
            // The dialog stays up until scanCallback dismisses it on success, or onTaskFailed does
            // so on failure or error.
            progressDialog.show();

            Record record = new Record();
            // The saved record keeps the code as scanned, prefix included, together with the event
            // id.
            record.values.put("scannedcode", code);
            record.values.put("eventid", eventId);

            // Only one save task runs at a time per code, under taskId plus the code.
            if (!BackgroundTaskUtil.isTaskRunning(taskId + code))
                BackgroundTaskUtil.startTask(this, taskId + code, record);
        }
    }

    /**
     * LeadSync calls this when a save completes. It closes the progress dialog and shows the
     * success label, then opens the session's form when its id is neither null nor the text "null"
     * and a matching form row exists.
     */
    private LeadSync.ResponseCallback scanCallback = new LeadSync.ResponseCallback() {
        @Override
        public void onResult(String barcode) {
            if (getProgressDialog(LeadScanFragment.this) != null && getProgressDialog(LeadScanFragment.this).isShowing()) {
                getProgressDialog(LeadScanFragment.this).dismiss();
            }

            onBarcodeScanned(LeadScanFragment.this, barcode);

            String formId = UserSession.getFormId(getHostActivity());

            if (formId != null && !formId.equals("null")) {
                final Record form = TapcrowdDatabase.queryFirstRowWithArg("forms", "id", formId);
                if (form.hasValue("id")) {
                    Intent intent = new Intent();
                    intent.putExtra("formid", formId);
                    intent.putExtra("barcode", barcode);

                    // The form screen receives the form id and the barcode, and takes the form's
                    // title as its title.
                    Navigator.navigate(getHostActivity(), intent, Navigator.REQUEST_FORM, form.getValue("title"));
                }
            }
        }
    };

    /**
     * Static accessor that FadeThread, RemoveViewTask and the anonymous runnables use to reach the
     * container.
     */
    static ViewGroup getContainer(LeadScanFragment pObj) {
        return pObj.container;
    }

    static ProgressDialog getProgressDialog(LeadScanFragment pObj) {
        return pObj.progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventId = getArgs().getString("eventid");
        // Scan labels are stacked in this container; each label inflated later uses it as its
        // parent.
        container = (ViewGroup) getRootView().findViewById(R.id.container);

        progressDialog = new ProgressDialog(getHostActivity());
        progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
        // Not cancelable, so only the save callbacks close the dialog.
        progressDialog.setCancelable(false);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.add(0, infoMenuId, 0, "info");
        item.setIcon(R.drawable.icon_question_nav);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * BackgroundTaskUtil uses this fixed prefix plus the code to tell whether a save is already running.
     */
    private final String taskId = "TASK_ID_LEAD_ADD";

    @Override
    public void onNotify(String pEventId, Object pValue) {

    }

    /**
     * BackgroundTaskUtil passes in the record given to startTask; the save reports back through
     * scanCallback, and this returns null.
     */
    @Override
    public Object runTask(String id, final Object result) {
        LeadSync.saveLead(getHostActivity(), scanCallback, (Record) result);
        return null;
    }

    @Override
    public void onTaskFailed(String id, Object result) {
        // The dismissal is posted to the UI thread, and it is skipped when the fragment has no
        // host activity.
        final Activity activity = getHostActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
    }

    @Override
    public void onTaskError(String id, Object error) {
        // Errors get the same handling as failures: the dialog is closed with no message.
        onTaskFailed(id, error);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to the superclass handler.
        if (item.getItemId() == backMenuId)
            getHostActivity().finish();
        else if (item.getItemId() == infoMenuId) {
            Intent intent = new Intent();
            intent.putExtra("screen", "lead");

            Navigator.navigate(getHostActivity(), intent, Navigator.REQUEST_LEAD, AppConfig.getRawString("leadtracking_label_explain_navbar_title"));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScanResult(ScanResult pScanResult) {
        String barcode = StringCallback.getBarcode(pScanResult);
        // The id sent with the scan event comes from FeatureFlags for this event.
        String id = FeatureFlags.getFlag("91", eventId);
        Tracker.analytics.trackEvent("scannedlead", "launcher", id, barcode);

        submitScan(barcode);
    }

    @Override
    public void onManualEntry(String value) {
        // Manual entries skip analytics and go straight to the duplicate check and save.
        submitScan(value);
    }

    @Override
    public void onScanFailed(String error) {
    }
}
