/*
 * Gives each view id of the networking panels a constant of the same name, taken from R.id, so
 * other code can use them through this class.
 */
package app.resources;

import com.crowdcompass.appOgVXiMBaV6.R;

/** The ids of the networking panels' views. */
public final class ViewIds {
    public static final int avatarsContainer = R.id.avatarsContainer;
    public static final int progressBar1 = R.id.progressBar1;
    public static final int progressBar2 = R.id.progressBar2;
    public static final int progressBar3 = R.id.progressBar3;
    public static final int switchShowInterest = R.id.switchShowInterest;
    public static final int viewInterestSetting = R.id.viewInterestSetting;
}
