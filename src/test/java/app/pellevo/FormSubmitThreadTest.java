/*
 * Checks how queued form submissions are sent when event "12" starts. queue writes formsubmission
 * rows straight into the database; starting the home screen starts the sending, and the tests
 * watch that table and the server's submittedforms table. A row with a lead code goes to the
 * leadform/submit path, one without to submitForm, and a refused first row ends the run with every
 * row left queued.
 */
package app.pellevo;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;

import org.junit.Test;

import testsupport.AppTest;

public class FormSubmitThreadTest extends AppTest {

    /** A row as the older form keeps a submission: with the scanned lead's code, if any. */
    private static void queue(String id, String formId, String leadCode) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("formid", formId);
        row.put("json", "[{\"formfieldid\":\"30211\",\"value\":\"Call back\"}]");
        row.put("leadcode", leadCode);
        TapcrowdDatabase.insertRow("formsubmission", row);
    }

    @Test
    public void queuedLeadAndFormAnswersAreSentWhenTheAppStarts() {
        queue("1", "302", "LEAD-7");
        // Row 2 has an empty lead code, so it is sent as a plain form answer under submitForm,
        // while row 1 goes to leadform/submit.
        queue("2", "302", "");
        HomeScreenTest.start("12");
        await(() -> TapcrowdDatabase.countTableRows("formsubmission") == 0);
        assertEquals("LEAD-7", server.first("submittedforms", "path", "leadform/submit").get("leadcode").getAsString());
        assertEquals("302", server.first("submittedforms", "path", "submitForm").get("formid").getAsString());
    }

    @Test
    public void aRefusedAnswerStopsTheRunAndTheRestStayQueued() {
        queue("1", "999", "");
        queue("2", "302", "");
        HomeScreenTest.start("12");
        // A refused answer leaves the row count unchanged, so the test waits until no
        // FormSubmitThread is alive instead of waiting on the table.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof FormSubmitThread));
        // The refused row for form 999 is queued first, so row 2 behind it is not sent either.
        assertEquals(2, TapcrowdDatabase.countTableRows("formsubmission"));
        assertEquals(0, server.table("submittedforms").size());
    }
}
