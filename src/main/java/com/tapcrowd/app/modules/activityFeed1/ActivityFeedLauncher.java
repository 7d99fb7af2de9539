package com.tapcrowd.app.modules.activityFeed1;

import android.content.Context;

import com.tapcrowd.app.utils.AppConfig2;

/**
 * Starts the activity feed's alerts for an event that has the feed module (type 103). The first
 * commit holds no activity feed, so there are no alerts to start: the request is logged.
 */
public class ActivityFeedLauncher {

    public void launch(Context context) {
        AppConfig2.Logger.log("ActivityFeed", "No activity feed alerts in this app");
    }
}
