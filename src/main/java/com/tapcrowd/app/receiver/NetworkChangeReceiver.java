package com.tapcrowd.app.receiver;

import android.app.Activity;

import app.db.TapcrowdDatabase;

/** What the app keeps to send once the network is back. */
public final class NetworkChangeReceiver {

    /** Tables of what is kept to send, each with its column that reads "0" until it is sent. */
    private static final String[][] QUEUES = {{"checkins", "synced"}, {"formsubmissionV1", "submitted"}, {"leads", "synced"}};

    /** True when nothing kept on this device still waits to be sent. */
    public static boolean isAllContentSynced(Activity activity) {
        for (String[] queue : QUEUES) {
            if (TapcrowdDatabase.isValidTable(queue[0]) && TapcrowdDatabase.countRowsFiltered(queue[0], queue[1], "0") > 0) {
                return false;
            }
        }
        return true;
    }
}
