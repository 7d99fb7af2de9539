/*
 * Declares display operations: refresh, messages, errors, empty state, and loading and refreshing
 * flags.
 */
package app.agenda.sync;

public interface ScreenView {
    void refresh();

    void showMessage(String s1, String s2);

    void showError();

    void hideEmptyState();

    void showEmptyState();

    void setLoading(boolean b);

    void setRefreshing(boolean value);
}
