/*
 * Contract for objects that hold a selected flag, read with isSelected and changed with
 * setSelected.
 */
package app.suggestion2;

public interface Selectable {
    boolean isSelected();
    void setSelected(boolean selected);
}
