package app.sorting;

import app.networking.NetworkingManager;

/** The order that contact lists are sorted in, shared by the networking screens. */
public final class SortSettings {

    public static void setSortType(String sortType) {
        NetworkingManager.Companion.setSortOrder(sortType);
    }
}
