/*
 * Lists the scavenger items for one launcher and group, lets the user scan codes, and marks the
 * matching items as found. Item loading, the event scan download and each scan recording run on a
 * background scheduler and report on the main thread. Their disposables all go into one
 * Subscription, which W0 disposes. A scanner result goes from K0 through
 * dataService.findScancodeItem to submitScannedCode, which ticks the row at once and records the
 * scan in the background. After a recorded scan or an event download, showCongratulations checks
 * the group with dataService.isScancodeGroup and may open a congratulations page or dialog.
 */
package app.scavenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.modules.Gallery;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.OptionDialog;

import app.db.TapcrowdDatabase;
import dialog.ConfirmDialog;
import app.locale.AppConfig;
import session.UserSession;

import java.util.List;

import reactive.SubscriberCallback;
import reactive.Task;

import app.background.BackgroundScheduler;

import io.reactivex.disposables.Disposable;
import disposable.Subscription;

import app.threading.MainThreadScheduler;

/**
 * Fragment for the Scavenger Hunt
 *
 * Extends BaseFragment2
 *
 * Lists the scavenger items, scans codes, marks found items, shows the congratulations and the explanation image.
 */

public class ScavengerHuntFragment extends BaseFragment2 {

    /**
     * Request code passed to the scanner; K0 uses it to tell the scanner's result apart from other
     * results, which go to the superclass.
     */
    private final int scanRequestCode = 650;
    /**
     * Id of the info menu item added in S0 and matched again in d1.
     */
    private final int infoMenuItemId = 16;
    /**
     * Null until the first non-empty item list arrives in loadItems; submitScannedCode and
     * showCongratulations return early while it is null.
     */
    private ScanItemAdapter itemAdapter;
    /**
     * Created in o1; loadItems, showCongratulations, showSplashGallery, K0 and z2 all call it, so
     * it must be set before any of them runs.
     */
    private ScavengerHuntManager dataService;
    private ProgressBar progressBar;
    private String launcherId;
    private String groupId;

    /**
     * Row of the launchers table for launcherId, looked up in P0; S0, o1, showSplashGallery and
     * the scan and event tasks read it, so the lookup must have happened before them.
     */
    private Record launcherConfig;
    /**
     * Collects the disposable of every background task started here, so one unsubscribe in W0
     * cancels them all.
     */
    private Subscription subscription = new Subscription();

