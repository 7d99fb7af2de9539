/*
 * Loads time-zone rules from an app asset for the tzdb Loader: load opens the asset at assetPath,
 * parses it into TzdbData, closes the stream and registers the data with ProviderRegistry.
 */
package app.timezone;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import tzdb.Loader;
import tzdb.ProviderRegistry;
import tzdb.TzdbData;

final class AssetTzdbLoader extends Loader {
    
    private final Context context;
    private final String assetPath;
    
    AssetTzdbLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @Override
    protected void load() {
        InputStream is = null;
        TzdbData data = null;
        try {
            is = context.getAssets().open(assetPath);
            data = new TzdbData(is);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked IllegalStateException, so nothing
            // gets registered.
            throw new IllegalStateException(assetPath + " missing from assets", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This runs only after the stream is closed, and data is non-null here because every
        // failure above has already thrown.
        ProviderRegistry.register(data);
    }
    
}
