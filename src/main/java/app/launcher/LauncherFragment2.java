package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment3;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.loopdcontainer.LoopdSplashActivity;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.AccessUtils;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConfig2;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.locale.ControlConfig;
import app.messages.EventSync;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class LauncherFragment2 extends BaseFragment3 {
    private Button updateButton;
    private String moduleType, moduleTypeId;
    private LinearLayout updateBox;
    private TextView updateTextView;
    private TextView notificationView;
    private String notificationLabel;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationText();
        }
    };

    private void updateNotificationText() {
        if (notificationView != null && notificationLabel != null) {
            String badge = LauncherUtils.getBadge(getContext(), "101");
            if (StringUtils.isEmpty(badge)) {
                notificationView.setText(notificationLabel);
            } else {
                notificationView.setText(notificationLabel + "(" + badge + ")");
                notificationView.setContentDescription(notificationLabel + "," + badge + " " + AppConfig.getRawString("general_label_notification"));
            }
        }
    }

    public void loadLauncherTiles() {
        Activity context = getHostActivity();
        if (context == null) {
            return;
        }
        List<Record> launchers = TapcrowdDatabase.queryList("launchers", moduleType, moduleTypeId, "order_value +0 DESC, id");

        List<Record> remove = new ArrayList<>();
        for (Record launcher : launchers) {
            if (!LauncherUtils.isVisible(launcher)) {
                remove.add(launcher);
            }
        }

        for (Record launcher : remove) {
            launchers.remove(launcher);
        }

        // Container that holds the tiles
        LinearLayout box = (LinearLayout) rootView.findViewById(R.id.box);
        if (box != null) {
            box.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout current = new LinearLayout(context);
        current.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        current.setOrientation(LinearLayout.HORIZONTAL);

        boolean first = true;
        for (final Record r : launchers) {
            // New instance of that cell
            View rootView;

            String icon = r.getString("icon");
            if (icon.contains("_2h_") || icon.contains("_2h.png")) {
                rootView = inflater.inflate(R.layout.cell_tile_launcher_2h, box, false);
            } else {
                rootView = inflater.inflate(R.layout.cell_tile_launcher, box, false);
            }

            // Icon
            ImageView icoView = (ImageView) rootView.findViewById(R.id.icon);
            ImageLoader.displayImage(icoView, icon);

            // Text
            TextView tv = (TextView) rootView.findViewById(R.id.text);
            String title = r.getString("title");

            String tileTextBackground = ControlConfig.getControlValueOrDefault("launcherTitleBackgroundColor");
            if (tileTextBackground == null) {
                tileTextBackground = ControlConfig.getControlValueOrDefault("navbarColor");
            }
            if (tileTextBackground == null) {
                tileTextBackground = "000000";
            }
            tv.setBackgroundColor(Color.parseColor("#90" + tileTextBackground));
            tv.setTextColor(AppConfig.getIntValue("launcherTextColor"));

            if (r.getString("moduletypeid").equals("65")) {
                int unreadNotificationsCount = TapcrowdDatabase.countRowsFiltered("push", "read", "0");

                if (UserSession.getUserId(getContext()) != null) {
                    unreadNotificationsCount += TapcrowdDatabase.countRowsFiltered("messages", "deleted == '0' AND userid == '" + UserSession.getUserId(getContext()) + "' AND read", "0");
                }

                if (unreadNotificationsCount > 0) {
                    tv.setText(title + "(" + String.valueOf(unreadNotificationsCount) + ")");
                    tv.setContentDescription(title + "," + unreadNotificationsCount + " " + AppConfig.getRawString("general_label_notification"));
                }

                if (unreadNotificationsCount == 0) {
                    tv.setText(title);
                }
            } else if (r.getString("moduletypeid").equals("101")) {
                notificationView = tv;
                notificationLabel = title;
                updateNotificationText();
            } else {
                tv.setText(title);
            }

            if (r.getString("moduletypeid").equals("91")) {
                int unreadpush = TapcrowdDatabase.countRowsFiltered("push", "read", "0");
                if (UserSession.getUserId(getContext()) != null) {
                    int unsyncedLeads = TapcrowdDatabase.countRowsFiltered("leads", "synced", "0");
                    unreadpush += unsyncedLeads;

                    if (unreadpush > 0) {
                        tv.setText(title + "(" + String.valueOf(unreadpush) + ")");
                        tv.setContentDescription(title + "," + unreadpush + " " + AppConfig.getRawString("general_label_notification"));
                    }

                    if (unreadpush == 0) {
                        tv.setText(title);
                    }
                } else {
                    tv.setText(title);
                }
            }

            // Clickable
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherUtils.openModule(getHostActivity(), r.getString("id"));
                }
            });

            if (icon.contains("_2.png") || icon.contains("_2_") || icon.contains("_2h.png") || icon.contains("_2h_")) {
                if (current.getChildCount() == 1) {
                    CardView cardView = (CardView) inflater.inflate(R.layout.cell_tile_launcher, box, false);
                    cardView.setBackgroundColor(AppConfig.getIntValue("launcherBackgroundColor"));
                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                    cardParams.weight = 0.5f;
                    if (!first) {
                        cardParams.topMargin = 0;
                    }
                    cardView.setLayoutParams(cardParams);
                    cardView.removeAllViews();
                    current.addView(cardView);
                    box.addView(current);
                    current = new LinearLayout(getContext());
                    current.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    current.setOrientation(LinearLayout.HORIZONTAL);
                    first = false;
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                if (!first) {
                    params.topMargin = 0;
                }
                rootView.setLayoutParams(params);
                box.addView(rootView);
                AppConfig2.Logger.log("FRD", "View added to box: " + ((LinearLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ", " + ((LinearLayout.LayoutParams) rootView.getLayoutParams()).bottomMargin);
                first = false;
            } else {
            // Add to current row
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                params.weight = 0.5f;
                if (current.getChildCount() == 1) {
                    params.leftMargin = 0;
                }
                if (!first) {
                    params.topMargin = 0;
                }
                rootView.setLayoutParams(params);
                current.addView(rootView);
                AppConfig2.Logger.log("FRD", "View added to row: " + ((LinearLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ", " + ((LinearLayout.LayoutParams) rootView.getLayoutParams()).bottomMargin);


                // Row full, new row
                if (current.getChildCount() == 2) {
                    // Add current to box, start a new row
                    box.addView(current);
                    AppConfig2.Logger.log("FRD", "Row added to box: " + ((LinearLayout.LayoutParams) current.getLayoutParams()).topMargin + ", " + ((LinearLayout.LayoutParams) current.getLayoutParams()).bottomMargin);
                    current = new LinearLayout(getContext());
                    current.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    current.setOrientation(LinearLayout.HORIZONTAL);
                    first = false;
                }
            }
        }

        // Add last uncomplete row
        if (current.getChildCount() != 0) {
            if (current.getChildCount() == 1) {
                CardView cardView = (CardView) inflater.inflate(R.layout.cell_tile_launcher, box, false);
                cardView.setBackgroundColor(0);
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                cardParams.weight = 0.5f;
                cardView.setLayoutParams(cardParams);
                cardView.removeAllViews();
                current.addView(cardView);
                AppConfig2.Logger.log("FRD", "Empty view added to row: " + ((LinearLayout.LayoutParams) cardView.getLayoutParams()).topMargin + ", " + ((LinearLayout.LayoutParams) cardView.getLayoutParams()).bottomMargin);
            }
            box.addView(current);
            AppConfig2.Logger.log("FRD", "Row added to box: " + ((LinearLayout.LayoutParams) current.getLayoutParams()).topMargin + ", " + ((LinearLayout.LayoutParams) current.getLayoutParams()).bottomMargin);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moduleType = getArguments().getString("type");
        moduleTypeId = getArguments().getString("typeid");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (415 == resultCode) {
            if (data == null) {
                Intent i = new Intent();
                i.putExtra("eventid", moduleTypeId);
                getHostActivity().setResult(415, i);
                getHostActivity().finish();
            }
        } else if (246 == resultCode) {
            Intent i = Login.createLoginIntent(getHostActivity());
            i.putExtra("homebutton", AppSettings.getHomeButton());
            i.putExtra("loginFromModule", true);
            i.putExtra("restart", false);
            getHostActivity().startActivityForResult(i, 0);
        } else if (-1 == resultCode && data != null && data.hasExtra("login") && data.hasExtra("passhash")) {
            if (AppSettings.isContainerApp()) {
                Intent intent = new Intent(getHostActivity(), LoopdSplashActivity.class);
                intent.putExtra("eventid", data.getStringExtra("eventId"));
                startActivity(intent);
            }
            Navigator.goHome(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.tileview, container, false);
        } else {
            reused = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        updateTextView = (TextView) rootView.findViewById(R.id.text_view_update_text);
        ViewStyler.styleText(updateTextView);
        updateTextView.setTextColor(AppConfig.getIntValue("textcolor"));
        updateTextView.setText(AppConfig.getRawString("update_app_label_update_available_android"));
        updateButton = (Button) rootView.findViewById(R.id.button_update_text);
        updateButton.setText(AppConfig.getRawString("update_app_action_update"));
        updateButton.setTextColor(AppConfig.getIntValue("textcolorButtons"));
        updateButton.setBackgroundColor(AppConfig.getIntValue("buttonBackgroundColor"));
        updateBox = (LinearLayout) rootView.findViewById(R.id.linear_update_box);
        if (AccessUtils.shouldShowUpdate(getHostActivity()))
            updateBox.setVisibility(View.VISIBLE);
        else
            updateBox.setVisibility(View.GONE);


        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String appPackageName = v.getContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        setupLayout();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        AppSettings.unregisterReceiver(getContext(), updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppSettings.registerReceiver(getContext(), getContext().getPackageName() + "ACTION_UPDATE_LAUNCHER", updateReceiver);
        Analytics.instance.trackEvent("event", SessionManager.getInstance().getEventId());
        final BaseFragment3 fragment = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = fragment.getHostActivity();
                if (activity != null) {
                    EventSync.syncEvents(activity);
                }
            }
        }).start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleType = getArguments().getString("type");
        moduleTypeId = getArguments().getString("typeid");
        loadLauncherTiles();

        if (reused) return;

        if (StringUtils.isEmpty(AppConfig.getStringValue("iPhone5launcherBackground"))) {
            view.setBackgroundColor(AppConfig.getIntValue("launcherBackgroundColor"));
        } else {
            ImageLoader.loadBitmap(AppConfig.getStringValue("iPhone5launcherBackground"), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    View v = getView();
                    if (v != null) {
                        v.setBackground(new BitmapDrawable(TCApplication.getInstance().getResources(), bitmap));
                    }
                }
            });
        }
    }
}
