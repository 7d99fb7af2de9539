/*
 * Opens a poll's question screen with the poll read from the server's votingpolls row by Gson,
 * then votes on each of its two questions in turn. After each vote the server's votingvotes table
 * must hold the chosen answer id. After the last vote a thanks dialog shows; confirming it
 * finishes the screen, and the poll title appears in a toast.
 */
package app.polls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;
import testsupport.AppTest;

public class PollVotingTest extends AppTest {

    /** Picks the option with the text and taps Vote. */
    private static void vote(BaseActivity screen, String option) {
        View root = screen.findViewById(R.id.rel_poll_question);
        // The question view is measured and laid out at 480 by 800 so its option rows exist as
        // views and the option with the given text can be found and clicked.
        root.measure(0, 0);
        root.layout(0, 0, 480, 800);
        ProfileSteps.cell(root, option).performClick();
        screen.findViewById(R.id.button_vote).performClick();
    }

    @Test
    public void votesOnEachQuestionInTurnThenOpensTheResults() {
        // The poll list (PollsAdapter, out of the build) opens a poll's questions like this.
        BaseLauncher home = HomeScreenTest.start("11");
        PollObject poll = new Gson().fromJson(server.first("votingpolls", "id", "1"), PollObject.class);
        // The poll goes in both as its id and as the whole object; Intent.putExtra only accepts
        // such an object if it is Serializable or Parcelable.
        Intent intent = new Intent().putExtra("pollid", poll.getId()).putExtra("poll", poll);
        Navigator.openForResult(home, intent, Navigator.POLL_VOTE, poll.getTitle());
        BaseActivity screen = ProfileSteps.openStarted(home);
        View content = screen.findViewById(android.R.id.content);
        // The counter and the question text are both awaited because the questions load after the
        // screen opens.
        await(() -> find(content, "1 of 2") != null && find(content, "Which talk did you like best?") != null);

        vote(screen, "The ferry panel");
        await(() -> find(content, "2 of 2") != null && find(content, "Will you come back next year?") != null);
        // The check reads the second votingvotes row for question 11, which holds the vote just
        // sent, answer 112.
        JsonObject sent = server.rows("votingvotes", "votingpollquestionid", "11").get(1).getAsJsonObject();
        assertEquals("112", sent.get("votingpollquestionanswerid").getAsString());

        vote(screen, "Yes");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks for voting!", shadowOf(thanks).getMessage().toString());
        // The second vote, answer 121 for question 12, is checked once the thanks dialog is up.
        assertEquals("121", server.first("votingvotes", "votingpollquestionid", "12").get("votingpollquestionanswerid").getAsString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);
        // The poll shows its results next; their screen (PollAnswerFragment) is out of the build, so its title shows.
        assertEquals("Harbour day poll", ShadowToast.getTextOfLatestToast());
    }
}
