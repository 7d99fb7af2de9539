package app.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import session.UserSession;
import testsupport.AppTest;

public class NotesTest extends AppTest {

    /** Signs the user in, opens the Notes module from the event's home screen and waits for its list. */
    static BaseActivity openNotes(String userId) {
        UserSession.saveSession(RuntimeEnvironment.getApplication(), userId, "s", true, false);
        BaseLauncher launcher = HomeScreenTest.start("11");
        ListView home = HomeScreenTest.home(launcher).getView().findViewById(android.R.id.list);
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            if ("Notes".equals(((Record) home.getAdapter().getItem(i)).get("title"))) {
                home.performItemClick(null, i, i);
            }
        }
        BaseActivity notes = Robolectric.buildActivity(BaseActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> !titles(notes).isEmpty());
        return notes;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof ListItem ? ((ListItem) item).getTitle() : "[" + item + "]");
        }
        return titles;
    }

    @Test
    public void notesModuleListsTheUsersNotesFromTheServerAndOpensOne() {
        BaseActivity notes = openNotes("201");
        assertEquals(List.of("[Notes]", "Lunch", "Keynote ideas"), titles(notes));

        ListView list = list(notes);
        list.performItemClick(null, 2, 2);
        BaseActivity detail = Robolectric.buildActivity(BaseActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        assertEquals("Keynote ideas", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Ask about the new harbour ferry.", ((TextView) detail.findViewById(R.id.tvText)).getText().toString());
        assertEquals("Keynote ideas", detail.getSupportActionBar().getTitle().toString());
    }
}
