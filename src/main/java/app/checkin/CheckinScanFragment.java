/*
 * Runs the event check-in scanner screen: a camera barcode view above a tab pager holding a
 * check-in page and, unless the event's settings disable checkout, a check-out page. Each decoded
 * code, or one typed into the manual dialog, goes to whichever page is current. J0 reads the
 * checkinsettings row once to build the pages, counters and list links. k1 starts the camera, the
 * count receiver and a 30-second refresh loop, and f1 tears all of these down; both use the
 * scanning flag. Moving between tabs opens a confirmation dialog, and ignorePageChange and
 * initialPage keep some scroll callbacks from opening it.
 */
package app.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import barcode.ScanResult;
import app.checkin2.CheckinCountTask;
import app.checkin2.CheckinManager;
import db.LocalDatabase;
import i18n.Localization;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.DataUtils;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.PagerSlidingTabStrip;
import com.tapcrowd.app.views.zxing.ZXingScannerView;

import java.util.ArrayList;
import java.util.List;

public class CheckinScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler, ViewPager.OnPageChangeListener {

    /**
     * Serves a fixed list of pre-built page fragments, and getItem hands back the stored instance
     * instead of creating one. The pager therefore shows the same objects that checkInFragment and
     * checkOutFragment point to, which onScanEvent and the manual dialog call.
     */
    public class CheckinPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private List<PageEntry> entries;

