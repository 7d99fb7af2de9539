/*
 * Checks the offline form queue. Answers are saved locally as unsent rows in formsubmissionV1, and
 * starting the home screen for the event flushes them to the server's submittedforms table. Both
 * tests share queueAnswers, which uses event 12 and form 301, and sent, which reads the rows that
 * arrived through the form/submit path. Whether a queued answer is posted or refused depends on
 * whether an earlier submittedforms row exists for the same form and device.
 */
package app.form;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import testsupport.AppTest;

public class FormSubmissionTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Answers of form 301 kept while offline, as the form keeps them. */
    private void queueAnswers() throws Exception {
        // The event id is set before saving, so saveSubmission runs with event 12 current, the
        // same event the tests later start.
        SessionManager.getInstance().setEventId("12");
        HashMap<Integer, JSONArray> values = new HashMap<>();
        values.put(0, new JSONArray().put(new JSONObject().put("formfieldid", "30111").put("value", "Ann")));
        new FormSubmissionManager().saveSubmission(app, "301", values, "1244", "", "", "0", "1");
    }

    private JsonArray sent() {
        return server.rows("submittedforms", "path", "form/submit");
    }

    @Test
    public void queuedAnswersAreSentWhenTheAppStarts() throws Exception {
        queueAnswers();
        HomeScreenTest.start("12");
        // The wait is on the local table because the flush may still be running after start
        // returns; zero unsent rows means every queued answer has been handled.
        await(() -> TapcrowdDatabase.countRowsFiltered("formsubmissionV1", "submitted", "0") == 0);
        JsonObject sent = sent().get(0).getAsJsonObject();
        assertEquals("301", sent.get("formid").getAsString());
        assertEquals("1", sent.get("anonymous").getAsString());
        // fields arrives as a JSON string inside the JSON row, so it is parsed a second time
        // before its value is read.
        assertEquals("Ann", new JSONArray(sent.get("fields").getAsString()).getJSONObject(0).getString("value"));
    }

    @Test
    public void aSecondAnswerToASingleSubmissionFormIsRefusedAndNotQueuedAgain() throws Exception {
        JsonObject earlier = new JsonObject();
        earlier.addProperty("formid", "301");
        earlier.addProperty("deviceid", DeviceIds.getDeviceId(app));
        // Seeding an earlier submission for form 301 from this device's id is what makes the new
        // answer count as a second one.
        server.table("submittedforms").add(earlier);
        queueAnswers();
        HomeScreenTest.start("12");
        // The refusal is kept as a submitted row, so the form counts as filled in, and the
        // refused answer is marked sent, so it is not sent again.
        await(() -> TapcrowdDatabase.countRowsFiltered("formsubmissionV1", "submitted", "0") == 0);
        assertEquals(2, TapcrowdDatabase.countRowsFiltered("formsubmissionV1", "submitted", "1"));
        // Nothing reaches the form/submit path, so the refused answer is never posted.
        assertEquals(0, sent().size());
    }
}
