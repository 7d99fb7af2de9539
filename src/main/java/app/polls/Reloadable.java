/*
 * Contract for an object whose content can be reloaded on demand.
 */
package app.polls;

public interface Reloadable {

    void refresh();
}
