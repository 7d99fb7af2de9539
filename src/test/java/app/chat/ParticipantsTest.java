/*
 * Drives the chat participant screens through Robolectric on top of ChatTest's setup, where
 * registrant 9201 is signed in and event 12's chats are synced. The helpers read list titles, tap
 * a row by its title and open a fragment target inside a BaseActivity built from the home
 * launcher. Each test then checks which ids get picked or returned.
 */
package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsTest extends ChatTest {

    /**
     * Reads titles from the adapter rather than from child views, so rows that are not laid out
     * still count; every item is taken to be a ListItem.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListItem) list.getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    /**
     * The title's index serves as both the position and the id of the click, so the title must be
     * among names(list).
     */
    static void tap(ListView list, String name) {
        int position = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * startHome waits until event 12's two conversations are stored before the target screen is
     * built on top of the launcher.
     */
    static BaseActivity open(String target, Intent extras) {
        return Robolectric.buildActivity(BaseActivity.class, Navigator.createIntent(startHome(), extras, target, "")).setup().get();
    }

    @Test
    public void pickedParticipantsGoOnToNameTheNewGroup() {
        BaseActivity picker = open("app.chat.ParticipantPickerFragment", new Intent());
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals(List.of("Alan Turing", "Grace Hopper", "Katherine Johnson"), names(list));
        tap(list, "Katherine Johnson");
        shadowOf(picker).clickMenuItem(1);
        // the group-naming screen stays out of this build (hidden resource ids), so its title shows
        assertEquals("New group chat", ShadowToast.getTextOfLatestToast());
        // selectedIds holds the registrant ids of the tapped rows, so tapping the third title
        // yields [9204].
        assertEquals(List.of(9204), ((ParticipantPickerFragment) picker.getSupportFragmentManager().getFragments().get(0)).selectedIds);
    }

    @Test
    public void addingParticipantsSuggestsChatPartnersAndFindsOthersOnTheServer() {
        BaseActivity add = open(Navigator.ADD_PARTICIPANTS, new Intent().putExtra("conversationId", "501").putExtra("participants", new int[]{9202}));
        ListView list = add.findViewById(android.R.id.list);
        assertEquals(List.of("Grace Hopper", "Alan Turing"), names(list));
        tap(list, "Alan Turing");
        ((AddParticipantsFragment) add.getSupportFragmentManager().getFragments().get(0)).onSearch("kath");
        // The server search answers asynchronously, so the test polls until the list holds only
        // the matching title before tapping it.
        await(() -> names(add.<ListView>findViewById(android.R.id.list)).equals(List.of("Katherine Johnson")));
        tap(list, "Katherine Johnson");
        shadowOf(add).clickMenuItem(android.view.Menu.FIRST);
        ShadowActivity shadow = shadowOf(add);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result joins the participant passed in (9202) with both picks, 9203 tapped before
        // the search and 9204 after it, so a pick survives the list being replaced.
        assertArrayEquals(new int[]{9202, 9203, 9204}, shadow.getResultIntent().getIntArrayExtra("registrant_ids"));
    }
}
