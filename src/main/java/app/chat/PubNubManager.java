/*
 * Keeps the local chat tables in step with PubNub: it decides which channels the device subscribes
 * to and gets push for, publishes outgoing chat messages with their push payloads, and stores
 * incoming messages. Channel sync (syncEventChannels) runs on a background thread from
 * ChannelLoaderTask, from the Get_Channel_Task background run or from handleNotificationIntent. A
 * successful ChannelLoaderTask then starts HistoryLoaderTask, which pages through each channel's
 * history into handleIncomingMessage and updateConversationLastMessage. Outgoing messages are
 * encrypted field by field with the event's key when messaging settings turn it on, and incoming
 * ones are decrypted with the same field list. Static fields share the history loader's running
 * flag and completion counters across tasks and PubNub callbacks.
 */
package app.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crowdcompass.app.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.OptionDialog;
import app.callback.TextCallback;
import app.callback.TextSink;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;
import notification.NotificationHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for all the realtime actions through our PubSub project (PubNub)
 */
public class PubNubManager implements BackgroundTaskUtil.TaskCallback {

    /**
     * Set in HistoryLoaderTask.onPreExecute and cleared in its onPostExecute; ChannelLoaderTask
     * checks it before starting a history load, and a second loader that sees it set cancels
     * itself.
     */
    protected static boolean historyRunning = false;
    /**
     * Number of channels the current history load waits on: every stored conversation plus the
     * personal channel. Written once per load before any fetch is issued.
     */
    protected static int totalHistoryCount = 0;
    /**
     * Counts channels whose history is finished or failed. PubNub callbacks increment it under the
     * PubNubManager.class lock, and the completed broadcast fires when it reaches
     * totalHistoryCount.
     */
    protected static int completedHistoryCount = 0;
    /**
     * Conversation currently on screen, or null. handleIncomingMessage marks a new message from
     * someone else as read only when its conversation id equals this value.
     */
    public static String activeConversationId = null;

    /**
     * Restarts channel loading for a given event. Nothing happens when the context, its
     * application context or the shared PubNub client is null.
     */
    public static void refreshEventChannel(Context context, String eventId) {
        if (context != null && TCApplication.getPubNub() != null && context.getApplicationContext() != null) {
            // Cancel the task if already running
            if (BackgroundTaskUtil.isTaskRunning("Get_Channel_Task")) {
                // This cancels work run through BackgroundTaskUtil under the Get_Channel_Task
                // name, such as the run started by onMessageReceived; the ChannelLoaderTask below
                // is a separate AsyncTask.
                BackgroundTaskUtil.cancelTask("Get_Channel_Task");
            }

            // The task keeps the application context, so it holds no reference to the calling
            // activity while it runs.
            ChannelLoaderTask channelLoaderTask = new ChannelLoaderTask(context.getApplicationContext(), null, eventId);
            channelLoaderTask.execute();
        }
    }

    /**
     * Package-level entry point that ChannelLoaderTask uses for the private sync; returns false
     * when the event id is empty or the server response can't be parsed.
     */
    static boolean loadEventChannels(Context context, PubNub pubNub, String eventId) {
        return syncEventChannels(context, pubNub, eventId);
    }

    /**
     * Package-level wrapper so the nested tasks can send progress broadcasts.
     */
    static void broadcastEvent(Context context, String event) {
        sendBroadcast(context, event);
    }

    /**
     * Builds the action as the package name, a dot and the event, so
     * "TC.PUBNUB.loading_channels_started" becomes "<package>.TC.PUBNUB.loading_channels_started";
     * registerAction builds receiver actions the same way so the two match. A null context sends
     * nothing.
     */
    private static void sendBroadcast(Context context, String event) {
        if (context != null) {
            AppSettings.sendBroadcast(context, context.getPackageName() + "." + event, new Bundle());
        }
    }

    /**
     * Message keys that are encrypted on publish and decrypted on receipt. Only keys holding
     * String values are touched, so numeric fields and the pn_apns/pn_gcm push layers pass through
     * in clear.
     */
    public static final List<String> encryptedFieldNames = Arrays.asList(
            "messageBody",
            "messageImageUrl",
            "messagePayload",
            "messageSenderId",
            "messageTimestamp",
            "messageConversationId",
            "messageIsDeleted",
            "isNotification"
    );

