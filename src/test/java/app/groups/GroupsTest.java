/*
 * Tests the group browsing screens over event 11's data. The static helpers find the list inside
 * the hosted fragment, read its row titles and click a row, then start the intent that click
 * fired, so each test walks on screen by screen. The first test goes from the Exhibitors module
 * down to one hall's exhibitors. The second runs the category filter: checkbox picks are stored in
 * the multiplechoice shared preferences, and an options item sends the user back to the calling
 * screen.
 */
package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class GroupsTest extends AppTest {

    public static ListView list(Activity activity) {
        // The search looks inside the fragment in R.id.fragment_container, because BaseActivity
        // hosts each screen as a fragment; if no fragment or view is there yet, this throws a
        // NullPointerException.
        return ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(android.R.id.list);
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not ListItem fall back to String.valueOf, so every adapter position
            // yields one title and indexes stay aligned with positions.
            titles.add(item instanceof ListItem ? ((ListItem) item).getTitle() : String.valueOf(item));
        }
        return titles;
    }

    static int indexOf(ListView list, String title) {
        // Returns -1 when no row has the title, and tap passes that value on unchanged as the row
        // position.
        return titles(list).indexOf(title);
    }

    /** Taps the row and returns the screen it opens, started. */
    static BaseActivity tap(Activity activity, ListView list, String title) {
        int row = indexOf(list, title);
        // The row view is taken from the adapter, so the click carries a real view; position and
        // id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into a new BaseActivity by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, next).setup().get();
    }

    @Test
    public void exhibitorsModuleBrowsesTheGroupTreeDownToItsExhibitors() {
        Activity home = HomeScreenTest.start("11");
        ListView modules = HomeScreenTest.home((com.tapcrowd.app.modules.launcher.BaseLauncher) home).getView().findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            // The last row titled Exhibitors wins; row stays -1 if there is none.
            if ("Exhibitors".equals(((Record) modules.getAdapter().getItem(i)).get("title"))) row = i;
        }
        modules.performItemClick(null, row, row);
        BaseActivity groups = Robolectric.buildActivity(BaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Hall A", "Hall B"), titles(list(groups)));

        BaseActivity hallB = tap(groups, list(groups), "Hall B");
        // The tapped group's id reaches the next screen as its typeid extra.
        assertEquals("1102", hallB.getIntent().getStringExtra("typeid"));
        assertEquals(List.of("Nowhere Ltd"), titles(list(hallB)));
        // For an exhibitor row, getTime holds the stand label rather than a time.
        assertEquals("B9", ((ListItem) list(hallB).getAdapter().getItem(0)).getTime());
    }

    @Test
    public void categoryFilterKeepsTheCheckedLeafGroupsAndReturnsToItsCaller() {
        // callerClazz and mapid describe the screen the filter later returns to, and the final
        // assertions read them back from the returned intent.
        Intent args = new Intent().putExtra("eventid", "11").putExtra("type", "parentid").putExtra("typeid", "0")
                .putExtra("callerClazz", "app.floorplan.FloorPlanFragment").putExtra("mapid", "1301");
        BaseActivity top = Robolectric.buildActivity(BaseActivity.class,
                Navigator.createIntent(HomeScreenTest.start("11"), args, Navigator.CATEGORY_LIST, "")).setup().get();
        // Hall B has no sub-groups, so the list selects; Hall A has some, so a tap opens them.
        BaseActivity hallA = tap(top, list(top), "Hall A");
        assertEquals(Navigator.LIST, hallA.getIntent().getStringExtra("clazz"));
        ListView leaves = list(hallA);
        assertEquals(List.of("Robotics", "Software"), titles(leaves));
        // Clicking a leaf row starts nothing; leaves are selected through each row's checkbox
        // instead.
        leaves.performItemClick(null, 0, 0);
        assertNull(shadowOf(hallA).getNextStartedActivity());

        ListAdapter adapter = leaves.getAdapter();
        ((CheckBox) ((ViewGroup) adapter.getView(0, null, leaves)).getChildAt(0)).performClick();
        // Picks are stored as one string of ",group:<id>" entries, so checking the first leaf
        // gives ",group:1103".
        assertEquals(",group:1103", hallA.getSharedPreferences("multiplechoice", 0).getString("selecteditems", null));
        ((CheckBox) ((ViewGroup) adapter.getView(1, null, leaves)).getChildAt(0)).performClick();
        ((CheckBox) ((ViewGroup) adapter.getView(0, null, leaves)).getChildAt(0)).performClick();
        // Trace: check 1103, check 1104, then uncheck 1103; only ",group:1104" is left.
        assertEquals(",group:1104", hallA.getSharedPreferences("multiplechoice", 0).getString("selecteditems", null));

        // Calls the fragment's options handler directly with menu id 0x40, without going through
        // the activity's menu.
        hallA.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onOptionsItemSelected(new RoboMenuItem(0x40));
        Intent back = shadowOf(hallA).getNextStartedActivity();
        assertEquals("app.floorplan.FloorPlanFragment", back.getStringExtra("clazz"));
        // A default of false means the check fails if the extra is absent.
        assertTrue(back.getBooleanExtra("doNotRemoveSelection", false));
    }
}
