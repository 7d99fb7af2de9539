package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.appearance.AppearanceManager;
import app.appearance.MemoryAppearance;
import app.db.TapcrowdDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Base of the app's tests: a fresh API stand-in for each test, the app pointed at it, and the
 * app's static state (kept across tests in one JVM) reset to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startApp() throws Exception {
        server = new ApiServer();
        System.setProperty("api.base.url", server.start(0));
        if (TapcrowdDatabase.getDatabase() != null) {
            TapcrowdDatabase.getDatabase().close();
        }
        clear(TapcrowdDatabase.class, "database");
        clear(TapcrowdDatabase.class, "instance");
        clear(AppearanceManager.class, "cache");
        clear(MemoryAppearance.class, "stored");
        TapcrowdDatabase.verifyDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // AsyncTasks still running would post their results into the next test's start, before
        // Robolectric has set it up; they finish and deliver here, in the test that began them.
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
        System.clearProperty("api.base.url");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The text view under the view that shows exactly the text; null when none does. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main thread's queued work until the condition holds (background work included). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
