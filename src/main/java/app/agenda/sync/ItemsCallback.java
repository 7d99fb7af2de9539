/*
 * Defines the callback that receives a batch of loaded items and whether more remain.
 */
package app.agenda.sync;

import java.util.List;

public interface ItemsCallback {
    void onItemsLoaded(List<CountSource> items, boolean hasMore);
}
