/*
 * Two fixed layout identifier constants, the second assigned in a static initializer.
 */
package app.resources2;

public final class ViewIds {
    public static final int firstLayoutId = 2131230805;
    public static final int secondLayoutId;

    static {
        secondLayoutId = 2131230821;
    }
}
