/*
 * Records scavenger hunt scans in the local scavengerhuntscan table and syncs them with the
 * server. A timestamplastupdate of null or "0" marks a scan the server has not yet confirmed.
 * recordScan inserts such a pending row and posts it at once, and scheduleSync resends every
 * pending row on a background scheduler. downloadScans fetches server scans newer than the latest
 * local timestamp, then marks or inserts matching rows. loadItems and findScancodeItem build
 * ScavengerItem entries from the catalog, groups, groupitems and metavalues tables, and per-hash
 * explanation-image flags live in SharedPreferences.
 */
package app.scavenger;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.ApiClient;

import app.background.BackgroundScheduler;
import app.db.TapcrowdDatabase;
import reactive.TaskRunner;
import app.threading.MainThreadScheduler;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScavengerHuntManager {

    /**
     * Only loadItems sets this, and only to true, so once any call on this instance finds child
     * groups it stays true.
     */
    private boolean groupsFound = false;

    /**
     * Returns the newest non-zero timestamplastupdate stored for the event as text, or "0" when no
     * synced row exists (or the column is missing). downloadScans sends this value so the server
     * returns only newer scans.
     */
    private String getLastSyncTimestamp(String eventId) {

        String query = "SELECT timestamplastupdate FROM scavengerhuntscan " +
                "WHERE timestamplastupdate > '0' AND timestamplastupdate IS NOT NULL " +
                "AND eventid = ? ORDER BY timestamplastupdate DESC LIMIT 1";


        List<Record> data = TapcrowdDatabase.rawQueryList(query, new String[]{String.valueOf(eventId)});
        if (data.size() == 0) {
            return "0";
        } else {
            return data.get(0).getOrDefault("timestamplastupdate", "0");
        }
    }

    /**
     * Runs uploadPendingScans on the background scheduler and delivers its result on the main
     * thread, where handleSyncResult ignores it.
     */
    public void scheduleSync() {
        TaskRunner.create(this::runPendingSync).runOn(BackgroundScheduler.get())
                .deliverOn(MainThreadScheduler.get())
                .onResult(result -> {
                    handleSyncResult(result);
                });
    }

    /**
     * The returned false is fixed and only reaches handleSyncResult.
     */
    private Boolean runPendingSync() throws Exception {
        uploadPendingScans();

        return false;
    }

    private static void handleSyncResult(Boolean result) throws Exception {
        // Nothing to do once the upload has finished.
    }


    /**
     * Posts one scan to scavengerhunt/add. When offline it only logs and returns. A success only
     * logs: the local row keeps its pending timestamp until downloadScans writes the server
     * timestamp. Empty responses, other statuses and exceptions are logged or ignored, never
     * thrown.
     */
    private void sendScanToServer(
            String eventId,
            String userId,
            String userEmail,
            String catalogItemId) {

        if (!NetworkUtils.isNetworkAvailable()) {
            AppConfig2.Logger.log(
                    "Scavenger Hunt",
                    "Scavenger hunt add failed : Internet not available");
            return;
        }

        List<NameValuePair> list = new ArrayList<>();
        // A new random UUID is made on each call, so resending the same pending row sends a
        // different id each time.
        list.add(new BasicNameValuePair("id", UUID.randomUUID().toString()));
        list.add(new BasicNameValuePair("appid", AppConfig2.appId));
        list.add(new BasicNameValuePair("eventid", eventId));
        // userid and email are sent only when non-empty, so an anonymous scan carries at most the
        // email.
        if (!StringUtils.isEmpty(userId)) {
            list.add(new BasicNameValuePair("userid", userId));
        }
        if (!StringUtils.isEmpty(userEmail)) {
            list.add(new BasicNameValuePair("email", userEmail));
        }
        list.add(new BasicNameValuePair("catalogid", catalogItemId));

        try {
            String response = ApiClient.request("scavengerhunt/add", list);
            if (StringUtils.isEmpty(response)) {
                AppConfig2.Logger.log(
                        "Scavenger Hunt",
                        "Scavenger hunt add failed : " + response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                // Status is compared as text, so only a "status" that reads exactly "200" is
                // logged as success; any other value is silently dropped.
                if (status.equals("200")) {
                    AppConfig2.Logger.log(
                            "Scavenger Hunt",
                            "Scavenger hunt add success added : " + catalogItemId);

                }
            }

        } catch (Exception e) {
            AppConfig2.Logger.log(
                    "Scavenger Hunt",
                    "Error while scavenger hunt add : " + e.getMessage());
        }
    }


    /**
     * Counts rows without a server timestamp (null or "0"). An empty eventId counts across all
     * events. Example: rows for the event with timestamps null, "0" and "5" give 2.
     */
    public int countPendingScans(String eventId) {
        String selection;
        String[] selectionArgs;
        if (StringUtils.isEmpty(eventId)) {
            selection = " timestamplastupdate IS NULL OR timestamplastupdate = ? ";
            selectionArgs = new String[]{"0"};
        } else {
            // The parentheses keep the OR inside the event filter; without them, null-timestamp
            // rows of other events would also be counted.
            selection = "eventid =? AND (timestamplastupdate IS NULL OR timestamplastupdate = ?) ";
            selectionArgs = new String[]{eventId, "0"};
        }
        return TapcrowdDatabase.countRows("scavengerhuntscan", selection, selectionArgs);
    }

    /**
     * Resends every pending row of every event, one blocking request per row. Rows stay pending
     * afterwards, so a later run sends them again.
     */
    private void uploadPendingScans() {
        List<Record> pendingItems = TapcrowdDatabase.queryRowsWhere(
                "scavengerhuntscan", "timestamplastupdate IS NULL OR timestamplastupdate =?", new String[]{"0"});
        for (Record rc : pendingItems) {
            AppConfig2.Logger.log("Scavenger Hunt", "Syncing item : " + rc.get("catalogid"));
            // Missing userid or email values become "", which makes sendScanToServer leave those
            // parameters out.
            sendScanToServer(
                    rc.get("eventid"),
                    rc.getOrDefault("userid", ""),
                    rc.getOrDefault("email", ""),
                    rc.get("catalogid"));
        }
    }

    /**
     * Finds the catalog item in the group whose Scancode or scancode metavalue equals
     * searchString. With no match, it returns an item with only value set (id null, type 0). On a
     * match, timestamp comes from the first joined scan row and is null if the item was never
     * scanned; further rows from repeated scans are ignored.
     */
    public ScavengerItem findScancodeItem(String groupId, String searchString) {
        List<Record> data = TapcrowdDatabase.rawQueryList("SELECT metavalues.parentId, metavalues.value, " +
                        "scavengerhuntscan.timestamplastupdate FROM metavalues INNER JOIN catalog " +
                        "ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                        "INNER JOIN groupitems ON groupitems.itemid == catalog.id LEFT JOIN scavengerhuntscan " +
                        "ON scavengerhuntscan.catalogid == metavalues.parentId WHERE " +
                        "LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == ? AND " +
                        "metavalues.value == ? AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')",
                new String[]{groupId, searchString});
        if (data.isEmpty()) {
            ScavengerItem returnedItem = new ScavengerItem();
            returnedItem.value = searchString;
            return returnedItem;
        }
        Record rc = data.get(0);
        ScavengerItem returnedItem = new ScavengerItem(rc.values.get("parentId"),
                0, "", searchString, "", rc.values.get("timestamplastupdate"));
        return returnedItem;
    }

    /**
     * Clears the flag, so isExplanationImageShown returns false for this hash id again.
     */
    public void resetExplanationImage(String hashId) {
        setExplanationImageShown(hashId, false);
    }

    /**
     * Returns the child groups of groupId as type-1 items if there are any. Otherwise it returns
     * the group's scavengerhunt catalog items as type-0 items, each with its scancode and latest
     * scan timestamp.
     */
    List<ScavengerItem> loadItems(String groupId) {
        final String query = "SELECT catalog.*, metavalues.value, " +
                "scavengerhuntscan.timestamplastupdate " +
                "FROM catalog " +
                "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                "LEFT JOIN (SELECT catalogid, MAX(timestamplastupdate) AS timestamplastupdate FROM scavengerhuntscan " +
                "GROUP BY catalogid) scavengerhuntscan ON scavengerhuntscan.catalogid == catalog.id " +
                "LEFT JOIN metavalues ON metavalues.parentType == 'catalog' " +
                "AND metavalues.parentId = catalog.id AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode')" +
                "WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == ? " +
                "AND catalog.type = 'scavengerhunt' " +
                "ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE";

        List<ScavengerItem> items = new ArrayList<>();

        List<Record> groups = TapcrowdDatabase.queryList(
                "groups",
                "parentid",
                groupId,
                "order_value +0 DESC, name COLLATE NOCASE");

        if (groups.size() > 0) {
            groupsFound = true;
            // Group entries get timestamp "0" and an empty value; child groups are ordered the
            // same way as catalog items.
            for (Record record : groups) {
                items.add(new ScavengerItem(
                        record.get("id"),
                        1,
                        record.get("name"),
                        "",
                        record.getOrDefault("imageurl", ""),
                        "0"));
            }
        } else {
            final List<Record> data = TapcrowdDatabase.rawQueryList(query, new String[]{String.valueOf(groupId)});
            for (Record rc : data) {
                // A never-scanned item gets timestamp "", while a pending one gets "0". An item
                // with several matching scancode metavalues appears once per value.
                items.add(new ScavengerItem(
                        rc.get("id"),
                        0, rc.getOrDefault("name", ""),
                        rc.getOrDefault("value", ""),
                        "",
                        rc.getOrDefault("timestamplastupdate", "")));
            }
        }

        return items;
    }

    /**
     * Returns "SUCCESS" or "FAILED". It needs a network and a logged-in user. It sends the event
     * id with the newest local server timestamp, then writes each valid server record into the
     * table inside one transaction.
     */
    String downloadScans(String eventId) {
        if (!NetworkUtils.isNetworkAvailable() || !UserSession.isLoggedIn(TCApplication.getInstance().getApplicationContext())) {
            AppConfig2.Logger.log(
                    "Scavenger Hunt",
                    "Scavenger hunt get failed : Internet not available or User not login");
            return "FAILED";
        }
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("eventid", eventId));
        list.add(new BasicNameValuePair("lastsynctimestamp", getLastSyncTimestamp(eventId)));

        final String response = ApiClient.request("scavengerhunt/get", list);
        try {
            if (StringUtils.isEmpty(response)) {
                AppConfig2.Logger.log(
                        "Scavenger Hunt",
                        "Scavenger hunt get failed : " + response);
                return "FAILED";
            } else {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                // A status other than "200" still falls through to "SUCCESS" without touching the
                // table.
                if (status.equals("200")) {
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // A missing data array counts as success with nothing stored.
                    if (dataArray == null || dataArray.length() < 0) {
                        AppConfig2.Logger.log(
                                "Scavenger Hunt",
                                "Scavenger hunt get success : No record found");
                        return "SUCCESS";
                    }

                    int arrayLength = dataArray.length();

                    try {
                        // setTransactionSuccessful is reached only after the whole loop, so an
                        // exception skips it before endTransaction runs in finally.
                        TapcrowdDatabase.beginTransaction();
                        for (int i = 0; i < arrayLength; i++) {
                            JSONObject jsonDataObject = dataArray.optJSONObject(i);
                            if (jsonDataObject == null) {
                                continue;
                            }
                            String timestamp = jsonDataObject.optString("timestamplastupdate");
                            String catalogid = jsonDataObject.optString("catalogid");
                            String userid = jsonDataObject.optString("userid");
                            // Records lacking a timestamp, catalog id or user id are skipped
                            // rather than failing the batch.
                            if (StringUtils.isEmpty(timestamp) ||
                                    StringUtils.isEmpty(catalogid) ||
                                    StringUtils.isEmpty(userid)) {
                                continue;
                            }
                            // Example: a server record with catalogid C, userid U and email E
                            // updates local rows for C with userid U, or rows for C with an empty
                            // userid and email E. An empty server email matches no email-only row,
                            // because of email <> ''.
                            final String whereClause = "catalogid =? AND (userid =? OR (IFNULL(userid, '') = '' AND email =? AND email <> ''))";
                            final String[] param_userIds = new String[]{catalogid, userid, jsonDataObject.optString("email")};
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("timestamplastupdate", timestamp);
                            // The update marks existing rows for this catalog item and user as
                            // synced. Local rows saved without a userid are matched by email
                            // instead.
                            long count = TapcrowdDatabase.updateRows("scavengerhuntscan", contentValues, whereClause, param_userIds);
                            // If nothing matched, the same ContentValues, already holding the
                            // timestamp, get the other fields and are inserted as a new synced
                            // row.
                            if (count <= 0) {
                                contentValues.put("email", jsonDataObject.optString("email"));
                                contentValues.put("catalogid", catalogid);
                                contentValues.put("eventid", jsonDataObject.optString("eventid"));
                                contentValues.put("userid", jsonDataObject.optString("userid"));
                                TapcrowdDatabase.insertRow("scavengerhuntscan", contentValues);
                                //  Coming from Server. New record. Save
                            }
                        }
                        TapcrowdDatabase.setTransactionSuccessful();
                    } finally {
                        TapcrowdDatabase.endTransaction();
                    }
                }
                return "SUCCESS";
            }
        } catch (Exception e) {
            AppConfig2.Logger.log(
                    "Scavenger Hunt",
                    "Error while scavenger hunt get : " + e.getMessage());
            return "FAILED";
        }
    }


    /**
     * Stored as "ExplanationImage_" + hashId in the private "ScavengerHunt" preferences file;
     * apply() writes asynchronously.
     */
    void setExplanationImageShown(String hashId, boolean shown) {
        SharedPreferences preferences = TCApplication.getInstance().getApplicationContext().getSharedPreferences("ScavengerHunt", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("ExplanationImage_" + hashId, shown).apply();
    }

    /**
     * Returns false for hash ids never stored.
     */
    boolean isExplanationImageShown(String hashId) {
        SharedPreferences preferences = TCApplication.getInstance().getApplicationContext().getSharedPreferences("ScavengerHunt", Context.MODE_PRIVATE);
        boolean explShown = preferences.getBoolean("ExplanationImage_" + hashId, false);
        return explShown;
    }

    /**
     * Saves the scan locally as pending (timestamp "0"), then posts it on the calling thread.
     * userid is stored only when the user is logged in, while email is stored either way.
     */
    void recordScan(String eventId, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("appid", AppConfig2.appId);
        contentValues.put("eventid", eventId);

        String email = UserSession.getEmail(TCApplication.getInstance().getApplicationContext());
        String userId = "";

        if (UserSession.isLoggedIn(TCApplication.getInstance().getApplicationContext())) {
            userId = UserSession.getUserId(TCApplication.getInstance().getApplicationContext());
            contentValues.put("userid", userId);
        }
        contentValues.put("email", email);
        contentValues.put("catalogid", value);
        contentValues.put("timestamplastupdate", "0");
        TapcrowdDatabase.insertRow("scavengerhuntscan", contentValues);

        sendScanToServer(eventId, userId, email, value);
    }

    /**
     * True when the count of scancode items equals the count of scanned items for the group.
     * Distinct items are counted, so two scans of one item count as one. A group
     * with no scancode items and no scans gives 0 == 0, which is true.
     */
    boolean isScancodeGroup(String groupId) {
        // Counts joined rows, one per matching metavalue per item. An item with both a Scancode
        // and a scancode metavalue adds 2, and ORDER BY has no effect on the count.
        String querybv = "SELECT count(*) FROM catalog INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                "INNER JOIN metavalues ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                "WHERE groupitems.groupid = ? AND catalog.type = 'scavengerhunt' " +
                "AND LOWER(groupitems.itemtable) == 'catalog' AND (metavalues.name == 'Scancode' OR metavalues.name == 'scancode') " +
                "ORDER BY catalog.order_value +0 DESC, catalog.name COLLATE NOCASE";

        long count1 = TapcrowdDatabase.queryIntValue(querybv, new String[]{String.valueOf(groupId)});

        // Counts distinct scanned catalog ids that belong to the group, without checking catalog
        // type or scancode, and across all users and events in the table.
        String query1 = "select count(DISTINCT scavengerhuntscan.catalogid) from scavengerhuntscan INNER JOIN groupitems ON groupitems.itemid == scavengerhuntscan.catalogid WHERE groupitems.groupid == ?";


        long count2 = TapcrowdDatabase.queryIntValue(query1, new String[]{String.valueOf(groupId)});
        return count1 == count2;
    }

    /**
     * Meaningful only after loadItems has run on this instance.
     */
    boolean getGroupsFound() {
        return groupsFound;
    }
}
