package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import server.PubNubServer;
import session.UserSession;
import testsupport.AppTest;

import com.crowdcompass.appOgVXiMBaV6.R;

public class ChatServiceTest extends AppTest {

    private PubNubServer pubnub;

    @Before
    public void startPubNub() throws Exception {
        pubnub = new PubNubServer();
        System.setProperty("pubnub.origin", pubnub.start(0));
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "9201", "s1", true, false);
    }

    @After
    public void stopPubNub() {
        pubnub.stop();
        System.clearProperty("pubnub.origin");
    }

    static JsonObject message(String conversationId, String senderId, String body, long seconds) {
        JsonObject message = new JsonObject();
        message.addProperty("messageBody", body);
        message.addProperty("messageSenderId", senderId);
        message.addProperty("messageTimestamp", String.valueOf(seconds));
        message.addProperty("messageConversationId", conversationId);
        return message;
    }

    @Test
    public void homeScreenSyncsTheChatsAndCountsTheUnreadMessages() {
        pubnub.publish("ch-501", message("501", "9202", "Welcome all", 1700000000), "9202");
        pubnub.publish("ch-502", message("502", "9202", "Lunch?", 1700000100), "9202");
        BaseLauncher launcher = HomeScreenTest.start("12");
        await(() -> HomeScreenTest.texts(HomeScreenTest.home(launcher).getView(), R.id.text).contains("Chat(2)"));
        assertEquals("Lunch?", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "502").get("lastmessage"));
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("conversation", "id", "503"));
        List<String> channels = TCApplication.getPubNub().getSubscribedChannels();
        assertTrue(channels.toString(), channels.containsAll(List.of("ch-501", "ch-502", "reg-9201")));
    }
}
