/*
 * Turns an in-app link into a Navigator.Link. It reads the launcher and detail ids from the link,
 * looks up that launchers row, and reuses LauncherUtils' target and extras. It returns null when
 * the link has no launcher id or its module has no screen.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Intent;

import app.db.TapcrowdDatabase;

/** Resolves an in-app link "/launcherId:<id>[/detailId:<id>]" to the screen of that module. */
public final class LinkResolver {

    public static Navigator.Link resolve(Activity activity, String link) {
        String launcherId = null, detailId = null;
        for (String part : link.split("/")) {
            // 11 and 9 are the prefix lengths, so "/launcherId:12/detailId:7" yields "12" and "7".
            // A repeated part overwrites the earlier one.
            if (part.startsWith("launcherId:")) launcherId = part.substring(11);
            if (part.startsWith("detailId:")) detailId = part.substring(9);
        }
        if (launcherId == null) {
            return null;
        }
        Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId);
        String target = LauncherUtils.targetFor(launcher.getString("moduletypeid"));
        if (target == null) {
            return null;
        }
        Intent intent = LauncherUtils.moduleIntent(launcher);
        if (detailId != null) {
            intent.putExtra("id", detailId);
        }
        return new Navigator.Link(intent, target, launcher.getString("title"));
    }
}