    /**
     * Stores one message, from history or elsewhere, in conversationmessage. It decrypts the
     * listed fields, normalises empty values, relabels video call statuses, then inserts or
     * updates by the key (timestamp, sender, conversation). It is synchronized because history
     * callbacks can call it from several threads at once. Any parse or database error is printed
     * and the message is dropped.
     */
    public static synchronized void handleIncomingMessage(Context context, JsonElement message) {
        try {
            if (message != null && message.isJsonObject() ) {
                JSONObject jsonMsg = new JSONObject(message.toString());
                AppConfig2.Logger.debug("PubNub", "Insert new msg " + jsonMsg);

                // Settings are read for the session's current event, not the event of the
                // message's conversation.
                Record messagingSettings = TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid",  SessionManager.getInstance().getEventId());

                try {
                    // Decryption needs both the flag set to "1" and a non-empty key; otherwise the
                    // message is used as received.
                    final boolean encryptionEnabled = messagingSettings.getOrDefault("encryptionenabled", "0").equals("1");
                    final boolean encryptionKeyHasValue = messagingSettings.hasValue("encryptionkey");
                    if (encryptionEnabled && encryptionKeyHasValue) {
                        String encryptionKey = messagingSettings.get("encryptionkey");
                        Iterator<String> keys = jsonMsg.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Only String values are decrypted, matching publishMessage, which
                            // encrypts only String values of the same keys.
                            if (encryptedFieldNames.contains(key)
                                    && jsonMsg.get(key) instanceof String) {
                                // publishMessage wraps each value in double quotes before
                                // encrypting, so the decrypted text is unquoted back to the
                                // original value.
                                String decrypt = TCApplication.getPubNub().decrypt(jsonMsg.getString(key), encryptionKey);
                                jsonMsg.put(key, StringUtils.unquote(decrypt));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure here stops the loop: fields already handled stay decrypted, the
                    // rest stay as received, and parsing still goes on.
                    e.printStackTrace();
                }

                // Parse received message
                String conversationId = jsonMsg.getString("messageConversationId");
                String name = null;
                JSONObject pnApnsObj;
                // Recovers the sender name from the push title that publishMessage writes. A group
                // title "Ann Lee @ Team" splits at "@" and trims to "Ann Lee"; a one-on-one title
                // "Ann Lee" passes unchanged.
                if (jsonMsg.has("pn_apns")){
                    pnApnsObj = jsonMsg.getJSONObject("pn_apns");
                    if (pnApnsObj.has("aps")) {
                        JSONObject apsObj = pnApnsObj.getJSONObject("aps");
                        if (apsObj.has("alert")) {
                            JSONObject alertObj = apsObj.getJSONObject("alert");
                            if (alertObj.has("title")) {
                                name = alertObj.optString("title");
                                if (!TextUtils.isEmpty(name)) {
                                    name = name.split("@")[0].trim();
                                }
                            }
                        }
                    }
                }
                // A missing key, or a value made of exactly two double-quote characters, counts as
                // absent and gives null here.
                String senderId = !jsonMsg.has("messageSenderId") || "\"\"".equals(jsonMsg.getString("messageSenderId")) ? null : jsonMsg.getString("messageSenderId");
                String messageBody = !jsonMsg.has("messageBody") || "\"\"".equals(jsonMsg.getString("messageBody")) ? null : jsonMsg.getString("messageBody");
                String messagePayload = !jsonMsg.has("messagePayload") || "\"\"".equals(jsonMsg.getString("messagePayload")) ? null : jsonMsg.getString("messagePayload");
                // Flag fields default to "0" when absent or equal to the two-quote value, so the
                // stored columns always hold a value.
                String isDeleted = (!jsonMsg.has("messageIsDeleted") || "\"\"".equals(jsonMsg.getString("messageIsDeleted"))) ? "0" : jsonMsg.getString("messageIsDeleted");
                String isNotification = !jsonMsg.has("isNotification") || "\"\"".equals(jsonMsg.getString("isNotification")) ? "0" : jsonMsg.getString("isNotification");
                String isVideoCallStatusMsg = (!jsonMsg.has("isVideoCallStatusMsg") || "\"\"".equals(jsonMsg.getString("isVideoCallStatusMsg"))) ? "0" : jsonMsg.getString("isVideoCallStatusMsg");

                // Video call status messages carry a status code as their body. Both sides show
                // "UNAVAILABLE" as a missed call, while "MEETINGJOINED" becomes the incoming label
                // for the receiver and the outgoing label for the sender.
                if (isVideoCallStatusMsg.equals("1")) {
                    String loggedInUserId = UserSession.getUserId(context);
                    if (senderId != null) {
                        if (!senderId.equals(loggedInUserId)) {
                            if (messageBody.equals("UNAVAILABLE")) {
                                messageBody = AppConfig.getRawString("video_chat_label_missed_call");
                            } else if (messageBody.equals("MEETINGJOINED")) {
                                messageBody = AppConfig.getRawString("video_chat_label_incoming");
                            }
                        } else {
                            if (messageBody.equals("UNAVAILABLE")) {
                                messageBody = AppConfig.getRawString("video_chat_label_missed_call");
                            } else if (messageBody.equals("MEETINGJOINED")) {
                                messageBody = AppConfig.getRawString("video_chat_label_outgoing");
                            }
                        }
                    }
                }

                // Prepare update set's
                ContentValues updateMessageValues = new ContentValues();
                // The same value set serves both the insert and the update further down.
                updateMessageValues.put("messagebody", messageBody);
                updateMessageValues.put("messagepayload", messagePayload);
                updateMessageValues.put("senderid", senderId);
                updateMessageValues.put("isdeleted", isDeleted);
                updateMessageValues.put("isnotification", isNotification);
                updateMessageValues.put("isvideocallstatusmsg", isVideoCallStatusMsg);
                updateMessageValues.put("name", name);
                // publishMessage drops this key when there is no image, because org.json's put
                // with a null value removes the mapping, so text-only messages are stored with an
                // empty imageurl.
                if (jsonMsg.has("messageImageUrl") && !jsonMsg.get("messageImageUrl").equals("\"\"")) {
                    updateMessageValues.put("imageurl", jsonMsg.getString("messageImageUrl"));
                } else {
                    updateMessageValues.put("imageurl", "");
                }

                Record conversationRecord = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", conversationId);

                // Copies the event id from the local conversation row; when the conversation isn't
                // stored locally yet, no eventid column is set.
                if (conversationRecord.hasValue("eventid")) {
                    updateMessageValues.put(
                            "eventid",
                            conversationRecord.get("eventid")
                    );
                }

                Record authUserRecord = UserSession.getUserRecord(context);

                // Stays "0" when the message has no timestamp, so such messages all share one
                // timestamp value in the duplicate check.
                String timestamp = "0";
                if(jsonMsg.has("messageTimestamp")) {
                    // The timestamp can arrive as a number or as a string (after decryption it is
                    // always a string). Integer 1234 becomes 1234.0, then "1234.0", then
                    // BigDecimal with stripped zeros gives "1234"; 3.7E9 gives "3700000000".
                    Object obj = jsonMsg.get("messageTimestamp");
                    double timestampValue = 0;
                    if (obj instanceof Double)
                        timestampValue = (double) obj;
                    else if (obj instanceof String)
                        timestampValue = Double.parseDouble((String) obj);
                    else if (obj instanceof Integer) {
                        timestampValue = (int) obj;
                    }

                    // Big decimal to make sure the timestamp isn't converted to scientific notation (3.7E+09)
                    timestamp = new BigDecimal(String.valueOf(timestampValue)).stripTrailingZeros().toPlainString();
                }
                // Stored as plain digits so the text compares equal in messageExists and sorts
                // numerically in updateConversationLastMessage.
                updateMessageValues.put("timestamp", timestamp);

                // Add conversation id to message update values
                updateMessageValues.put("conversationid", conversationId);

                // A message is identified by timestamp, sender and conversation, so a message seen
                // live and again in history updates one row instead of adding a second.
                if (!PubNubManager.messageExists(timestamp, senderId, conversationId)) {
                    // New message, check if we need to update unreadcount
                    if (!authUserRecord.getOrDefault("id", "").equals(senderId)
                            && (PubNubManager.activeConversationId == null || !PubNubManager.activeConversationId.equals(conversationId))
                    ) {
                        // Message is from another user, and conversation isnt active, mark message unread
                        updateMessageValues.put("read", "0");
                    } else {
                        // Viewing current conversation, or first party message, mark message read
                        updateMessageValues.put("read", "1");
                    }

                    // Insert new message
                    TapcrowdDatabase.insertRow(
                            "conversationmessage",
                            updateMessageValues
                    );

                } else {
                    // Update message
                    TapcrowdDatabase.updateRows("conversationmessage",
                            updateMessageValues,
                            "timestamp = ? AND senderid = ? AND conversationid = ?",
                            new String[]{timestamp, String.valueOf(senderId), conversationId});
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain text message: body only, no image or payload.
     */
    public static void sendTextMessage(TCActivity activity, String conversationId, String text) {
        publishMessage(activity, text, null, null, conversationId, false);
    }

    /**
     * Image message: the image URL and optional caption are sent together, and the push text gets
     * the picture prefix.
     */
    public static void sendImageMessage(TCActivity activity, String conversationId, String image, String text) {
        publishMessage(activity, text, image, null, conversationId, false);
    }

    /**
     * Payload-only message; updateConversationLastMessage later shows it through ShareItem's
     * title.
     */
    public static void sendPayloadMessage(TCActivity activity, String conversationId, String payload) {
        publishMessage(activity, null, null, payload, conversationId, false);
    }

    /**
     * The status string becomes the message body and the message is flagged so receivers relabel
     * it in handleIncomingMessage.
     */
    public static void sendVideoCallStatus(TCActivity activity, String status, String conversationId) {
        publishMessage(activity, status, null, null, conversationId, true);
    }

    /**
     * Builds and publishes one chat message to the conversation's PubNub channel. The sender and
     * conversation come from local tables, so the conversation row must exist. Listed fields are
     * encrypted when settings say so, then push layers for iOS (pn_apns) and Android (pn_gcm) are
     * added in clear. The result only shows up in the log or as an analytics event.
     */
    private static void publishMessage(Context context, String messageBody, String messageImage, String messagePayload, String messageConversationId, boolean isVideoCallStatusMsg) {

        Record conversationRecord = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", messageConversationId);
        Record senderRecord = UserSession.getUserRecord(context);
        String messageSenderId = senderRecord.get("id");
        // Seconds since the epoch, as a string: 1700000123456 ms gives "1700000123".
        // HistoryLoaderTask later multiplies stored seconds by 1E07 to get PubNub timetokens.
        String messageTimestamp = Long.valueOf((long) (System.currentTimeMillis()/1000)).toString();

        String messageTitle = "";

        // A one-on-one conversation titles pushes "First Last"; a named group adds " @ " and the
        // group name, the form handleIncomingMessage splits back on "@".
        if (conversationRecord.hasValue("one_on_one_registrant_id")) {
            // one on one conversation
            messageTitle = senderRecord.getOrDefault("firstname", "") + " " + senderRecord.getOrDefault("name", "");
        } else if (conversationRecord.hasValue("name")) {
            // group conversation
            messageTitle = senderRecord.getOrDefault("firstname", "") + " " + senderRecord.getOrDefault("name", "") + " @ " + conversationRecord.getOrDefault("name", "");
        } else {
            // No name set for one on one conversation
            messageTitle = senderRecord.getOrDefault("firstname", "") + " " +  senderRecord.getOrDefault("name", "");
        }

        // The push body is the message body, prefixed with the picture prefix when an image URL is
        // present; the stored message body itself is not prefixed.
        String messageNotificationBody = messageBody;
        if (messageImage != null && !messageImage.isEmpty()) {
            // Image is included, prefix message body with picture text
            messageNotificationBody = "\uD83D\uDCF7" + messageBody;
        }

        final JSONObject message = new JSONObject();
        try{
            // Null values remove the key under org.json's put, so a text message has no
            // messageImageUrl or messagePayload key.
            message.put("messageBody", messageBody);
            message.put("messageImageUrl", messageImage);
            message.put("messagePayload", messagePayload);
            message.put("messageSenderId", messageSenderId);
            message.put("messageTimestamp", messageTimestamp);
            message.put("messageConversationId", messageConversationId);

            // Stored as the number 1, so the encryption loop leaves it in clear and receivers
            // always see the flag.
            if(isVideoCallStatusMsg) {
                message.put("isVideoCallStatusMsg", 1);
            }

            // Encryption follows the same settings row and key rules as handleIncomingMessage, for
            // the session's current event.
            Record messagingSettings = TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid", SessionManager.getInstance().getEventId());
            if (messagingSettings.getOrDefault("encryptionenabled", "0").equals("1")) {
                if (messagingSettings.hasValue("encryptionkey")) {
                    String encryptionKey = messagingSettings.get("encryptionkey");

                    Iterator<String> keys = message.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (encryptedFieldNames.contains(key)
                                && message.get(key) instanceof String) {
                            // The value is wrapped in double quotes before encryption;
                            // handleIncomingMessage unquotes after decrypting.
                            String encrypt = TCApplication.getPubNub().encrypt("\"" + message.getString(key) + "\"", encryptionKey);
                            message.put(key, encrypt);
                        }
                    }
                }
            }

            /* Add APN layer */
            JSONObject apnsObject = new JSONObject();

            /* Put aps in apn */
            JSONObject apsObject = new JSONObject();
            // PubNub forwards the pn_apns object to APNs; the alert carries the title, which
            // receivers read back for the sender name.
            JSONObject alertObject = new JSONObject();
            alertObject.put("title", messageTitle);
            alertObject.put("body", messageNotificationBody);
            alertObject.put("eventid", SessionManager.getInstance().getEventId());
            apsObject.put("alert", alertObject);
            // Requests the default notification sound on iOS.
            apsObject.put("sound", "default");

            /* Put payload in aps */
            JSONObject payloadObject = new JSONObject();
            // runInBackground reads eventid from this payload inside aps to pick the event whose
            // channels to sync.
            payloadObject.put("conversationid", messageConversationId);
            payloadObject.put("eventid", SessionManager.getInstance().getEventId());
            apsObject.put("payload", payloadObject);

            /* Put aps in apn object */
            apnsObject.put("aps", apsObject);

            /* Put apns in message */
            message.put("pn_apns", apnsObject);

            /* Add GCM compatibility layer */
            JSONObject gcmObject = new JSONObject();
            // PubNub forwards the pn_gcm object to Android push; the data mirrors the alert fields
            // and adds the sender id and raw payload.
            JSONObject gcmAlert = new JSONObject();
            JSONObject data = new JSONObject();

            gcmAlert.put("title", messageTitle);
            gcmAlert.put("body", messageNotificationBody);
            gcmAlert.put("conversationid", messageConversationId);
            gcmAlert.put("messageSenderId", messageSenderId);
            gcmAlert.put("eventid", SessionManager.getInstance().getEventId());
            data.put("alert", gcmAlert);

            // The payload is added after encryption, so it is in clear here even when the message
            // field is encrypted.
            data.put("payload", messagePayload);
            gcmObject.put("data", data);
            message.put("pn_gcm", gcmObject);

        } catch (Exception e){
            // A JSON error leaves the partly built message, which is still published below.
            e.printStackTrace();
        }

        // PubNub's publish takes a Gson element, so the org.json message is serialised and parsed
        // again.
        JsonElement pushMessage = new JsonParser().parse( message.toString() );

        // With no PubNub client nothing is published and no callback runs.
        if (TCApplication.getPubNub() != null) {
            TCApplication.getPubNub().publish()
                    .channel(conversationRecord.get("pubnubchannelid"))
                    .message(pushMessage)
                    .async(new PNCallback<PNPublishResult>() {
                        @Override
                        public void onResponse(PNPublishResult pnPublishResult, PNStatus status) {
                            // On error only a log line is written; nothing is retried or shown to
                            // the user.
                            if (status != null) {
                                if (status.isError()) {
                                    AppConfig2.Logger.debug("Pubnub", "Error while sending message : " + messageBody + " : " + status.getErrorData().toString());
                                } else {
                                    Tracker.Analytics.trackEvent("publishmessage", "conversation", messageConversationId, messageSenderId);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Brings subscriptions and push registrations in line with the server's conversation list for
     * an event. It fetches the list, unsubscribes channels of local conversations the server no
     * longer returns, stores the returned ones, then subscribes to every remaining local channel
     * plus the user's personal one. Runs a blocking API call, so it must stay off the main thread.
     * Returns true unless the event id is empty or the response isn't valid JSON.
     */
    private static boolean syncEventChannels(Context context, PubNub pubNub, String eventId) {

        if (StringUtils.isEmpty(eventId)) {
            AppConfig2.Logger.debug("Pubnub", "Get Channel Failed : Event Id not found");
            return false;
        }
        // Makes this event the session's current one before anything else, so later reads of the
        // session event (settings, push enabled) see it.
        SessionManager.getInstance().setEventId(context, eventId);

        // Get user details
        Record authRegistrant = UserSession.getRegistrant(context, SessionManager.getInstance());
        String registrantId = authRegistrant.get("id");

        List<NameValuePair> extras = new ArrayList<>();
        extras.add(new BasicNameValuePair("eventid", eventId));
        extras.add(new BasicNameValuePair("registrantid", registrantId));

        // Synchronous GET of the registrant's conversations for the event.
        String response = ApiClient.get("conversation/get", extras, context, true);

        // The messaging settings name one conversation; its stored channel id is compared with the
        // server's below to catch a channel change.
        Record settingsRecord = TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid", eventId);
        String settingsConversationId = settingsRecord.get("conversationid");
        String settingsConversationChannelId = null;
        if (settingsConversationId != null) {
            Record settingsConversationRecord = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", settingsConversationId);
            settingsConversationChannelId = settingsConversationRecord.get("pubnubchannelid");
        }

        List<String> channelsToAdd = new ArrayList<>();
        List<String> channelsToRemove = new ArrayList<>();

        try {

            // Read before the server data is stored, so this is the old local list used to find
            // conversations that went away.
            List<Record> regConversations = TapcrowdDatabase.queryListByColumn("conversation", "eventid", eventId);

            // Build the new Channel list
            List<String> newChannels = new ArrayList<>();
            // A response that isn't JSON throws here and the method returns false before touching
            // any subscription.
            JSONObject jsonObj = new JSONObject(response);
            String pushDeviceId = PushUtil.getPushToken(context);

            // When the status isn't "200", newChannels stays empty, so the loop below puts every
            // local conversation that has a channel into channelsToRemove.
            if (jsonObj.has("status") && jsonObj.getString("status").equals("200")) {
                JSONArray dataArr = jsonObj.getJSONArray("data");

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject channelObj = dataArr.getJSONObject(i);

                    // The settings conversation came back with a different channel id: push and
                    // subscription for the old channel are dropped and its stored messages deleted
                    // before the new row is stored.
                    if (settingsConversationChannelId != null
                            && settingsConversationId != null
                            && settingsConversationId.equals(channelObj.getString("id"))
                            && !settingsConversationChannelId.equals(channelObj.getString("pubnubchannelid"))
                            ) {

                        // Conversation id has changed, remove old channel
                        List<String> oldChannels = new ArrayList<>();
                        oldChannels.add(settingsConversationChannelId);

                        pubNub.removePushNotificationsFromChannels()
                                .deviceId(pushDeviceId)
                                .channels(oldChannels)
                                .pushType(PNPushType.GCM)
                                .async(new PNCallback<PNPushRemoveChannelResult>() {
                                    @Override
                                    public void onResponse(PNPushRemoveChannelResult pnPushRemoveChannelResult, PNStatus status) {

                                    }
                                });

                        // Unsubscribing only the old channel; the new channel id is picked up when
                        // the list is rebuilt after storing.
                        pubNub.unsubscribe().channels(oldChannels).execute();

                        // Remove all old messages
                        TapcrowdDatabase.deleteRows("conversationmessage", "conversationid", settingsConversationId);

                    }

                    // Add valid conversation id to new channelIds
                    newChannels.add(channelObj.getString("id"));

                    if (settingsConversationChannelId != null
                            && settingsConversationId != null
                            && settingsConversationId.equals(channelObj.getString("id"))
                            && !settingsConversationChannelId.equals(channelObj.getString("pubnubchannelid"))
                            ) {

                        // Remove all old messages
                        TapcrowdDatabase.deleteRows("conversationmessage", "conversationid", settingsConversationId);

                    }

                    // Stores the conversation row (including its channel id) so the re-query below
                    // sees it.
                    DataCache.storeConversation(channelObj, UserSession.getRegistrantId(context, SessionManager.getInstance()));


                }

            }

            // Get inactive conversation id's, clean to be unsubscribed and removed from push
            for (Record pnConv : regConversations) {
                // newChannels holds conversation ids, so rows are compared by id while the channel
                // id is what gets removed.
                if (pnConv.hasValue("id") && pnConv.hasValue("pubnubchannelid")) {
                    if (!newChannels.contains(pnConv.get("id"))) {
                        // Conversation id not found in the new local channel list, add to be removed
                        channelsToRemove.add(pnConv.get("pubnubchannelid"));
                    }
                }
            }

            // Unsubscribe and deregister push notifications from inactive conversations
            pubNub.removePushNotificationsFromChannels()
                    .deviceId(pushDeviceId)
                    .channels(channelsToRemove)
                    .pushType(PNPushType.GCM)
                    .async(new PNCallback<PNPushRemoveChannelResult>() {
                        @Override
                        public void onResponse(PNPushRemoveChannelResult pnPushRemoveChannelResult, PNStatus status) {

                        }
                    });
            // Push removal and unsubscribe both use the same channel list, even when it is empty.
            pubNub.unsubscribe().channels(channelsToRemove).execute();

            // Build final channels list
            regConversations = TapcrowdDatabase.queryListByColumn("conversation", "eventid", eventId);

            // Build the new Channel list
            for (Record pnConv : regConversations) {
                // The list is rebuilt from the table after the server data is stored; channels
                // that were just removed above are left out.
                if (!channelsToRemove.contains(pnConv.get("pubnubchannelid"))) {
                    channelsToAdd.add(pnConv.get("pubnubchannelid"));
                }
            }

            // Add personal registrant channel to subscriptions
            if (authRegistrant.hasValue("pubnubchannelid")) {
                // The personal channel isn't stored in the conversation table, so it is added
                // separately when the registrant has one.
                channelsToAdd.add(authRegistrant.get("pubnubchannelid"));
            }

            // Subscribe to PubNub channels
            SubscribeBuilder subscription = pubNub.subscribe();
            // Subscribes to the full list; channels already subscribed stay subscribed.
            subscription.channels(channelsToAdd);
            subscription.execute();

            // Push is added or removed for the whole channel list according to the current event's
            // push setting.
            if (PushUtil.isPushEnabled(SessionManager.getInstance().getEventId())) {
                // Add push notifications to channels
                pubNub.addPushNotificationsOnChannels()
                        .channels(channelsToAdd)
                        .pushType(PNPushType.GCM)
                        .deviceId(pushDeviceId)
                        .async(new PNCallback<PNPushAddChannelResult>() {
                            @Override
                            public void onResponse(PNPushAddChannelResult pnPushAddChannelResult, PNStatus status) {
                            }
                        });
            } else {
                // Remove push notifications to channels
                pubNub.removePushNotificationsFromChannels()
                        .deviceId(pushDeviceId)
                        .channels(channelsToAdd)
                        .pushType(PNPushType.GCM)
                        .async(new PNCallback<PNPushRemoveChannelResult>() {
                            @Override
                            public void onResponse(PNPushRemoveChannelResult pnPushRemoveChannelResult, PNStatus status) {

                            }
                        });
            }

            // True only means the response parsed; the push and unsubscribe calls above complete
            // asynchronously and their results are ignored.
            return true;
        } catch (JSONException ex) {
            AppConfig2.Logger.debug("Pubnub", "Error while getting channels : " + ex.getMessage());
            // Returns false so ChannelLoaderTask reports the error broadcast instead of starting a
            // history load.
            return false;
        }

    }

    /**
     * Subscribes one new channel and, when push is enabled for the current event, adds push for
     * it. Unlike syncEventChannels, it never removes push when push is disabled. Does nothing for
     * a null channel id or a missing PubNub client.
     */
    public static void subscribeChannel(Context context, String conversationChannelId) {
        if (conversationChannelId != null && TCApplication.getPubNub() != null) {
            List<String> newChannel = new ArrayList<String>();
            newChannel.add(conversationChannelId);

            SubscribeBuilder subscription = TCApplication.getPubNub().subscribe();
            subscription.channels(newChannel);
            subscription.execute();

            String pushDeviceId = PushUtil.getPushToken(context);

            if (PushUtil.isPushEnabled(SessionManager.getInstance().getEventId())) {
                // Add push notifications to new channel
                TCApplication.getPubNub().addPushNotificationsOnChannels()
                        .channels(newChannel)
                        .pushType(PNPushType.GCM)
                        .deviceId(pushDeviceId)
                        .async(new PNCallback<PNPushAddChannelResult>() {
                            @Override
                            public void onResponse(PNPushAddChannelResult pnPushAddChannelResult, PNStatus status) {
                            }
                        });
            }
        }
    }

    /**
     * Opens the chat screen with a registrant, creating the one-on-one conversation first when
     * none is stored. Creation only happens when the activity is a TCActivity; for other
     * activities nothing opens. On creation failure the progress dialog is dismissed and nothing
     * else is shown.
     */
    public static void openOneOnOneChat(FragmentActivity activity, String registrantId, ProgressDialog progressDialog, Fragment callerFragment) {

        String conversationId = null;

        // Finds at most one unnamed conversation in which the given registrant has joined status;
        // the current user's id is excluded on the registrant join. Both ids are escaped with
        // sqlEscapeString.
        List<Record> potentialConversation = TapcrowdDatabase.rawQueryAll(
                "SELECT Conversation.* " +
                        "FROM Conversation " +
                        "INNER JOIN ConversationParticipant ON Conversation.id = ConversationParticipant.conversationid " +
                        "INNER JOIN Registrant ON Registrant.id = ConversationParticipant.registrantid " +
                        "WHERE Registrant.id != " + DatabaseUtils.sqlEscapeString(String.valueOf(UserSession.getUserId(activity.getApplicationContext()))) + " " +
                        "AND (Conversation.name IS NULL OR Conversation.name = '') " +
                        "AND ConversationParticipant.status = 'joined' " +
                        "AND ConversationParticipant.registrantid = " + DatabaseUtils.sqlEscapeString(String.valueOf(registrantId)) + " LIMIT 1"
        );

        // A row counts only when it has an id and no name, so a conversation named with an empty
        // string is still accepted.
        for (Record r : potentialConversation) {
            String cid = r.get("id");
            if (r.hasValue("id") && !r.hasValue("name")) {
                conversationId = cid;
            }
        }

        if (conversationId == null) {

            // This is a new conversation, create a placeholder first
            if (activity instanceof TCActivity) {

                // The callback drives the dialog: onReset shows it when the task starts, onAppend
                // dismisses it and opens the new chat, onReplace only dismisses it.
                CreateConversationTask taskCreateConversation = new CreateConversationTask((TCActivity) activity, registrantId, new TextCallback() {
                    @Override
                    public void onReset() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onAppend(String conversationId) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Record conversation = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", conversationId);

                        Intent intent = new Intent();
                        intent.putExtra("id", conversationId);

                        if (callerFragment != null) {
                            // Set the intent caller tag to make sure we return to this location
                            Navigator.setCaller(callerFragment);
                        }
                        // The screen title comes from the newly stored conversation row, while an
                        // existing conversation uses the registrant's name below.
                        Navigator.open(activity, intent, Navigator.CHAT_SCREEN, StringUtils.conversationTitle(conversation));
                    }

                    @Override
                    public void onReplace(final String text) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                }, false);
                taskCreateConversation.execute();

            }

        } else {
            // The one on one conversation already exists, start it
            Record registrantRecord = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", registrantId);
            // Title as "First Last"; missing parts become empty strings, so an unknown registrant
            // gives a single space.
            String name = registrantRecord.getOrDefault("firstname", "") + " " + registrantRecord.getOrDefault("name", "");
            Intent intent = new Intent();
            intent.putExtra("id", conversationId);

            if (callerFragment != null) {
                // Set the intent caller tag to make sure we return to this location
                Navigator.setCaller(callerFragment);
            }
            Navigator.open(activity, intent, Navigator.CHAT_SCREEN, name);
        }
    }

    /**
     * Matches on all three values as escaped text; a null value is compared as the text "null",
     * which is the same text the update in handleIncomingMessage binds for a null sender.
     */
    public static boolean messageExists(String timestamp, String senderId, String conversationId) {
        return TapcrowdDatabase.rawQueryAll("SELECT * FROM conversationmessage " +
                "WHERE timestamp = " + DatabaseUtils.sqlEscapeString(String.valueOf(timestamp)) + " " +
                "AND senderid = " + DatabaseUtils.sqlEscapeString(String.valueOf(senderId)) + " " +
                "AND conversationid = " + DatabaseUtils.sqlEscapeString(String.valueOf(conversationId))).size() > 0;
    }

    /**
     * Recomputes a conversation's summary columns (last message text, date, author and unread
     * count) from its stored messages. History loading calls it after each page and after a failed
     * fetch.
     */
    public static void updateConversationLastMessage(Context context, String conversationId) {
        AppConfig2.Logger.debug("PubNub", "Updating last message for conversation : " + conversationId);
        // "timestamp +0" makes SQLite order numerically, so "1000" ranks above "999", which text
        // ordering would reverse.
        Record lastMessage = TapcrowdDatabase.queryFirstRowWhere(
                "conversationmessage",
                "isdeleted = '0' AND conversationid",
                conversationId,
                "timestamp +0 DESC"
        );

        Record sender = null;
        if (lastMessage != null && lastMessage.hasValue("senderid")) {
            sender = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", lastMessage.get("senderid"));
        }

        ContentValues lastMessageValues = new ContentValues();
        // With no non-deleted message the summary is cleared to empty text and date.
        if (lastMessage.hasValue("timestamp")) {
            String lastText = lastMessage.get("messagebody");
            // A message with no body but a payload shows the title that ShareItem resolves from
            // the payload deep link.
            if ((lastText == null || lastText.equals("")) && lastMessage.hasValue("messagepayload")) {
                ShareItem shareItem = new ShareItem(context, lastText, lastMessage.get("messagepayload"));
                lastText = shareItem.title;
            }

            // An image message gets the picture prefix, alone when there is no text or followed by
            // a space before the text.
            if (lastMessage.hasValue("imageurl")) {
                if (lastText == null) {
                    lastText = "\uD83D\uDCF7";
                } else {
                    lastText = "\uD83D\uDCF7 " + lastText;
                }
            }

            lastMessageValues.put("lastmessage", lastText);
            lastMessageValues.put("lastmessagedate", lastMessage.getOrDefault("timestamp", ""));
        } else {
            // No message available
            lastMessageValues.put("lastmessage", "");
            lastMessageValues.put("lastmessagedate", "");
        }

        // The author is set only when the sender has a first name and the conversation row's
        // fromorganizer is matched with "0"; otherwise the old author column is left as it was.
        if (sender != null && sender.hasValue("firstname") && TapcrowdDatabase.countRowsFiltered("conversation", "id == " + DatabaseUtils.sqlEscapeString(String.valueOf(conversationId)) + " AND fromorganizer", "0") > 0) {
            lastMessageValues.put("lastmessageauthor",
                    StringUtils.join(" ", sender.get("firstname"), sender.get("name")));
        }

        // Counts non-deleted messages still marked read = '0', the flag set by
        // handleIncomingMessage.
        int unreadCount = TapcrowdDatabase.countRowsFiltered("conversationmessage", "isdeleted = '0' "
                + "AND read = '0' AND conversationid", conversationId);

        AppConfig2.Logger.debug("PubNub", "Unread msg count for " + conversationId + " is " + unreadCount);

        lastMessageValues.put("unreadcount", unreadCount);
        // Writes every computed column to the single conversation row with this id.
        TapcrowdDatabase.updateRows(
                "conversation",
                lastMessageValues,
                "id = ?",
                new String[]{String.valueOf(conversationId)});
    }

    /**
     * Background body for the Get_Channel_Task run started by onMessageReceived. It takes the
     * event id from the message's push payload, falls back to the session event, syncs that
     * event's channels, and only after a successful sync hands the message to the notification
     * handler. Always returns null.
     */
    @Override
    public Object runInBackground(String taskName, Object param) {
        if (taskName.equals("Get_Channel_Task")) {
            String eventId = "";
            if (param != null) {
                JsonElement message = ((PNMessageResult) param).getMessage();
                if (message != null) {
                    try {
                        JSONObject jsonMsg = new JSONObject(message.toString());
                        if (jsonMsg.has("pn_apns")) {
                            JSONObject apnsObj = jsonMsg.getJSONObject("pn_apns");
                            if (apnsObj.has("aps")) {
                                JSONObject apsObj = apnsObj.getJSONObject("aps");
                                if (apsObj.has("alert")) {
                                    // The event id is read from aps.payload, where publishMessage
                                    // puts it, although the guard above tests for the alert key.
                                    JSONObject payloadObj = apsObj.getJSONObject("payload");
                                    if (payloadObj.has("eventid") && !payloadObj.isNull("eventid")) {
                                        eventId = payloadObj.getString("eventid");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Fall back to the current event when the message carries none
            if (StringUtils.isEmpty(eventId)) {
                eventId = SessionManager.getInstance().getEventId();
            }
            // Uses the PubNub client for the message's event, which may differ from the shared
            // client the other methods use.
            if (syncEventChannels(getContext(), TCApplication.getPubNubForEvent(eventId), eventId)) {
                NotificationHandler.handleMessage(getContext(), (PNMessageResult) param);
            }
        }
        return null;
    }

    @Override
    public Context getContext() {
        // Tasks always get the application context, never an activity.
        return TCApplication.getInstance().getApplicationContext();
    }

    @Override
    public void onTaskProgress(String taskName, Object param) {
    }

    /**
     * Runs the channel sync and notification handling off the calling thread; ignored when the
     * context or PubNub client is null.
     */
    public void onMessageReceived(Context context, PNMessageResult result) {
        if (context != null && TCApplication.getPubNub() != null) {
            BackgroundTaskUtil.runTask(this, "Get_Channel_Task", result);
        }
    }

    /**
     * Syncs the channels of the event and then handles the notification intent.
     *
     * @param application The context to sync the channels with
     * @param eventId     The event whose channels are synced
     * @param event       The notification intent
     */
    public void handleNotificationIntent(Context application, String eventId, Intent event) {
        // The intent is handled only after a successful sync, so it sees the event's conversations
        // already stored.
        if (TCApplication.getPubNubForEvent(eventId) != null) {
            if (syncEventChannels(application, TCApplication.getPubNubForEvent(eventId), eventId)) {
                PushUtil.handleIntent(TCApplication.getInstance().getApplicationContext(), event);
            }
        }
    }

    @Override
    public void onTaskStarted(String taskName) {
    }

    @Override
    public void onTaskFinished(String taskName, Object result) {
    }

    /**
     * Loads the current or given event's channels on a background thread, reports start, success
     * or failure through broadcasts and the optional TextSink, and on success starts a history
     * load unless one is running.
     */
    public static class ChannelLoaderTask extends AsyncTask<Void, String, Boolean> {

        Context context = null;

        TextSink callback = null;

        private String eventId;

        /**
         * Without an event id the session's current event is used.
         */
        public ChannelLoaderTask(Context context, TextSink callback) {
            this.context = context;
            this.callback = callback;
        }

        public ChannelLoaderTask(Context context, TextSink callback, String eventId) {
            this.context = context;
            this.callback = callback;
            this.eventId = eventId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A null context skips the broadcast and the callback.
            if (context == null) {
                return;
            }

            if (context != null) {
                broadcastEvent(context, "TC.PUBNUB.loading_channels_started");
                AppConfig2.Logger.debug("FRD_PUB", "Broadcast: LOADING_CHANNELS_STARTED");
            }

            // onReset signals the start; onFlush then marks success and onReplace failure.
            if (callback != null) {
                callback.onReset();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (context == null) {
                return false;
            }

            if (TCApplication.getPubNub() == null) {
                return false;
            }

            // An empty event id falls back to the session event; the sync then stores whichever id
            // it gets as the session event.
            if (StringUtils.isEmpty(eventId)) {
                return loadEventChannels(context, TCApplication.getPubNub(), SessionManager.getInstance().getEventId());
            } else {
                return loadEventChannels(context, TCApplication.getPubNub(), eventId);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The completed broadcast here reports that channels are loaded; HistoryLoaderTask
            // sends the same broadcast again once every channel's history is in.
            if (result) {
                if (context != null) {

                    if (context != null) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_completed");
                        AppConfig2.Logger.debug("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - getChannels");
                    }

                    // Only one history load runs at a time; HistoryLoaderTask also checks the flag
                    // itself in onPreExecute.
                    if (!PubNubManager.historyRunning) {
                        HistoryLoaderTask task = new HistoryLoaderTask(context);
                        task.execute();
                    }

                    if (callback != null) {
                        callback.onFlush();
                    }
                }

            } else {
                if (context != null) {
                    if (context != null) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_error");
                        AppConfig2.Logger.debug("FRD_PUB", "Broadcast: LOADING_CHANNELS_ERROR");
                    }
                    // The callback gets a fixed message, not the cause of the failure.
                    if (callback != null) {
                        callback.onReplace("Something went wrong");
                    }
                }
            }
        }
    }

    /**
     * Fetches PubNub history for every stored conversation and the personal channel, starting
     * after each one's last stored message. Fetches run as asynchronous callbacks that page on
     * their own and share the static counters to know when all channels are done.
     */
    public static class HistoryLoaderTask extends AsyncTask<Void, String, Boolean> {
        Context context = null;

        public HistoryLoaderTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancelling here means doInBackground and onPostExecute don't run, so the running
            // load keeps its flag.
            if (PubNubManager.historyRunning) {
                this.cancel(true);
                return;
            }

            PubNubManager.historyRunning = true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Saves the newest personal message's timestamp on the user's registrant row, which the
         * next history load uses as the personal channel's starting point.
         */
        private void storeLastMessageTime(JsonElement lastMessageElement) {
            AppConfig2.Logger.debug("PubNub", "Updating last message time : " + lastMessageElement.toString());
            if (lastMessageElement.isJsonObject()) {
                try {

                    JSONObject dmPayload = new JSONObject(lastMessageElement.toString());
                    Record messagingSettings = TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid", SessionManager.getInstance().getEventId());
                    // The history entry still holds its encrypted fields, since
                    // handleIncomingMessage decrypts a copy, so the timestamp is decrypted again
                    // here.
                    if (messagingSettings.getOrDefault("encryptionenabled", "0").equals("1")
                            && messagingSettings.hasValue("encryptionkey")
                            && dmPayload.opt("messageTimestamp") instanceof String) {
                        try {
                            String decrypt = TCApplication.getPubNub().decrypt(dmPayload.getString("messageTimestamp"), messagingSettings.get("encryptionkey"));
                            dmPayload.put("messageTimestamp", StringUtils.unquote(decrypt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Seconds, as publishMessage sends them; a non-numeric value throws and the
                    // error is only logged.
                    double time_token = dmPayload.getDouble("messageTimestamp");
                    String authRegistrantId = UserSession.getUserRecord(context).get("id");
                    ContentValues values = new ContentValues();
                    values.put("pubnubchannellastmessagedate", time_token);
                    TapcrowdDatabase.updateRows("registrant",
                            values,
                            "id =?",
                            new String[]{authRegistrantId});
                } catch (Exception ex) {
                    AppConfig2.Logger.debug("PubNub", "Error while storing registrant last message time stamp : " + ex.getMessage());

                }
            }
        }

        /**
         * This method fetches history for the channel id submitted through API call to PubNub
         *
         * @param conversationId            conversation id for the channel
         * @param conversationChannelId     channel id assigned to the conversation
         * @param conversationLastMessageTs Timestamp of last message stored locally
         * @param isPersonal checking wether conversation is personal or not
         */
        private void fetchChannelHistory(final String conversationId, final String conversationChannelId, final long conversationLastMessageTs, final boolean isPersonal) {
            AppConfig2.Logger.debug("Pubnub", "Fetching history for : " + conversationChannelId + " : " + conversationLastMessageTs + " : " + isPersonal);

            // Starting one timetoken past the last stored message skips that message;
            // reverse(true) returns the oldest messages first, so the last item of a page is the
            // newest.
            TCApplication.getPubNub().history()
                    .channel(conversationChannelId)
                    .start(conversationLastMessageTs + 1) // shift with one token to prevent duplicate
                    .reverse(true)
                    .async(new PNCallback<PNHistoryResult>() {
                        @Override
                        public void onResponse(PNHistoryResult pnHistoryResult, PNStatus status) {
                            if (pnHistoryResult != null) {
                                AppConfig2.Logger.debug("Pubnub", "History Result : " + pnHistoryResult.getStartTimetoken() + " : " + pnHistoryResult.getEndTimetoken());

                                boolean hasNewData = false;

                                try {
                                    AppConfig2.Logger.debug("FRD_PUB_LIFE", "Async loop iteration: " + completedHistoryCount + " / " + totalHistoryCount);

                                    // A null message list counts as empty, which ends paging for
                                    // this channel.
                                    final List<PNHistoryItemResult> list = pnHistoryResult.getMessages();
                                    final int listSize = list == null ? 0 : list.size();

                                    if (listSize > 0) {
                                        AppConfig2.Logger.debug("PubNub", "History message count : " + list.size());

                                        // One transaction covers the page's inserts and the
                                        // summary update, so they commit together or not at all.
                                        TapcrowdDatabase.beginTransaction();
                                        try {

                                            for (PNHistoryItemResult item : list) {
                                                PubNubManager.handleIncomingMessage(context, item.getEntry());
                                            }

                                            // Only the personal channel stores its last time on
                                            // the registrant; other conversations get
                                            // lastmessagedate through
                                            // updateConversationLastMessage.
                                            if (isPersonal) {
                                                PNHistoryItemResult tmpItem = list.get(listSize - 1);
                                                final JsonElement lastMessage = tmpItem.getEntry();
                                                AppConfig2.Logger.debug("PubNub", "History last message time : " + lastMessage.toString());
                                                storeLastMessageTime(lastMessage);
                                            }
                                            updateConversationLastMessage(context, conversationId);

                                            TapcrowdDatabase.setTransactionSuccessful();
                                        } finally {
                                            TapcrowdDatabase.endTransaction();
                                        }
                                        hasNewData = true;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // A channel counts as done once its last page is in.
                                boolean morePages = hasNewData && 0 < pnHistoryResult.getEndTimetoken();
                                // A channel is counted as complete once, when its last page is in:
                                // an empty page, an end timetoken of 0, or a page whose processing
                                // threw.
                                if (!morePages) {
                                    boolean allDone;
                                    // Several callbacks can finish at once; the lock keeps the
                                    // increment and the comparison together so only one of them
                                    // sees the count hit the total.
                                    synchronized (PubNubManager.class) {
                                        completedHistoryCount++;
                                        allDone = completedHistoryCount >= totalHistoryCount;
                                    }

                                    if (allDone) {
                                        broadcastEvent(context, "TC.PUBNUB.loading_channels_completed");
                                        AppConfig2.Logger.debug("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history");
                                    }
                                }

                                // Any page with messages sends a launcher update broadcast; its
                                // action is the package name followed directly by
                                // ACTION_UPDATE_LAUNCHER, without a dot.
                                if (hasNewData) {
                                    Bundle launcherUpdateBundle = new Bundle();
                                    launcherUpdateBundle.putString("MODULE_TYPE_ID", "101");
                                    AppSettings.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", launcherUpdateBundle);
                                }

                                if (morePages) {
                                    // The next page starts from this page's end timetoken, and the
                                    // +1 in the call keeps the boundary message from being fetched
                                    // twice.
                                    fetchChannelHistory(conversationId, conversationChannelId, pnHistoryResult.getEndTimetoken(), isPersonal);
                                }
                            }
                            // Sent after every history response, including a null result.
                            AppSettings.sendBroadcast(context, context.getPackageName() + ".TC.PUBNUB.message_received", new Bundle());
                        }
                    });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Returning true still lets onPostExecute clear the running flag.
            if (context == null) {
                return true;
            }

            if (TCApplication.getPubNub() == null) {
                return true;
            }

            // Get all event and personal channels
            List<Record> conversations = TapcrowdDatabase.queryAllRows("conversation");

            // Personal chat not in convo table, create fake conversation record to work with generic functions
            Record convoTaskPersonal = new Record();
            // The personal channel is given the shape of a conversation row so the loop below can
            // treat it like the others; it has no id field.
            Record usrRecord = UserSession.getUserRecord(context);
            convoTaskPersonal.fields.put("name", "personal channel");
            convoTaskPersonal.fields.put("lastmessagedate", usrRecord.get("pubnubchannellastmessagedate"));
            convoTaskPersonal.fields.put("pubnubchannelid", usrRecord.get("pubnubchannelid"));
            // Added last, so the total below includes it.
            conversations.add(convoTaskPersonal);

            AppConfig2.Logger.debug("FRD_REF", "history counter = 0");
            // Every conversation plus the personal channel counts toward the total. Each channel
            // whose last history page is in, or whose request failed, adds one to the completed
            // count, and the completed broadcast fires once the count reaches the total.
            PubNubManager.totalHistoryCount = conversations.size();
            // Reset before any fetch is issued, so no callback from this load can see counts from
            // an earlier one.
            PubNubManager.completedHistoryCount = 0;

            // Use conversations to fetch messages since that time
            for (Record conv : conversations) {

                AppConfig2.Logger.debug("PubNub", "Fetching history for msg : " + conv.get("name") + " : " + conv.get("lastmessagedate") + " : " + conv.get("pubnubchannelid"));

                try {
                    // Stored dates are seconds; times 1E07 gives a PubNub timetoken, e.g. 1000
                    // seconds gives 10000000000. An empty date starts from 0, which fetches the
                    // whole history.
                    String lastMsgDate = conv.get("lastmessagedate");
                    Double lastMsgTimeStamp;
                    if (StringUtils.isEmpty(lastMsgDate)) {
                        lastMsgTimeStamp = (double) 0;
                    } else {
                        lastMsgTimeStamp = (Double.valueOf(lastMsgDate) * 1E07);
                    }

                    // For each conversation fetch messages that are newer than last locally saved message per conversation for this user
                    fetchChannelHistory(
                            conv.get("id"),
                            conv.get("pubnubchannelid"),
                            new Double(lastMsgTimeStamp).longValue(),
                            "personal channel".equals(conv.get("name")));
                    int completed = PubNubManager.completedHistoryCount;
                    int total = PubNubManager.totalHistoryCount;
                } catch (Exception ex) {
                    AppConfig2.Logger.debug("FRD_PUB_LIFE", "Async loop iteration: " + PubNubManager.completedHistoryCount + " / " + PubNubManager.totalHistoryCount + " THREW ERROR : " + ex.getMessage());
                    ex.printStackTrace();
                    // A failed fetch still refreshes the conversation summary and counts as
                    // complete, so the completed broadcast isn't held back by it.
                    PubNubManager.updateConversationLastMessage(context, conv.get("id"));

                    boolean allDone;
                    synchronized (PubNubManager.class) {
                        PubNubManager.completedHistoryCount++;
                        allDone = PubNubManager.completedHistoryCount >= PubNubManager.totalHistoryCount;
                    }

                    if (allDone) {
                        broadcastEvent(context, "TC.PUBNUB.loading_channels_completed");
                        AppConfig2.Logger.debug("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history with error");
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs right after the loop has issued every request, so the flag covers issuing
            // requests, not the arrival of their responses.
            PubNubManager.historyRunning = false;
        }
    }

    /**
     * Same lookup and creation flow as openOneOnOneChat, with two differences: isDM is passed on
     * to the creation request, and a creation failure shows an error dialog about the user not
     * being discoverable.
     */
    public static void openOneOnOneConversation(FragmentActivity activity, String registrantId, ProgressDialog progressDialog, Fragment callerFragment, boolean isDM) {
        String conversationId = null;

        List<Record> potentialConversation = TapcrowdDatabase.rawQueryAll(
                "SELECT Conversation.* " +
                        "FROM Conversation " +
                        "INNER JOIN ConversationParticipant ON Conversation.id = ConversationParticipant.conversationid " +
                        "INNER JOIN Registrant ON Registrant.id = ConversationParticipant.registrantid " +
                        "WHERE Registrant.id != " + DatabaseUtils.sqlEscapeString(String.valueOf(UserSession.getUserId(activity.getApplicationContext()))) + " " +
                        "AND (Conversation.name IS NULL OR Conversation.name = '') " +
                        "AND ConversationParticipant.status = 'joined' " +
                        "AND ConversationParticipant.registrantid = " + DatabaseUtils.sqlEscapeString(String.valueOf(registrantId)) + " LIMIT 1"
        );

        for (Record r : potentialConversation) {
            String cid = r.get("id");
            if (r.hasValue("id") && !r.hasValue("name")) {
                conversationId = cid;
            }
        }

        if (conversationId == null) {

            // This is a new conversation, create a placeholder first
            if (activity instanceof TCActivity) {

                CreateConversationTask taskCreateConversation = new CreateConversationTask((TCActivity) activity, registrantId, new TextCallback() {
                    @Override
                    public void onReset() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onAppend(String conversationId) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Record conversation = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", conversationId);

                        Intent intent = new Intent();
                        intent.putExtra("id", conversationId);

                        if (callerFragment != null) {
                            // Set the intent caller tag to make sure we return to this location
                            Navigator.setCaller(callerFragment);
                        }

                        Navigator.open(activity, intent, Navigator.CHAT_SCREEN, StringUtils.conversationTitle(conversation));
                    }

                    @Override
                    public void onReplace(String text) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The dialog text comes from the app's raw strings and is shown on every
                        // creation failure, whatever the cause.
                        OptionDialog.show(activity,
                                false,
                                AppConfig.getRawString("empty_label_oops"),
                                AppConfig.getRawString("general_user_not_discoverable"));
                    }

                }, isDM);
                taskCreateConversation.execute();
            }

        } else {
            // The one on one conversation already exists, start it
            Record registrantRecord = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", registrantId);
            String name = registrantRecord.getOrDefault("firstname", "") + " " + registrantRecord.getOrDefault("name", "");
            Intent intent = new Intent();
            intent.putExtra("id", conversationId);

            if (callerFragment != null) {
                // Set the intent caller tag to make sure we return to this location
                Navigator.setCaller(callerFragment);
            }


            Navigator.open(activity, intent, Navigator.CHAT_SCREEN, name);
        }
    }

    /**
     * Creates a conversation with one registrant through the API, stores it, subscribes to its
     * channel, and reports back through the TextCallback on the main thread.
     */
    public static class CreateConversationTask extends AsyncTask<Void, String, String> {
        TCActivity activity = null;

        String registrantId = null;

        TextCallback callback = null;

        /**
         * Set only on a successful response with an integer id; onPostExecute branches on it, not
         * on the string doInBackground returns.
         */
        String createdConversationId = null;

        boolean isDM = false;

        public CreateConversationTask(TCActivity activity, String registrantId, TextCallback callback, boolean isDM) {
            this.activity = activity;
            this.registrantId = registrantId;
            this.callback = callback;
            this.isDM = isDM;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (activity != null) {
                // Get user details
                Record userRecord = UserSession.getUserRecord(activity);

                // The server takes a bracketed list, so registrant 42 is sent as "[42]".
                String registrantIds = "[" + registrantId + "]";

                List<NameValuePair> extras = new ArrayList<NameValuePair>();

                extras.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));

                // Only direct-message creation sends exid=1.
                if (isDM) {
                    extras.add(new BasicNameValuePair("exid", "1"));
                }

                // The client picks the channel id; the stored one is taken from the server
                // response below.
                extras.add(new BasicNameValuePair("pubnubchannelid", UUID.randomUUID().toString()));
                extras.add(new BasicNameValuePair("registrants", registrantIds));

                // Synchronous POST; a non-JSON reply ends in the JSONException branch.
                String jsonMessage = ApiClient.post("conversation/add", extras, activity);

                try {
                    JSONObject jsonObj = new JSONObject(jsonMessage);
                    if (jsonObj.has("status") && jsonObj.getString("status").equals("200")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");

                        // Stored before subscribing so the conversation row exists when the chat
                        // screen opens.
                        DataCache.storeConversation(dataObj, UserSession.getUserId(activity));

                        if (dataObj.has("id")) {
                            // getInt throws for a non-integer id, which leaves
                            // createdConversationId null and reports failure.
                            createdConversationId = dataObj.getInt("id") + "";
                        }

                        // With no channel id in the response, subscribeChannel receives null and
                        // does nothing.
                        String conversationChannelId = null;
                        if (dataObj.has("pubnubchannelid")) {
                            conversationChannelId = dataObj.getString("pubnubchannelid");
                        }

                        // Add conversation channel to push notification subscriptions
                        subscribeChannel(activity, conversationChannelId);
                    }
                    // A non-200 status also returns null here; failure is detected through the
                    // missing conversation id.
                    return null;
                } catch (JSONException ex) {
                    return "Something went wrong";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (callback != null) {

                // onAppend gets the new conversation id; any failure calls onReplace with a fixed
                // text.
                if (createdConversationId != null) {
                    callback.onAppend(createdConversationId);
                } else {
                    callback.onReplace("Something went wrong, this should not happen");
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onReset runs on the main thread before the request starts, which the open methods
            // use to show the progress dialog.
            if (callback != null) {
                callback.onReset();
            }
        }
    }

    /**
     * Same as refreshEventChannel without an event id, so the task syncs the session's current
     * event.
     */
    public static void loadChannels(Context context) {
        if (context != null && TCApplication.getPubNub() != null && context.getApplicationContext() != null) {
            // Cancel the task if already running
            if (BackgroundTaskUtil.isTaskRunning("Get_Channel_Task")) {
                BackgroundTaskUtil.cancelTask("Get_Channel_Task");
            }

            ChannelLoaderTask channelLoaderTask = new ChannelLoaderTask(context.getApplicationContext(), null);
            channelLoaderTask.execute();
        }
    }

    /**
     * Registers for the same package-prefixed action that sendBroadcast produces, so passing
     * "TC.PUBNUB.loading_channels_completed" receives that broadcast.
     */
    public static void registerAction(Context context, String action, BroadcastReceiver receiver) {
        if (context != null) {
            AppSettings.registerReceiver(context, context.getPackageName() + "." + action, receiver);
        }
    }

    /**
     * Resolves a shared deep link into display fields (title, subtitle, image, icon) by looking up
     * the linked item in its module's table. The fields stay at their defaults when the link
     * doesn't parse.
     */
    public static class ShareItem {
        public String title = null;
        public String subtitle = null;
        public String imageUrl = null;
        public int iconResId = 0;
        public String moduleTypeId = null;
        public String shareText = null;
        public boolean empty = false;

        /**
         * The link "path:launcherId:12/detailId:34" is stripped to "12/34" and split into module
         * id "12" and detail id "34". Any other shape that doesn't give exactly two parts leaves
         * every field unset.
         */
        public ShareItem(Context context, String messageText, String deeplink) {

            // Get module id and detail id from deeplink
            deeplink = deeplink.replace("path:launcherId:", "");
            deeplink = deeplink.replace("detailId:", "");
            String[] pathParts = deeplink.split("/");
            if (pathParts.length == 2) {
                String moduleId = pathParts[0];
                String detailId = pathParts[1];

                Record launcherRecord = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", moduleId);

                // No module type found, skip this message
                moduleTypeId = launcherRecord.getOrDefault("moduletypeid", "70");
                // getOrDefault supplies "70" when the launcher has no module type, which leads to
                // the no-permission branch below.
                if (moduleTypeId == null) {
                    return;
                }

                Record moduleRecord = null;
                boolean allowed = true;

                // The module type is compared against configured ids in turn; the first match
                // decides which table the detail id is looked up in and which share icon is used.
                if (moduleTypeId.equals(FeatureFlags.MODULE_TYPE_IDS.get(FeatureFlags.BRAVANO))) {
                    // Bravano
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg(FeatureFlags.BRAVANO, "id", detailId);
                    title = moduleRecord.get("name");
                    subtitle = moduleRecord.get("booth");
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_exhibitor;
                } else if (moduleTypeId.equals(FeatureFlags.moduleTypes(FeatureFlags.MODULE_TYPE_IDS).get("sessions"))) {
                    // Session
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", detailId);
                    title = moduleRecord.get("name");
                    subtitle = "";
                    // A date of "00/00/0000" leaves the subtitle empty; otherwise it joins date,
                    // start time, "-", end time and the event's date formatter output.
                    if (!"00/00/0000".equalsIgnoreCase(moduleRecord.get("date"))) {
                        subtitle = StringUtils.join(" ", TimeFormatter.formatDate(context, moduleRecord.get("date"), "dd/MM/yyyy"),
                                TimeFormatter.formatTime(context, moduleRecord.getOrDefault("starttime", ""), "HH'h'mm"),
                                "-",
                                TimeFormatter.formatTime(context, moduleRecord.getOrDefault("endtime", ""), "HH'h'mm"),
                                DateFormatter.forEvent(SessionManager.getInstance().getEventId()));
                    }
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_session;
                } else if (moduleTypeId.equals(FeatureFlags.MODULE_TYPE_IDS.get(FeatureFlags.SPEAKERS))) {
                    // Speaker
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg(FeatureFlags.SPEAKERS, "id", detailId);
                    title = StringUtils.join(" ", moduleRecord.get("firstname"), moduleRecord.get("name"));
                    subtitle = moduleRecord.get("company");
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_speaker;
                } else if (moduleTypeId.equals(FeatureFlags.MODULE_TYPE_IDS.get(FeatureFlags.SPONSORS))) {
                    // Sponsor
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg(FeatureFlags.SPONSORS, "id", detailId);
                    title = moduleRecord.get("name");
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_sponsor;
                } else if (moduleTypeId.equals(FeatureFlags.MODULE_TYPE_IDS.get(FeatureFlags.CONTACTS))) {
                    // Contacts
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg(FeatureFlags.CONTACTS, "id", detailId);
                    title = moduleRecord.get("firstname") + " " + moduleRecord.get("name");
                    subtitle = moduleRecord.get("company");
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_contact;
                } else if (moduleTypeId.equals(FeatureFlags.MODULE_TYPE_IDS.get(FeatureFlags.PLACES))) {
                    // Places
                    moduleRecord = TapcrowdDatabase.queryFirstRowWithArg(FeatureFlags.PLACES, "id", detailId);
                    title = moduleRecord.get("title");
                    imageUrl = moduleRecord.get("imageurl");
                    iconResId = R.drawable.icon_share_places;
                } else if (moduleTypeId.equals("102")) {
                    iconResId = R.drawable.icon_acces_denied;
                    subtitle = messageText;
                } else if (moduleTypeId.equals("70")) {
                    // No permission for this module type
                    title = AppConfig.getRawString("inbox_error_no_permission");
                    // Sharing is refused for this type, so no share text is built even though a
                    // title is set.
                    iconResId = R.drawable.icon_acces_denied;
                    subtitle = messageText;
                    allowed = false;
                }

                // Share text needs both permission and a non-empty title.
                if (allowed && !StringUtils.isEmpty(title)) {
                    shareText = StringUtils.toShareText(title);
                }

                // A looked-up record with no fields marks the item empty, meaning the detail id
                // wasn't found in its table; type "102" never looks one up.
                if (!moduleTypeId.equals("102")) {
                    if (moduleRecord != null) {
                        if (moduleRecord.fields != null && moduleRecord.fields.size() == 0) {
                            empty = true;
                        }
                    }
                }
            }

        }
    }

}
