/*
 * Checks the prompt shown when services are off. With the network offline and location mode off
 * for event "13", checkAndOpenSettings starts a pager screen with one page per missing service,
 * and each page's button opens the matching system settings. Once both services are back, pausing
 * and resuming the screen closes it.
 */
package app.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.checkin2.CheckinTest;
import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;
import testsupport.AppTest;

public class PermissionPromptTest extends AppTest {

    private static void setLocation(BaseLauncher home, int mode) {
        // Writes the system location mode through the launcher's content resolver, which is how
        // the tests switch location off and back on.
        Settings.Secure.putInt(home.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    @Test
    public void eachMissingServiceGetsAPageWhoseButtonOpensItsSettings() {
        BaseLauncher home = HomeScreenTest.start("13");
        CheckinTest.setOnline(false);
        setLocation(home, Settings.Secure.LOCATION_MODE_OFF);
        PermissionPagerFragment.checkAndOpenSettings(home, "13");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        BaseActivity prompt = controller.get();
        // The pages are added after setup, so the pager is awaited until it holds two, one for
        // Wi-Fi and one for location.
        await(() -> ((ViewPager) prompt.findViewById(R.id.viewerpager)).getChildCount() == 2);
        assertEquals(2, ((ViewGroup) prompt.findViewById(R.id.pager)).getChildCount());

        Intent wifi = ProfileSteps.tap(prompt, "Wi-Fi settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
        Intent location = ProfileSteps.tap(prompt, "Location settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.getAction());

        CheckinTest.setOnline(true);
        setLocation(home, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Pausing and resuming makes the screen check the services again; with both on, it
        // finishes.
        controller.pause().resume();
        assertTrue(prompt.isFinishing());
    }
}
