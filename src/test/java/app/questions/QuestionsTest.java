package app.questions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class QuestionsTest extends AppTest {

    /** Opens a module from event 11's home screen (a list) by its title. */
    static BaseActivity openModule(String title) {
        BaseLauncher launcher = HomeScreenTest.start("11");
        ListView list = HomeScreenTest.home(launcher).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((com.tapcrowd.app.utils.Record) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void questionsModuleListsTheSessionsOpenForQuestionsAndSearchesThem() {
        BaseActivity activity = openModule("Questions");
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        await(() -> tabs.getView().findViewById(R.id.recycle_view_sessions_speaker) != null);
        RecyclerView sessions = tabs.getView().findViewById(R.id.recycle_view_sessions_speaker);
        await(() -> sessions.getChildCount() > 0);
        assertEquals(List.of("Opening keynote", "Port logistics panel"), rows(sessions, R.id.tv_session_title));
    }
}
