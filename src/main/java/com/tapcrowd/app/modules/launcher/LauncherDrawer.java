package com.tapcrowd.app.modules.launcher;

/** A home screen with a drawer of modules, told when a module's screen is ready beside it. */
public interface LauncherDrawer {
    void onDrawerReady();
}
