package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/** A loader whose work (loadInBackground) runs off the main thread. */
public abstract class AsyncLoaderBase<T> extends AsyncTaskLoader<T> {

    public AsyncLoaderBase(Context context) {
        super(context);
    }
}
