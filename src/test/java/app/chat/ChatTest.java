package app.chat;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.tapcrowd.app.modules.launcher.BaseLauncher;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import server.PubNubServer;
import session.UserSession;
import testsupport.AppTest;

/** Chat tests: the PubNub stand-in up beside the API stand-in, and Ada (9201) of event 12 signed in. */
public abstract class ChatTest extends AppTest {

    protected PubNubServer pubnub;

    @Before
    public void startPubNub() throws Exception {
        pubnub = new PubNubServer();
        System.setProperty("pubnub.origin", pubnub.start(0));
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "9201", "s1", true, false);
        PubNubManager.historyRunning = false;
    }

    @After
    public void stopPubNub() {
        pubnub.stop();
        System.clearProperty("pubnub.origin");
    }

    /** A chat message as the app publishes it. */
    public static JsonObject message(String conversationId, String senderId, String body, long seconds) {
        JsonObject message = new JsonObject();
        message.addProperty("messageBody", body);
        message.addProperty("messageSenderId", senderId);
        message.addProperty("messageTimestamp", String.valueOf(seconds));
        message.addProperty("messageConversationId", conversationId);
        // the push layers, as the app's publishMessage adds them
        JsonObject alert = new JsonObject();
        alert.addProperty("title", senderId);
        alert.addProperty("body", body);
        alert.addProperty("conversationid", conversationId);
        alert.addProperty("messageSenderId", senderId);
        JsonObject data = new JsonObject();
        data.add("alert", alert);
        JsonObject gcm = new JsonObject();
        gcm.add("data", data);
        message.add("pn_gcm", gcm);
        return message;
    }

    /** The tiles home of event 12, once the chat service has synced its chats. */
    public static BaseLauncher startHome() {
        BaseLauncher launcher = HomeScreenTest.start("12");
        await(() -> TapcrowdDatabase.countRowsFiltered("conversation", "eventid", "12") == 2);
        return launcher;
    }
}
