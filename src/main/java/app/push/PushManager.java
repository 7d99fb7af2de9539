/*
 * Turns push notifications on or off for the current event through the backend, and sends profile
 * edits and meta values on background threads. Both push toggles look up the stored push token row
 * for the session's event id and post its id with the app, event and device ids. They record the
 * new state through PushUtil only when the JSON reply carries status "200". After a successful
 * disable, PubNub is also asked to drop GCM push registration for the device's push token. Profile
 * updates are written to the local registrant table first, then posted as a multipart form, and
 * the outcome reaches the caller on the UI thread through ProfileCallback.
 */
package app.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import app.db.TapcrowdDatabase;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.ApiUrls;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;

public class PushManager {

    public static boolean disablePush(Activity context) {
        // Takes the first pushtoken row for the current event. Without an id column there is
        // nothing to disable, so it returns false before any network call.
        Record tokenRecord = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", SessionManager.getInstance().getEventId());

        if (!tokenRecord.has("id")) {
            AppConfig2.Logger.log("Profile", "Disable push failed : Push Token not found");
            return false;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", tokenRecord.get("id")));
        params.add(new BasicNameValuePair("appid", AppConfig2.appId));
        params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(context)));
        params.add(new BasicNameValuePair("os", "android"));
        // The reply string is used right after this call, so the request runs on the calling
        // thread. An empty reply counts as failure and leaves the local push flag unchanged.
        String response = ApiClient.post("push/disable", params, context);
        AppConfig2.Logger.log("Profile", "Disable push response : " + response);
        if (StringUtils.isEmpty(response))
            return false;

        try {
            JSONObject json = new JSONObject(response);
            // optString turns both {"status":"200"} and {"status":200} into "200", which marks
            // push off locally. A reply such as {"status":"500"} returns false and the flag is
            // left as it was.
            if (json.optString("status").equals("200")) {
                PushUtil.setPushEnabled(SessionManager.getInstance().getEventId(), false);
                AppConfig2.Logger.log("Profile", "Disable push Success");
            } else
                return false;

        } catch (JSONException e) {
            AppConfig2.Logger.log("Profile", "Error while performing disable push : " + e.getMessage());
            return false;
        }

        //Unsubscribing from all the channels
        if (SessionManager.getInstance().getEventId() != null) {
            if (context instanceof TCActivity) {
                PubNub pubnub = TCApplication.getPubNub();
                if (pubnub != null) {
                    // The channel list is read before either removal request is sent. The push
                    // token, not the DeviceIds value, is what PubNub uses as the device id.
                    List<String> subscribedChannels = pubnub.getSubscribedChannels();
                    String deviceId = PushUtil.getPushToken(context);
                    // Both PubNub calls are asynchronous and their callbacks are empty, so the
                    // method returns true whether or not PubNub succeeds.
                    pubnub.removeAllPushNotificationsFromDeviceWithPushToken()
                            .deviceId(deviceId)
                            .pushType(PNPushType.GCM)
                            .async(new PNCallback<PNPushRemoveAllChannelsResult>() {
                                @Override
                                public void onResponse(PNPushRemoveAllChannelsResult result, PNStatus status) {

                                }
                            });
                    // Disable push on all subscribed channels
                    pubnub.removePushNotificationsFromChannels()
                            .deviceId(deviceId)
                            .channels(subscribedChannels)
                            .pushType(PNPushType.GCM)
                            .async(new PNCallback<PNPushRemoveChannelResult>() {
                                @Override
                                public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {

                                }
                            });
                }
            } else {
                // Callers that are not a TCActivity still get true, and their PubNub push
                // registration is left in place.
                AppConfig2.Logger.log("FRD_LOGOUT", "Logout called, activity not TCActivity so no unsub for PubNub");
            }
        }

