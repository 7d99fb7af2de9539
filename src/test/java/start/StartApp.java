package start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.utils.LauncherItem;
import com.tapcrowd.app.utils.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.PubNubServer;
import testsupport.AppTest;

/**
 * The app's start (README): runs the API stand-in on the port of the app's api_base_url setting
 * and the PubNub stand-in on the port of its pubnub_origin setting,
 * starts the launcher activity under Robolectric and prints what its home screen shows. The
 * event is the app's first, or the one given as -Devent=<id>.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // Fixed ports, unlike the free port that AppTest asks for with start(0), because the app's
        // settings name these ports.
        server.start(8089);
        PubNubServer pubnub = new PubNubServer();
        pubnub.start(8090);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseLauncher.class);
            // Without -Devent no eventid extra is set and the launcher picks the event itself.
            if (System.getProperty("event") != null) {
                intent.putExtra("eventid", System.getProperty("event"));
            }
            BaseLauncher launcher = Robolectric.buildActivity(BaseLauncher.class, intent).setup().get();
            ViewGroup screen = launcher.findViewById(R.id.fragment_container);
            // Measured once with exact sizes, so that layout below has a real screen size to place
            // the views in.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            AppTest.await(() -> {
                // Layout runs again on each poll, so views added by background work since the last
                // pass are placed before the check.
                screen.layout(0, 0, 1080, 1920);
                // Done once any visible text or list row prints. If none shows within
                // AppTest.await's 15 seconds, an AssertionError ends the start.
                return !print(screen, new StringBuilder()).toString().isEmpty();
            });
            // When the container holds no fragment, the screen is labelled event cards.
            String shown = home(launcher) != null ? home(launcher).getClass().getSimpleName() : "event cards";
            System.out.println("\n=== " + launcher.getTitle() + " (" + shown + ") ===\n" + print(screen, new StringBuilder()));
        } finally {
            server.stop();
            pubnub.stop();
        }
    }

    private static Fragment home(BaseLauncher launcher) {
        // The fragment now in the container, or null when it holds none.
        return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts on screen, one line each; list rows by their title. */
    private static StringBuilder print(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped, and so are all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Rows are read from the adapter and not from child views, so rows scrolled off screen
        // print too. A Record prints its title column, a LauncherItem its getTitle, and any other
        // item its toString.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                out.append("  ").append(item instanceof Record ? ((Record) item).get("title")
                        : item instanceof LauncherItem ? ((LauncherItem) item).getTitle() : item).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // An AdapterView without an adapter ends up here, like any other ViewGroup.
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
