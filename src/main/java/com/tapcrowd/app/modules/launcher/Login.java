package com.tapcrowd.app.modules.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.ApiRequest;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.locale.AppConfig;
import session.UserSession;

/**
 * The login screen: an attendee signs in to the current event with their e-mail address and
 * password ("user/login"). On success the user is kept (UserSession) and the result is RESULT_OK
 * with the extras login, passhash and eventId. Extras read: homebutton (the up button, default on),
 * showFinishMenu (a close item), restart (start the event's home again after signing in) and
 * loginFromModule (false when the start asked for the sign-in: going back then closes the app).
 */
public class Login extends TCActivity {

    static final int MENU_FINISH = 1;

    private EditText email;
    private EditText password;
    private TextView error;

    public static Intent createIntent(Context context) {
        return new Intent(context, Login.class);
    }

    public static Intent createLoginIntent(Activity activity) {
        return createIntent(activity);
    }

    /** The password as sent and kept: its SHA-256, in hex. */
    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(AppConfig.getRawString("login_title_login"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("homebutton", true));
        }
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        error = findViewById(R.id.login_error);
        email.setHint(AppConfig.getRawString("login_placeholder_email"));
        password.setHint(AppConfig.getRawString("login_placeholder_password"));
        TextView button = findViewById(R.id.login_button);
        button.setText(AppConfig.getRawString("login_action_login"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        final String login = email.getText().toString().trim();
        final String passhash = hash(password.getText().toString());
        final String eventId = SessionManager.getInstance().getEventId();
        error.setVisibility(View.GONE);
        new ApiRequest(this, "user/login").addParam("appid", AppConfig2.appId).addParam("eventid", eventId)
                .addParam("login", login).addParam("passhash", passhash)
                .setCallback(new ApiRequest.Callback() {
                    @Override
                    protected void onResponse(JSONObject response) throws JSONException {
                        JSONObject user = response.getJSONObject("data");
                        DataCache.storeObject("registrant", user);
                        UserSession.saveSession(Login.this, user.getString("id"), response.optString("sessionid"), true, true);
                        UserSession.saveLogin(Login.this, login, passhash);
                        setResult(RESULT_OK, new Intent().putExtra("login", login).putExtra("passhash", passhash).putExtra("eventId", eventId));
                        if (getIntent().getBooleanExtra("restart", false)) {
                            startActivity(new Intent(Login.this, BaseLauncher.class).putExtra("eventid", eventId)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        error.setText("Incorrect login".equals(errorMsg) ? AppConfig.getRawString("login_alert_message_incorrect") : errorMsg);
                        error.setVisibility(View.VISIBLE);
                    }
                }).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("showFinishMenu", false)) {
            menu.add(Menu.NONE, MENU_FINISH, Menu.NONE, AppConfig.getRawString("login_action_close"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FINISH) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("loginFromModule", false)) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }
}
