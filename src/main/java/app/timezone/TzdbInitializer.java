/*
 * Starts loading time-zone data from an asset at most once: init and initDefault use the default
 * asset path, and initFromPath runs an AssetTzdbLoader through Loader.execute.
 */
package app.timezone;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import tzdb.Loader;

public final class TzdbInitializer {

    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static void init(Application app) {
        initDefault(app);
    }

    public static void initDefault(Context context) {
        initFromPath(context, "org/threeten/bp/TZDB.dat");
    }

    public static void initFromPath(Context context, String assetPath) {
        // Only the first call installs the loader
        if (!initialized.getAndSet(true)) {
            Loader.execute(new AssetTzdbLoader(context, assetPath));
        }
    }

}
