/*
 * Covers the settings screen, reached from the grid home's menu, from My profile or straight
 * through Navigator. The tests pick a distance unit and a language from dialogs, turn push off and
 * sign out, open each event's push settings when no event is current, and pass a digital pass link
 * to a viewer. Each choice is checked where it is kept: DeviceIds, the event row's timestamp, the
 * session and the server's pushtokens table.
 */
package app.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.db.TapcrowdDatabase;
import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DistanceUnit;
import com.tapcrowd.app.utils.Extras;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.PushUtil;
import com.tapcrowd.app.utils.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import session.UserSession;
import testsupport.AppTest;

public class SettingsTest extends AppTest {

    /** The settings of the list home's event, opened from My profile. */
    private static BaseActivity settingsFromProfile(BaseLauncher home) {
        // Each screen is built from the intent the previous one started: first My profile, then
        // settings from its Settings cell.
        ProfileSteps.tapModule(home, "My profile");
        BaseActivity profile = ProfileSteps.openStarted(home);
        ProfileSteps.cell(profile.findViewById(android.R.id.content), "Settings").performClick();
        return ProfileSteps.openStarted(profile);
    }

    private static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theGridHomesSettingsItemOpensSettingsWhereTheDistanceUnitIsChosen() {
        BaseLauncher home = HomeScreenTest.start("13");
        // Menu item 416 on the grid home starts the settings screen.
        shadowOf(home).clickMenuItem(416);
        BaseActivity settings = ProfileSteps.openStarted(home);
        assertTrue(ProfileSteps.screen(settings) instanceof SettingsFragment);
        assertTrue(text(settings, R.id.version).startsWith("Version "));
        assertEquals("English", text(settings, R.id.language));
        // No one is signed in here, so the sign-out row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.logout_container).getVisibility());

        settings.findViewById(R.id.metric).performClick();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the unit list is imperial, and the unit label switches to "mi" with no reload.
        shadowOf(units).clickOnItem(1);
        assertEquals(DistanceUnit.IMPERIAL, DeviceIds.getDistanceUnit(settings));
        assertEquals("mi", text(settings, R.id.metricunit));
    }

    @Test
    public void aNewLanguageIsKeptAndTheEventIsSyncedAgain() {
        BaseActivity settings = settingsFromProfile(HomeScreenTest.start("11"));
        settings.findViewById(R.id.lang).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // The event offers two languages; choosing item 1 stores "nl".
        assertEquals(2, languages.getListView().getAdapter().getCount());
        shadowOf(languages).clickOnItem(1);
        // A language choice finishes settings with result 415 and the LANGUAGE_CHANGED extra, both
        // read below.
        await(settings::isFinishing);
        assertEquals("nl", DeviceIds.getLanguage(settings, "11"));
        assertEquals(415, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra(Extras.LANGUAGE_CHANGED, false));
        // The event row's timestamp set back to "0" is how this test sees that the event will be
        // synced again.
        assertEquals("0", TapcrowdDatabase.queryFirstRowWithArg("events", "id", "11").get("timestamp"));
    }

    @Test
    public void pushIsTurnedOffAndTheUserSignsOutFromSettings() {
        BaseActivity settings = settingsFromProfile(ProfileSteps.homeSignedIn("11"));
        SwitchCompat push = settings.findViewById(R.id.switchView);
        assertTrue(push.isChecked());
        push.setChecked(false);
        // Push is turned off in the background, so PushUtil is awaited before the server row is
        // read.
        await(() -> !PushUtil.isPushEnabled("11"));
        assertEquals("0", server.first("pushtokens", "eventid", "11").get("enabled").getAsString());

        assertEquals("Sign out", text(settings, R.id.logouttxt));
        settings.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the session at once, so no await is needed; settings then finishes
        // with result 415.
        assertFalse(UserSession.isLoggedIn(settings));
        assertEquals(415, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withoutACurrentEventThePushRowOpensThePushSettingsOfEachEvent() {
        BaseLauncher home = HomeScreenTest.start("11");
        // With the current event id cleared, the push switch is hidden and its row opens the
        // per-event push settings instead.
        SessionManager.getInstance().setEventId("");
        BaseActivity settings = ProfileSteps.open(home, new Intent().putExtra("from_my_profile", true), Navigator.SETTINGS);
        assertEquals(View.GONE, settings.findViewById(R.id.switchViewParent).getVisibility());
        // container_4 is the push row; it starts the push settings screen, named in Navigator's
        // "clazz" extra.
        settings.findViewById(R.id.container_4).performClick();
        assertEquals(Navigator.PUSH_SETTINGS, shadowOf(settings).getNextStartedActivity().getStringExtra("clazz"));
    }

    @Test
    public void theDigitalPassIsHandedToTheWallet() {
        // The pass link is set on the server's event row before the event loads, which makes the
        // pass button visible.
        server.first("events", "id", "11").addProperty("androiddigitalpass", "https://wallet.example/save/harbour-11");
        BaseActivity settings = settingsFromProfile(HomeScreenTest.start("11"));
        View fab = settings.findViewById(R.id.fabDigitalPass);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The main looper is run for 200 ms so the popup is showing before its download view is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((SettingsFragment) ProfileSteps.screen(settings)).popupWindow.getContentView().findViewById(R.id.tv_download_pass).performClick();
        // The pass link is opened with ACTION_VIEW on the same address.
        Intent wallet = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("https://wallet.example/save/harbour-11", wallet.getDataString());
    }
}
