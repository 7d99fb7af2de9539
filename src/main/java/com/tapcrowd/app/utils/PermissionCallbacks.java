package com.tapcrowd.app.utils;

/** What a screen that asked for a permission hears back. */
public final class PermissionCallbacks {

    public interface Listener {
        void onPermissionDenied();
    }
}