        public CheckinPagerAdapter(List<PageEntry> entries, FragmentManager fm) {
            super(fm);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return entries.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            return entries.get(position).fragment;
        }
    }

    /**
     * Pairs a page fragment with its tab title; the adapter reads both by position.
     */
    private class PageEntry {
        public Fragment fragment;
        public String title;
        public PageEntry(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    private CheckinScanPageFragment checkInFragment;
    /**
     * Stays null when checkout is disabled, and the pager then holds only the check-in page at
     * index 0.
     */
    private CheckinScanPageFragment checkOutFragment;

    private ZXingScannerView scanner;
    /**
     * True only between k1 and f1. The refresh loop and the delayed camera restart in onScanEvent
     * check it, so neither acts after f1 has run.
     */
    private boolean scanning;
    private ViewPager pager;

    private boolean ignorePageChange;
    /**
     * Lets the first onPageScrolled callback pass without opening the confirmation dialog.
     */
    private boolean initialPage = true;

    /**
     * Set from the disablecheckout column. It decides whether the check-out page, the tab strip
     * and the in and out counters are shown.
     */
    private boolean checkoutDisabled;

    private TextView totalText;
    private TextView inText;
    private TextView outText;

    /**
     * Registered in k1 for the action made of the package name plus ".checkin_count_updated" and
     * unregistered in f1. Each broadcast redraws the three counters.
     */
    private BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounts();
        }
    };

    Handler handler = new Handler();

    // Refreshes the checkin counts every 30 seconds while the fragment is resumed
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posting only while scanning means a run that was already queued when f1 cleared
            // the flag ends the loop instead of scheduling another one.
            if (scanning){
                new CheckinCountTask(getContext()).execute();
                handler.postDelayed(refreshRunnable, 30000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls. When it is reused, it is first detached from its
        // previous parent, because Android rejects adding a view that still has a parent, and
        // viewRecycled records the reuse.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scan_tabs, container, false);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) vg.removeView(rootView);
            viewRecycled = true;
        }

        return rootView;
    }

    /**
     * Stops and then starts the camera, so it is restarted even if it was already running. It then
     * redraws the counts at once, registers the count receiver if a context is available, and
     * posts refreshRunnable right away; that runnable then repeats every 30000 ms.
     */
    @Override
    public void k1(){
        super.k1();
        scanner.stopCamera();
        scanner.startCamera();

        updateCounts();

        Context context = getContext();
        if (context != null) {
            getContext().registerReceiver(checkinReceiver, new IntentFilter(getContext().getPackageName() + ".checkin_count_updated"));
        }
        scanning = true;
        handler.post(refreshRunnable);
    }

    /**
     * Reverses k1: it stops the camera, unregisters the count receiver, drops any queued refresh
     * and clears scanning. Clearing scanning also makes a pending delayed restart from onScanEvent
     * do nothing.
     */
    @Override
    public void f1(){
        super.f1();
        if (scanner != null) scanner.stopCamera();

        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(checkinReceiver);
        }
        handler.removeCallbacks(refreshRunnable);
        scanning = false;
    }

    /**
     * Only stops the camera, with a null check because scanner is assigned in J0.
     */
    @Override
    public void W0() {
        super.W0();
        if (scanner != null) scanner.stopCamera();
    }

    /**
     * Builds the screen from the event's checkinsettings row: counter labels and links, the pages
     * and their tabs, the scanner's result handler, and the connection banners.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        Record data = LocalDatabase.queryFirstRowWithArg("checkinsettings","eventid", AppConfig.getInstance().getEventId());
        // Any value other than "0" disables checkout. A missing column defaults to "0", which
        // keeps checkout enabled, while "1" turns it off.
        checkoutDisabled = !data.get("disablecheckout","0").equals("0");

        EmptyStateUtils.setLabel(s0(), R.id.checkins_in_lbl, "checkin_label_currently_in");
        EmptyStateUtils.setLabel(s0(), R.id.checkins_total_lbl, "checkin_label_checked_in");
        EmptyStateUtils.setLabel(s0(), R.id.checkins_out_lbl, "checkin_label_checked_out");

        totalText = s0().findViewById(R.id.checkins_total);
        inText = s0().findViewById(R.id.checkins_in);
        outText = s0().findViewById(R.id.checkins_out);

        // Tapping the total opens the list with mode 0, and the out and currently-in panels below
        // use modes 2 and 1. Each list is titled with the label of the counter that was tapped.
        H().findViewById(R.id.checkins_total_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = Localization.getRawString("checkin_label_checked_in");
                Intent i = CheckInListFragment.createIntent(0,M().getString("parenttype"),M().getString("parentid"));
                Navigator.open(H(),i,CheckInListFragment.class,title);
            }
        });

        {
            View viewOut = s0().findViewById(R.id.checkins_out_ll);
            View viewOutSep = s0().findViewById(R.id.checkout_separator);

            View viewIn = s0().findViewById(R.id.checkins_in_ll);
            View viewInSep = s0().findViewById(R.id.currently_in_separator);

            // With checkout off, the out and currently-in counters and their separators are all
            // hidden, leaving only the total.
            if (checkoutDisabled){
                viewOut.setVisibility(View.GONE);
                viewOutSep.setVisibility(View.GONE);
                viewIn.setVisibility(View.GONE);
                viewInSep.setVisibility(View.GONE);
            } else {
                viewOut.setVisibility(View.VISIBLE);
                viewOutSep.setVisibility(View.VISIBLE);
                viewOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = Localization.getRawString("checkin_label_checked_out");
                        Intent i = CheckInListFragment.createIntent(2, M().getString("parenttype"), M().getString("parentid"));
                        Navigator.open(H(), i, CheckInListFragment.class, title);
                    }
                });

                viewIn.setVisibility(View.VISIBLE);
                viewInSep.setVisibility(View.VISIBLE);
                viewIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = Localization.getRawString("checkin_label_currently_in");
                        Intent i = CheckInListFragment.createIntent(1, M().getString("parenttype"), M().getString("parentid"));
                        Navigator.open(H(), i, CheckInListFragment.class, title);
                    }
                });
            }
        }

        checkInFragment = CheckinScanPageFragment.newInstance(M().getString("parenttype"),M().getString("parentid"),true);
        // The scan mode comes from the checkintype column and defaults to "fastscan"; both pages
        // get the same value.
        checkInFragment.setScanMode(data.get("checkintype","fastscan"));

        if (!checkoutDisabled) {
            checkOutFragment = CheckinScanPageFragment.newInstance(M().getString("parenttype"), M().getString("parentid"), false);
            checkOutFragment.setScanMode(data.get("checkintype", "fastscan"));
        }

        List<PageEntry> entries = new ArrayList<PageEntry>();
        entries.add(new PageEntry(checkInFragment,Localization.getRawString("checkin_label_check_in")));
        // The order of the entries fixes the pager indexes: 0 is check-in and 1 is check-out.
        // onScanEvent and showManualCodeDialog rely on this order.
        if (!checkoutDisabled) entries.add(new PageEntry(checkOutFragment,Localization.getRawString("checkin_label_check_out")));

        CheckinPagerAdapter adapter = new CheckinPagerAdapter(entries,N());

        pager = s0().findViewById(R.id.pager);
        pager.setAdapter(adapter);

        final PagerSlidingTabStrip tabs = s0().findViewById(R.id.tabs);
        tabs.setShouldExpand(true); // this makes tabs equally wide
        tabs.setViewPager(pager);

        View empty = s0().findViewById(R.id.tabscontainer);
        // A single page needs no tab strip, so its container is hidden.
        if (checkoutDisabled) empty.setVisibility(View.GONE);

        tabs.attachContainer(H(),empty);
        // Page callbacks reach this fragment through the tab strip, and onPageScrolled below
        // handles them.
        tabs.setOnPageChangeListener(this);

        scanner = (ZXingScannerView) s0().findViewById(R.id.scanner);
        scanner.setAutoFocus(true);
        // Decoded results come back to this fragment through onScanEvent.
        scanner.setResultHandler(this);

        // Connection broadcasts hide or show an offline banner. When the connection drops and
        // DataUtils.TableChecker finds no data for the event, a message dialog is shown as well.
        connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                ViewStyler.hideBanner(H());
            }
        };
        disconnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ViewStyler.showBanner(H(), Localization.getRawString("checkin_label_no_internet"), Color.parseColor("#F44336"));
                if (!DataUtils.TableChecker.hasData(context,AppConfig.getInstance().getEventId())){
                    OptionDialog.showMessage(H(),false,"",Localization.getRawString("general_alert_message_please_check_your_connection"));
                }
            }
        };
    }

    /**
     * Routes the result to the page currently shown, with index 0 for check-in and 1 for
     * check-out. It then schedules a camera restart 2000 ms later.
     */
    @Override
    public void onScanEvent(ScanResult result) {
        switch (pager.getCurrentItem()) {
            case 0:
                checkInFragment.onScanEvent(result);
                break;
            case 1:
                checkOutFragment.onScanEvent(result);
                break;
        }

        // Restart the camera after a short pause so the next code can be scanned
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The restart is skipped if H() returns null, if scanner is unset, or if f1 has
                // cleared scanning in the meantime, so a stopped screen does not reopen the
                // camera.
                if (H() == null || scanner == null || !scanning) return;
                scanner.stopCamera();
                scanner.startCamera();
            }
        },2000);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ViewStyler.setupButton(this, R.id.scan_flash, R.drawable.flash_on, Localization.getRawString("scan_label_flash"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageButton btn = (ImageButton) v;
                ZXingScannerView zxing = (ZXingScannerView) H().findViewById(R.id.scanner);
                // The button's icon follows the flash: turning the flash on swaps in flash_off,
                // and turning it off restores flash_on.
                if (zxing.getFlash()) {
                    zxing.setFlash(false);
                    btn.setImageResource(R.drawable.flash_on);
                } else {
                    zxing.setFlash(true);
                    btn.setImageResource(R.drawable.flash_off);
                }
            }
        });

        int numberOfCameras = Camera.getNumberOfCameras();
        Record data = LocalDatabase.queryFirstRowWithArg("checkinsettings","eventid", AppConfig.getInstance().getEventId());
        String type = data.get("cameratype","both");
        // The switch-camera button is shown only when there is more than one camera and cameratype
        // is "both", which is the default. For example, two cameras with "both" show it, while a
        // single camera or any other cameratype hides it.
        if (!(numberOfCameras > 1 && type.equals("both"))) {
            v.findViewById(R.id.scan_change_camera).setVisibility(View.GONE);
        } else {
            ViewStyler.setupButton(this, R.id.scan_change_camera, R.drawable.selfie, Localization.getRawString("scan_change_camera"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageButton btn = (ImageButton) v;
                    ZXingScannerView zxing = (ZXingScannerView) H().findViewById(R.id.scanner);
                    zxing.toggleCamera();
                }
            });
        }

        // Typed codes go through showManualCodeDialog and reach the same page fragments as camera
        // scans.
        ViewStyler.setupButton(this, R.id.scan_manual_input, R.drawable.manual_input, Localization.getRawString("scan_label_keyboard"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualCodeDialog();
            }
        });
    }

    /**
     * Apart from the first callback and the ignored stretches, every scroll callback opens a
     * yes/no confirmation dialog. On yes, the pager is sent to page 0 if position is 1 and to page
     * 1 otherwise, and ignorePageChange is raised first so that this move does not open the dialog
     * again.
     */
    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        // Set when the confirm dialog opens and just before the pager is moved from it, so the
        // scroll callbacks that follow are consumed here instead of opening the dialog again. It
        // is cleared once the pager settles.
        if (ignorePageChange) {
            // A positionOffset of 0 means the pager rests exactly on a page, which ends the
            // ignored stretch.
            if (positionOffset == 0) ignorePageChange = false;
            return;
        }

        if (initialPage) {
            initialPage = false;
        } else {
            ActionDialog.OnButtonListener positive = new ActionDialog.OnButtonListener() {
                @Override
                public void onButtonClick(View v, ActionDialog dialog) {
                    dialog.dismiss();
                    ignorePageChange = true;
                    pager.setCurrentItem(position == 1 ? 0 : 1);
                }
            };
            OptionDialog.showConfirm(H(), false, "", Localization.getRawString("checkin_alert_message_are_you_sure"), Localization.getRawString("general_alert_button_yes"), Localization.getRawString("general_alert_button_no"), null, positive);
            ignorePageChange = true;
        }
    }

    @Override
    public void c(int i) {
        // nop
    }

    @Override
    public void f(int i) {
        // nop
    }

    /**
     * Reads the total, out and in counts from a new CheckinManager built for this fragment's
     * parent type and id.
     */
    private void updateCounts() {
        CheckinManager cm = new CheckinManager(H(), M().getString("parenttype"), M().getString("parentid"));
        int totals = cm.getTotalCount();
        int outs = cm.getOutCount();
        int ins = cm.getInCount();

        // Concatenating with an empty string turns the int into text, so 12 becomes "12". Passing
        // the int alone would select TextView's resource-id overload.
        totalText.setText(""+totals);
        inText.setText(""+ins);
        outText.setText(""+outs);
    }

    /**
     * Opens a text input dialog. On OK, the typed string goes to scanCode on the current page's
     * fragment, using the same index mapping as onScanEvent.
     */
    private void showManualCodeDialog(){
        ActionDialog.OnInputListener positive = new ActionDialog.OnInputListener() {
            @Override
            public void onInput(View v, ActionDialog dialog) {
                dialog.dismiss();

                switch (pager.getCurrentItem()) {
                    case 0:
                        checkInFragment.scanCode(dialog.getInput());
                        break;
                    case 1:
                        checkOutFragment.scanCode(dialog.getInput());
                        break;
                }
            }
        };
        OptionDialog.showInput(getContext(), false, Localization.getRawString("leadtracking_alert_title_enter_code"), "", "", InputType.TYPE_CLASS_TEXT, Localization.getRawString("leadtracking_alert_placeholder_enter_code"), Localization.getRawString("general_alert_button_ok"), Localization.getRawString("general_alert_button_cancel"), positive, null);

    }
}
