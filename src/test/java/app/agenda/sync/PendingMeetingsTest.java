/*
 * Opens the pending-meetings fragment inside BaseActivity for an attendee of event 12 and checks
 * the list that event 12's data gives. Attendee 601 has one invitation and 602 has none.
 */
package app.agenda.sync;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.launcher.HomeScreenTest;
import session.UserSession;
import testsupport.AppTest;

public class PendingMeetingsTest extends AppTest {

    /**
     * Signs in and starts the home screen for event 12 before building the activity through
     * Navigator with the fragment's class name and the title "Invitations".
     */
    private static BaseActivity open(String attendeeId) {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), attendeeId, "s" + attendeeId, true, false);
        HomeScreenTest.start("12");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, Navigator.createIntent(RuntimeEnvironment.getApplication(),
                null, PendingMeetingsFragment.class.getCanonicalName(), "Invitations")).setup().get();
        await(() -> true);
        return activity;
    }

    @Test
    public void listsTheInvitationsAwaitingAnAnswerAndOpensOne() {
        BaseActivity activity = open("601");
        RecyclerView list = activity.findViewById(R.id.recycle_view_pending_meetings);
        // A RecyclerView creates its row views only after measure and layout, so getChildAt(0)
        // would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Meeting: Supplier talk", ((TextView) row.findViewById(R.id.tv_session_name)).getText().toString());
        assertEquals("Stand 14", ((TextView) row.findViewById(R.id.tv_session_location)).getText().toString());
        // a meeting without speakers: its speaker line stays hidden
        assertEquals(View.GONE, row.findViewById(R.id.rel_session_speaker).getVisibility());
        // The session detail screen is not in this build: its title shows.
        row.performClick();
        assertEquals("Session", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheEmptyStateWithoutInvitations() {
        BaseActivity activity = open("602");
        // With no invitations, the empty-state view is visible and reads "Nothing found".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_no_content_available).getVisibility());
        assertEquals("Nothing found", ((TextView) activity.findViewById(R.id.text_view_no_content_available)).getText().toString());
    }
}
