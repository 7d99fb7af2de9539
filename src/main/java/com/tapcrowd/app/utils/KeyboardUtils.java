/*
 * Hides the on-screen keyboard through the application's input method service, and does nothing
 * when no editor is taking text input.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.tapcrowd.app.TCApplication;

/** The on-screen keyboard. */
public final class KeyboardUtils {

    /** Hides the keyboard where it is showing. */
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) TCApplication.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText()) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }
}
