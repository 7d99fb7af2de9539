/*
 * Holds one home-screen module tile: its id, title, icon URL, module type and badge text. The
 * badge is the only field that can change after construction.
 */
package com.tapcrowd.app.utils;

/** One module tile of the home screen. */
public class LauncherItem {

    private final String id;
    private final String title;
    private final String iconUrl;
    /**
     * This field is not final, unlike the others, so a tile's count can be replaced through
     * setBadge without building a new item.
     */
    private String badge;
    private final String moduleTypeId;

    public LauncherItem(String id, String title, String iconUrl, String badge, String moduleTypeId) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.badge = badge;
        this.moduleTypeId = moduleTypeId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getModuleTypeId() {
        return moduleTypeId;
    }
}
