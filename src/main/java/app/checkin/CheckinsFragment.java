/*
 * Shows check-in counters for one parent record of an event, a pager of check-in tabs, and scan
 * and search buttons that open other screens with the event and parent ids. J0 reads ids from the
 * arguments bundle and settings from the event's checkinsettings row, then styles the views,
 * builds the tabs and assigns the connectivity receivers. The k1 override refreshes the counters
 * and starts a 30-second loop that runs CheckinCountTask, whose TextSink callback rewrites the
 * counters when it flushes. A second handler loop reposts itself every 500 ms until no unsynced
 * check-in rows remain, then rebuilds the options menu, whose sync icon reflects that count.
 * Checking out all attendees runs as a BackgroundTaskUtil task.
 */
package app.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.eventapp.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DbHelper;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import app.callback.TextSink;
import app.checkin2.CheckinCountTask;
import app.checkin2.CheckinManager;
import app.locale.AppConfig;
import database.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the three counters and the scan and search buttons, and as
 * the callback for the checkout-all background task.
 */
public class CheckinsFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.TaskCallback {

    /**
     * Built in J0; the pager adapter holds this same list, so onFlush reaches the same dashboard
     * instance the pager shows.
     */
    private List<CheckinTab> tabs;

    /**
     * Looked up in J0; updateCounts checks each for null, so it can run before they are set.
     */
    private TextView totalView;
    private TextView inView;
    private TextView outView;
    /**
     * Read from the arguments bundle in J0 and passed on in the intents this fragment builds and
     * to each CheckinManager.
     */
    private String parentId;
    private String parentType;
    private String eventId;
    /**
     * True from the k1 override until the f1 override; pollRunnable checks it to decide whether to
     * reschedule itself.
     */
    private boolean resumed;

    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int CHECKIN_PERMISSION_REQUEST = 185;

    /**
     * True when the event's disablecheckout setting is anything other than "0", for example "1";
     * hides the in and out counters and the check-out-all menu item.
     */
    private boolean checkoutDisabled;
    /**
     * Forwarded to the scanner, search and list screens; J0 overwrites it from settings, passing
     * fastscan as the getValue fallback.
     */
    private String checkInType = "fastscan";