    /**
     * Does nothing when no list is shown yet or when no row's value equals the code, so a code
     * that dataService knows but the adapter lacks is dropped silently.
     */
    private void submitScannedCode(final String code) {
        if (itemAdapter == null) {
            return;
        }
        final int matchingPosition = itemAdapter.findPositionByCode(code);
        if (matchingPosition == -1) {
            return;
        }

        // The row is ticked before the scan is recorded, so the user sees the result at once;
        // onError below undoes it.
        markItemAsScanned(matchingPosition);

        final ScavengerItem targetItem = itemAdapter.getItem(matchingPosition);
        // recordItemScan throws on failure, which reaches onError; success always emits true and
        // leads to showCongratulations.
        Task.fromCallable(() -> recordItemScan(targetItem))
                .subscribeOn(BackgroundScheduler.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(new SubscriberCallback<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription.add(d);
                    }

                    @Override
                    public void onNext(Boolean b) {
                        showCongratulations();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Clearing the timestamp makes getView draw the trophy icon again and lets
                        // K0 accept the same code on a later scan.
                        targetItem.timestamp = null;
                        if (itemAdapter != null) {
                            itemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Chooses "group" or "launcher" from the isNested flag in the M() bundle; the same flag drives
     * getSourceId, and both are passed to Tracker.
     */
    private String getSourceType() {
        return M().getBoolean("isNested", false) ? "group" : "launcher";
    }

    /**
     * Returns the group id when nested, otherwise the launcher id.
     */
    private String getSourceId() {
        String id;
        // z2 puts isNested true when it opens a nested group, so the screen opened that way
        // reports the group id instead of the launcher id.
        if (M().getBoolean("isNested", false)) {
            id = groupId;
        } else {
            id = M().getString("launcherid", null);
        }

        return id;
    }

    private void hideProgress() {
        progressBar.setVisibility(ProgressBar.GONE);
    }

    //<editor-fold desc="Manager actions">

    private Boolean recordItemScan(ScavengerItem scavengerItem) throws Exception {
        dataService.recordScan(launcherConfig.getString("eventid"), scavengerItem.id);
        return true;
    }

    private void onItemRecorded(Boolean b) throws Exception {
        showCongratulations();
    }

    /**
     * Callback of the confirm dialog: the scanner opens only if a token exists by then, otherwise
     * nothing happens.
     */
    private void retryScanner() {
        if (!StringUtils.isEmpty(UserSession.getToken(TCApplication.getInstance().getApplicationContext()))) {
            launchScanner();
        }
    }

    /**
     * Offline users go straight to the scanner; online users need a session token, and without one
     * they get a confirm dialog that retries through retryScanner.
     */
    private void onScanButtonClicked(View v) {
        if (UserSession.isOffline(TCApplication.getInstance().getApplicationContext())) {
            launchScanner();
        } else {
            if (StringUtils.isEmpty(UserSession.getToken(TCApplication.getInstance().getApplicationContext()))) {
                new ConfirmDialog(v.getContext(), this::retryScanner, "").show();
            } else {
                launchScanner();
            }
        }
    }

    private List<ScavengerItem> fetchItems() throws Exception {
        return dataService.loadItems(groupId);
    }

    /**
     * Uses its own ScavengerHuntManager rather than dataService; subscribeEventKey treats the
     * returned string "SUCCESS" as a signal to reload the items.
     */
    private String fetchEventKey() throws Exception {
        return new ScavengerHuntManager().downloadScans(launcherConfig.getString("eventid"));
    }

    /**
     * The scanner's answer comes back to K0 under scanRequestCode.
     */
    private void launchScanner() {
        Navigator.startForResult(H(), new Intent(), Navigator.SCANNER, AppConfig.getRawString("scan_title_scan"), scanRequestCode);
    }

    private void applyItemList(List<ScavengerItem> list) {
        itemAdapter = new ScanItemAdapter(H(), list);
        B2(itemAdapter);
    }

    private void applyNestedItemList(List<ScavengerItem> list) {
        itemAdapter = new ScanItemAdapter(H(), list);
        B2(itemAdapter);
    }

    /**
     * Reached after each recorded scan and each non-empty event download; it acts only when
     * dataService.isScancodeGroup(groupId) is true.
     */
    private void showCongratulations() {
        if (itemAdapter == null) {
            return;
        }

        // Congratulation settings come from the scavengerhunt table row for this launcher, not
        // from launcherConfig.
        final Record launchRecor = TapcrowdDatabase.queryFirstRowWithArg("scavengerhunt", "launcherid", launcherId);

        if (dataService.isScancodeGroup(groupId)) {
            Tracker.instance.logEvent("scavengerhuntcomplete", getSourceType(), getSourceId(), groupId);
            // A congratulations URL wins over congratulations text; with neither key, only the
            // tracker event is logged.
            if (launchRecor.hasKey("congratulationsurl")) {
                Intent intent = new Intent();
                String congratulationURL = launchRecor.getString("congratulationsurl");
                // The query separator depends on the URL: "done" becomes
                // "done?appid=A&deviceid=D", while "done?x=1" becomes
                // "done?x=1&appid=A&deviceid=D".
                String finalURL = congratulationURL + (congratulationURL.contains("?") ? "&" : "?") + "appid=" + AppConfig2.appId + "&deviceid=" + DeviceIds.getDeviceId(H());
                intent.putExtra("url", finalURL);
                Navigator.start(H(), intent, Navigator.CATALOG, AppConfig.getRawString("catalog_title_detail"));
            } else if (launchRecor.hasKey("congratulationstext")) {
                OptionDialog.show(H(), false, "", launchRecor.getString("congratulationstext"));
            }
        }

    }

    private void showSplashGallery() {
        // The explanation image opens by itself once per eventid; the flag is stored before the
        // gallery starts, so later visits skip it. The info menu item in d1 still opens it at any
        // time.
        if (launcherConfig.hasKey("splashscreenurl") && !dataService.isExplanationImageShown(launcherConfig.getStringOpt("eventid", false))) {
            dataService.setExplanationImageShown(launcherConfig.getStringOpt("eventid", false), true);
            Intent intent = new Intent(H(), Gallery.class);
            intent.putExtra("urls", launcherConfig.getString("splashscreenurl"));
            intent.putExtra("showClose", true);
            k2(intent);
        }
    }

    private void subscribeEventKey() {
        Task.fromCallable(() -> fetchEventKey())
            .subscribeOn(BackgroundScheduler.io())
            .observeOn(MainThreadScheduler.main())
            .subscribe(new SubscriberCallback<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    subscription.add(d);
                }

                // The progress bar is hidden on completion and on error.
                @Override
                public void onComplete() {
                    hideProgress();
                }

                @Override
                public void onError(Throwable t) {
                    hideProgress();
                }

                @Override
                public void onNext(String s) {
                    // An empty result leads to no reload and no congratulations; any other
                    // non-empty value still reaches showCongratulations.
                    if (StringUtils.isEmpty(s)) return;
                    if ("SUCCESS".equals(s)) {
                        // loadItems replaces the adapter asynchronously, so the
                        // showCongratulations call below runs against the list shown before the
                        // reload.
                        loadItems();
                    }
                    showCongratulations();
                }
            });
    }
    //</editor-fold>

    /**
     * Reads the launcher and the group from the arguments.
     */
    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        // launcherId and groupId come from the M() bundle; launcherConfig can be read only after
        // launcherId is known.
        Z1(true);

        launcherId = M().getString("launcherid");
        launcherConfig = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId);

        groupId = M().getString("groupid");
    }

