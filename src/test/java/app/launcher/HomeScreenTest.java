/*
 * Tests the launcher home screens and the first sync, and supplies helpers that other tests reuse.
 * start builds a BaseLauncher for an event id and waits until the fragment in
 * R.id.fragment_container has a view; home returns that fragment; texts gathers the text of every
 * TextView with a given id in a view tree. modules rebuilds the expected module titles from the
 * server's launchers rows. The list, tile and grid layouts for events 11, 12 and 13 are each
 * checked against that same ordering rule.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.db.TapcrowdDatabase;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.LauncherItem;
import com.tapcrowd.app.utils.Record;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import testsupport.AppTest;

public class HomeScreenTest extends AppTest {

    public static BaseLauncher start(String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLauncher.class).putExtra("eventid", eventId);
        // The home fragment may not have a view right after setup, so start waits until it does
        // before returning the launcher.
        final BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class, intent).setup().get();
        await(() -> home(launcher) != null && home(launcher).getView() != null);
        return launcher;
    }

    public static Fragment home(BaseLauncher launcher) {
        // Returns null until the home fragment is attached, which start's wait allows for.
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Both the id and the type must match, so a non-text view sharing the id is skipped; the
        // recursion visits children depth first in child order.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The titles of the event's active modules in the stand-in's data, in home-screen order. */
    private List<String> modules(String eventId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.rows("launchers", "eventid", eventId)) {
            // A row without an active field counts as active, and only an explicit "0" drops it: a
            // missing field becomes "1" and is kept, while "0" is dropped.
            if (!"0".equals(row.getAsJsonObject().has("active") ? row.getAsJsonObject().get("active").getAsString() : "1")) {
                rows.add(row.getAsJsonObject());
            }
        }
        // Sorts by order_value descending through the negated key, then breaks ties by id compared
        // as text, so for equal order values "10" comes before "9".
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -r.get("order_value").getAsDouble())
                .thenComparing(r -> r.get("id").getAsString()));
        List<String> titles = new ArrayList<>();
        for (JsonObject row : rows) {
            titles.add(row.get("title").getAsString());
        }
        return titles;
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
        assertEquals(modules("11"), titles);
    }

    @Test
    public void updateBoxShowsOnlyWhenTheStoreHasANewerVersion() {
        BaseLauncher launcher = start("11");
        assertEquals(View.GONE, home(launcher).getView().findViewById(R.id.linear_update_box).getVisibility());
        // The app row is changed in the server data and start runs again, so the second sync picks
        // up the new latestversion.
        server.first("app", "id", "1").addProperty("latestversion", "1.10");
        launcher = start("11");
        assertEquals(View.VISIBLE, home(launcher).getView().findViewById(R.id.linear_update_box).getVisibility());
    }

    @Test
    public void tilesHomeShowsTheModulesWithTheInboxBadge() {
        BaseLauncher launcher = start("12");
        assertTrue(home(launcher) instanceof LauncherFragment2);
        List<String> tiles = texts(home(launcher).getView(), R.id.text);
        List<String> expected = modules("12");
        // The tile for Inbox shows a count in parentheses after its title, here 1.
        expected.set(expected.indexOf("Inbox"), "Inbox(1)");
        assertEquals(expected, tiles);
    }

    @Test
    public void gridHomeShowsPagedModules() {
        BaseLauncher launcher = start("13");
        assertTrue(home(launcher) instanceof LauncherFragment3);
        ViewPager pager = home(launcher).getView().findViewById(R.id.viewerpager);
        List<String> titles = new ArrayList<>();
        // Each pager child holds one page's grid; titles are joined across pages, so the expected
        // order runs on from one page to the next.
        for (int page = 0; page < pager.getChildCount(); page++) {
            GridView grid = pager.getChildAt(page).findViewById(R.id.grid);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                titles.add(((LauncherItem) grid.getAdapter().getItem(i)).getTitle());
            }
        }
        assertEquals(modules("13"), titles);
    }

    @Test
    public void syncStoresTheAppItsEventsAndTheEventsData() {
        start("11");
        // All three events of app 1 are stored, but launchers are synced only for the started
        // event 11, and none for event 12.
        assertEquals(3, TapcrowdDatabase.countRowsFiltered("events", "appid", "1"));
        assertTrue(TapcrowdDatabase.countRowsFiltered("launchers", "eventid", "11") >= 6);
        assertEquals(0, TapcrowdDatabase.countRowsFiltered("launchers", "eventid", "12"));
        // After its own data is synced, the started event's row has datafromgeteventcall set to
        // "1".
        assertEquals("1", TapcrowdDatabase.queryFirstRowWithArg("events", "id", "11").get("datafromgeteventcall"));
        assertEquals("loginenabled", session.UserSession.getLoginMode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTrueOrFalseLoginSettingStillKeepsTheLoginMode() {
        // showlogin is set as a JSON boolean, and the login mode must still come out as
        // loginenabled.
        server.table("checklogin").get(0).getAsJsonObject().addProperty("showlogin", true);
        start("11");
        assertEquals("loginenabled", session.UserSession.getLoginMode(RuntimeEnvironment.getApplication()));
    }
}
