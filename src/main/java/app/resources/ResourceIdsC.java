/*
 * Two int identifiers, each set in the static block to the number in its name.
 */
package app.resources;

public final class ResourceIdsC
{
    public static final int resId2131361794;
    public static final int resId2131361817;
    
    static {
        resId2131361794 = 2131361794;
        resId2131361817 = 2131361817;
    }
}
