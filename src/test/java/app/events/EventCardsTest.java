/*
 * Checks the event list the launcher shows when no event is given: three cards, each with name,
 * date range and location. Tapping a card runs LoopdSplashActivity, which starts that event's home
 * in a LauncherFragment2 titled with the event's name. The live label shows only for an event
 * whose dates span today. cards waits until a RecyclerView replaces the container's first child,
 * then lays it out so its children can be read.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.launcher.HomeScreenTest;
import app.launcher.LauncherFragment2;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.loopdcontainer.LoopdSplashActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import testsupport.AppTest;

public class EventCardsTest extends AppTest {

    /** The launcher's event cards, laid out. */
    private static RecyclerView cards(BaseLauncher launcher) {
        ViewGroup container = launcher.findViewById(R.id.fragment_container);
        // The list is put in place asynchronously once the events have loaded.
        await(() -> container.getChildAt(0) instanceof RecyclerView);
        RecyclerView cards = (RecyclerView) container.getChildAt(0);
        // measure(0, 0) asks for an unspecified size in both directions, and the fixed 1000 by
        // 3000 layout then makes the rows exist.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        return cards;
    }

    @Test
    public void theAppsEventCardsOpenThePickedEventsHomeScreen() {
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        RecyclerView cards = cards(launcher);
        assertEquals(3, cards.getAdapter().getItemCount());
        TextView name = cards.getChildAt(1).findViewById(R.id.event_name);
        assertEquals("Harbour Expo 2027", name.getText().toString());
        // The range is shown as start date, a dash, then end date, each written as day, short
        // month and year.
        assertEquals("1 Jun 2027 - 2 Jun 2027", ((TextView) cards.getChildAt(1).findViewById(R.id.event_date)).getText().toString());
        assertEquals("Pier 4 Expo Centre", ((TextView) cards.getChildAt(1).findViewById(R.id.event_location)).getText().toString());

        cards.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoopdSplashActivity.class.getName(), splash.getComponent().getClassName());
        LoopdSplashActivity opened = Robolectric.buildActivity(LoopdSplashActivity.class, splash).setup().get();
        // The splash, once set up, starts the event home, and that intent builds a new
        // BaseLauncher.
        Intent home = shadowOf(opened).getNextStartedActivity();
        final BaseLauncher eventHome = Robolectric.buildActivity(BaseLauncher.class, home).setup().get();
        // Both the home fragment and its view must exist before its type and the title are
        // checked.
        await(() -> HomeScreenTest.home(eventHome) != null && HomeScreenTest.home(eventHome).getView() != null);
        assertTrue(HomeScreenTest.home(eventHome) instanceof LauncherFragment2);
        assertEquals("Harbour Expo 2027", eventHome.getTitle().toString());
    }

    @Test
    public void onlyAnEventRunningTodayShowsAsLive() {
        // Formatted with Locale.ENGLISH so the date string matches the "yyyy-MM-dd" start of the
        // server's date fields.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // The server row is changed before the launcher fetches events, and 00:00:00 through
        // 23:59:59 spans all of today; event 11 is expected to be the first card.
        server.first("events", "id", "11").addProperty("datefrom", today + " 00:00:00");
        server.first("events", "id", "11").addProperty("dateto", today + " 23:59:59");
        BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class).setup().get();
        RecyclerView cards = cards(launcher);
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.event_live_label).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.event_live_label).getVisibility());
    }
}
