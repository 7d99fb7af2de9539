package com.tapcrowd.app.loopdcontainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapcrowd.app.modules.launcher.BaseLauncher;

/** Opens the home screen of the event in the "eventid" extra, above the list it was picked from. */
public class LoopdSplashActivity extends Activity {

    public static final String EXTRA_FROM_EVENT_LIST = "fromEventList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BaseLauncher.class);
        intent.putExtra("eventid", getIntent().getStringExtra("eventid"));
        startActivity(intent);
        finish();
    }
}
