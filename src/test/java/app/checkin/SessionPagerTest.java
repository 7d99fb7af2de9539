/*
 * Opens a home-screen module the way a user would and checks the check-in module's day-by-day
 * session pager. openModule finds the tile by its text, climbs to the nearest clickable ancestor,
 * clicks it and builds the activity the launcher started. rows first checks the day header, then
 * reads the list on the page currently shown.
 */
package app.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.ListItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class SessionPagerTest extends AppTest {

    /** Taps the home screen's module of that title; the screen it opens. */
    public static BaseActivity openModule(BaseLauncher launcher, String title) {
        View view = find(HomeScreenTest.home(launcher).getView(), title);
        // The text found is a child of the clickable tile, so the loop walks up through parents
        // until one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // The fragment's view may be created later than setup, so the wait keeps the caller from
        // reading an empty container.
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return screen;
    }

    private static List<String> rows(BaseActivity screen, String day) {
        assertEquals(day, ((TextView) screen.findViewById(R.id.group)).getText().toString());
        ViewPager pager = screen.findViewById(R.id.pager);
        // Takes the pager child at the current item's index to be the page on screen.
        ListView list = pager.getChildAt(pager.getCurrentItem()).findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not ListItems are String headers, such as the room "Main hall"; a
            // ListItem is written as its title, a space, then its time.
            rows.add(item instanceof ListItem ? ((ListItem) item).getTitle() + " " + ((ListItem) item).getTime() : (String) item);
        }
        return rows;
    }

    @Test
    public void checkinModuleListsTheSessionsDayByDay() {
        BaseActivity screen = openModule(HomeScreenTest.start("13"), "Check-in");
        assertEquals(List.of("Main hall", "Opening keynote 09:00 - 10:00", "Badge scanning lab 10:30 - 12:00"), rows(screen, "Mon 20 September"));

        screen.findViewById(R.id.next).performClick();
        await(() -> ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem() == 1);
        assertEquals(List.of("Closing panel 16:00 - 17:00"), rows(screen, "Tue 21 September"));
        // On the last day the next button becomes INVISIBLE rather than GONE, so it still keeps
        // its space in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.next).getVisibility());
    }
}
