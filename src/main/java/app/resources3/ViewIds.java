/*
 * Gives each contact detail view id a constant of the same name, taken from R.id.
 */
package app.resources3;

/** The ids of the contact detail's views. */
public final class ViewIds {
    public static final int contactImageView = R.id.contactImageView;
    public static final int headerBackground = R.id.headerBackground;
    public static final int ivDefaultProfile = R.id.ivDefaultProfile;
    public static final int linearLayoutAddInterest = R.id.linearLayoutAddInterest;
    public static final int scrollView = R.id.scrollView;
}
