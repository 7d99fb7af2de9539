/*
 * Sixteen int identifiers, each a public static final field set in the static block to the number
 * in its name and loaded when the class is first initialized.
 */
package app.resources;

public final class ResourceIdsF
{
    /**
     * Values lie between 2131099734 and 2131099874 and cluster in runs such as 2131099762 to
     * 2131099769 and 2131099813 to 2131099817, but 2131099763 to 2131099765 are absent, so a run
     * is not a complete sequence.
     */
    public static final int resId2131099734;
    public static final int resId2131099847;
    public static final int resId2131099817;
    public static final int resId2131099762;
    public static final int resId2131099769;
    public static final int resId2131099870;
    public static final int resId2131099814;
    public static final int resId2131099768;
    public static final int resId2131099813;
    public static final int resId2131099822;
    public static final int resId2131099874;
    public static final int resId2131099816;
    public static final int resId2131099767;
    public static final int resId2131099766;
    public static final int resId2131099815;
    public static final int resId2131099871;
    
    static {
        // As in the other tables, a field's name and its assigned value must be edited together.
        resId2131099734 = 2131099734;
        resId2131099847 = 2131099847;
        resId2131099817 = 2131099817;
        resId2131099762 = 2131099762;
        resId2131099769 = 2131099769;
        resId2131099870 = 2131099870;
        resId2131099814 = 2131099814;
        resId2131099768 = 2131099768;
        resId2131099813 = 2131099813;
        resId2131099822 = 2131099822;
        resId2131099874 = 2131099874;
        resId2131099816 = 2131099816;
        resId2131099767 = 2131099767;
        resId2131099766 = 2131099766;
        resId2131099815 = 2131099815;
        resId2131099871 = 2131099871;
    }
}
