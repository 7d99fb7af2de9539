/*
 * Refreshes the stored checkin counts for the current event from the server, but only when the
 * device holds no event data of its own. doInBackground either returns null at once or fetches the
 * counts, replaces the event's checkincount rows and returns an error message on failure.
 * onPreExecute resets the optional listener. onPostExecute sends an update broadcast and then
 * passes the outcome to the listener.
 */
package app.checkin2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.callback.TextSink;
import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String result is an error message, or null when the counts were stored or no request was
 * needed.
 */
public class CheckinCountTask extends AsyncTask<Void, Boolean, String> {

    Context context;
    TextSink listener;

    public CheckinCountTask(Context context) {
        this.context = context;
        this.listener = null;
    }

    public CheckinCountTask(Context context, TextSink listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // With local event data, CheckinManager counts straight from the checkins table, so no
        // download is needed and null reports success.
        boolean countFromCheckins = DbHelper.tableChecker.hasEventData(context, SessionManager.getInstance().getEventId());

        if(countFromCheckins) {
            return null;
        }

        // do server request
        // and update the database while we're at it
        if (context != null) {

            List<NameValuePair> vars = new ArrayList<NameValuePair>();

            String eventid = SessionManager.getInstance().getEventId();
            vars.add(new BasicNameValuePair("eventid", eventid));

            String response = ApiClient.request("checkin/checkincount", vars, context);

            String error = null;

            try {
                JSONObject json = new JSONObject(response);
                if(json.has("status") && json.getInt("status") == 200) {
                    JSONArray checkinCounts = json.getJSONArray("data");

                    // always remove all checkincount rows for the current event
                    TapcrowdDatabase.deleteRows("checkincount", "eventid", eventid);

                    for(int i = 0; i < checkinCounts.length(); ++i) {
                        JSONObject checkinCount = checkinCounts.getJSONObject(i);
                        DataCache.store("checkincount", checkinCount);
                    }
                } else {
                    // A missing status or any status other than 200 becomes an error, using the
                    // server's error text when present.
                    error = (json.has("error") ? json.getString("error") : "Something went wrong");
                }
            } catch(Exception e) {
                e.printStackTrace();
                // A response that is not valid JSON ends up here, and its message, or the
                // exception's string form, becomes the result.
                error = (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
            }

            return error;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        if(context != null) {
            // The broadcast goes out on success, failure and skip alike, so receivers re-read
            // whatever counts are stored.
            Intent i = new Intent(context.getPackageName() + ".checkin_count_updated");
            context.sendBroadcast(i);
        }

        if(listener != null) {
            // An error replaces the listener's text; null flushes it.
            if(error != null) {
                listener.onReplace(error);
            } else {
                listener.onFlush();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(listener != null) {
            // Runs on the UI thread before the background work starts.
            listener.onReset();
        }
    }
}
