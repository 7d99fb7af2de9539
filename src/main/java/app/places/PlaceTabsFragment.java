/*
 * Hosts a two-tab pager for places: tab 0 shows the PlaceListFragment (held in tabsAdapter) and
 * tab 1 the PlacesMapFragment (held in listFragment). Both fragments are built once in J0 from the
 * M() bundle's parentid, groupid, exhibitorid, lat and lon. T0 keeps its root view across calls,
 * and on reuse it sets viewRecreated so J0 skips the setup. The filter menu item appears only when
 * category groups exist. A RESULT_OK in K0 pushes the chosen group names to both children, and
 * permission results in j1 are forwarded to both as well.
 */
package app.places;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.PagerSlidingTabStrip;

import app.db.TapcrowdDatabase;
import filter.FilterActivity;
import locale.AppConfig;

import java.util.ArrayList;

public class PlaceTabsFragment extends BaseFragment {


    /**
     * Menu item id for the filter entry, matched in d1.
     */
    private final int filterMenuId = 41;
    /**
     * Null until J0 has run; K0 and j1 dereference it and listFragment without a null check.
     */
    private PlaceListFragment tabsAdapter;
    private PlacesMapFragment listFragment;

    private double latitude, longitude;
    private String exhibitorId;
    private ArrayList<String> selectedGroups;
    /**
     * Sent with the location permission request; the outcome arrives in j1.
     */
    private final int permissionRequestCode = 185;

    /**
     * Overwritten in J0 with the bundle's "parentid", which is null when that key is absent.
     */
    private String parentId = "0";

