package com.tapcrowd.app.utils;

import androidx.fragment.app.Fragment;

import dialog.ConfirmDialog;

/** This device: its id, language and units. */
public class DeviceIds {

    /** Shows the text of the key with the email address kept on this device, to change it. */
    public static void showMessage(Fragment fragment, String key) {
        new ConfirmDialog(fragment.getActivity(), null, key).show();
    }
}