    /**
     * Adds the info item when an explanation image is configured.
     */
    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);
        // Added only when an explanation image exists; d1 answers it through infoMenuItemId.
        if(launcherConfig.hasKey("splashscreenurl")) {
            MenuItem item = menu.add(0, infoMenuItemId, 0, AppConfig.getRawString("scavengerhunt_action_info"));
            item.setIcon(ViewStyler.getTintedDrawable(H(), R.drawable.ic_info, AppConfig.getIntValue("navigationColor")));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * Inflates the layout once and reuses it afterwards.
     */
    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept in m from before is reused instead of being inflated again.
        if (NetworkUtils.isViewEmpty(m)) {
            m = inflater.inflate(R.layout.fragment_scavenger_hunt, container, false);
        } else {
            n = true;

            // Android will not add a view that already has a parent, so the reused layout is
            // detached from its old container before it is returned.
            ViewGroup parent = (ViewGroup) m.getParent();
            if (parent != null) {
                parent.removeView(m);
            }
        }

        return m;
    }

    /**
     * Disposes the pending subscriptions.
     */
    @Override
    public void W0(){
        super.W0();
        // Disposes the list load, the event key download and the scan recording. All register
        // their disposables in subscription.
        subscription.unsubscribe();
    }

    /**
     * Handles the result of the scanner.
     */
    @Override
    public void K0(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanRequestCode) {
            // A cancelled scan or an empty code is ignored without a message.
            if (data == null || StringUtils.isEmpty(data.getStringExtra("SCAN_RESULT"))) {
                return;
            }
            final String scannedCode = data.getStringExtra("SCAN_RESULT");
            Tracker.instance.logEvent("scannedscavengerhunt", getSourceType(), getSourceId(), scannedCode);

            AppConfig2.logger.log("Scavenger Hunt", "Scan code : " + scannedCode);

            // The code is checked against dataService for groupId: an empty id means the code is
            // unknown, and a set timestamp means it was already found.
            final ScavengerItem item = dataService.findScancodeItem(groupId, scannedCode);
            if (StringUtils.isEmpty(item.id)) {
                Toast.makeText(H(), AppConfig.getRawString("scavengerhunt_label_no_results_for_this_code"), Toast.LENGTH_SHORT).show();
            } else {
                if (StringUtils.isEmpty(item.timestamp)) {
                    submitScannedCode(scannedCode);
                } else {
                    Toast.makeText(H(), AppConfig.getRawString("scavengerhunt_label_already_scanned"), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.K0(requestCode, resultCode, data);
        }
    }

    /**
     * Expects a valid adapter position; setting timestamp to "0" is enough for getView to draw the
     * checked icon from then on.
     */
    public void markItemAsScanned(int position) {
        final ScavengerItem item = itemAdapter.getItem(position);
        if (item == null) {
            return;
        }
        item.timestamp = "0";

        final View visibleView = itemAdapter.getVisibleView(position);
        // A row that is not on screen is redrawn by getView on the next layout; a visible row is
        // animated in place.
        if (visibleView == null) {
            itemAdapter.notifyDataSetChanged();
        } else {
            final TextView initialTextView = visibleView.findViewById(R.id.initial);
            final ImageView imageView = visibleView.findViewById(R.id.icon);

            // Over one second the initial letter fades out while the checked icon fades in from
            // fully transparent.
            initialTextView.animate()
                    .alpha(0)
                    .setDuration(1000);

            imageView.setAlpha(0f);
            imageView.setVisibility(View.VISIBLE);
            imageView.animate()
                    .alpha(1f)
                    .setDuration(1000);
            imageView.setImageResource(R.drawable.scavenger_checked);
        }

    }

    public void loadItems() {
        Task.fromCallable(() -> fetchItems())
            .subscribeOn(BackgroundScheduler.io())
            .observeOn(MainThreadScheduler.main())
            .subscribe(new SubscriberCallback<List<ScavengerItem>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    subscription.add(d);
                }

                @Override
                public void onNext(List<ScavengerItem> list) {
                    // A null or empty list only logs and leaves any earlier adapter in place.
                    if (list == null || list.isEmpty()) {
                        AppConfig2.logger.log("Scavenger Hunt", "No items found");
                    } else {
                        // getGroupsFound also decides in z2 whether a tap opens a nested group or
                        // an item detail.
                        if(dataService.getGroupsFound()) {
                            applyNestedItemList(list);
                        } else {
                            applyItemList(list);
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     */
    @Override
    public boolean d1(MenuItem item) {
        // Opens the same gallery as showSplashGallery, but without checking or setting the shown
        // flag.
        if (item.getItemId() == infoMenuItemId) {
            Intent intent = new Intent(H(), Gallery.class);
            intent.putExtra("urls", launcherConfig.getString("splashscreenurl"));
            intent.putExtra("showClose", true);
            k2(intent);
        }
        // The superclass result is returned even when the info item was handled here.
        return super.d1(item);
    }

    /**
     * Sets up the description and the scan button, then loads the items.
     */
    @Override
    public void o1(View view, Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);

        Analytics.attach(this, Analytics.getConfig("92", "list", null));

        TextView description = view.findViewById(R.id.description);
        if(launcherConfig.hasKey("description")) {
            description.setText(launcherConfig.getString("description"));
        } else {
            description.setVisibility(View.GONE);
        }

        ImageView addButton = view.findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);

        // The scan button gets a circle filled with navbarColor; only when that color is white is
        // its image swapped for the QR icon tinted with navigationColor.
        final ShapeDrawable colorCircle = new ShapeDrawable(new OvalShape());
        colorCircle.getPaint().setColor(AppConfig.getIntValue("navbarColor"));

        if(AppConfig.getIntValue("navbarColor") == Color.WHITE) {
            addButton.setImageDrawable(ViewStyler.getTintedDrawable(H(), R.drawable.icon_qr, AppConfig.getIntValue("navigationColor")));
        }

        addButton.setBackground(colorCircle);
        addButton.setContentDescription(AppConfig.getRawString("general_action_scan"));
        addButton.setOnClickListener(this::onScanButtonClicked);

        // Must come before loadItems and subscribeEventKey, whose callbacks use dataService.
        dataService = new ScavengerHuntManager();

        loadItems();
        subscribeEventKey();

        showSplashGallery();
        Tracker.instance.logView(getSourceType(), getSourceId());
    }

    @Override
    public void z2(ListView l, View v, int position, long id) {
        // A nested group is opened with isNested true and its own id as groupid, so the new screen
        // tracks itself as a group.
        ScavengerItem itemObject = (ScavengerItem)l.getItemAtPosition(position);

        if(dataService.getGroupsFound()) {
            Intent intent = new Intent();
            intent.putExtra("groupid", itemObject.id);
            intent.putExtra("isNested", true);
            Navigator.start(H(), intent, Navigator.GROUP, itemObject.name);
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", itemObject.id);
            Navigator.start(H(), intent, Navigator.DETAIL, AppConfig.getRawString("catalog_title_detail"));
        }
    }

    private class ScanItemAdapter extends ArrayAdapter<ScavengerItem> {

        public ScanItemAdapter(Context context, List<ScavengerItem> items) {
            super(context, 0, items);
        }

        /**
         * Linear search that returns the first row whose non-empty value equals the code, or -1
         * when none does; rows with an empty value never match.
         */
        public int findPositionByCode(String code) {
            for (int i = 0, len = getCount(); i < len; i++) {
                final ScavengerItem item = getItem(i);
                if (!StringUtils.isEmpty(item.value) && item.value.equals(code)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Maps an adapter position to an on-screen child. Example: with the first visible position
         * 10 and five children, rows 10 to 14 are shown, so position 12 gives child 2 and position
         * 15 gives null.
         */
        public View getVisibleView(final int position) {
            int first = x2().getFirstVisiblePosition();
            int last = first + x2().getChildCount() - 1;

            if (position >= first && position <= last) {
                return x2().getChildAt(position - first);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScavengerItem item = getItem(position);

            // Reuses a recycled row when one is offered; otherwise the square cell layout is
            // inflated.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.cell_tcobject_square, parent, false);
            }

            TextView titleTextView = view.findViewById(R.id.text);
            TextView sub1TextView = view.findViewById(R.id.sub1);
            TextView sub2TextView = view.findViewById(R.id.sub2);
            final ImageView imageView = view.findViewById(R.id.icon);

            titleTextView.setText(item.name);
            sub1TextView.setVisibility(View.GONE);
            sub2TextView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // The icon follows the timestamp alone: empty shows the trophy, anything else,
            // including the "0" set by markItemAsScanned, shows the check mark.
            if (StringUtils.isEmpty(item.timestamp)) {
                imageView.setImageResource(R.drawable.scavenger_throphy);
            } else {
                imageView.setImageResource(R.drawable.scavenger_checked);
            }

            return view;
        }
    }
}
