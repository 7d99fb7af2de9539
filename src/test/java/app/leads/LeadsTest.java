/*
 * Tests two lead screens opened from a launcher. The attendee detail parses a vCard passed as an
 * extra. It shows initials, the name and a title-and-company line, turns the phone row into a tel:
 * link, and logs what it cannot parse under the VCardParser tag. The scan test signs in as 8001
 * for event 13 and feeds a badge code to the scanner view. It then checks the stored lead, the
 * single row sent to the server, and the refusal of a repeat scan.
 */
package app.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.db.TapcrowdDatabase;
import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import camera.BarcodeScannerView;
import session.UserSession;
import testsupport.AppTest;

/** Lead screens, opened as LeadTrackingFragment opens them (it is out of the build). */
public class LeadsTest extends AppTest {

    @Test
    public void attendeeDetailShowsTheVCardAndWordsWhatItCouldNotRead() {
        // The GEO value has no latitude;longitude pair, and counting from BEGIN it is the card's
        // seventh line, which the log message must name.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ada Lovelace\r\nORG:Harbour Labs\r\nTITLE:Engineer\r\n"
                + "TEL:+44 20 7946 0000\r\nGEO:harbour\r\nEND:VCARD\r\n";
        BaseActivity detail = ProfileSteps.open(Robolectric.buildActivity(BaseLauncher.class).get(), new Intent().putExtra("vcard", card), Navigator.ATTENDEE_SCREEN);
        // The initials are the first letters of the two FN words, and the sub line puts TITLE
        // before ORG, separated by a comma.
        assertEquals("AL Ada Lovelace Engineer, Harbour Labs", ((TextView) detail.findViewById(R.id.initial)).getText() + " "
                + ((TextView) detail.findViewById(R.id.name)).getText() + " " + ((TextView) detail.findViewById(R.id.sub)).getText());
        // tap returns the intent started by tapping the row with that text; the number follows
        // tel: unchanged, spaces included.
        assertEquals("tel:+44 20 7946 0000", ProfileSteps.tap(detail, "+44 20 7946 0000").getDataString());
        assertEquals("Line 7 (GEO property): Value must contain a latitude and longitude, separated by a semicolon.",
                ShadowLog.getLogsForTag("VCardParser").get(0).msg);
    }

    @Test
    public void scannedBadgeIsStoredAndSentOnceAndNamed() {
        SessionManager.getInstance().setEventId("13");
        UserSession.saveSession(RuntimeEnvironment.getApplication(), "8001", "s8001", true, false);
        BaseActivity scan = ProfileSteps.open(Robolectric.buildActivity(BaseLauncher.class).get(), new Intent().putExtra("eventid", "13"), Navigator.SCAN_SCREEN);
        BarcodeScannerView scanner = scan.findViewById(R.id.scanner);
        scanner.scan("usr8002");
        await(() -> find(scan.findViewById(R.id.container), "Grace Hopper has been scanned") != null);
        Record lead = TapcrowdDatabase.queryFirstRowWithArg("leads", "scannedcode", "usr8002");
        // The lead keeps the raw code and resolves it to registrant 8002, and it is stored with
        // synced "1" once it has been sent.
        assertEquals("8002 8001 13 1", lead.get("scannedregistrantid") + " " + lead.get("userid") + " " + lead.get("eventid") + " " + lead.get("synced"));
        JsonObject sent = server.table("leads").get(0).getAsJsonObject();
        // The row sent to the server carries the same guid as the local lead, which ties the two
        // together.
        assertEquals(lead.get("guid") + " usr8002", sent.get("guid").getAsString() + " " + sent.get("scannedcode").getAsString());

        // 250 ms of main-looper time pass between the two scans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The repeat uses the bare id 8002 rather than the scanned code, yet it is still caught as
        // the same registrant.
        scanner.scan("8002");
        assertNotNull(find(scan.findViewById(R.id.container), "Already scanned"));
        // The server still holds one row, so the repeat scan was refused without sending anything.
        assertEquals(1, server.table("leads").size());
    }
}
