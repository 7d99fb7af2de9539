/*
 * Checks event 12's chat through ChatTest's pubnub and server fields. It covers the home screen's
 * sync, a live message, an encrypted send, and how a chat's unread count and summary are worked
 * out. Some tests start the home screen so its channels get subscribed. Others call startHome and
 * then feed PubNubManager directly.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;

public class ChatServiceTest extends ChatTest {

    @Test
    public void homeScreenSyncsTheChatsAndCountsTheUnreadMessages() {
        // Both messages are published before the home screen starts, one in chat 501 and one in
        // chat 502, both from 9202. The sync must pick them up, giving the badge "Chat(2)".
        pubnub.publish("ch-501", message("501", "9202", "Welcome all", 1700000000), "9202");
        pubnub.publish("ch-502", message("502", "9202", "Lunch?", 1700000100), "9202");
        BaseLauncher launcher = HomeScreenTest.start("12");
        await(() -> HomeScreenTest.texts(HomeScreenTest.home(launcher).getView(), R.id.text).contains("Chat(2)"));
        assertEquals("Lunch?", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "502").get("lastmessage"));
        // No conversation row is kept for chat 503.
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("conversation", "id", "503"));
        List<String> channels = TCApplication.getPubNub().getSubscribedChannels();
        // Passing the list as the failure message shows what was subscribed when a channel is
        // missing. The member's own "reg-9201" channel is expected beside the chat channels.
        assertTrue(channels.toString(), channels.containsAll(List.of("ch-501", "ch-502", "reg-9201")));
    }

    @Test
    public void aMessageArrivingLiveIsStoredCountedAndNotified() {
        BaseLauncher launcher = HomeScreenTest.start("12");
        // Publishing only once ch-502 is listened on makes the message arrive live rather than
        // through the sync.
        await(() -> pubnub.isListening("ch-502"));
        pubnub.publish("ch-502", message("502", "9202", "Coffee at ten?", 1700000200), "9202");
        NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is expected because sender 9202 is not the signed-in user 9201 and chat
        // 502 is neither open nor muted.
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals("Coffee at ten?", TapcrowdDatabase.queryFirstRowWithArg("conversationmessage", "conversationid", "502").get("messagebody"));
        assertTrue(HomeScreenTest.texts(HomeScreenTest.home(launcher).getView(), R.id.text).contains("Chat(1)"));
    }

    @Test
    public void aSentMessageHasItsListedFieldsEncryptedAndComesBackAsRead() throws Exception {
        // Turning on encryption in event 12's messaging settings before the start makes sent
        // bodies go out encrypted.
        server.first("messagingsettings", "eventid", "12").addProperty("encryptionenabled", "1");
        BaseLauncher launcher = HomeScreenTest.start("12");
        await(() -> pubnub.isListening("ch-501"));
        PubNubManager.sendTextMessage(launcher, "501", "Hello");
        await(() -> pubnub.messages("ch-501").size() == 1);
        JsonObject sent = pubnub.messages("ch-501").get(0).payload.getAsJsonObject();
        String body = sent.get("messageBody").getAsString();
        // The clear text must not appear in the published body. Decrypting the body with the chat
        // key gives the JSON string "Hello" with its quotes, while the push alert keeps the plain
        // text.
        assertTrue(body, !body.contains("Hello"));
        assertEquals("\"Hello\"", TCApplication.getPubNub().decrypt(body, "harbour-chat-key"));
        assertEquals("Hello", sent.getAsJsonObject("pn_gcm").getAsJsonObject("data").getAsJsonObject("alert").get("body").getAsString());
        await(() -> TapcrowdDatabase.countRowsFiltered("conversationmessage", "conversationid", "501") == 1);
        Record stored = TapcrowdDatabase.queryFirstRowWithArg("conversationmessage", "conversationid", "501");
        assertEquals("Hello", stored.get("messagebody"));
        assertEquals("9201", stored.get("senderid"));
        // The user's own message comes back stored as read, with 9201, the signed-in user, as its
        // sender.
        assertEquals("1", stored.get("read"));
    }

    @Test
    public void onlyOthersMessagesOutsideTheOpenChatCountAsUnread() {
        startHome();
        // Marks chat 502 as open for the messages handled below. The finally block resets it so
        // later tests see no open chat.
        PubNubManager.activeConversationId = "502";
        try {
            PubNubManager.handleIncomingMessage(RuntimeEnvironment.getApplication(), JsonParser.parseString(message("501", "9202", "one", 1700000001).toString()));
            PubNubManager.handleIncomingMessage(RuntimeEnvironment.getApplication(), JsonParser.parseString(message("501", "9201", "mine", 1700000002).toString()));
            JsonObject deleted = message("501", "9203", "gone", 1700000003);
            deleted.addProperty("messageIsDeleted", "1");
            PubNubManager.handleIncomingMessage(RuntimeEnvironment.getApplication(), deleted);
            PubNubManager.handleIncomingMessage(RuntimeEnvironment.getApplication(), JsonParser.parseString(message("502", "9202", "open", 1700000004).toString()));
        } finally {
            PubNubManager.activeConversationId = null;
        }
        PubNubManager.updateConversationLastMessage(RuntimeEnvironment.getApplication(), "501");
        PubNubManager.updateConversationLastMessage(RuntimeEnvironment.getApplication(), "502");
        // Of chat 501's three messages only "one" counts as unread, since "mine" is the user's own
        // and "gone" is flagged deleted. Chat 502's message arrived while that chat was open, so
        // its count stays 0.
        assertEquals("1", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "501").get("unreadcount"));
        assertEquals("0", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "502").get("unreadcount"));
        // The summary shows "mine" rather than the later deleted message, so deleted messages are
        // left out of it.
        assertEquals("mine", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "501").get("lastmessage"));
    }

    @Test
    public void aSharedItemStandsForAnEmptyMessageInItsChatsSummary() {
        startHome();
        JsonObject shared = message("502", "9202", "", 1700000005);
        // The empty body carries a payload pointing at launcher 1290, detail 9204. The summary
        // takes that item's name and author from the stored data instead of the body.
        shared.addProperty("messagePayload", "path:launcherId:1290/detailId:9204");
        PubNubManager.handleIncomingMessage(RuntimeEnvironment.getApplication(), shared);
        PubNubManager.updateConversationLastMessage(RuntimeEnvironment.getApplication(), "502");
        assertEquals("Katherine Johnson", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "502").get("lastmessage"));
        assertEquals("Grace Hopper", TapcrowdDatabase.queryFirstRowWithArg("conversation", "id", "502").get("lastmessageauthor"));
    }
}
