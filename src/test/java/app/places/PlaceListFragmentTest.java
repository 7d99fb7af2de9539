/*
 * Adds PlaceListFragment to a bare TCActivity for event "11" with fine location granted and checks
 * two things. After a simulated GPS fix, places show their distance in the unit set through
 * DeviceIds. Removing the fragment before any fix drops its location listener.
 */
package app.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.ListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.launcher.HomeScreenTest;
import testsupport.AppTest;

public class PlaceListFragmentTest extends AppTest {

    @Test
    public void distancesAreInTheUnitChosenInTheSettings() {
        HomeScreenTest.start("11");
        // The unit is set after the home screen starts and before the fragment is added, so the
        // distances use imperial units.
        DeviceIds.setMetric(RuntimeEnvironment.getApplication(), "IMPERIAL");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TCActivity activity = Robolectric.buildActivity(TCActivity.class).setup().get();
        final PlaceListFragment places = PlaceListFragment.newInstance("0", null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, places).commitNow();
        // The three places load later, so the list is awaited before the fix is sent.
        await(() -> places.getListAdapter() != null && places.getListAdapter().getCount() == 3);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(4.0);
        // Robolectric hands this fix to the fragment's registered listener, which fills in the
        // distances.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Distances are written into the items' order values, so item 1 having one shows the fix
        // was used.
        await(() -> ((ListItem) places.getListAdapter().getItem(1)).getOrderValue().length() > 0);
        ListAdapter list = places.getListAdapter();
        assertEquals("Ferry Desk", ((ListItem) list.getItem(0)).getTitle());
        // "Ferry Desk" at position 0 gets no distance after the fix.
        assertEquals("", ((ListItem) list.getItem(0)).getOrderValue());
        // 0.1 degree of longitude at 52 degrees north is about 6.9 km, or 4.3 miles.
        assertEquals("4.3 mi", ((ListItem) list.getItem(1)).getOrderValue());
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationUpdates() {
        HomeScreenTest.start("11");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TCActivity activity = Robolectric.buildActivity(TCActivity.class).setup().get();
        PlaceListFragment places = PlaceListFragment.newInstance("0", null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, places).commitNow();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // While the fragment is attached and no fix has arrived, it keeps one location listener
        // registered.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        activity.getSupportFragmentManager().beginTransaction().remove(places).commitNow();
        // Removing the fragment unregisters that listener, so none remain.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
