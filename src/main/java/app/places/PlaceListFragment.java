/*
 * Shows a list of places read from the local database, either every place under a parent id or
 * split into sections by group name, and can re-sort them by distance from the device. A
 * background load thread runs the queries, builds an alphabetical list (group-name Strings as
 * headers mixed with ListItem rows) and installs an adapter on the UI thread, setting its loaded
 * flag last. Network and GPS location updates feed one listener, which stops updates after the
 * first fix and starts a distance pass. That pass waits for the loaded flag, gives each item a
 * rounded distance string, sorts a copy and refreshes the options menu so the sort action appears.
 * The sort dialog then swaps the adapter between the alphabetical and distance lists.
 */
package app.places;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import compat.PermissionHelper;
import app.locale.AppConfig;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DistanceUnit;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.OptionItem;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceListFragment extends ListFragment {

    /**
     * Kept across view recreation so onCreateView can hand back the same view instead of inflating
     * and loading again.
     */
    private View rootView;
    /**
     * When null, every place of parentId is listed flat; otherwise each name becomes a section
     * header in the order of this list.
     */
    private ArrayList<String> groupNames;
    /**
     * Set by onCreateView when it reuses rootView; onActivityCreated then skips the load and the
     * location registration.
     */
    private boolean viewRecreated;
    private ListItem.PlaceAdapter adapter;
    /**
     * Mixed list of String headers and ListItem rows, in query order; it is the list the load
     * thread and distance thread put in the adapter.
     */
    private List<Object> alphabeticalPlaces;
    /**
     * Same elements as alphabeticalPlaces with distances filled in and re-sorted; it is null until
     * a load or distance pass has built it.
     */
    private List<Object> distancePlaces;

    /**
     * Items with an empty order value go after non-empty ones, and two empty ones compare by
     * title. Otherwise spaces and every unit label are stripped and the rest compared as numbers;
     * for example, 12.5 against 3.0 gives a positive result, so the second item sorts first.
     */
    public Comparator<Object> alphabeticalComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            // A String in either position yields 1; this comparator is chosen only when groupNames
            // is null, and the flat list then holds no headers.
            if (o1 instanceof String || o2 instanceof String) {
                return 1;
            }

            // The context is needed for the unit labels; when detached, the values are compared as
            // plain strings with only spaces removed.
            Context context = getContext();

            ListItem item1 = (ListItem) o1;
            ListItem item2 = (ListItem) o2;

            // A null order value on either side counts as equal, and since Collections.sort is
            // stable the pair keeps its list order.
            if (item1.getOrderValue() != null && item2.getOrderValue() != null) {

                if (item1.getOrderValue().equals("") || item2.getOrderValue().equals("")) {
                    if (item1.getOrderValue().equals(item2.getOrderValue())) {
                        return item1.getTitle().compareTo(item2.getTitle());
                    } else if (item2.getOrderValue().equals("")) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

                // do a distance sort
                String title1 = item1.getOrderValue().replace(" ", "");
                String title2 = item2.getOrderValue().replace(" ", "");
                if (context != null) {
                    for (DistanceUnit unit : DistanceUnit.values()) {
                        title1 = title1.replace(unit.getLabel(context), "");
                        title2 = title2.replace(unit.getLabel(context), "");
                    }
                    // Throws NumberFormatException if anything other than a number is left after
                    // the labels are stripped.
                    return Double.valueOf(title1).compareTo(Double.valueOf(title2));
                } else {
                    return title1.compareTo(title2);
                }
            }
            return 0;
        }
    };
    /**
     * Sorts by group name first, putting a header String before the items of its own group, then
     * orders items within a group by the same order-value rules as alphabeticalComparator. For
     * example, a header "B" against an item in group "A" compares "B" to "A", so the item sorts
     * first.
     */
    public Comparator<Object> groupedComparator = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            Context context = getContext();

            String str1;
            String str2;

            if (o1 instanceof String) {
                str1 = (String) o1;
            } else {
                str1 = ((ListItem) o1).getGroupName();
            }

            if (o2 instanceof String) {
                str2 = (String) o2;
            } else {
                str2 = ((ListItem) o2).getGroupName();
            }

            // Equal names cover a header against one of its own items and two items of the same
            // group.
            if (str1.equals(str2)) {
                if (o1 instanceof String && o2 instanceof ListItem) {
                    return -1;
                } else if (o1 instanceof ListItem && o2 instanceof String) {
                    return 1;
                } else {

                    ListItem item1 = (ListItem) o1;
                    ListItem item2 = (ListItem) o2;

                    if (item1.getOrderValue() != null && item2.getOrderValue() != null) {

                        if (item1.getOrderValue().equals("") || item2.getOrderValue().equals("")) {
                            if (item1.getOrderValue().equals(item2.getOrderValue())) {
                                return item1.getTitle().compareTo(item2.getTitle());
                            } else if (item2.getOrderValue().equals("")) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }

                        // do a distance sort
                        String title1 = item1.getOrderValue().replace(" ", "");
                        String title2 = item2.getOrderValue().replace(" ", "");
                        if (context != null) {
                            for (DistanceUnit unit : DistanceUnit.values()) {
                                title1 = title1.replace(unit.getLabel(context), "");
                                title2 = title2.replace(unit.getLabel(context), "");
                            }
                            return Double.valueOf(title1).compareTo(Double.valueOf(title2));
                        } else {
                            return title1.compareTo(title2);
                        }
                    }
                    return 0;
                }
            } else {
                return str1.compareTo(str2);
            }
        }
    };
    /**
     * True from onActivityCreated until the first fix; the load thread computes distances itself
     * only when this is false and a location is known.
     */
    private boolean locating;
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Current load; its loaded flag gates startDistanceSort, and setGroupNames replaces it.
     */
    private PlaceLoadThread loadThread;
    private String parentId;

    /**
     * Runs on the main looper because onActivityCreated registers it without a looper. It takes
     * the first fix and unregisters itself from every provider, so each registration starts one
     * distance pass.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            locating = false;
            locationManager.removeUpdates(this);
            if (location != null) {
                startDistanceSort();
            }
        }

        // Provider and status changes are ignored; only fixes matter.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Starts as Alpha to match the adapter the load thread installs; the show methods act only
     * when they switch modes.
     */
    private SortMode sortMode = SortMode.Alpha;
    /**
     * Item id that onOptionsItemSelected matches to open the sort dialog.
     */
    private final int sortMenuId = 44;

    /**
     * The tag becomes parentId; the group names are stored as given, without the in-place sort
     * that setGroupNames applies.
     */
    public static PlaceListFragment newInstance(String tag, ArrayList<String> groupNames) {
        PlaceListFragment fragment = new PlaceListFragment();
        fragment.parentId = tag;
        fragment.groupNames = groupNames;
        return fragment;
    }

    // doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Ids 0 and 1 match the OptionItems built in showSortMenu; any other id does nothing.
     */
    private void selectSortMode(int itemId) {
        switch (itemId) {
            case 0:
                showAlphabeticalList();
                break;
            case 1:
                showDistanceList();
                break;
        }
    }

    /**
     * Distance sorting needs the place list, so until the current load thread reports loaded this
     * re-posts itself every 200 ms while the fragment is added. It must run on a thread with a
     * Looper because it creates a Handler.
     */
    private void startDistanceSort() {
        if (loadThread != null && loadThread.isLoaded()) {
            // The thread gets the location held at this moment, so a later fix does not change a
            // pass already running.
            DistanceThread distanceThread = new DistanceThread(lastLocation);
            distanceThread.start();
        } else {
            // waiting for items to reload, delay this to give it time
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A load stopped by the fragment leaving never reports loaded.
                    if (isAdded()) {
                        startDistanceSort();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The screen is tracked even when the view is reused.
        Analytics.trackScreen(this, Analytics.getScreenId("54","list",null));

        // A reused view still has the adapter and lists from the earlier load, so a new load and a
        // second location registration are skipped.
        if (viewRecreated) {
            return;
        }

        //view has not been recreated so we need to create the adapter and load the places.
        loadThread = new PlaceLoadThread();
        loadThread.start();

        // Set before the permission check; without permission it stays true, so the load thread
        // never computes distances on its own.
        locating = true;

        // Either coarse or fine location permission is enough.
        if ((PermissionHelper.checkPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (PermissionHelper.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))) {

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Only providers present on the device are registered, with a minimum of 5000 ms and
            // 100 m between updates; whichever delivers first removes the listener from both.
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, locationListener);
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, locationListener);
        }
    }

    /**
     * Puts the alphabetical list back in the adapter, and only does so when the distance list is
     * showing.
     */
    public void showAlphabeticalList() {
        if (sortMode == SortMode.Dist) {
            //show alphabetical list
            adapter = new ListItem.PlaceAdapter(getActivity(), alphabeticalPlaces, R.drawable.icon_place, false);
            adapter.setLayoutResource(R.layout.cell_tcobject_two_lines);
            setListAdapter(adapter);
            sortMode = SortMode.Alpha;
        }
    }

    /**
     * Puts whatever distancePlaces holds at this moment in the adapter, and only does so when the
     * alphabetical list is showing.
     */
    public void showDistanceList() {
        if (sortMode == SortMode.Alpha) {
            //show distance list
            adapter = new ListItem.PlaceAdapter(getActivity(), distancePlaces, R.drawable.icon_place, false);
            adapter.setLayoutResource(R.layout.cell_tcobject_two_lines);
            setListAdapter(adapter);
            sortMode = SortMode.Dist;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a fix yet, the listener has not removed itself.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the permissions as they now stand rather than grantResults, and ignores
        // requestCode; if either permission is granted, both present providers are registered.
        if ((PermissionHelper.checkPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (PermissionHelper.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))) {

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, locationListener);
            }
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, locationListener);
            }
        }
    }

    public void showSortMenu() {
        // The two option ids, 0 and 1, are routed through selectSortMode.
        ArrayList<OptionItem> items = new ArrayList<>(2);
        items.add(new OptionItem(0, AppConfig.getRawString("place_action_alphabetical"))); //alphanumeric sort
        items.add(new OptionItem(1, AppConfig.getRawString("place_action_location")));
        OptionDialog.show(getContext(), items, new OptionDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int itemId, String title) {
                selectSortMode(itemId);
            }
        });
    }

    public void setGroupNames(ArrayList<String> groupNames) {
        // A call with the same reference returns, including null after null. Going from a list to
        // null reloads the flat list. Going from null to a list falls through to the sorted reload
        // below.
        if (this.groupNames == null || groupNames == null) {
            if (this.groupNames == groupNames) {
                return;
            } else if (groupNames == null && this.groupNames != null) {
                this.groupNames = groupNames;
                if (loadThread != null && !loadThread.isLoaded()) {
                    loadThread.cancel();
                }
                loadThread = new PlaceLoadThread();
                loadThread.start();
                return;
            }
        }
        this.groupNames = groupNames;
        // Sorts the caller's list in place, so section headers appear in name order.
        Collections.sort(this.groupNames);
        // cancel only sets a flag that the old thread checks inside its loops; a finished load is
        // left alone.
        if (loadThread != null && !loadThread.isLoaded()) {
            loadThread.cancel();
        }
        loadThread = new PlaceLoadThread();
        loadThread.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The sort action is offered only once a fix is known; DistanceThread invalidates the menu
        // so this runs again after the first fix.
        if (lastLocation != null) {
            MenuItem item = menu.add(Menu.NONE, sortMenuId, Menu.NONE, AppConfig.getRawString("place_action_sort"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            Drawable drawable = DrawableUtils.getTintedDrawable(getActivity(), R.drawable.icon_sort, AppConfig.getIntValue("navigationColor"));
            item.setIcon(drawable);
        }

        SortMenuHelper sortMenuHelper = new SortMenuHelper(this);
        sortMenuHelper.inflate(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; on later calls the view is detached from its old parent, since a view can
        // have only one parent, and is marked as recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewRecreated = true;
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == sortMenuId)
            showSortMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header Strings are list rows too; clicks on them are ignored.
        Object o = l.getItemAtPosition(position);
        if (o instanceof ListItem) {
            ListItem item = (ListItem) o;
            Intent i = new Intent();
            i.putExtra("id", item.getId());
            Navigator.navigate(getActivity(), i, Navigator.REQUEST_CODE, AppConfig.getRawString("place_title_detail"));
        }
    }

    /**
     * Runs the database queries off the UI thread. loaded is set only in the final UI runnable, so
     * it stays false if the activity is gone or the thread returns early after being cancelled.
     */
    private class PlaceLoadThread extends Thread {
        private boolean cancelled;
        private boolean loaded;

        @Override
        public void run() {
            if (getActivity() == null)
                return;

            final Context context = getContext();

            // Divider styling touches views, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView lv = rootView.findViewById(android.R.id.list);
                    lv.setDivider(new ColorDrawable(AppConfig.getIntValue("cellSeparator")));

                    // the activity may be gone by now
                    if (getActivity() != null) {
                        int dpToPx = DisplayUtils.dpToPx(1, getActivity());
                        lv.setDividerHeight(dpToPx);
                    }
                }
            });

            if (groupNames == null) {
                // The tag column joins lat and lng with ':' for later splitting, and each row gets
                // an empty order value; parentId is escaped for the literal.
                String query = String.format("SELECT id, title, imageurl, lat || ':' || lng AS tag, '' AS order_value FROM places WHERE parentId == '%1$s' ORDER BY title COLLATE NOCASE", escapeSql(parentId));

                alphabeticalPlaces = DatabaseQuery.query(query, new DatabaseQuery.Fields("title", null, "imageurl", true), false);
            } else {
                alphabeticalPlaces = new ArrayList<>();

                for (String groupName : groupNames) {
                    if (cancelled)
                        return;

                    // get places that are in this group
                    String query = String.format("SELECT '%1$s' AS sub3, id, title, imageurl, lat || ':' || lng AS tag, '' AS order_value FROM places WHERE id IN (SELECT itemid FROM groupitems WHERE groupid IN (SELECT id FROM groups WHERE groups.name == '%1$s')) ORDER BY title COLLATE NOCASE", escapeSql(groupName));
                    List<Object> results = DatabaseQuery.query(query, new DatabaseQuery.Fields("title", null, null, "sub3", "imageurl", true), false);
                    // Groups with no places get no header.
                    if (results.size() > 0) {
                        alphabeticalPlaces.add(groupName);
                        alphabeticalPlaces.addAll(results);
                    }
                }
            }

            // Distances are computed here only if a fix arrived before the load reached this
            // point; otherwise the listener's startDistanceSort does it later.
            if (lastLocation != null && !locating) {
                distancePlaces = new ArrayList<>();

                DistanceUnit unit = DeviceIds.getDistanceUnit(context);

                for (Object o : alphabeticalPlaces) {
                    if (cancelled)
                        return;

                    if (o instanceof ListItem) {
                        // also add distance
                        ListItem item = (ListItem) o;

                        // The tag has the form "lat:lng", so element 0 is the latitude and element
                        // 1 the longitude.
                        double lat = Double.parseDouble(item.getTag().split(":")[0]);
                        double lon = Double.parseDouble(item.getTag().split(":")[1]);

                        String distance = "";

                        // A zero in either coordinate is treated as no position, and the distance
                        // stays an empty string.
                        if (lat != 0 && lon != 0) {
                            Location userLocation = new Location((String) null);
                            userLocation.setLongitude(lon);
                            userLocation.setLatitude(lat);

                            // distanceTo returns meters.
                            float f = lastLocation.distanceTo(userLocation);

                            if (unit == DistanceUnit.IMPERIAL) {
                                // For example, 2500 m times the factor gives 1.553 miles; times 10
                                // that is 15.53, which rounds to 16, and 16 / 10.0 is 1.6.
                                Double value = (double) f * 0.000621371192;// mile
                                distance = (Math.round(value * 10) / 10.0) + " " + unit.getLabel(context);
                            } else {
                                // For example, 2549 m / 100 is 25.49, which rounds to 25, and 25 /
                                // 10.0 is 2.5, giving one decimal in kilometers.
                                distance = (Math.round(f / 100) / 10.0) + " " + unit.getLabel(context);
                            }

                        }

                        item.setDistance(distance);
                    }
                    // Headers are copied too, so the grouped comparator can place them before
                    // their items.
                    distancePlaces.add(o);
                }
                if (groupNames == null) {
                    Collections.sort(distancePlaces, alphabeticalComparator);
                } else {
                    Collections.sort(distancePlaces, groupedComparator);
                }
            }

            if (getActivity() == null)
                return;

            // The alphabetical list is installed even when distances were computed; loaded turns
            // true only after the adapter is in place.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the activity may be gone by now
                    if (getActivity() == null)
                        return;
                    adapter = new ListItem.PlaceAdapter(getActivity(), alphabeticalPlaces, R.drawable.icon_place, false);
                    adapter.setLayoutResource(R.layout.cell_tcobject_two_lines);
                    setListAdapter(adapter);

                    loaded = true;
                }
            });
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Computes distances for the already-loaded list from the location it was started with, then
     * sorts the copy.
     */
    private class DistanceThread extends Thread {
        private Location lastLocation;

        public DistanceThread(Location lastLocation) {
            this.lastLocation = lastLocation;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // copy the alphabetical list and just sort per distance instead
            distancePlaces = Collections.synchronizedList(new ArrayList<>());
            final Context context = getContext();
            // Without a context the new list stays empty, and sorting an empty list is a no-op.
            if (context != null) {

                DistanceUnit unit = DeviceIds.getDistanceUnit(context);

                for (Object o : alphabeticalPlaces) {
                    if (o instanceof ListItem) {
                        // also add distance
                        ListItem item = (ListItem) o;

                        double lat = Double.parseDouble(item.getTag().split(":")[0]);
                        double lon = Double.parseDouble(item.getTag().split(":")[1]);

                        String distance = "";

                        if (lat != 0 && lon != 0) {
                            Location userLocation = new Location((String) null);
                            userLocation.setLongitude(lon);
                            userLocation.setLatitude(lat);

                            float f = lastLocation.distanceTo(userLocation);

                            if (unit == DistanceUnit.IMPERIAL) {
                                Double value = (double) f * 0.000621371192;// mile
                                distance = (Math.round(value * 10) / 10.0) + " " + unit.getLabel(context);
                            } else {
                                distance = (Math.round(f / 100) / 10.0) + " " + unit.getLabel(context);
                            }
                        }

                        item.setDistance(distance);
                    }
                    distancePlaces.add(o);
                }
            }
            try {
                // Any exception from the sort, including NumberFormatException from a comparator,
                // is logged and the thread carries on to the UI step.
                Collections.sort(distancePlaces, groupNames == null ? alphabeticalComparator : groupedComparator);
            } catch (Exception e) {
                e.printStackTrace();
                AppConfig2.Logger.log("ConcurrentModificationException in place list Fragment");
            }

            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the activity may be gone by now
                    if (getActivity() == null)
                        return;
                    // Refreshing the menu makes onCreateOptionsMenu run with lastLocation set, so
                    // the sort action is added.
                    adapter = new ListItem.PlaceAdapter(getActivity(), alphabeticalPlaces, R.drawable.icon_place, false);
                    adapter.setLayoutResource(R.layout.cell_tcobject_two_lines);
                    setListAdapter(adapter);
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Records which list the adapter currently shows, so the show methods only rebuild the adapter
     * on an actual switch.
     */
    enum SortMode {
        Alpha,
        Dist
    }
}
