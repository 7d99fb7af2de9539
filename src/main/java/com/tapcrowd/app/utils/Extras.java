package com.tapcrowd.app.utils;

/** Names of the extras screens hand back to each other. */
public final class Extras {

    public static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
}
