package com.tapcrowd.app.modules.activityFeed1;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import app.locale.AppConfig;

/**
 * Asks whether to report a user to the event's organiser and, once confirmed, sends the report
 * ("registrant/report"; the API knows the reporting user by the app's session). The dialog shows
 * over the activity, so the fragment manager the callers pass is not needed.
 */
public class ReportUserDialog {

    private final Activity activity;
    private final String userId;

    public ReportUserDialog(Activity activity, String userId, FragmentManager fragmentManager) {
        this.activity = activity;
        this.userId = userId;
    }

    public void show() {
        OptionDialog.showConfirmDialog(activity, true, AppConfig.getRawString("general_label_reportuser"),
                AppConfig.getRawString("general_alert_message_report_user"), AppConfig.getRawString("general_alert_button_yes"),
                AppConfig.getRawString("general_alert_button_no"), new ActionDialog.AlertButtonListener() {
                    @Override
                    public void onClick(View view, ActionDialog dialog) {
                        dialog.dismiss();
                        send();
                    }
                }, null);
    }

    private void send() {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("registrantid", userId));
        params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = ApiClient.post("registrant/report", params, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, AppConfig.getRawString(response == null ? "general_alert_message_please_check_your_connection"
                                : "general_alert_message_user_reported"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
