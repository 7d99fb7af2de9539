/*
 * One int identifier, 2131689472, assigned in the static block at class initialization.
 */
package app.resources;

public final class ResourceIdsG
{
    public static final int resId2131689472;
    
    static {
        resId2131689472 = 2131689472;
    }
}
