/*
 * Maps rows of the launchers table to the screens the app opens for them. targetFor turns a
 * moduletypeid into a Navigator target, or null for types with no screen. openModule and
 * LinkResolver both rely on it, and moduleIntent builds the extras those screens read. isVisible
 * filters rows by their active column. getBadge counts unread or unsynced rows for the three
 * module types that carry a count.
 */
package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.db.TapcrowdDatabase;

/** The home screen's modules: which show, their badges, and the screen each opens. */
public final class LauncherUtils {

    /** The screen of each module type, by the launchers row's moduletypeid. */
    static String targetFor(String moduleTypeId) {
        // An unlisted type, such as "50", falls to default and returns null. A null moduleTypeId
        // throws here, because a switch on a String cannot take null.
        switch (moduleTypeId) {
            case "2":
                return Navigator.TRANSITION_GROUP;
            case "35":
                return Navigator.NOTES;
            case "40":
                return "app.speakers.SpeakerListFragment";
            case "44":
                return Navigator.FORM;
            case "99":
                return Navigator.REQUEST_FORM;
            case "102":
            case "106":
                return "app.questions.TabsFragment";
            case "95":
                return "app.invitees.AddMeetingRequestFragment";
            case "92":
                return "app.scavenger.ScavengerHuntFragment";
            case "93":
                return Navigator.CHECKIN;
            case "90":
                return Navigator.MY_PROFILE;
            case "100":
                return "app.contactdetail.DiscoverFragment";
            default:
                return null;
        }
    }

    public static boolean isVisible(Record launcher) {
        // A missing active column counts as "1", so only an explicit "0" hides a row.
        return !"0".equals(launcher.getString("active", "1"));
    }

    /** Opens the module of a launchers row, with its id, event and title as arguments. */
    public static void openModule(Activity activity, String launcherId) {
        Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId);
        String target = targetFor(launcher.getString("moduletypeid"));
        // A type with no screen only shows its title as a toast and opens nothing.
        if (target == null) {
            Toast.makeText(activity, launcher.getString("title"), Toast.LENGTH_SHORT).show();
            return;
        }
        Navigator.open(activity, moduleIntent(launcher), target, launcher.getString("title"));
    }

    static Intent moduleIntent(Record launcher) {
        Intent intent = new Intent();
        intent.putExtra("launcherid", launcher.getString("id"));
        intent.putExtra("eventid", launcher.getString("eventid"));
        intent.putExtra("title", launcher.getString("title"));
        intent.putExtra("moduletypeid", launcher.getString("moduletypeid"));
        // groupid is the only column read with a null default.
        intent.putExtra("groupid", launcher.getString("groupid", null));
        return intent;
    }

    /** The number on a module's icon, or null when there is none to show. */
    public static String getBadge(Context context, String moduleTypeId) {
        int count;
        switch (moduleTypeId) {
            case "65":
                count = TapcrowdDatabase.countRowsFiltered("push", "read", "0");
                break;
            case "91":
                count = TapcrowdDatabase.countRowsFiltered("leads", "synced", "0");
                break;
            case "101":
                count = TapcrowdDatabase.queryIntValue("SELECT TOTAL(unreadcount) FROM conversation WHERE eventid = ?",
                        new String[]{SessionManager.getInstance().getEventId()});
                break;
            default:
                return null;
        }
        // A zero count gives null, so the badge is hidden. For example, 0 unread push rows shows
        // nothing, while 3 shows "3".
        return count > 0 ? String.valueOf(count) : null;
    }
}
