/*
 * UI tests of event 11's Questions and Ratings modules, plus public static helpers that the rating
 * and speaker tests reuse. The usual path is to save a session if needed, start the home, tap the
 * module's row, build the started activity with Robolectric, wait for its asynchronous list, act
 * on it, and read the fake server's tables. Every screen is a BaseActivity whose intent picks the
 * fragment it shows.
 */
package app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import session.UserSession;
import testsupport.AppTest;

public class QuestionsTest extends AppTest {

    /** Opens a module from event 11's home screen (a list) by its title, as the given user (or nobody). */
    public static BaseActivity openModule(String title, String userId) {
        // With a null user no session is saved here, so the module opens signed out.
        if (userId != null) {
            // The session token is "s" plus the id, so user 701 gets "s701".
            UserSession.saveSession(RuntimeEnvironment.getApplication(), userId, "s" + userId, true, false);
        }
        BaseLauncher launcher = HomeScreenTest.start("11");
        ListView list = HomeScreenTest.home(launcher).getView().findViewById(android.R.id.list);
        // Every row whose title matches is clicked, not just the first; the position is passed as
        // both position and id, with no view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Record) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call to next
        // returns the following started activity.
        return next(launcher);
    }

    /** The screen that the activity started last, set up. */
    public static BaseActivity next(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    public static Fragment screen(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static RecyclerView sessionList(BaseActivity activity) {
        // Waits twice: first for the fragment's view to contain the recycler, then for it to lay
        // out a row. Reading earlier would return an empty list.
        await(() -> screen(activity).getView().findViewById(R.id.recycle_view_sessions_speaker) != null);
        RecyclerView sessions = screen(activity).getView().findViewById(R.id.recycle_view_sessions_speaker);
        await(() -> sessions.getChildCount() > 0);
        return sessions;
    }

    /**
     * Reads only the children laid out now, not every adapter item, so rows that are not laid out
     * are missing.
     */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first matching
     * descendant in child order, or null if none matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps an item of the screen's action bar. */
    public static void tapMenu(BaseActivity activity, int id) {
        // Action-bar items are looked up as views by id, so the wait covers the menu being
        // inflated after setup.
        await(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        await(() -> true);
    }

    /** Taps Opening keynote in the Questions module, as attendee 701, and gives the question screen. */
    private BaseActivity askAboutKeynote() {
        BaseActivity tabs = openModule("Questions", "701");
        sessionList(tabs).getChildAt(0).performClick();
        BaseActivity ask = next(tabs);
        assertEquals("Opening keynote", ask.getTitle().toString());
        return ask;
    }

    private JsonObject lastQuestion() {
        // Rows are appended to the server table, so the last element is the newest question.
        return server.table("question").get(server.table("question").size() - 1).getAsJsonObject();
    }

    @Test
    public void questionsModuleListsTheSessionsOpenForQuestionsAndSearchesThem() {
        BaseActivity activity = openModule("Questions", null);
        RecyclerView sessions = sessionList(activity);
        assertEquals(List.of("Opening keynote", "Port logistics panel"), rows(sessions, R.id.tv_session_title));
        assertEquals(List.of("MAR 10", "MAR 10"), rows(sessions, R.id.tv_session_date));
        assertEquals("Brian Kernighan, Ada Lovelace", rows(sessions, R.id.tv_session_speakers).get(1));

        tapMenu(activity, R.id.search);
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("kernighan", false);
        await(() -> sessionList(activity).getChildCount() == 1);
        assertEquals(List.of("Port logistics panel"), rows(sessionList(activity), R.id.tv_session_title));
    }

    @Test
    public void ratedSessionsComeBackWhenTheSystemRecreatesTheScreen() {
        server.first("ratingsnreviewssettings", "eventid", "11").addProperty("allowspeakerratings", "0");
        server.first("ratingsnreviewssettings", "eventid", "11").addProperty("allowspeakerreviews", "0");
        BaseActivity first = openModule("Ratings", null);
        // A second controller built from the first screen's intent is recreated, as the system
        // would do after a configuration change; the session list must come back filled.
        ActivityController<BaseActivity> again = Robolectric.buildActivity(BaseActivity.class, first.getIntent()).setup();
        again.recreate();
        assertEquals(List.of("Opening keynote", "Closing talk"), rows(sessionList(again.get()), R.id.tv_session_title));
    }

    @Test
    public void aQuestionAboutASessionGoesToTheServerWithItsSpeaker() {
        BaseActivity ask = askAboutKeynote();
        // Item 9000 sends the question; with an empty text field nothing reaches the server.
        tapMenu(ask, 9000);
        assertEquals(0, server.table("question").size());

        ((EditText) ask.findViewById(R.id.tv_question)).setText("  How fast was it?  ");
        tapMenu(ask, 9000);
        await(ask::isFinishing);
        JsonObject question = lastQuestion();
        // The surrounding spaces were trimmed before sending.
        assertEquals("How fast was it?", question.get("question_description").getAsString());
        assertEquals("611", question.get("question_sessionid").getAsString());
        // Speaker 651 comes from the chosen session, not from anything typed.
        assertEquals("651", question.get("question_speakerid").getAsString());
        assertEquals("701", question.get("question_registrantid").getAsString());
        assertEquals("0", question.get("question_anonymous").getAsString());
    }

    @Test
    public void anAnonymousQuestionIsMarkedSoAndKeepsTheAsker() {
        BaseActivity ask = askAboutKeynote();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.rel_attendee_anonynmous).getVisibility());
        // The anonymous row shows for a signed-in asker, and tapping the check marks the question
        // anonymous while the asker's name ("Jansen") is still sent.
        ask.findViewById(R.id.image_button_checked_anonymous).performClick();
        ((EditText) ask.findViewById(R.id.tv_question)).setText("Why now?");
        tapMenu(ask, 9000);
        await(ask::isFinishing);
        assertEquals("1", lastQuestion().get("question_anonymous").getAsString());
        assertEquals("Jansen", lastQuestion().get("question_askedbyname").getAsString());
    }

    @Test
    public void aSignedOutTapInRatingsWithoutAnonymousReviewsShowsTheSessionsAgain() {
        // With anonymous reviews off, a signed-out tap opens nothing and the same two sessions
        // stay listed.
        server.first("ratingsnreviewssettings", "eventid", "11").addProperty("anonymous", "0");
        BaseActivity tabs = openModule("Ratings", null);
        sessionList(tabs).getChildAt(0).performClick();
        assertEquals(List.of("Opening keynote", "Closing talk"), rows(sessionList(tabs), R.id.tv_session_title));
    }

    @Test
    public void aSignedOutUserTakesTheDefaultRolesAskPath() {
        BaseActivity tabs = openModule("Questions", null);
        sessionList(tabs).getChildAt(0).performClick();
        // A signed-out tap in Questions still opens the ask screen, with AddQuestionFragment.
        assertTrue(screen(next(tabs)) instanceof AddQuestionFragment);
    }
}
