/*
 * Exposes 36 int identifiers as public static final fields named after their own values, assigned
 * in the static block that the JVM runs once during class initialization. For example, the first
 * read of ResourceIdsD.resId2131820756 from another class initializes the class, runs all 36
 * assignments, and then yields 2131820756; later reads skip the block. The fields are not
 * compile-time constants, so callers do not copy the values into their own code, and a changed
 * value here reaches them without recompiling them.
 */
package app.resources;

public final class ResourceIdsD
{
    /**
     * Values span 2131820618 to 2131820756, a range of 138, yet only these 36 are defined, so
     * adding an offset to one value need not land on another defined here.
     */
    public static final int resId2131820618;
    public static final int resId2131820703;
    public static final int resId2131820714;
    public static final int resId2131820701;
    public static final int resId2131820735;
    public static final int resId2131820717;
    public static final int resId2131820712;
    public static final int resId2131820619;
    public static final int resId2131820734;
    public static final int resId2131820724;
    public static final int resId2131820647;
    public static final int resId2131820704;
    public static final int resId2131820721;
    public static final int resId2131820733;
    public static final int resId2131820732;
    public static final int resId2131820722;
    public static final int resId2131820720;
    public static final int resId2131820729;
    public static final int resId2131820666;
    public static final int resId2131820623;
    public static final int resId2131820648;
    public static final int resId2131820713;
    public static final int resId2131820702;
    public static final int resId2131820730;
    public static final int resId2131820718;
    public static final int resId2131820710;
    public static final int resId2131820692;
    public static final int resId2131820756;
    public static final int resId2131820621;
    public static final int resId2131820620;
    public static final int resId2131820719;
    public static final int resId2131820691;
    public static final int resId2131820707;
    public static final int resId2131820715;
    public static final int resId2131820716;
    public static final int resId2131820731;
    
    static {
        // A field's name and its value must stay matched: renaming one without the other leaves
        // the name pointing at a different number. Two fields cannot share a name, so while names
        // and values match, no value repeats in this table.
        resId2131820618 = 2131820618;
        resId2131820703 = 2131820703;
        resId2131820714 = 2131820714;
        resId2131820701 = 2131820701;
        resId2131820735 = 2131820735;
        resId2131820717 = 2131820717;
        resId2131820712 = 2131820712;
        resId2131820619 = 2131820619;
        resId2131820734 = 2131820734;
        resId2131820724 = 2131820724;
        resId2131820647 = 2131820647;
        resId2131820704 = 2131820704;
        resId2131820721 = 2131820721;
        resId2131820733 = 2131820733;
        resId2131820732 = 2131820732;
        resId2131820722 = 2131820722;
        resId2131820720 = 2131820720;
        resId2131820729 = 2131820729;
        resId2131820666 = 2131820666;
        resId2131820623 = 2131820623;
        resId2131820648 = 2131820648;
        resId2131820713 = 2131820713;
        resId2131820702 = 2131820702;
        resId2131820730 = 2131820730;
        resId2131820718 = 2131820718;
        resId2131820710 = 2131820710;
        resId2131820692 = 2131820692;
        resId2131820756 = 2131820756;
        resId2131820621 = 2131820621;
        resId2131820620 = 2131820620;
        resId2131820719 = 2131820719;
        resId2131820691 = 2131820691;
        resId2131820707 = 2131820707;
        resId2131820715 = 2131820715;
        resId2131820716 = 2131820716;
        resId2131820731 = 2131820731;
    }
}
