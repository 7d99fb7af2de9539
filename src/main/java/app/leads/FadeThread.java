/*
 * Waits four seconds on a background thread, then posts a RemoveViewTask to the UI thread so the
 * scan result label leaves the fragment's container. Nothing is posted once the fragment has no
 * host activity.
 */
package app.leads;

import android.app.Activity;
import android.widget.TextView;

class FadeThread extends Thread {
    final LeadScanFragment scanFragment;
    final TextView view;

    FadeThread(LeadScanFragment scanFragment, TextView view) {
        this.scanFragment = scanFragment;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final Activity activity = this.scanFragment.getHostActivity();
        if (activity != null) {
             activity.runOnUiThread(new RemoveViewTask(this));
        }
    }
}
