/*
 * Drives QuestionRemoteHandler directly, without any screen. Each call builds name-value pairs and
 * an operation code and runs them synchronously through execute. The test then checks the returned
 * object and the cached question row for session 611.
 */
package app.questions;

import static org.junit.Assert.assertEquals;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

/** The question worker against the API: moderation states, who may set them, and what the list then shows. */
public class QuestionModerationTest extends AppTest {

    /**
     * Always sends eventid 11 first, then reads params as alternating name and value, so an odd
     * count throws ArrayIndexOutOfBoundsException. The request flag is false only for code 10001,
     * the posting call.
     */
    private Object run(int code, String... params) {
        List<ParcelableNameValuePair> pairs = new ArrayList<>();
        pairs.add(new ParcelableNameValuePair("eventid", "11"));
        for (int i = 0; i < params.length; i += 2) {
            pairs.add(new ParcelableNameValuePair(params[i], params[i + 1]));
        }
        return new QuestionRemoteHandler(RuntimeEnvironment.getApplication())
                .execute(new AsyncInputOperations(code, new QuestionRequestObject(pairs, code != 10001)));
    }

    private String cachedStatus() {
        return TapcrowdDatabase.queryFirstRowWithArg("question", "question_sessionid", "611").get("question_questionstatus");
    }

    private void fetch() {
        // Refreshes the local question cache for session 611 as registrant 701.
        run(10003, "sessionid", "611", "offset", "0", "limit", "20", "viewtype", "recent", "moderated", "0", "registrant", "701");
    }

    @Test
    public void onlyAModeratorDeniesAQuestionAndADeniedQuestionLeavesTheList() {
        run(10001, "sessionid", "611", "description", "Is it recorded?", "anonymous", "0", "registrant", "701");
        fetch();
        assertEquals("approved", cachedStatus());

        // Registrant 701 gets the string "Not allowed." instead of a Record, and the cached status
        // stays unchanged.
        assertEquals("Not allowed.", run(10010, "questionid", "1", "registrant", "701"));
        assertEquals("approved", cachedStatus());

        Record denied = (Record) run(10010, "questionid", "1", "registrant", "702");
        assertEquals("denied", denied.get("question_questionstatus"));
        assertEquals("denied", cachedStatus());

        fetch();
        // After the denial, a new fetch leaves no cached rows for session 611.
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("question", "question_sessionid", "611"));
    }
}
