/*
 * Plain stand-in for the ad banners of list screens: the ad service is not rebuilt here, so a
 * screen's banner slot stays empty.
 */
package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

public final class BannerUtils {

    /** The banner of a module's screen: "module/screen[/id]". */
    public static String getBannerId(String moduleTypeId, String screen, String id) {
        return moduleTypeId + "/" + screen + (id == null ? "" : "/" + id);
    }

    public static void attachBanner(Fragment fragment, String bannerId) {
        AppConfig2.Logger.log("BannerUtils", "no banner for " + bannerId);
    }
}
