/*
 * Robolectric tests of the profile screens (interests, status and personal info), each opened
 * through Navigator after ProfileSteps signs Ann in on the event's home. A test drives the views
 * or menu items, waits for the asynchronous save, and then checks two places: the fake server's
 * tables and the local TapcrowdDatabase cache. Event 11 gives an editable profile and event 12
 * gives a read-only one.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;

import app.db.TapcrowdDatabase;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class ProfileScreensTest extends AppTest {

    /**
     * Reads each flexbox child's text in child order; every child must be a TextView or the cast
     * throws.
     */
    private static List<String> labels(FlexboxLayout flexbox) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < flexbox.getChildCount(); i++) {
            labels.add(((TextView) flexbox.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void interestsAreAddedCommaSeparatedAndDeletedInEditMode() {
        BaseActivity screen = ProfileSteps.open(ProfileSteps.homeSignedIn("11"), new Intent(), Navigator.INTERESTS);
        FlexboxLayout flexbox = screen.findViewById(R.id.flexbox);
        assertEquals(List.of("Sailing"), labels(flexbox));

        EditText input = screen.findViewById(R.id.et_interests);
        // Blank entries between commas are dropped and spaces trimmed, so Sailing plus Design and
        // Music gives 3 chips and 3 server rows for registrant 501.
        input.setText("Design, , Music ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> flexbox.getChildCount() == 3);
        assertEquals(3, server.rows("interests", "registrantid", "501").size());

        // Menu item 1 switches to edit mode, where each chip's text gains a "      X" suffix, so
        // the chip is then found by that exact text.
        shadowOf(screen).clickMenuItem(1);
        assertTrue(labels(flexbox).contains("Sailing      X"));
        flexbox.getChildAt(labels(flexbox).indexOf("Sailing      X")).performClick();
        await(() -> flexbox.getChildCount() == 2);
        // Deleting is a soft delete: row 601, the Sailing chip, stays on the server and in the
        // cache with isdeleted set to "1".
        assertEquals("1", server.first("interests", "id", "601").get("isdeleted").getAsString());
        assertEquals("1", TapcrowdDatabase.queryFirstRowWithArg("interests", "id", "601").get("isdeleted"));
    }

    @Test
    public void aPresetStatusIsSavedAndTheScreenCloses() {
        BaseActivity screen = ProfileSteps.open(ProfileSteps.homeSignedIn("11"), new Intent(), Navigator.STATUS);
        // The save item, id 1, is absent until a preset is chosen.
        assertNull(shadowOf(screen).getOptionsMenu().findItem(1));
        screen.findViewById(R.id.preset_2).performClick();
        shadowOf(screen).clickMenuItem(1);
        await(screen::isFinishing);
        assertEquals("Having a great time", server.first("mood", "registrantid", "501").get("name").getAsString());
        assertEquals("Having a great time", TapcrowdDatabase.queryFirstRowWithArg("mood", "registrantid", "501").get("name"));
    }

    @Test
    public void theProfileIsSavedOnlyWithAValidEmail() {
        BaseActivity screen = ProfileSteps.open(ProfileSteps.homeSignedIn("11"), new Intent(), Navigator.PERSONAL_INFO);
        EditText company = screen.findViewById(R.id.et_company);
        EditText email = screen.findViewById(R.id.et_email);
        assertEquals("Dockside", company.getText().toString());
        company.setText("Harbour Works");
        email.setText("ann at harbour");
        // Item 0x0301 saves the form; the malformed address blocks the save, so a toast appears
        // and the server keeps "Dockside".
        shadowOf(screen).clickMenuItem(0x0301);
        assertEquals("Please provide a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertEquals("Dockside", server.first("attendees", "id", "501").get("company").getAsString());

        // An empty address passes the check, so only a non-empty malformed address is refused.
        email.setText("");
        shadowOf(screen).clickMenuItem(0x0301);
        await(screen::isFinishing);
        JsonObject attendee = server.first("attendees", "id", "501");
        assertEquals("Harbour Works", attendee.get("company").getAsString());
        assertEquals("", attendee.get("email").getAsString());
        // The local cache keeps the attendee in the "registrant" table, while the server calls it
        // "attendees".
        assertEquals("Harbour Works", TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", "501").get("company"));
    }

    @Test
    public void aReadOnlyProfileCanNotBeChanged() {
        // Event 12's profile is read-only: the field is disabled and no save item exists.
        BaseLauncher home = ProfileSteps.homeSignedIn("12");
        BaseActivity screen = ProfileSteps.open(home, new Intent(), Navigator.PERSONAL_INFO);
        assertFalse(screen.findViewById(R.id.et_company).isEnabled());
        assertNull(shadowOf(screen).getOptionsMenu().findItem(0x0301));
    }
}
