/*
 * Covers My profile as reached from the list home of event "11". Signed out, it offers sign-in
 * through Login; signed in, it shows the attendee as the server has it, links to its sub-screens
 * through Navigator's "clazz" extra, turns push off and signs out after a confirmation. Each
 * screen is built from the intent the previous one started, with ProfileSteps doing the taps and
 * the sign-in.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.PushUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import session.UserSession;
import testsupport.AppTest;

public class MyProfileTest extends AppTest {

    private static BaseActivity openProfile(BaseLauncher home) {
        ProfileSteps.tapModule(home, "My profile");
        return ProfileSteps.openStarted(home);
    }

    @Test
    public void tappingMyProfileOnTheListHomeOpensItThroughNavigator() {
        BaseLauncher home = HomeScreenTest.start("11");
        ProfileSteps.tapModule(home, "My profile");
        Intent started = shadowOf(home).getNextStartedActivity();
        // The tap does not start MyProfileFragment itself: the started intent names it in "clazz"
        // and carries the event id, for BaseActivity to host.
        assertEquals(MyProfileFragment.class.getName(), started.getStringExtra("clazz"));
        assertEquals("11", started.getStringExtra("eventid"));
        BaseActivity profile = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
        assertTrue(ProfileSteps.screen(profile) instanceof MyProfileFragment);
        // The header is hidden while no one is signed in.
        assertEquals(View.GONE, profile.findViewById(R.id.header_container).getVisibility());

        Intent login = ProfileSteps.tap(profile, "Sign in");
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("homebutton", true));
        assertTrue(login.getBooleanExtra("restart", false) && login.getBooleanExtra("loginFromModule", false));
        // ProfileSteps.signIn completes the Login screen from this intent; afterwards the
        // profile's context reports a session.
        ProfileSteps.signIn(login, "ann@harbour.example", "harbour-ann");
        assertTrue(UserSession.isLoggedIn(profile));
    }

    @Test
    public void theSignedInProfileShowsTheAttendeeAsTheServerHasItAndOpensItsScreens() {
        // The attendee's function is changed on the server before the profile opens, so the title
        // can only come from the server's data.
        server.first("attendees", "id", "501").addProperty("function", "Harbour master");
        BaseActivity profile = openProfile(ProfileSteps.homeSignedIn("11"));
        TextView title = profile.findViewById(R.id.title);
        // The title is filled in later, so it is awaited before the other fields are read.
        await(() -> title.getText().toString().equals("Harbour master"));
        assertEquals("Ann Peeters", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // The initials field holds the first letter of each of the two name parts.
        assertEquals("AP", ((TextView) profile.findViewById(R.id.initial)).getText().toString());
        assertEquals("A501-2027", ((TextView) profile.findViewById(R.id.container_0).findViewById(R.id.text)).getText().toString());
        assertEquals("Sailing", ((TextView) profile.findViewById(R.id.container_1).findViewById(R.id.hint)).getText().toString());

        // Each profile cell starts BaseActivity with a Navigator class constant in "clazz".
        assertEquals(Navigator.PERSONAL_INFO, ProfileSteps.tap(profile, "Personal info").getStringExtra("clazz"));
        assertEquals(Navigator.INTERESTS, ProfileSteps.tap(profile, "Interests").getStringExtra("clazz"));
        assertEquals(Navigator.STATUS, ProfileSteps.tap(profile, "Status").getStringExtra("clazz"));
        assertEquals(Navigator.TRAVEL_DETAILS, ProfileSteps.tap(profile, "Travel details").getStringExtra("clazz"));
        Intent settings = ProfileSteps.tap(profile, "Settings");
        assertEquals(Navigator.SETTINGS, settings.getStringExtra("clazz"));
        // Settings opened from here gets from_my_profile set to true.
        assertTrue(settings.getBooleanExtra("from_my_profile", false));
        Intent privacy = ProfileSteps.tap(profile, "Privacy policy");
        assertEquals(Navigator.WEB_VIEW, privacy.getStringExtra("clazz"));
        assertEquals("http://127.0.0.1:8089/privacy.html", privacy.getStringExtra("url"));
    }

    @Test
    public void pushTurnedOffOnTheProfileIsSentToTheServer() {
        BaseActivity profile = openProfile(ProfileSteps.homeSignedIn("11"));
        SwitchCompat push = profile.findViewById(R.id.switchview);
        assertTrue(push.isChecked());
        // Turning the switch off sends enabled "0" for event "11" to the server, and the switch
        // stays off afterwards.
        push.setChecked(false);
        await(() -> !PushUtil.isPushEnabled("11"));
        assertEquals("0", server.first("pushtokens", "eventid", "11").get("enabled").getAsString());
        assertFalse(push.isChecked());
    }

    @Test
    public void signingOutIsConfirmedFirstThenClearsTheSession() {
        BaseActivity profile = openProfile(ProfileSteps.homeSignedIn("11"));
        ProfileSteps.tap(profile, "Sign out");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping "Sign out" only shows this confirmation; the session stays until the positive
        // button is clicked.
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(UserSession.isLoggedIn(profile));
        // Signing out finishes the profile with result 415, the same result settings gives on
        // sign-out.
        assertEquals(415, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
    }
}
