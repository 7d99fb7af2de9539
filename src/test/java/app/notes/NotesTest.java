/*
 * Drives the Notes module end to end through Robolectric. openNotes saves a session for a user,
 * starts the home screen for event "11", clicks its Notes row, builds the started activity and
 * waits for rows. Each test then works from that screen and checks the local note table and the
 * server's tables: listing and opening a note, fetching again, adding, swipe removal, mailing, the
 * login gate and the kind and module kept by fetched notes. titles turns list items into strings
 * so a whole list can be compared in one assertion.
 */
package app.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.google.gson.JsonObject;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import session.UserSession;
import testsupport.AppTest;

public class NotesTest extends AppTest {

    /** Signs the user in, opens the Notes module from the event's home screen and waits for its list. */
    static BaseActivity openNotes(String userId) {
        // The session is saved before the launcher starts so Notes opens for a signed-in user;
        // notesAskForALoginFirst covers the path without a session, where Login opens instead.
        UserSession.saveSession(RuntimeEnvironment.getApplication(), userId, "s", true, false);
        BaseLauncher launcher = HomeScreenTest.start("11");
        ListView home = HomeScreenTest.home(launcher).getView().findViewById(android.R.id.list);
        // Every home row is scanned instead of a fixed position; if no row is titled "Notes", no
        // click happens and no activity is started for the build below.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if ("Notes".equals(((Record) home.getAdapter().getItem(i)).get("title"))) {
                home.performItemClick(null, i, i);
            }
        }
        // Under Robolectric the launcher only records the started intent, so the Notes screen is
        // built by hand from it and taken through setup.
        BaseActivity notes = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The notes arrive from the server later, so callers wait until the adapter holds at least
        // one item before asserting.
        await(() -> !titles(notes).isEmpty());
        return notes;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = list(activity);
        // The null checks let await poll this before the list view or its adapter exists; it then
        // returns an empty list.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not ListItem, such as section headers, become their toString in
            // brackets, so ["[Notes]", "Lunch", "Keynote ideas"] is one header followed by two
            // notes.
            titles.add(item instanceof ListItem ? ((ListItem) item).getTitle() : "[" + item + "]");
        }
        return titles;
    }

    @Test
    public void notesModuleListsTheUsersNotesFromTheServerAndOpensOne() {
        BaseActivity notes = openNotes("201");
        assertEquals(List.of("[Notes]", "Lunch", "Keynote ideas"), titles(notes));

        ListView list = list(notes);
        // Position 2 is the second note, since position 0 is the header row.
        list.performItemClick(null, 2, 2);
        BaseActivity detail = Robolectric.buildActivity(BaseActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        assertEquals("Keynote ideas", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Ask about the new harbour ferry.", ((TextView) detail.findViewById(R.id.tvText)).getText().toString());
        assertEquals("Keynote ideas", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void fetchingAgainKeepsTheLocalIdOfAStoredNote() {
        BaseActivity notes = openNotes("201");
        // The local id is read by guid before fetching again, so the check shows that storing the
        // same guid a second time keeps the row's id.
        String id = TapcrowdDatabase.queryFirstRowWithArg("note", "guid", "n-201-1").get("id");
        AtomicBoolean fetched = new AtomicBoolean();
        // fetchNotesThen runs the callback once the fetch is done; the AtomicBoolean is the flag
        // await polls.
        NoteSync.fetchNotesThen(notes, "201", () -> fetched.set(true));
        await(fetched::get);
        assertEquals(id, TapcrowdDatabase.queryFirstRowWithArg("note", "guid", "n-201-1").get("id"));
    }

    @Test
    public void addedNoteIsKeptAndSentToTheServer() {
        BaseActivity notes = openNotes("201");
        notes.findViewById(R.id.add_button).performClick();
        BaseActivity editor = Robolectric.buildActivity(BaseActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.etTitle)).setText("Coffee");
        ((TextView) editor.findViewById(R.id.etText)).setText("Stand 12 has the best.");
        editor.findViewById(R.id.save).performClick();
        // The editor finishes as soon as Save is clicked, while the upload happens later, which is
        // why the server row is awaited but the local row is read at once.
        assertTrue(editor.isFinishing());
        Record stored = TapcrowdDatabase.queryFirstRowWithArg("note", "title", "Coffee");
        // A note made here is stored with type "note", while fetched notes keep their own kind, as
        // fetchedNotesKeepTheirKindAndModule shows.
        assertEquals("note", stored.get("type"));
        await(() -> server.first("notes", "guid", stored.get("guid")) != null);
        JsonObject sent = server.first("notes", "guid", stored.get("guid"));
        assertEquals("201", sent.get("userid").getAsString());
        assertEquals("Stand 12 has the best.", sent.get("message").getAsString());
    }

    @Test
    public void swipedNoteIsRemovedHereAndOnTheServer() {
        BaseActivity notes = openNotes("201");
        ListView list = list(notes);
        // getChildAt counts row views from the top, so 2 is the "Keynote ideas" row, the note with
        // guid n-201-1.
        View row = list.getChildAt(2);
        // All three touch events go through the row's vertical middle so they stay on the same
        // row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down 10 px from the left edge, a move to the middle and an up 10 px from the right
        // edge, 20 ms apart, make a left-to-right swipe across the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        // The list drops the row at once, while the server delete is awaited; afterwards the
        // server's only note for user 201 is n-201-2.
        assertEquals(List.of("[Notes]", "Lunch"), titles(notes));
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("note", "guid", "n-201-1"));
        await(() -> server.first("notes", "guid", "n-201-1") == null);
        assertEquals("n-201-2", server.first("notes", "userid", "201").get("guid").getAsString());
    }

    @Test
    public void mailingNotesAsksForAnEmailFirst() {
        BaseActivity notes = openNotes("201");
        // Clicks the options menu item with id 347, which shows a dialog with an e-mail field.
        shadowOf(notes).clickMenuItem(347);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("ann@example.org");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's sentnotes table receives one entry holding the typed address and both of
        // the user's notes.
        await(() -> server.table("sentnotes").size() == 1);
        JsonObject mail = server.table("sentnotes").get(0).getAsJsonObject();
        assertEquals("ann@example.org", mail.get("email").getAsString());
        assertEquals(2, mail.getAsJsonArray("notes").size());
        assertEquals("Your notes have been sent.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void notesAskForALoginFirst() {
        // No session is saved here, unlike openNotes, so opening module "105" goes on to the Login
        // screen.
        BaseLauncher launcher = HomeScreenTest.start("11");
        LauncherUtils.openModule(launcher, "105");
        BaseActivity notes = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(Login.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fetchedNotesKeepTheirKindAndModule() {
        // A one-element array gives the lambda a flag it can set, since lambdas only capture
        // effectively final locals.
        final boolean[] done = {false};
        // Fetches for user 203 with the application context, with no Notes screen open.
        NoteSync.fetchNotesThen(RuntimeEnvironment.getApplication(), "203", () -> done[0] = true);
        await(() -> done[0]);
        Record exhibitor = TapcrowdDatabase.queryFirstRowWithArg("note", "guid", "n-203-1");
        // Each fetched note keeps its own type and module type id: "bravano" with "2" for n-203-1
        // and "sessions" with "10" for n-203-2.
        assertEquals("bravano", exhibitor.get("type"));
        assertEquals("2", exhibitor.get("moduletypeid"));
        Record session = TapcrowdDatabase.queryFirstRowWithArg("note", "guid", "n-203-2");
        assertEquals("sessions", session.get("type"));
        assertEquals("10", session.get("moduletypeid"));
    }
}