        return true;
    }

    /**
     * Follows the same lookup and request as disablePush but takes the application context, so it
     * needs no Activity. There is no PubNub step here.
     */
    public static boolean enablePush() {
        Record tokenRecord = TapcrowdDatabase.queryFirstRowWithArg("pushtoken", "eventid", SessionManager.getInstance().getEventId());

        if (!tokenRecord.has("id")) {
            AppConfig2.Logger.log("Profile", "Enable push failed : Push Token not found");
            return false;
        }

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", tokenRecord.get("id")));
        params.add(new BasicNameValuePair("appid", AppConfig2.appId));
        params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(TCApplication.getInstance().getApplicationContext())));
        params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("os", "android"));
        String response = ApiClient.post("push/enable", params, TCApplication.getInstance().getApplicationContext());
        AppConfig2.Logger.log("Profile", "Enable push response : " + response);

        if (StringUtils.isEmpty(response))
            return false;

        try {
            JSONObject json = new JSONObject(response);
            // This is the only path that returns true. Any other status, an empty reply or
            // unparsable JSON returns false.
            if (json.optString("status").equals("200")) {
                PushUtil.setPushEnabled(SessionManager.getInstance().getEventId(), true);
                AppConfig2.Logger.log("Profile", "Enable push Success");
                return true;
            } else
                return false;
        } catch (JSONException e) {
            AppConfig2.Logger.log("Profile", "Error while performing enable push : " + e.getMessage());
            return false;
        }
    }

    /**
     * Each outcome of a profile update invokes one of these on the UI thread of the Activity
     * passed to updateProfile.
     */
    public interface ProfileCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Returns at once. The database write and the request run on a newly started thread, and the
     * result arrives later through the callback.
     */
    public static void updateProfile(ProfileCallback callback, Activity context, String id, String title, String firstName, String surname, String company, String function, String email,
                                     String phone, String description, String country, String imageurl, File newImageFile) {
        new ProfileUpdateTask(callback, context, id, title, firstName, surname, company, function, email, phone, description, country, imageurl, newImageFile).start();
    }

    /**
     * Holds the arguments of one profile update so that run() can use them off the calling thread.
     */
    private static class ProfileUpdateTask extends Thread {
        private ProfileCallback c;
        private Activity context;
        private String id;
        private String title;
        private String firstName;
        private String surname;
        private String company;
        private String function;
        private String email;
        private String phone;
        private String description;
        private String country;
        private String imageurl;
        private File newImageFile;

        public ProfileUpdateTask(ProfileCallback callback, Activity context, String id, String title, String firstName, String surname, String company, String function, String email,
                                 String phone, String description, String country, String imageurl, File newImageFile) {
            this.c = callback;
            this.context = context;
            this.id = id;
            this.title = title;
            this.firstName = firstName;
            this.surname = surname;
            this.company = company;
            this.function = function;
            this.email = email;
            this.phone = phone;
            this.description = description;
            this.country = country;
            this.imageurl = imageurl;
            this.newImageFile = newImageFile;
        }

        @Override
        public void run() {
            super.run();

            try {
                //Insert these details into the registrant table
                ContentValues row = new ContentValues();
                row.put("firstname", firstName);
                row.put("name", surname);
                row.put("company", company);
                row.put("function", function);
                row.put("email", email);
                row.put("phonenr", phone);
                row.put("description", description);
                row.put("country", country);
                row.put("imageurl", imageurl);

                // The local row is written before the request and stays written whatever the
                // server answers. The id goes through sqlEscapeString, so it is quoted and escaped
                // inside the WHERE clause.
                TapcrowdDatabase.updateRowsWhere("registrant", row, "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));

                //Do the actual api call here
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                reqEntity.addPart("registrantid", new StringBody(id, Charset.forName("UTF-8")));
                reqEntity.addPart("eventid", new StringBody(SessionManager.getInstance().getEventId(), Charset.forName("UTF-8")));
                reqEntity.addPart("firstname", new StringBody(firstName, Charset.forName("UTF-8")));
                reqEntity.addPart("name", new StringBody(surname, Charset.forName("UTF-8")));
                reqEntity.addPart("company", new StringBody(company, Charset.forName("UTF-8")));
                reqEntity.addPart("function", new StringBody(function, Charset.forName("UTF-8")));
                reqEntity.addPart("email", new StringBody(email, Charset.forName("UTF-8")));
                reqEntity.addPart("phonenr", new StringBody(phone, Charset.forName("UTF-8")));
                reqEntity.addPart("description", new StringBody(description, Charset.forName("UTF-8")));
                reqEntity.addPart("country", new StringBody(country, Charset.forName("UTF-8")));
                reqEntity.addPart("imageurl", new StringBody(imageurl, Charset.forName("UTF-8")));

                // userid is only sent when the session has a user; otherwise the form has no such
                // part.
                String userId = UserSession.getUserId(context);
                if (userId != null){
                    reqEntity.addPart("userid", new StringBody(userId, Charset.forName("UTF-8")));
                }

                // Auth parameters from the session are added as extra plain form fields alongside
                // the profile fields.
                for (BasicNameValuePair nv : UserSession.getAuthParams(context)) {
                    reqEntity.addPart(nv.getName(), new StringBody(nv.getValue(), Charset.forName("UTF-8")));
                }

                // The picture is only uploaded when a file exists on disk. Otherwise only imageurl
                // describes the image.
                if (newImageFile != null && newImageFile.exists()) {
                    reqEntity.addPart("profilepicture", new FileBody(newImageFile));
                }

                Map<String, String> header = new HashMap<>(1);
                header.put("Accept","text/plain");

                // Unlike ApiClient.post, which takes a relative path, postMultipart is given the
                // full URL built by ApiUrls.
                String response = ApiClient.postMultipart(ApiUrls.getUrl("profile/update"), reqEntity, header);

                if (StringUtils.isEmpty(response)) {
                    // The work runs on a worker thread, so callbacks are posted to the Activity's
                    // UI thread. Returning here keeps onSuccess from also being posted.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            c.onFailure();
                        }
                    });
                    return;
                }

                JSONObject json = new JSONObject(response);
                // Success needs both fields. For example {"status":"200","data":"ok"} gives
                // onSuccess, while {"status":"200","data":"fail"} or a reply without data gives
                // onFailure.
                if ("200".equals(json.optString("status", "")) && "ok".equals(json.optString("data", ""))) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            c.onSuccess();
                        }
                    });
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            c.onFailure();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse error on a non-JSON reply, ends in
                // onFailure, so the caller is still notified.
                e.printStackTrace();

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        c.onFailure();
                    }
                });
            }
        }
    }

    /**
     * Fire-and-forget: a thread is started, no callback is taken, and the server reply is
     * discarded.
     */
    public static void sendMetaValues(Context context, JSONArray metavalues) {
        new MetaValuesTask(context, metavalues).start();
    }

    private static class MetaValuesTask extends Thread {
        private Context context;
        private JSONArray metavalues;

        public MetaValuesTask(Context context, JSONArray metavalues) {
            this.context = context;
            this.metavalues = metavalues;
        }

        @Override
        public void run() {
            super.run();

            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
            // The whole array is sent as one form field holding its JSON text.
            params.add(new BasicNameValuePair("metavalues",  metavalues.toString()));
            ApiClient.post("updateMetavalues", params, context);
        }
    }
}