    /**
     * Receives progress from CheckinCountTask; only onFlush does real work.
     */
    TextSink syncCallback = new TextSink() {
        @Override
        public void onReset() {
        }

        @Override
        public void onReplace(String text) {
            if (progressDialog != null) {
                progressDialog.isShowing();
            }
        }

        // Runs when a count task finishes: reloads the header counters from the database and, if
        // the first tab is the dashboard, has it refresh its own counters too.
        @Override
        public void onFlush() {
            if (progressDialog != null) {
                progressDialog.isShowing();
            }
            updateCounts();
            if(tabs.size() > 0 && tabs.get(0).fragment instanceof  CheckinDashboardFragment) {
                ((CheckinDashboardFragment)tabs.get(0).fragment).updateCounters();
            }
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * both loops run there.
     */
    Handler refreshHandler = new Handler();
    /**
     * Started by onlineReceiver. With, say, 3 unsynced rows it reposts itself after 500 ms; once
     * the count reaches 0 it stops and invalidates the options menu, so onCreateOptionsMenu swaps
     * the unsynced icon for the plain sync icon.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts checkins rows whose synced column equals "0"; the boxed Long is unboxed for
            // the comparison.
            Long remaining = LocalDatabase.countRowsFiltered("checkins", "synced", "0");
            if (remaining > 0) {
                refreshHandler.postDelayed(refreshRunnable, 500);
            } else {
                Activity activity = H();

                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        }

    };

    Handler pollHandler = new Handler();
    // Reloads the counts every 30 seconds while the fragment is resumed
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            // After the f1 override clears resumed, the loop ends here without reposting, and no
            // further count task starts until the k1 override posts it again.
            if (!resumed) {
                return;
            }

            // Plain execute uses AsyncTask's default serial executor, unlike the refresh menu
            // action, which uses the thread pool.
            new CheckinCountTask(getContext(), syncCallback).execute();

            pollHandler.postDelayed(pollRunnable, 30000);
        }
    };

    /**
     * BackgroundTaskUtil shows this message while it runs onBackgroundTask with TASK_CHECKOUT_ALL
     * and a null parameter.
     */
    private void startCheckoutAllTask() {

        String mes = AppConfig.getRawString("photosharer_alert_message_uploading");
        BackgroundTaskUtil.startTask(this, this, TASK_CHECKOUT_ALL, null, mes);
    }

    /**
     * Shared by startCheckoutAllTask and the switch in onBackgroundTask so the two ids match.
     */
    private static final String TASK_CHECKOUT_ALL = "TASK_CHECKOUT_ALL";

    /**
     * Only TASK_CHECKOUT_ALL does any work; every id returns null, so the completion callback
     * receives no result.
     */
    @Override
    public Object onBackgroundTask(String taskUniqueId, Object param) {

        switch (taskUniqueId) {
            case TASK_CHECKOUT_ALL: {

                Context context = getContext().getApplicationContext();
                // Built from the stored parent type and id, so all registrants of the current
                // parent are checked out.
                CheckinManager mgr = new CheckinManager(context, parentType, parentId);
                mgr.checkOutAllRegistrants();

                break;
            }
        }
        return null;
    }

    /**
     * The three task callbacks are left empty; after confirmation, the dialog listener in d1
     * refreshes the screen instead.
     */
    @Override
    public void onTaskStarted(String taskUniqueId) {

    }

    @Override
    public void onTaskComplete(String taskUniqueId, Object result) {

    }

    @Override
    public void onTaskCancelled(String taskUniqueId, Object result) {

    }

    /**
     * Pairs a page fragment with the title the pager shows for it.
     */
    private class CheckinTab {
        public Fragment fragment;
        public String title;

        public CheckinTab(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    /**
     * Base intent for the scanner and search screens, carrying the event id, the parent type and
     * id, and the check-in type.
     */
    private Intent newCheckinIntent() {
        Intent intent = new Intent();
        intent.putExtra("eventid", eventId);
        intent.putExtra("parenttype", parentType);
        intent.putExtra("parentid", parentId);
        intent.putExtra("checkInType", checkInType);
        return intent;
    }

    /**
     * Builds a fresh CheckinManager on each call and writes the three counts as decimal text; "" +
     * 12 becomes "12".
     */
    private void updateCounts() {
        CheckinManager mgr = new CheckinManager(H(), parentType, parentId);
        int registrants = mgr.getCheckinCount();
        int outCount = mgr.getCheckoutCount();
        int inCount = mgr.getCheckedInCount();
        if (totalView != null) {
            totalView.setText("" + registrants);
        }
        if (inView != null) {
            inView.setText("" + inCount);
        }
        if (outView != null) {
            outView.setText("" + outCount);
        }
    }

    /**
     * Elapsed-realtime time of the last accepted counter tap; starting at 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0L;

    /**
     * Opens CheckInListFragment in a mode chosen by the tapped counter: 1 for currently in, 2 for
     * checked out, 0 for the total, each with its matching label as the title.
     */
    private void onCounterClicked(int id) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted taps move the timestamp, so a tap 700 ms after an accepted one is dropped,
        // while one at 1200 ms opens the list.
        lastClickTime = SystemClock.elapsedRealtime();

        String title = "";
        Intent intent = null;

        switch (id) {
            case R.id.checkins_in_ll:

                title = AppConfig.getRawString("checkin_label_currently_in");
                intent = CheckInListFragment.createIntent(1, parentType, parentId);
                break;
            case R.id.checkins_out_ll:

                title = AppConfig.getRawString("checkin_label_checked_out");
                intent = CheckInListFragment.createIntent(2, parentType, parentId);
                break;
            case R.id.checkins_total_ll:

                title = AppConfig.getRawString("checkin_label_checked_in");
                intent = CheckInListFragment.createIntent(0, parentType, parentId);
                break;
        }

        // Any other id leaves intent null and nothing opens.
        if (intent == null) {
            return;
        }

        intent.putExtra("checkInType", checkInType);

        Navigator.startFragment(H(), intent, CheckInListFragment.class, title);

    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        Analytics.track(this, Analytics.createEvent("93", "list", null));

        EmptyStateUtils.setLabel(s0(), R.id.checkins_in_lbl, "checkin_label_currently_in");
        EmptyStateUtils.setLabel(s0(), R.id.checkins_total_lbl, "checkin_label_checked_in");
        EmptyStateUtils.setLabel(s0(), R.id.checkins_out_lbl, "checkin_label_checked_out");

        Bundle extras = M();
        eventId = extras.getString("eventid");
        parentType = extras.getString("parenttype");
        parentId = extras.getString("parentid");

        // Settings come from the first checkinsettings row whose eventid matches; missing values
        // fall back to the defaults given to getValue.
        Record settingsRecord = LocalDatabase.queryFirstRowWithArg("checkinsettings", "eventid", eventId);
        checkoutDisabled = !settingsRecord.getValue("disablecheckout", "0").equals("0");

        checkInType = settingsRecord.getValue("checkintype", "fastscan");


        totalView = (TextView) s0().findViewById(R.id.checkins_total);
        inView = (TextView) s0().findViewById(R.id.checkins_in);
        outView = (TextView) s0().findViewById(R.id.checkins_out);

        // The counter strip takes the action bar background colour, and its borders, labels and
        // numbers take the action bar content colour.
        s0().findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(AppConfig.getIntValue("actionbarBackgroundColor"));
        s0().findViewById(R.id.checkins_counter_border_1).setBackgroundColor(AppConfig.getIntValue("actionbarContentColor"));
        s0().findViewById(R.id.checkins_counter_border_2).setBackgroundColor(AppConfig.getIntValue("actionbarContentColor"));

        ((TextView) s0().findViewById(R.id.checkins_in_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        ((TextView) s0().findViewById(R.id.checkins_total_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        ((TextView) s0().findViewById(R.id.checkins_out_lbl)).setTextColor(AppConfig.getIntValue("actionbarContentColor"));

        totalView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        inView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        outView.setTextColor(AppConfig.getIntValue("actionbarContentColor"));

        H().findViewById(R.id.checkins_total_ll).setOnClickListener(this);
        H().findViewById(R.id.checkins_in_ll).setOnClickListener(this);
        H().findViewById(R.id.checkins_out_ll).setOnClickListener(this);




        ImageView scanButton = (ImageView) s0().findViewById(R.id.scan);

        // Round background in navbarColor; only when that colour is white is the barcode icon
        // re-tinted with navigationColor, otherwise the layout's icon stays.
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(AppConfig.getIntValue("navbarColor"));
        if (AppConfig.getIntValue("navbarColor") == Color.WHITE) {
            scanButton.setImageDrawable(ViewStyler.getTintedDrawable(H(), R.drawable.icon_barcode, AppConfig.getIntValue("navigationColor")));
        }

        scanButton.setBackgroundDrawable(sd);
        scanButton.setContentDescription(AppConfig.getRawString("general_action_scan"));


        scanButton.setOnClickListener(this);

        // Declared final so both connectivity receivers can capture it and toggle it later.
        final ImageView searchButton = (ImageView) s0().findViewById(R.id.search);

        sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(AppConfig.getIntValue("navbarColor"));
        if (AppConfig.getIntValue("navbarColor") == Color.WHITE) {
            searchButton.setImageDrawable(ViewStyler.getTintedDrawable(H(), R.drawable.icon_search, AppConfig.getIntValue("navigationColor")));
        }

        searchButton.setBackgroundDrawable(sd);
        searchButton.setContentDescription(AppConfig.getRawString("general_label_search"));


        searchButton.setOnClickListener(this);

        // Only the dashboard tab is added, so the pager shows a single page.
        tabs = new ArrayList<CheckinTab>();
        tabs.add(new CheckinTab(CheckinDashboardFragment.newInstance(parentType, parentId), AppConfig.getRawString("checkin_label_checked_in")));

        View out = s0().findViewById(R.id.checkins_out_ll);
        View o2 = s0().findViewById(R.id.checkins_counter_border_2);

        View in = s0().findViewById(R.id.checkins_in_ll);
        View i2 = s0().findViewById(R.id.checkins_counter_border_1);

        // With checkout disabled, only the total counter stays visible; the in and out counters
        // and their borders are all hidden.
        if (checkoutDisabled) {
            out.setVisibility(View.GONE);
            o2.setVisibility(View.GONE);
            in.setVisibility(View.GONE);
            i2.setVisibility(View.GONE);
        } else {
            out.setVisibility(View.VISIBLE);
            o2.setVisibility(View.VISIBLE);
            in.setVisibility(View.VISIBLE);
            i2.setVisibility(View.VISIBLE);
        }

        // The adapter receives the same tabs list, so its pages are the fragment instances that
        // onFlush and the check-out-all flow use.
        CheckinsPagerAdapter mAdapter = new CheckinsPagerAdapter(tabs, N());
        ViewPager mPager = ((ViewPager) s0().findViewById(R.id.pager));
        mPager.setAdapter(mAdapter);

        // Shows the no-internet notice, but greys out and disables search only when DbHelper finds
        // no local data for the event, so search stays usable offline once data is stored.
        offlineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                ViewStyler.showNotice(H(), AppConfig.getRawString("checkin_label_no_internet"), Color.parseColor("#F44336"));

                // Disable the search button while offline when the event has no local data
                if (!DbHelper.TableChecker.hasEventData(context, eventId)) {
                    searchButton.setClickable(false);

                    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.getPaint().setColor(Color.parseColor("#eaeaea"));
                    if (AppConfig.getIntValue("navbarColor") == Color.WHITE) {
                        searchButton.setImageDrawable(ViewStyler.getTintedDrawable(H(), R.drawable.icon_search, AppConfig.getIntValue("navigationColor")));
                    }

                    searchButton.setBackgroundDrawable(shape);
                }
            }
        };

        // Hides the notice, restores the search button and its normal background, and starts
        // refreshRunnable so the menu icon updates once pending check-ins have synced.
        onlineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                ViewStyler.hideNotice(H());

                searchButton.setClickable(true);

                ShapeDrawable sd = new ShapeDrawable(new OvalShape());
                sd.getPaint().setColor(AppConfig.getIntValue("navbarColor"));

                if (AppConfig.getIntValue("navbarColor") == Color.WHITE) {
                    searchButton.setImageDrawable(ViewStyler.getTintedDrawable(H(), R.drawable.icon_search, AppConfig.getIntValue("navigationColor")));
                }

                searchButton.setBackgroundDrawable(sd);

                refreshHandler.post(refreshRunnable);
            }
        };

    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);

        Z1(true);
    }

    /**
     * Both branches add the same refresh item with id 44 and differ only in the icon that marks
     * unsynced rows; item 43, check out all, is added only when checkout is enabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (LocalDatabase.countRowsFiltered("checkins", "synced", "0") > 0) {
            MenuItem item = menu.add(0, 44, 0, AppConfig.getRawString("general_action_refresh_data"));
            item.setIcon(R.drawable.navbar_sync_unsynceditems);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem item = menu.add(0, 44, 0, AppConfig.getRawString("general_action_refresh_data"));
            item.setIcon(R.drawable.navbar_sync);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (!checkoutDisabled) {


            MenuItem mi = menu.add(0, 43, 0, AppConfig.getRawString("checkin_action_check_out_all_attendees"));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Keeps the first inflated root and returns it on later calls; a kept view is first removed
     * from its old parent, and viewReattached records that it was reused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_checkin_detail, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewReattached = true;
        }

        return rootView;
    }

    /**
     * Item 43 asks for confirmation before checking everyone out; item 44 starts a count task on
     * the thread pool executor, whose flush refreshes the counters. Both then pass the item to the
     * superclass handler.
     */
    @Override
    public boolean d1(MenuItem item) {
        if (item.getItemId() == 43) {

            ActionDialog.AlertButtonListener lis = new ActionDialog.AlertButtonListener() {
                @Override
                public void onButtonClick(View v, ActionDialog dialog) {
                    dialog.dismiss();

                    startCheckoutAllTask();

                    // After starting the task, calls k1 on each tab fragment for which y0 returns
                    // true, then this fragment's own k1 override, which reruns updateCounts and
                    // posts the poll loop.
                    for (CheckinTab tab : tabs) {
                        if (tab.fragment.y0()) {
                            tab.fragment.k1();
                        }
                    }
                    k1();
                }
            };

            String mes = AppConfig.getRawString("checkin_alert_message_are_you_sure_check_out_all_attendees");


            OptionDialog.showConfirm(H(), false, "", mes, AppConfig.getRawString("general_alert_button_yes"), AppConfig.getRawString("general_alert_button_no"), lis, null);
        } else if (item.getItemId() == 44) {
            new CheckinCountTask(getContext(), syncCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return super.d1(item);
    }

    /**
     * Serves the shared tabs list as pager pages; the page count and titles come straight from it.
     */
    public class CheckinsPagerAdapter extends FragmentStatePagerAdapter {
        private List<CheckinTab> tabs;

        public CheckinsPagerAdapter(List<CheckinTab> fragments, FragmentManager fm) {
            super(fm);

            this.tabs = fragments;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {

            // Hands this fragment's M() bundle to the page's X1 and returns the stored instance,
            // so getItem never creates a new fragment.
            tabs.get(position).fragment.X1(CheckinsFragment.this.M());
            return tabs.get(position).fragment;
        }
    }

    /**
     * Rebuilds the options menu, refreshes the counters, sets resumed and posts pollRunnable,
     * which starts a count task when the handler runs it and then every 30 seconds.
     */
    @Override
    public void k1() {
        super.k1();

        Activity a = H();
        if (a != null) {
            a.invalidateOptionsMenu();
        }

        updateCounts();
        resumed = true;

        pollHandler.post(pollRunnable);
    }

    /**
     * Clearing resumed ends the poll loop at its next run; a callback already posted still runs
     * once.
     */
    @Override
    public void f1() {
        super.f1();
        resumed = false;
    }

    /**
     * Counter taps go through the debounce in onCounterClicked; scan needs the camera permission
     * and requests it if it is missing; search opens the search screen with
     * intent_extra_open_search set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.checkins_in_ll:
            case R.id.checkins_out_ll:
            case R.id.checkins_total_ll:
                onCounterClicked(v.getId());
                break;
            case R.id.scan:
                // Without permission nothing opens here; onRequestPermissionsResult continues once
                // the user answers.
                if (contentcompat.ContextPermissions.checkSelfPermission(H(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activitycompat.ActivityPermissions.requestPermissions(H(), new String[]{Manifest.permission.CAMERA}, CHECKIN_PERMISSION_REQUEST);
                    break;
                } else {
                    Navigator.startScreen(H(), newCheckinIntent(), Navigator.SCANNER_SCREEN, AppConfig.getRawString("checkin_action_scan"));
                    break;
                }
            case R.id.search:
                intent = newCheckinIntent();
                intent.putExtra("intent_extra_open_search", true);
                Navigator.startScreen(H(), intent, Navigator.SEARCH_SCREEN, AppConfig.getRawString("checkin_action_search"));
                break;
        }
    }

    /**
     * For the camera request code, checks the permission again instead of reading grantResults and
     * opens the scanner only if it is now granted; a denial leaves the screen as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CHECKIN_PERMISSION_REQUEST: {
                Intent intent = new Intent();
                intent.putExtra("eventid", eventId);
                intent.putExtra("parenttype", parentType);
                intent.putExtra("parentid", parentId);
                if (contentcompat.ContextPermissions.checkSelfPermission(H(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Navigator.startScreen(H(), intent, Navigator.SCANNER_SCREEN, AppConfig.getRawString("checkin_action_scan"));
                }
            }
        }
    }
}
