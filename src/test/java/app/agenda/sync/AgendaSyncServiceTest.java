/*
 * Drives AgendaSyncService.handleRequest through its numeric operation codes with event 12's data.
 * It checks the local myagenda, sessions and tracks tables and the server's own rows. Each test
 * starts signed in as attendee 601. The recent-sessions test calls the static methods directly.
 */
package app.agenda.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import session.UserSession;
import testsupport.AppTest;

/** The agenda service as the session screens call it, for attendee 601 in event 12. */
public class AgendaSyncServiceTest extends AppTest {

    /**
     * Runs before each test, so every request carries attendee 601 and event 12's data is loaded.
     */
    @Before
    public void signIn() {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "601", "s601", true, false);
        HomeScreenTest.start("12");
    }

    /**
     * Wraps the operation code with eventid 12 and the session id, which is null for whole-agenda
     * operations. It returns whatever handleRequest gives: a Boolean, a Record or null.
     */
    private static Object run(int operation, String sessionId) {
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid", "12"));
        params.add(new ParcelableNameValuePair("sessionid", sessionId));
        return new AgendaSyncService(RuntimeEnvironment.getApplication())
                .handleRequest(new AsyncInputOperations(operation, new AgendaRequestObject(params, false)));
    }

    /**
     * Gives the session ids in myagenda, ordered by sessionid and joined by single spaces; "" when
     * the table is empty.
     */
    private static String agenda() {
        StringBuilder ids = new StringBuilder();
        for (Record row : TapcrowdDatabase.queryList("myagenda", null, null, "sessionid")) {
            ids.append(row.get("sessionid")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void syncReplacesTheLocalAgendaWithTheAttendeesOwn() {
        // Adds a local row for session 703, which the attendee's server agenda lacks. The sync
        // must drop it, leaving only 701.
        TapcrowdDatabase.getDatabase().execSQL("INSERT INTO myagenda (id, sessionid) VALUES ('x', '703')");
        assertEquals(Boolean.TRUE, run(100034, null));
        assertEquals("701", agenda());
        assertEquals("Logistics", TapcrowdDatabase.queryFirstRowWithArg("tracks", "id", "951").get("name"));
    }

    @Test
    public void addsAndRemovesASession() {
        Record added = (Record) run(100020, "703");
        assertEquals("1", added.get("ismyagenda"));
        assertEquals("703", agenda());
        // After the add the server holds two rows for 601; the removal below brings it back to
        // one.
        assertEquals(2, server.rows("myagenda", "registrantid", "601").size());

        Record removed = (Record) run(100021, "703");
        assertEquals("0", removed.get("ismyagenda"));
        assertEquals("", agenda());
        assertEquals(1, server.rows("myagenda", "registrantid", "601").size());
    }

    @Test
    public void availabilityMarksFullSessions() {
        // This operation returns null; its effect shows only in the isfull flags.
        assertNull(run(100032, null));
        assertEquals("1", TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", "702").get("isfull"));
        assertEquals("0", TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", "701").get("isfull"));
    }

    @Test
    public void refusedChangesLeaveTheAgendaAsItWas() {
        // Syncs first so that session 701 is in the agenda before the refused removal.
        run(100034, null);
        Record full = (Record) run(100020, "702");
        assertEquals("0", full.get("ismyagenda"));
        assertEquals("This session is full", full.get("errormessage"));

        JsonObject locked = new JsonObject();
        locked.addProperty("eventid", "12");
        locked.addProperty("myagendareadonly", "1");
        // Making event 12's agenda read-only after the sync is what causes the next change to be
        // refused.
        server.table("personalsettings").add(locked);
        Record refused = (Record) run(100021, "701");
        assertEquals("1", refused.get("ismyagenda"));
        assertEquals("Your agenda can't be changed", refused.get("errormessage"));
        assertEquals("701", agenda());
    }

    @Test
    public void offlineChangesAreNotStored() {
        // With the server stopped, neither the add nor the sync returns a result, and nothing is
        // stored locally.
        server.stop();
        assertNull(run(100020, "703"));
        assertNull(run(100034, null));
        assertEquals("", agenda());
    }

    @Test
    public void recentSessionsKeepTheLastFiveOnce() {
        // The second "2" adds no entry, so six distinct ids 1 to 6 remain. Only the last five are
        // kept, which drops 1.
        for (String id : new String[]{"1", "2", "3", "2", "4", "5", "6"}) {
            AgendaSyncService.addRecentSession(id);
        }
        assertEquals("2,3,4,5,6", AgendaSyncService.getRecentAgenda());
    }
}
