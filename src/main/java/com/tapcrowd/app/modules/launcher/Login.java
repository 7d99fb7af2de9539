package com.tapcrowd.app.modules.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tapcrowd.app.TCActivity;

/** The login screen. */
public class Login extends TCActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static Intent createLoginIntent(Activity activity) {
        return createIntent(activity);
    }
}
