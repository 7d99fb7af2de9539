/*
 * Tests the networking features on ChatTest's signed-in setup: discovery cards and contact
 * requests, contact detail with notes and chat, and the settings switches for interests and
 * discoverability. openNetworking clicks the Networking tile and builds the started activity.
 * cards lays the RecyclerView out at a fixed size so its children exist, then reads each child's
 * title, or the child's own text for headers. Tests act on the views, then poll the server tables
 * and the local database for the rows each action should leave.
 */
package app.contactdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.modules.networking.view.viewmodel.ContactsCallback;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatTest;
import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;

public class NetworkingTest extends ChatTest {

    /** The Networking module, opened from the tiles home of event 12, once discovery has shown its cards. */
    static BaseActivity openNetworking() {
        BaseLauncher launcher = startHome();
        View tile = find(HomeScreenTest.home(launcher).getView(), "Networking");
        // The found text sits inside the tile, so the loop climbs parents until one has a click
        // listener.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        BaseActivity discover = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // More than one entry means at least one attendee card is shown beside the header.
        await(() -> cards(discover).size() > 1);
        return discover;
    }

    /** The titles of the cards (and headers) on screen. */
    static List<String> cards(BaseActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates children only when it is laid out; an exact 1000 by 3000 measure
        // and layout makes enough rows exist for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without R.id.title are header TextViews, such as "Discovered attendees".
            titles.add(title != null ? title.getText().toString() : ((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    static View card(BaseActivity activity, String name) {
        // Lays the list out again through cards and returns the child at the title's index.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(cards(activity).indexOf(name));
    }

    static BaseActivity openContact(Context from, String id, String email) {
        Intent intent = Navigator.createIntent(from, new Intent().putExtra("id", id).putExtra("email", email), Navigator.CONTACT_DETAIL, "");
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void networkingShowsTheDiscoverableAttendeesAndSendsAContactRequest() {
        BaseActivity discover = openNetworking();
        assertEquals(List.of("Discovered attendees", "Grace Hopper", "Katherine Johnson"), cards(discover));
        // sub2 lists the attendee's interests joined by commas, with no spaces.
        assertEquals("Compilers,Sailing", ((TextView) card(discover, "Grace Hopper").findViewById(R.id.sub2)).getText().toString());
        card(discover, "Katherine Johnson").findViewById(R.id.action).performClick();
        // The button label changes only after the request reply, so the test polls; the request
        // then sits on the server from 9201 to 9204, and the local contacts row is marked "sent".
        await(() -> "Request sent".equals(((TextView) card(discover, "Katherine Johnson").findViewById(R.id.action)).getText().toString()));
        assertEquals("9204", server.table("contactrequests").get(0).getAsJsonObject().get("registrantid").getAsString());
        assertEquals("9201", server.table("contactrequests").get(0).getAsJsonObject().get("from").getAsString());
        assertEquals("sent", TapcrowdDatabase.queryFirstRowWithArg("contacts", "id", "9204").get("status"));
    }

    @Test
    public void aContactsDetailKeepsTheUsersNoteAndOpensTheirChat() {
        BaseActivity discover = openNetworking();
        card(discover, "Grace Hopper").performClick();
        BaseActivity detail = Robolectric.buildActivity(BaseActivity.class, shadowOf(discover).getNextStartedActivity()).setup().get();
        await(() -> text(detail, R.id.tv_contact_name).equals("Grace Hopper"));
        assertEquals("Rear Admiral at Navy Labs", text(detail, R.id.tv_contact_function));
        assertEquals("\"Happy to talk about COBOL\"", text(detail, R.id.tv_contact_mood));
        // One view is added per interest, so this contact's two interests give two children.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linearLayoutAddInterest)).getChildCount());

        ((EditText) detail.findViewById(R.id.editText_note)).setText("Ask about compilers");
        // The note is written locally at once, since the next line reads it without waiting; the
        // server copy arrives later, so that one is polled.
        shadowOf(detail).clickMenuItem(777);
        // Local notes are keyed by type "registrants" and the contact's id.
        assertEquals("Ask about compilers", TapcrowdDatabase.queryFirstRow("note", "type = ? AND typeid = ?", new String[]{"registrants", "9202"}).get("text"));
        await(() -> server.rows("notes", "objectid", "9202").size() == 1);
        assertEquals("Ask about compilers", server.first("notes", "objectid", "9202").get("message").getAsString());

        detail.findViewById(R.id.image_view_chat).performClick();
        // the chat screen stays out of this build (hidden members), so its title shows
        assertEquals("Grace Hopper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatWithANewContactIsMadeOnlyWhenTheyAreDiscoverable() {
        BaseLauncher home = startHome();
        BaseActivity katherine = openContact(home, "9204", "katherine@example.com");
        katherine.findViewById(R.id.image_view_chat).performClick();
        // Tapping chat with no conversation yet creates a one-on-one conversation row, and the app
        // then subscribes to that conversation's PubNub channel.
        await(() -> TapcrowdDatabase.countRowsFiltered("conversation", "one_on_one_registrant_id", "9204") == 1);
        String channel = TapcrowdDatabase.queryFirstRowWithArg("conversation", "one_on_one_registrant_id", "9204").get("pubnubchannelid");
        await(() -> TCApplication.getPubNub().getSubscribedChannels().contains(channel));

        BaseActivity alan = openContact(home, "9203", "alan@example.com");
        alan.findViewById(R.id.image_view_chat).performClick();
        // For 9203 the app shows an alert saying the contact can't be reached by chat, and no
        // conversation row is created.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("can't be reached by chat"));
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("conversation", "one_on_one_registrant_id", "9203"));
    }

    @Test
    public void networkingSettingsKeepWhetherTheUsersInterestsShow() {
        BaseLauncher home = startHome();
        BaseActivity settings = Robolectric.buildActivity(BaseActivity.class,
                Navigator.createIntent(home, new Intent(), "app.contactdetail.NetworkingSettingsFragment", "")).setup().get();
        SwitchCompat interests = settings.findViewById(R.id.switchShowInterest);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.viewInterestSetting).getVisibility());
        assertTrue(interests.isChecked());
        interests.performClick();
        Fragment screen = settings.getSupportFragmentManager().getFragments().get(0);
        // ViewModelProviders.of(screen) returns the view model scoped to that fragment, so this
        // reads the state the switch click changed.
        assertFalse(ViewModelProviders.of(screen).get(ContactsCallback.class).isShowingInterests());
    }

    @Test
    public void theNetworkingSettingsDiscoverableSwitchShowsAndChangesTheUsersRow() {
        BaseLauncher home = startHome();
        BaseActivity settings = Robolectric.buildActivity(BaseActivity.class,
                Navigator.createIntent(home, new Intent(), "app.contactdetail.NetworkingSettingsFragment", "")).setup().get();
        SwitchCompat discoverable = settings.findViewById(R.id.switchDiscoverable);
        assertTrue(discoverable.isChecked());
        discoverable.performClick();
        // A dialog shows while the update runs; it closes only after the server row's
        // isdiscoverable has turned to "0".
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "0".equals(server.first("registrant", "id", "9201").get("isdiscoverable").getAsString()));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDiscoverableSwitchInSettingsShowsWhatTheUsersRowHolds() {
        BaseLauncher home = startHome();
        SwitchCompat discoverable = ProfileSteps.open(home, new Intent(), Navigator.SETTINGS).findViewById(R.id.switchDiscoverable);
        // Ada's row came from the server as discoverable
        assertTrue(discoverable.isChecked());
        // setChecked alone fires the switch's change listener, so this sends the update without a
        // click.
        discoverable.setChecked(false);
        await(() -> "0".equals(server.first("registrant", "id", "9201").get("isdiscoverable").getAsString()));
        // The local registrant row changes too, and a freshly opened settings screen reads it back
        // as unchecked.
        await(() -> "0".equals(TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", "9201").get("isdiscoverable")));
        SwitchCompat reopened = ProfileSteps.open(home, new Intent(), Navigator.SETTINGS).findViewById(R.id.switchDiscoverable);
        assertFalse(reopened.isChecked());
    }

    @Test
    public void aNoteOnOneContactLeavesTheNextNotesFetchWhole() {
        BaseLauncher home = startHome();
        BaseActivity grace = openContact(home, "9202", "grace@example.com");
        ((EditText) grace.findViewById(R.id.editText_note)).setText("Ask about compilers");
        shadowOf(grace).clickMenuItem(777);
        await(() -> server.rows("notes", "objectid", "9202").size() == 1);
        // deepCopy keeps the new row apart from 9202's; a new objectid, guid and message make it a
        // separate note for another contact.
        JsonObject note = server.first("notes", "objectid", "9202").deepCopy();
        note.addProperty("objectid", "9204");
        note.addProperty("guid", "katherine-note");
        note.addProperty("message", "Met at the harbour");
        server.table("notes").add(note);
        BaseActivity katherine = openContact(home, "9204", "katherine@example.com");
        // The note added straight into the server table must reach 9204's editor, so saving a note
        // on one contact must leave the later fetch of notes complete.
        await(() -> "Met at the harbour".equals(((EditText) katherine.findViewById(R.id.editText_note)).getText().toString()));
    }
}
