/*
 * Listener contract for item-level events, each passing the affected model as an untyped Object,
 * plus onRangeUpdated with two ints and onCleared with no argument.
 */
package app.questions;

public interface ItemCallback {
    void onItemAdded(Object model);

    void onItemChanged(Object model);

    void onItemCleared(Object model);

    void onItemFailed(Object model);

    void onItemHidden(Object model);

    void onItemLoaded(Object model);

    void onItemMoved(Object model);

    void onItemRemoved(Object model);

    void onItemReset(Object model);

    void onItemSelected(Object model);

    void onItemShown(Object model);

    void onItemTapped(Object model);

    void onItemUpdated(Object model);

    void onRangeUpdated(int a, int b);

    void onCleared();
}
