package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.db.TapcrowdDatabase;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class HomeScreenTest extends AppTest {

    public static BaseLauncher start(String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLauncher.class).putExtra("eventid", eventId);
        final BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class, intent).setup().get();
        await(() -> home(launcher) != null && home(launcher).getView() != null);
        return launcher;
    }

    public static Fragment home(BaseLauncher launcher) {
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    @Test
    public void listHomeShowsTheEventsModulesInTheirOrder() {
        BaseLauncher launcher = start("11");
        assertTrue(home(launcher) instanceof LauncherFragment);
        assertEquals("Harbour Summit 2027", launcher.getTitle().toString());
        ListView list = home(launcher).getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Record) list.getAdapter().getItem(i)).get("title"));
        }
        assertEquals(List.of("Agenda", "Speakers", "Inbox", "Questions", "Notes", "Chat", "My profile"), titles);
    }

    @Test
    public void updateBoxShowsOnlyWhenTheStoreHasANewerVersion() {
        BaseLauncher launcher = start("11");
        assertEquals(View.GONE, home(launcher).getView().findViewById(R.id.linear_update_box).getVisibility());
        server.first("app", "id", "1").addProperty("latestversion", "1.10");
        launcher = start("11");
        assertEquals(View.VISIBLE, home(launcher).getView().findViewById(R.id.linear_update_box).getVisibility());
    }

    @Test
    public void tilesHomeShowsTheModulesWithTheInboxBadge() {
        BaseLauncher launcher = start("12");
        assertTrue(home(launcher) instanceof LauncherFragment2);
        List<String> tiles = texts(home(launcher).getView(), R.id.text);
        assertTrue(tiles.toString(), tiles.contains("Inbox(1)"));
        assertTrue(tiles.containsAll(List.of("Agenda", "Speakers", "Questions", "Notes", "Chat")));
    }

    @Test
    public void syncStoresTheAppItsEventsAndTheEventsData() {
        start("11");
        assertEquals(3, TapcrowdDatabase.countRowsFiltered("events", "appid", "1"));
        assertEquals(7, TapcrowdDatabase.countRowsFiltered("launchers", "eventid", "11"));
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("launchers", "eventid", "12"));
        assertEquals("1", TapcrowdDatabase.queryFirstRowWithArg("events", "id", "11").get("datafromgeteventcall"));
        assertEquals("loginenabled", session.UserSession.getLoginMode(RuntimeEnvironment.getApplication()));
    }
}
