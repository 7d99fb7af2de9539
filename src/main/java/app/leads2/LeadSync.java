/*
 * Records scanned leads in the local "leads" table and keeps them in step with a server.
 * storeScannedLead posts a lead to "lead/add" when online, marks it synced on a "200" status, may
 * take a replacement scan code and registrant id from the reply, then upserts the row by guid,
 * broadcasts a launcher update and reports back on the UI thread. The sync thread replays each
 * unsynced, undeleted row through that same path, then may replace the whole table with the
 * server's list. Callbacks fire only when the context is an Activity.
 */
package app.leads2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

import app.db.TapcrowdDatabase;
import session.UserSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeadSync {

    /**
     * storeScannedLead makes its request inline, so the upload runs on whichever thread calls this
     * or saveLead.
     */
    static void saveScannedLead(Context ctx, ResponseCallback callback, Record lead) {
        storeScannedLead(ctx, callback, lead);
    }

    public static void saveLead(Context ctx, ResponseCallback callback, Record lead) {
        storeScannedLead(ctx, callback, lead);
    }

    /**
     * A syncMode of 65 uploads pending leads but skips refetching the server list.
     */
    public static void syncLeads(Context ctx, ResponseCallback callback, int syncMode) {
        LeadSyncThread syncThread = new LeadSyncThread(ctx, callback, syncMode);
        syncThread.start();
    }

    public static void emailLead(Context ctx, ResponseCallback callback, String email) {
        LeadEmailThread emailThread = new LeadEmailThread(ctx, callback, email);
        emailThread.start();
    }

    private static void storeScannedLead(Context ctx, ResponseCallback callback, Record lead) {
        // Reusing a stored guid makes a re-upload update the existing row instead of adding a
        // second one; a fresh random UUID is used only for new leads.
        String guid = lead.get("guid", UUID.randomUUID().toString());
        String userGuid = UserSession.getUserId(ctx);

        String scannedcode = lead.get("scannedcode");
        // Stays "0" when offline or when the server does not answer "200", so the row is picked up
        // again by the next sync.
        String sync = "0";

        ContentValues cv = new ContentValues();

        if(NetworkUtils.isOnline()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("guid", guid));
            params.add(new BasicNameValuePair("appid", AppConfig2.appId));
            // Missing event or venue ids are sent as "0", though the stored row keeps the raw
            // eventid.
            params.add(new BasicNameValuePair("eventid", lead.get("eventid", "0")));
            params.add(new BasicNameValuePair("venueid", lead.get("venueid", "0")));
            params.add(new BasicNameValuePair("leadcode", lead.get("scannedcode")));
            params.add(new BasicNameValuePair("userid", userGuid));
            String response = ApiClient.request("lead/add", params, ctx);

            if(!StringUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.optString("status", "").equals("200")) {
                        sync = "1";
                    }
                    object = object.optJSONObject("data");
                    if(object != null) {
                        String table = object.optString("table", "");
                        // For table "other" with a non-empty extra, the extra value replaces the
                        // code that is stored and looked up below, while the callback still
                        // receives the originally scanned code.
                        if(table.equals("other") && object.has("extra") && !object.getString("extra").isEmpty()) {
                            scannedcode = object.getString("extra");
                        }
                        object = object.optJSONObject("registrant");
                        if(object != null) {
                            // A registrant returned by the server is cached and its id fills
                            // scannedregistrantid, which skips the local lookup further down.
                            DataCache.saveRegistrant(object);

                            if(object.has("id")) {
                                cv.put("scannedregistrantid", object.getString("id"));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure is only logged; sync may already be "1" if the status was
                    // read before the failure.
                    AppConfig2.Logger.log("Lead", "Error while parsing lead response : " + e.getLocalizedMessage());
                }
            }
        }

        cv.put("guid", guid);
        cv.put("userid", userGuid);
        cv.put("scannedcode", scannedcode);
        cv.put("appid", AppConfig2.appId);
        cv.put("deleted", "0");
        cv.put("eventid", lead.get("eventid"));
        cv.put("synced", sync);
        // Creation time is formatted in GMT, such as "2000-01-31 13:05:00", and an existing
        // timestampcreated on the record is kept so a re-upload preserves it.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        cv.put("timestampcreated", lead.get("timestampcreated", dateFormat.format(new Date())));

        // Resolve the scanned code through the local registrant table, then the attendee table
        if(!cv.containsKey("scannedregistrantid")) {
            // The local registrant table is tried first; the attendee row is used only when no
            // registrant id matches the code.
            Record registrant = TapcrowdDatabase.queryFirstRowWithArg("registrant", "scancode", scannedcode);
            if(registrant.has("id")) {
                cv.put("scannedregistrantid", registrant.get("id"));
            } else {
                Record attendee = TapcrowdDatabase.queryFirstRowWithArg("attendees", "scancode", scannedcode);
                if(attendee.has("registrantid")) {
                    cv.put("scannedregistrantid", attendee.get("registrantid"));
                }
            }
        }

        // Upsert by guid: single quotes are doubled for the SQL literal (a'b becomes 'a''b'), and
        // the row is inserted only when the update touched zero rows.
        if(TapcrowdDatabase.updateRowsWhere("leads", cv, "guid == '" + String.valueOf(guid).replace("'", "''") + "'") == 0) {
            TapcrowdDatabase.insertRow("leads", cv);
        }

        Bundle b = new Bundle();
        // Module type 91 is also the launcher filter the sync thread checks before fetching.
        b.putString("MODULE_TYPE_ID", "91");
        AppSettings.sendBroadcast(ctx, ctx.getPackageName() + "ACTION_UPDATE_LAUNCHER", b);

        // With a non-Activity context or a null callback nothing is reported.
        if(ctx instanceof Activity && callback != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(lead.get("scannedcode"));
                }
            });
        }
    }

    private static class LeadSyncThread extends Thread {

        private Context context;
        private ResponseCallback callback;
        private int mode;

        public LeadSyncThread(Context ctx, ResponseCallback callback, int mode) {
            this.context = ctx;
            this.callback = callback;
            this.mode = mode;
        }

        @Override
        public void run() {
            super.run();

            // Selects rows with synced '0' and deleted '0', i.e. leads saved while offline or
            // rejected by the server.
            List<Record> leadsList = TapcrowdDatabase.queryListByColumn("leads", "synced == '0' AND deleted", "0");

            LeadUploadThread luThread = null;
            for(Record lead : leadsList) {
                luThread = new LeadUploadThread(context, null, lead);
                // run() is called directly rather than start(), so uploads happen one after
                // another on this thread and all finish before the fetch below. The null callback
                // suppresses per-lead results, but each upload still sends its own broadcast.
                luThread.run();
            }

            if(mode != 65) {
                // The server list is fetched only when a launcher of module type 91 exists.
                if (TapcrowdDatabase.countRowsFiltered("launchers", "moduletypeid", "91") > 0) {
                    LeadFetchThread lfThread = new LeadFetchThread(context, null);
                    lfThread.run();
                }
            }

            if(context instanceof Activity && callback != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports completion with null once uploads and any fetch are done.
                        callback.onResult(null);
                    }
                });
            }
        }
    }

    /**
     * Replaces the local leads table with the server's list for the current event and user.
     */
    private static class LeadFetchThread extends Thread {

        private Context context;
        private ResponseCallback callback;

        public LeadFetchThread(Context context, ResponseCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();

            AppConfig2.Logger.log("FRD_LEAD", "Get leads call");

            List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();

            String eventid = SessionManager.getInstance().getEventId();
            valuePairList.add(new BasicNameValuePair("eventid", eventid));
            valuePairList.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
            valuePairList.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(context, eventid)));

            String response = ApiClient.request("lead/get", valuePairList, context);

            try {
                // A null or unparseable response throws here and lands in the catch, after which
                // the broadcast and callback still run.
                JSONObject object = new JSONObject(response);
                // A non-"200" status returns early, so neither the broadcast nor the callback
                // happens and the local table is left untouched.
                if (!object.getString("status").equals("200")) {
                    return;
                }
                // Clears every local lead, including unsynced ones, which is why the sync thread
                // uploads pending rows before fetching; an exception after this point leaves only
                // the leads saved so far.
                TapcrowdDatabase.deleteRows("leads", null, null);

                JSONArray leads = object.getJSONArray("data");
                int leadCount = leads.length();
                for (int i = 0; i < leadCount; i++) {
                    JSONObject json = leads.getJSONObject(i);
                    // Server rows flagged isdeleted "1" are skipped; a row lacking isdeleted
                    // throws and stops the loop.
                    if (!json.getString("isdeleted").equals("1")) {
                        DataCache.saveLead(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bundle b = new Bundle();
            b.putString("MODULE_TYPE_ID", "91");
            AppSettings.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", b);

            if(context instanceof Activity && callback != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null);
                    }
                });
            }
        }
    }

    /**
     * Wraps storeScannedLead; the sync thread only calls its run() directly, so no separate thread
     * is started.
     */
    private static class LeadUploadThread extends Thread {

        private Context context;
        private ResponseCallback callback;
        private Record record;

        public LeadUploadThread(Context ctx, ResponseCallback callback, Record record) {
            this.record = record;
            this.callback = callback;
            this.context = ctx;
        }

        @Override
        public void run() {
            super.run();

            storeScannedLead(context, callback, record);
        }
    }

    /**
     * Asks the server to email the user's leads for the current event to the given address.
     */
    private static class LeadEmailThread extends Thread {

        private Context context;
        private String email;
        private ResponseCallback callback;

        public LeadEmailThread(Context ctx, ResponseCallback callback, String email) {
            this.context = ctx;
            this.callback = callback;
            this.email = email;
        }

        @Override
        public void run() {
            super.run();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
            params.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
            params.add(new BasicNameValuePair("email", email));
            String response = ApiClient.request("lead/mail", params, context);

            if(context instanceof Activity && callback != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw server response is passed on unparsed and may be null or empty.
                        callback.onResult(response);
                    }
                });
            }
        }
    }

    /**
     * Receives results on the UI thread: the scanned code after a save, null after a sync or
     * fetch, the raw reply after an email.
     */
    public interface ResponseCallback {
        public void onResult(String response);
    }
}
