/*
 * Runs on the UI thread after FadeThread posts it, and removes that thread's scan label from the
 * fragment's container; it does nothing when the container or the label is null.
 */
package app.leads;

class RemoveViewTask implements Runnable {
    final FadeThread fadeThread;

    RemoveViewTask(FadeThread thread) {
        this.fadeThread = thread;
    }

    @Override
    public void run() {
        if (LeadScanFragment.getContainer(this.fadeThread.scanFragment) != null
                && this.fadeThread.view != null) {

            LeadScanFragment.getContainer(this.fadeThread.scanFragment)
                    .removeView(this.fadeThread.view);
        }
    }
}
