package com.tapcrowd.app.utils;

/** One choice of an option dialog. */
public class OptionItem {

    private final int icon;
    private final String label;

    /** icon is a drawable resource, or 0 for none. */
    public OptionItem(int icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
