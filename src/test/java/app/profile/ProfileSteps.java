package app.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.launcher.HomeScreenTest;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;

import org.robolectric.Robolectric;

import testsupport.AppTest;

/** Steps the profile area's tests share: signing in on the login screen and opening screens. */
public final class ProfileSteps {

    /** Fills in and sends the login screen; it has finished when this returns. */
    public static Login signIn(Intent loginIntent, String email, String password) {
        final Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppTest.await(login::isFinishing);
        return login;
    }

    /** Starts the event's home and signs in as Ann. */
    public static BaseLauncher homeSignedIn(String eventId) {
        BaseLauncher home = HomeScreenTest.start(eventId);
        signIn(Login.createIntent(home), "ann@harbour.example", "harbour-ann");
        return home;
    }

    /** Builds the activity of the intent the activity started last. */
    public static BaseActivity openStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /** Opens a screen the way Navigator does. */
    public static BaseActivity open(Activity from, Intent extras, String target) {
        Navigator.open(from, extras, target, "");
        return openStarted(from);
    }

    /** Taps the module with the title on an event's list home. */
    public static void tapModule(BaseLauncher home, String title) {
        ListView list = HomeScreenTest.home(home).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Record) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** The tappable view that shows the text. */
    public static View cell(View root, String text) {
        View view = AppTest.find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view that shows the text and returns the intent it started. */
    public static Intent tap(Activity activity, String text) {
        cell(activity.findViewById(android.R.id.content), text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Fragment screen(Activity activity) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
