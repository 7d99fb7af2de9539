/*
 * handleMessage first hands the raw message to PubNubManager, then reads the alert object nested
 * under pn_gcm, data and alert. Only a message with that object goes on to refresh its chat's
 * summary, send the two broadcasts and reach the notification checks.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.Record;

import org.json.JSONObject;

import app.chat.PubNubManager;
import app.db.TapcrowdDatabase;
import session.UserSession;

/**
 * A chat message that arrived live: it is stored, its chat's summary and the home screen's badge
 * are brought up to date, and, unless it is the user's own, its chat is open or muted, it shows as
 * a notification (with the chat's id as the notification's id).
 */
public final class NotificationHandler {

    public static void handleMessage(Context context, PNMessageResult result) {
        PubNubManager.handleIncomingMessage(context, result.getMessage());
        JSONObject gcm;
        try {
            // A message lacking any of these nested objects throws here. Handling then ends,
            // although the message was already handed on above.
            gcm = new JSONObject(result.getMessage().toString()).getJSONObject("pn_gcm").getJSONObject("data").getJSONObject("alert");
        } catch (Exception e) {
            return;
        }
        // optString gives "" when the id is missing.
        String conversationId = gcm.optString("conversationid");
        PubNubManager.updateConversationLastMessage(context, conversationId);

        Bundle extras = new Bundle();
        extras.putString("conversationid", conversationId);
        AppSettings.sendBroadcast(context, context.getPackageName() + ".TC.PUBNUB.message_received", extras);
        Bundle launcher = new Bundle();
        launcher.putString("MODULE_TYPE_ID", "101");
        AppSettings.sendBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", launcher);

        // The muted check compares the row's muted field with the string "1", so any other value
        // counts as not muted.
        Record conversation = TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", conversationId);
        if (gcm.optString("messageSenderId").equals(UserSession.getUserId(context))
                || conversationId.equals(PubNubManager.activeConversationId)
                || "1".equals(conversation.get("muted"))) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel needs API level 26 or later. Creating a channel that already exists
        // does not replace its settings.
        manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        // The chat id must parse as an int, or parseInt throws. Using it as the notification id
        // makes a newer message in chat 502 replace the earlier notification 502.
        manager.notify(Integer.parseInt(conversationId), new NotificationCompat.Builder(context, "chat")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(gcm.optString("title"))
                .setContentText(gcm.optString("body"))
                .setAutoCancel(true)
                .build());
    }
}
