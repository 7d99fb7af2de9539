/*
 * Publishes eight int identifiers as public static final fields, each set in the static block to
 * the number in its name.
 */
package app.resources;

public final class ResourceIdsB
{
    public static final int resId2131230873;
    public static final int resId2131231104;
    public static final int resId2131231125;
    public static final int resId2131231138;
    public static final int resId2131231123;
    public static final int resId2131231127;
    public static final int resId2131231122;
    public static final int resId2131231106;
    
    static {
        // The values run from 2131230873 to 2131231138, all below the int limit of 2147483647, and
        // this block is the only place they are written.
        resId2131230873 = 2131230873;
        resId2131231104 = 2131231104;
        resId2131231125 = 2131231125;
        resId2131231138 = 2131231138;
        resId2131231123 = 2131231123;
        resId2131231127 = 2131231127;
        resId2131231122 = 2131231122;
        resId2131231106 = 2131231106;
    }
}
