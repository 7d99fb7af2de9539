package com.tapcrowd.app.utils;

/** The headers that alphabetical lists are grouped under. */
public final class SectionKeys {

    /** A letter heads its own section; anything else goes under "#". */
    public static String keyFor(String firstCharacter) {
        return firstCharacter.matches("\\p{L}") ? firstCharacter : "#";
    }
}