    @Override
    public void J0(final Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        // The view was reused from an earlier creation, so the tabs are already set up
        if (viewRecreated) {
            return;
        }

        Bundle b = M();

        parentId = b.getString("parentid");
        // A groupid argument pre-selects exactly one group: its name is looked up and becomes the
        // only entry. Without it, selectedGroups stays null.
        if (b.getString("groupid") != null) {
            selectedGroups = new ArrayList<>();
            selectedGroups.add(TapcrowdDatabase.queryFirstRowWithArg("groups", "id", b.getString("groupid")).getString("name"));
        }

        exhibitorId = b.getString("exhibitorid");
        // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates reach
        // PlacesMapFragment as 0.0.
        latitude = b.getDouble("lat");
        longitude = b.getDouble("lon");

        // The two children are created once here, and TabsAdapter returns these same instances.
        tabsAdapter = PlaceListFragment.newInstance(parentId, selectedGroups);
        listFragment = PlacesMapFragment.newInstance(parentId, exhibitorId, latitude, longitude, selectedGroups);

        TabsAdapter adapter = new TabsAdapter(N());
        ViewPager pager = (ViewPager) s0().findViewById(R.id.pager);
        pager.setAdapter(adapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) s0().findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        final View tabsView = s0().findViewById(R.id.tabscontainer);

        // Passing an exhibitor id opens the pager on tab 1, the map, instead of the list.
        if (exhibitorId != null) {
            pager.setCurrentItem(1);
        }

        tabs.bndfqwwpoeqirpv(H(), tabsView);

        // If either coarse or fine location is not granted, both are requested together; j1
        // forwards the result to both children.
        if (zzxccxzweropetw.svvbndkjvnslavs_2.begkelgelgbkewg(H(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            || zzxccxzweropetw.svvbndkjvnslavs_2.begkelgelgbkewg(H(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            urwoiwwqwpeowwx.wergergesddfbwq_2.nqwpnvnnwpnvwvq(H(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
        }

        // Tab accessibility importance is turned on 500 ms after setup, not straight away.
        tabsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }, 500);
    }

    @Override
    public void K0(int requestCode, int resultCode, Intent pdata) {
        // Only RESULT_OK is acted on. The selection is read from FilterActivity.EXTRA_SELECTED,
        // which is null if that extra is absent, and then given to both children so the list and
        // the map use the same groups.
        if (resultCode == Activity.RESULT_OK) {
            selectedGroups = pdata.getStringArrayListExtra(FilterActivity.EXTRA_SELECTED);
            tabsAdapter.setGroupNames(selectedGroups);
            listFragment.setGroups(selectedGroups);
        }
    }
    /**
     * Static accessors used by TabsAdapter to reach the two child fragments.
     */
    static PlaceListFragment getTabsAdapter(PlaceTabsFragment instance) {
        return instance.tabsAdapter;
    }
    static PlacesMapFragment getListFragment(PlaceTabsFragment instance) {
        return instance.listFragment;
    }
    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);
        // Adds the filter item only when at least one group has a parent named 'placescategories';
        // showFilterDialog lists the same query.
        if (TapcrowdDatabase.rawQueryAll("SELECT name FROM groups WHERE parentid IN (SELECT id FROM groups WHERE name = 'placescategories') ORDER BY name").size() > 0) {
            MenuItem searchItem = menu.add(Menu.NONE, filterMenuId, Menu.NONE, AppConfig.getRawString("place_action_filter"));
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            searchItem.setIcon(ViewStyler.tintIcon(H(), R.drawable.filter, AppConfig.getIntValue("navigationColor")));
        }
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across view creations. On reuse it is detached from any parent it
        // still has, and viewRecreated makes J0 skip the tab setup.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        } else {
            viewRecreated = true;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public boolean d1(MenuItem item) {
        switch(item.getItemId()) {
            // Opening the filter screen does not consume the event; super.d1 still runs, and its
            // result is returned.
            case filterMenuId:
                showFilterDialog();
                break;
        }
        return super.d1(item);
    }

    @Override
    public void j1(int requestCode, String[] permissions, int[] grantResults) {
        super.j1(requestCode, permissions, grantResults);
        // Both children get the same permission result, whichever of them triggered the request.
        tabsAdapter.j1(requestCode, permissions, grantResults);
        listFragment.j1(requestCode, permissions, grantResults);
    }

    @Override
    public void k1() {
        super.k1();
        // Logs a "launcher" view for the bundle's launcherid, which is null when absent.
        Tracker.instance.logView(
                "launcher",
                M().getString("launcherid", null));
    }

    // Tab 0 is the list, tab 1 the map
    public class TabsAdapter extends FragmentStatePagerAdapter {


        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int sviapqwqwpteorp() {
            // The tab count is fixed at two, matching the two cases in both switches below.
            return 2;
        }

        @Override
        public CharSequence svvbndkjvnslavs(int position) {
            switch (position) {
                case 0:
                    return AppConfig.getRawString("place_label_list");
                case 1:
                    return AppConfig.getRawString("place_label_map");
            }
            // Positions other than 0 and 1 have no title.
            return null;
        }

        @Override
        public Fragment vbwweoiruweroum(int position) {
            switch (position) {
                case 0:
                    // Returns the fragments created in J0, so each tab keeps a single instance and
                    // any groups already set on it.
                    return PlaceTabsFragment.getTabsAdapter(PlaceTabsFragment.this);
                case 1:
                    return PlaceTabsFragment.getListFragment(PlaceTabsFragment.this);
            }
            return null;
        }
    }

    /**
     * Collects every group name under 'placescategories', sorted by name, and starts the filter
     * screen via Navigator with REQUEST_FILTER. The current selection goes along as "checkeditems"
     * only when one exists.
     */
    public void showFilterDialog() {

        ArrayList<String> prettyAttNames = new ArrayList<>();
        for (Record attribute : TapcrowdDatabase.rawQueryAll("SELECT name FROM groups WHERE parentid IN (SELECT id FROM groups WHERE name = 'placescategories') ORDER BY name")) {
            prettyAttNames.add(attribute.getString("name"));
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("null", prettyAttNames);
        if (selectedGroups != null) {
            intent.putStringArrayListExtra("checkeditems", selectedGroups);
        }
        Navigator.startForResult(H(), intent, Navigator.REQUEST_FILTER, AppConfig.getRawString("place_action_filter"), 0);

    }
}
