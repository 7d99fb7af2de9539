package com.tapcrowd.app.utils;

/** One choice of an option dialog. */
public class OptionItem {

    public final int id;
    public final String title;

    public OptionItem(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
