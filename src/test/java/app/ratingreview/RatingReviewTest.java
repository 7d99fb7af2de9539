/*
 * Tests of the Ratings module for speakers and sessions. Earlier ratings are seeded straight into
 * the server's ratingreview table, the module is opened through QuestionsTest's helpers, and
 * rate() fills and sends the form. The checks then read the results screen, the local ratings
 * table or the toast. Averages combine the seeded ratings with the new one.
 */
package app.ratingreview;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.db.TapcrowdDatabase;
import app.questions.QuestionsTest;
import app.speakers.SpeakerListTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.views.ActionDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.AppTest;

public class RatingReviewTest extends AppTest {

    /** Rates on the form screen and sends it; the thanks alert's OK is tapped when it comes. */
    private static void rate(BaseActivity form, float stars, String review, boolean expectThanks) {
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(stars);
        // A null review leaves the review field untouched.
        if (review != null) {
            ((EditText) form.findViewById(R.id.et_review)).setText(review);
        }
        // Item 777 sends the rating.
        QuestionsTest.tapMenu(form, 777);
        // Without expectThanks no dialog is awaited, but the form must still finish before rate
        // returns.
        if (expectThanks) {
            await(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(form::isFinishing);
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void ratedBefore(String registrant, String speaker, String score, String review) {
        JsonObject rating = new JsonObject();
        // The id is "9" plus the registrant, for example "9702", so ratings from different
        // registrants get different ids.
        rating.addProperty("rr_id", "9" + registrant);
        rating.addProperty("rr_eventid", "11");
        rating.addProperty("rr_speakerid", speaker);
        rating.addProperty("rr_registrantid", registrant);
        rating.addProperty("rr_score", score);
        rating.addProperty("rr_review", review);
        rating.addProperty("rr_ratingreviewstatus", "approved");
        rating.addProperty("rr_timestampcreated", "2027-03-10 10:00:00");
        // Seeded before the module opens, so the app loads it with the rest of the event's data.
        server.table("ratingreview").add(rating);
    }

    /** The speaker tab of the Ratings module, once its list is there. */
    private static ListView speakerTab(BaseActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the speaker tab; its list and adapter appear later, so both are
        // awaited.
        await(() -> tabs.findViewById(android.R.id.list) != null && ((ListView) tabs.findViewById(android.R.id.list)).getAdapter() != null);
        return tabs.findViewById(android.R.id.list);
    }

    @Test
    public void aSpeakersRatingAndReviewShowInTheResultsWithTheAverage() {
        ratedBefore("702", "651", "2.0", "Clear, but slow.");
        BaseActivity tabs = QuestionsTest.openModule("Ratings", "701");
        ListView speakers = speakerTab(tabs);
        // Initial headers take adapter positions too, so position 3 is Ada Lovelace.
        assertEquals(List.of("H", "Grace Hopper", "L", "Ada Lovelace"), SpeakerListTest.shown(speakers));
        speakers.performItemClick(null, 3, 3);

        BaseActivity form = QuestionsTest.next(tabs);
        assertEquals("Ada Lovelace", text(form, R.id.tv_name));
        assertEquals("Keynote speaker, Analytical Engines", text(form, R.id.tv_description));
        rate(form, 4, "Inspiring.", true);

        BaseActivity results = QuestionsTest.next(form);
        RecyclerView reviews = results.findViewById(R.id.rv_reviews);
        await(() -> reviews.getChildCount() == 2);
        // The seeded 2.0 and the new 4 average to (2 + 4) / 2 = 3.0 over 2 ratings, with one
        // rating in the 4-star bucket.
        assertEquals("3.0", text(results, R.id.tv_rating));
        assertEquals("2 ratings", text(results, R.id.tv_total_rating));
        assertEquals("You rated 4.0", text(results, R.id.tv_user_rating));
        assertEquals("1", text(results, R.id.tv_total_rating_4));
        assertEquals(List.of("Tom Visser", "Mia Jansen"), QuestionsTest.rows(reviews, R.id.tv_name));
    }

    @Test
    public void aSessionRatingIsKeptOnTheDeviceWithItsAverageAndCannotBeGivenTwice() {
        // Every settings row hides ratings and reviews.
        for (JsonElement settings : server.table("ratingsnreviewssettings")) {
            settings.getAsJsonObject().addProperty("showratings", "0");
            settings.getAsJsonObject().addProperty("showreviews", "0");
        }
        BaseActivity tabs = QuestionsTest.openModule("Ratings", "701");
        RecyclerView sessions = QuestionsTest.sessionList(tabs);
        assertEquals(List.of("Opening keynote", "Closing talk"), QuestionsTest.rows(sessions, R.id.tv_session_title));
        sessions.getChildAt(1).performClick();

        BaseActivity form = QuestionsTest.next(tabs);
        assertEquals("Closing talk", text(form, R.id.tv_rating_title));
        rate(form, 3, null, true);
        // Session 614 ("Closing talk") is stored locally with type "2": a single 3-star rating
        // gives average 3.0, count 1 and one rating in rated_3.
        Record stored = TapcrowdDatabase.queryFirstRow("ratings", "eventid = ? AND type = ? AND ratingid = ?", new String[]{"11", "2", "614"});
        assertEquals("3.0", stored.get("averagerating"));
        assertEquals("1", stored.get("numberofrates"));
        assertEquals("1", stored.get("rated_3"));

        // A second tap on the same session is refused with a toast.
        sessions.getChildAt(1).performClick();
        assertEquals("You have already rated this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRatingTheServerAlreadyHasOpensTheResultsInstead() {
        // The server already holds a 5.0 from registrant 701 for speaker 653.
        ratedBefore("701", "653", "5.0", "");
        BaseActivity tabs = QuestionsTest.openModule("Ratings", "701");
        // Position 1 is the first speaker under the first initial header.
        speakerTab(tabs).performItemClick(null, 1, 1);

        BaseActivity form = QuestionsTest.next(tabs);
        // No thanks dialog appears; the toast says it was already rated, and the results show the
        // server's 5.0, not the 2 just entered.
        rate(form, 2, null, false);
        assertEquals("You have already rated this.", ShadowToast.getTextOfLatestToast());
        BaseActivity results = QuestionsTest.next(form);
        await(() -> "5.0".equals(text(results, R.id.tv_rating)));
    }
}
