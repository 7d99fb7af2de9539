package com.tapcrowd.app.loopdcontainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapcrowd.app.modules.launcher.BaseLauncher;

/** Opens the home screen of the event in the "eventid" extra. */
public class LoopdSplashActivity extends Activity {

    public static final String EXTRA_FROM_EVENT_LIST = "fromEventList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BaseLauncher.class);
        intent.putExtra("eventid", getIntent().getStringExtra("eventid"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
