/*
 * Adds an ad row for event 11 to the server data and starts that event's home screen. It then
 * checks that the first screen started from home is the full-screen ad, and that tapping its image
 * starts an activity whose data is the ad's website.
 */
package app.fullscreenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;

import org.junit.Test;

import testsupport.AppTest;

public class FullscreenAdTest extends AppTest {

    @Test
    public void anEventsAdShowsOverItsHomeAndATapOpensItsWebsite() {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", "801");
        ad.addProperty("eventid", "11");
        ad.addProperty("time", "5");
        ad.addProperty("website", "https://harbour.example/sponsor");
        // The row is added before HomeScreenTest.start, so the sync that start triggers can fetch
        // it.
        server.table("ad").add(ad);
        BaseLauncher home = HomeScreenTest.start("11");

        // The ad is whatever home started first, read as a started screen rather than opened by
        // the test.
        BaseActivity screen = ProfileSteps.openStarted(home);
        assertTrue(ProfileSteps.screen(screen) instanceof FullscreenAdFragment);
        screen.findViewById(R.id.imageView).performClick();
        Intent website = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://harbour.example/sponsor", website.getDataString());
    }
}
