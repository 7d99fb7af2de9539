/*
 * Builds and handles the "app/get" call for one app id. The constructor sends appid, the timestamp
 * of the locally stored app row when that row has one, and status "pre-event" when the package
 * name contains ".demoapp". AbstractAppGetCallback stores the reply: the app, events,
 * notaccessibleevents, venues and languages arrays go to DataCache, and a checklogin object goes
 * to LoginChecker. It then calls onSuccess with the app id it found. On failure it calls
 * onLoginFailed for the exact message "Incorrect login" and onError for any other message, and a
 * cancel still calls onSuccess with the requested id.
 */
package app.sync;

import android.content.Context;
import android.util.JsonReader;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.LoginChecker;
import com.tapcrowd.app.utils.Record;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGetRequest extends ApiRequest {

    private static interface LoginCallback {
        void onLoginFailed();

        void onSuccess(String mainAppId);

        void onError(String errorMessage);
    }

    public static abstract class AbstractAppGetCallback extends ApiRequest.Callback implements LoginCallback {

        Context context;
        private String appId;

        public AbstractAppGetCallback(final Context context, final String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public void onFailure(final String errorMsg) {
            super.onFailure(errorMsg);
            // Only this exact message counts as a failed login; any other text, including an empty
            // one, goes to onError.
            if (errorMsg.equals("Incorrect login")) {
                onLoginFailed();
            } else {
                onError(errorMsg);
            }
        }

        @Override
        public void onResponse(final JSONObject response) throws JSONException {
            super.onResponse(response);
            String mainAppId = null;

            if (response.has("app")) {
                DataCache.storeArray("app", response.getJSONArray("app"));
                try {
                    final JSONArray arrApp = response.getJSONArray("app");
                    for (int iApp = 0; iApp < arrApp.length(); iApp++) {
                        final JSONObject obj = arrApp.getJSONObject(iApp);

                        if (obj.has("id")) {
                            // When several entries carry an id, the last one wins: for
                            // [{id:"5"},{id:"7"}] mainAppId ends as "7". A parse error is printed
                            // and the id read so far is kept.
                            mainAppId = obj.getString("id");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            if (response.has("events")) {
                String environment = null;
                if (mainAppId != null) {
                    // The environment comes from the local app row with this id and is copied into
                    // each event before caching; with no app id, events are stored unchanged.
                    final Record app = TapcrowdDatabase.queryFirstRowWithArg("app", "id", mainAppId);
                    environment = app.getString("environment", null);
                }

                final JSONArray eventsArray = response.getJSONArray("events");
                for (int iEvents = 0; iEvents < eventsArray.length(); iEvents++) {

                    final JSONObject eventObject = eventsArray.getJSONObject(iEvents);
                    // Each returned event id is deleted from notaccessibleevents; the
                    // notaccessibleevents array of the same reply is stored further down, after
                    // all these deletes.
                    TapcrowdDatabase.deleteRows("notaccessibleevents", "id", eventObject.getString("id"));
                    if (environment != null) {
                        eventObject.put("environment", environment);
                    }
                    DataCache.storeObject("events", eventObject);
                }
            }

            if (response.has("notaccessibleevents")) {
                DataCache.storeArray("notaccessibleevents", response.getJSONArray("notaccessibleevents"));
            }

            if (response.has("venues")) {
                DataCache.storeArray("venues", response.getJSONArray("venues"));
            }

            if (response.has("languages")) {
                DataCache.storeArray("languages", response.getJSONArray("languages"));
            }

            if (response.has("checklogin")) {
                try {
                    final JSONObject json = response.getJSONObject("checklogin");
                    // The object is turned back into text because LoginChecker.store reads from an
                    // android.util.JsonReader; a failure is printed and the rest of the reply is
                    // still handled.
                    final StringReader sr = new StringReader(json.toString());
                    final JsonReader reader = new JsonReader(sr);
                    LoginChecker.store(context, reader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached even when the reply had no "app" key, and then mainAppId is null.
            onSuccess(mainAppId);
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            // No reply exists on cancel, so the constructor's app id is reported instead.
            onSuccess(appId);
        }
    }

    public AppGetRequest(final Context context, final String appId) {
        super(context, "app/get");
        this.context = context;

        // Add applicable params
        addParam("appid", appId);

        final Record app = TapcrowdDatabase.queryFirstRowWithArg("app", "id", appId);
        if (app.has("timestamp")) {
            addParam("timestamp", app.getString("timestamp"));
        }

        if (context != null) {
            final String pckgName = context.getPackageName();
            if ((pckgName != null) && (pckgName.contains(".demoapp"))) {
                addParam("status", "pre-event");
            }
        }
    }
}
