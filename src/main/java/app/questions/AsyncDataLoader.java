/*
 * Background loader whose loadInBackground passes the stored AsyncInputOperations to the
 * AsyncOperationCallback and returns the result with an unchecked cast to T, so a type mismatch
 * only shows up where the result is used.
 */
package app.questions;

import android.content.Context;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;

import loader.AsyncLoaderBase;

public class AsyncDataLoader<T> extends AsyncLoaderBase<T> {
    private AsyncOperationCallback dataSource;
    private AsyncInputOperations inputOperations;

    public AsyncDataLoader(final Context context, final AsyncOperationCallback dataSource, final AsyncInputOperations inputOperations) {
        super(context);
        this.dataSource = dataSource;
        this.inputOperations = inputOperations;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadInBackground() {
        return (T) dataSource.execute(inputOperations);
    }
}
