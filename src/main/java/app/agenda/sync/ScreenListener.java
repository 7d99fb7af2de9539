/*
 * Declares callbacks for start and stop, item changes, selection, swaps, additions and the empty
 * case.
 */
package app.agenda.sync;

public interface ScreenListener {
    void onStart();
    void onItemChanged(Object oldItem, Object newItem);
    void onItemSelected(Object item);
    void onItemsSwapped(Object item1, Object item2);
    void onItemAdded(Object item);
    void onEmpty();
    void onStop();
}
