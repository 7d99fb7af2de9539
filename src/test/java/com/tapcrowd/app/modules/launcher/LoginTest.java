package com.tapcrowd.app.modules.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.launcher.HomeScreenTest;
import app.profile.ProfileSteps;

import com.crowdcompass.appOgVXiMBaV6.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import session.UserSession;
import testsupport.AppTest;

public class LoginTest extends AppTest {

    @Test
    public void signingInKeepsTheAttendeeAndStartsTheHomeAgain() {
        BaseLauncher home = HomeScreenTest.start("11");
        // The restart extra is what the test expects to cause the new BaseLauncher start checked
        // below. loginFromModule marks the sign-in as coming from a module and not from the app's
        // start.
        Intent intent = Login.createIntent(home).putExtra("restart", true).putExtra("loginFromModule", true);
        Login login = ProfileSteps.signIn(intent, "ann@harbour.example", "harbour-ann");

        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("ann@harbour.example", shadow.getResultIntent().getStringExtra("login"));
        // The result carries Login.hash of the password, never the password itself.
        assertEquals(Login.hash("harbour-ann"), shadow.getResultIntent().getStringExtra("passhash"));
        assertEquals("11", shadow.getResultIntent().getStringExtra("eventId"));
        assertEquals("501", UserSession.getUserId(login));
        assertEquals("Peeters", UserSession.getUser(login).get("name"));
        Intent restart = shadow.getNextStartedActivity();
        assertEquals(BaseLauncher.class.getName(), restart.getComponent().getClassName());
        // A bit test: CLEAR_TOP must be among the restart intent's flags, whatever other flags are
        // set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aWrongPasswordOrAnotherEventsAttendeeIsRefused() {
        HomeScreenTest.start("11");
        // Two attempts: a known address with a wrong password, and an unknown address with a right
        // password. Both must give the same message, so the screen never tells which part was
        // wrong.
        for (String[] attempt : new String[][]{{"ann@harbour.example", "wrong"}, {"nobody@harbour.example", "harbour-ann"}}) {
            // A fresh activity for each attempt, so that nothing from the first attempt's screen
            // carries over.
            Login login = Robolectric.buildActivity(Login.class, Login.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            ((EditText) login.findViewById(R.id.login_email)).setText(attempt[0]);
            ((EditText) login.findViewById(R.id.login_password)).setText(attempt[1]);
            login.findViewById(R.id.login_button).performClick();
            TextView error = login.findViewById(R.id.login_error);
            // The check runs in the background, so the test idles the main looper until the error
            // view turns visible.
            await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("The e-mail address or password is not right.", error.getText().toString());
            // A refused attempt keeps the screen open so the user can try again.
            assertFalse(login.isFinishing());
        }
        assertFalse(UserSession.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void goingBackFromTheStartsLoginClosesTheApp() {
        Login fromStart = Robolectric.buildActivity(Login.class, Login.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Opened without loginFromModule, as at the app's start, back finishes the login.
        fromStart.onBackPressed();
        assertTrue(fromStart.isFinishing());
        Login fromModule = Robolectric.buildActivity(Login.class, Login.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("loginFromModule", true).putExtra("showFinishMenu", true)).setup().get();
        // With loginFromModule and showFinishMenu the screen offers a Close item under
        // Login.MENU_FINISH. Clicking it must finish the screen too.
        assertEquals("Close", shadowOf(fromModule).getOptionsMenu().findItem(Login.MENU_FINISH).getTitle().toString());
        shadowOf(fromModule).clickMenuItem(Login.MENU_FINISH);
        assertTrue(fromModule.isFinishing());
    }
}
