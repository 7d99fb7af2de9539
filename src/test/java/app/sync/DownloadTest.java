package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tapcrowd.app.utils.DbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class DownloadTest extends AppTest {

    @Test
    public void startOfACheckinEventDownloadsItsRegistrantsProgramsAndCheckins() {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", "1");
        checkin.addProperty("eventid", "13");
        checkin.addProperty("registrantid", "8003");
        checkin.addProperty("action", "checkin");
        checkin.addProperty("ctime", "5");
        // Added before the start, so that the first download already finds this check-in on the
        // server.
        server.table("checkinlog").add(checkin);

        HomeScreenTest.start("13");
        // The filter counts only event 13 rows that the downloader wrote (from_downloader '1'),
        // not rows made in other ways.
        assertEquals(3, TapcrowdDatabase.countRows("registrant", "eventid = '13' AND from_downloader = '1'", null));
        assertEquals("8302", TapcrowdDatabase.queryFirstRowWithArg("personal_download", "registrantid", "8002").get("tableid"));
        // Two columns of the downloaded check-in are joined into one string, registrant 8003 and
        // synced 1, so a check-in that came from the server is stored as already synced.
        assertEquals("8003 1", TapcrowdDatabase.queryFirstRowWithArg("checkins", "from_downloader", "1").get("registrantid")
                + " " + TapcrowdDatabase.queryFirstRowWithArg("checkins", "from_downloader", "1").get("synced"));
        assertTrue(DbHelper.TableChecker.hasEventData(RuntimeEnvironment.getApplication(), "13"));
    }

    @Test
    public void laterDownloadsAskOnlyForWhatChanged() {
        HomeScreenTest.start("13");
        // Only 8003 gets a raised timestampupdated. 8001 changes with no new timestamp, so a
        // download that asks only for changed rows brings in Pier Computing and leaves 8001's
        // stored company at Harbour Labs.
        server.first("registrant", "id", "8003").addProperty("timestampupdated", "2");
        server.first("registrant", "id", "8003").addProperty("company", "Pier Computing");
        server.first("registrant", "id", "8001").addProperty("company", "unsent");
        new RegistrantDownloadTask(RuntimeEnvironment.getApplication(), "13").download();
        assertEquals("Pier Computing", TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", "8003").get("company"));
        assertEquals("Harbour Labs", TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", "8001").get("company"));
    }
}
