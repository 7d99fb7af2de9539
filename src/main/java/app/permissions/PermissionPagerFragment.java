/*
 * Shows one swipeable page for each device service that an event's launchers require but that is
 * currently off, and closes itself once none are left. checkAndOpenSettings runs the same check
 * from outside and opens this settings page only when something is missing. On each resume the
 * fragment re-reads the event's launcher records and rebuilds the list of missing services. It
 * fills the ViewPager through the inner adapter and draws one marker dot per page, and page
 * changes move the active dot. Each page's button opens the matching system settings screen, and
 * the check runs again when the fragment resumes.
 */
package app.permissions;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ViewStyler;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Kinds of missing service; each value maps to one page layout and one settings screen in the
     * adapter.
     */
    public enum PermissionType {
        LocationServices, Internet
    }

    /**
     * On KitKat and later the LOCATION_MODE setting decides; earlier releases use the list of
     * allowed location providers, where null or an empty string means no provider is on.
     */
    private static boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // If the setting cannot be read, locationMode keeps this 0, the value of
            // LOCATION_MODE_OFF, so the method reports location as disabled.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the settings page for eventId only when a launcher of that event needs internet or
     * location services and that service is off; otherwise nothing happens.
     */
    public static void checkAndOpenSettings(FragmentActivity activity, String eventId) {
        List<Record> records = TapcrowdDatabase.queryList("launchers", "eventid", eventId, "order_value +0 DESC, id");

        boolean needInternet = false;
        boolean needLocationServices = false;
        boolean shouldForcePermissionRequest = false;

        // One launcher with a flag set to "1" is enough, and a missing flag reads as "0";
        // launchers flagged 0 and 1 for internet give needInternet true.
        for (Record r : records) {
            if (r.getString("internetrequired", "0").equals("1"))
                needInternet = true;

            if (r.getString("locationservicesrequired", "0").equals("1"))
                needLocationServices = true;
        }

        if (needInternet && !isNetworkConnected(activity))
            shouldForcePermissionRequest = true;

        if (needLocationServices && !isLocationEnabled(activity))
            shouldForcePermissionRequest = true;

        Intent intent = new Intent();
        intent.putExtra("eventid", eventId);

        if (shouldForcePermissionRequest)
            Navigator.openPage(activity, intent, Navigator.REQUEST_CODE, AppConfig.getRawString("settings_title_page"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The inflated view is kept in cachedView and returned on later calls; a reused view is
        // first detached from its old parent, because a view that still has a parent cannot be
        // added to a new container.
        if (cachedView == null) {
            view = inflater.inflate(R.layout.fragment_device_settings, container, false);
        } else {
            viewReused = true;
            view = cachedView;
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }

        cachedView = view;
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Marks the dot at the selected position active and all others inactive; every child of the
     * marker row is an ImageView, since onResume fills it only with those, one per page in page
     * order.
     */
    @Override
    public void onPageSelected(int position) {
        LinearLayout lay = (LinearLayout) getRootView().findViewById(R.id.pager);
        int count = lay.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ImageView) lay.getChildAt(i)).setBackgroundDrawable(getResources().getDrawable(i ==
                    position ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        // The check runs on every resume, so a service the user has just turned on in system
        // settings drops out of the list.
        super.onResume();
        boolean needInternet = false;
        boolean needLocationServices = false;

        List<Record> records = TapcrowdDatabase.queryList("launchers", "eventid", getArguments().getString("eventid"), "order_value +0 DESC, id");
        for (Record r : records) {
            if (r.getString("internetrequired", "0").equals("1"))
                needInternet = true;

            if (r.getString("locationservicesrequired", "0").equals("1"))
                needLocationServices = true;
        }

        // Internet is added before location, so when both are missing the internet page is at
        // position 0.
        List<PermissionType> permissionsNeeded = new ArrayList<>();
        if (needInternet && !isNetworkConnected(getHostActivity()))
            permissionsNeeded.add(PermissionType.Internet);

        if (needLocationServices && !isLocationEnabled(getHostActivity()))
            permissionsNeeded.add(PermissionType.LocationServices);

        // Nothing left to enable, so close this screen.
        if (permissionsNeeded.size() == 0) {
            getHostActivity().finish();
            return;
        }

        ViewPager pager = (ViewPager) getRootView().findViewById(R.id.viewerpager);
        ViewGroup pages = (ViewGroup) getRootView().findViewById(R.id.pager);
        // Old dots are cleared first so repeated resumes do not pile up markers; with a single
        // page the dot row is hidden.
        pages.removeAllViews();
        if (permissionsNeeded.size() <= 1)
            pages.setVisibility(View.GONE);

        // Both marker drawables get the same tint colour, so active and inactive dots differ only
        // by their drawables.
        ViewStyler.applyMarkerTint(getHostActivity(), R.drawable.viewpager_marker_active,
                AppConfig.getIntValue("launcherTextColor"));
        ViewStyler.applyMarkerTint(getHostActivity(), R.drawable.viewpager_marker_inactive,
                AppConfig.getIntValue("launcherTextColor"));

        // One dot per page with a 4-pixel margin on each side; the first starts active to match
        // the pager's initial page. Two missing services give two dots, the first active.
        for (int i = 0; i < permissionsNeeded.size(); i++) {
            ImageView circle = new ImageView(getHostActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 4;
            lp.rightMargin = 4;
            circle.setLayoutParams(lp);
            circle.setBackgroundDrawable(getResources().getDrawable(i == 0 ? R.drawable
                    .viewpager_marker_active : R.drawable.viewpager_marker_inactive));
            pages.addView(circle);
        }

        // A new adapter is set on each resume, which reloads the pages from the fresh list, and
        // this fragment receives page changes to update the dots.
        pager.setAdapter(new PermissionPagerAdapter(permissionsNeeded));
        pager.setOnPageChangeListener(this);
    }

    /**
     * Builds one page per missing service from the list given at construction; the page view
     * itself is the key returned by instantiateItem, and isViewFromObject compares by identity.
     */
    private class PermissionPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private List<PermissionType> permissions;

        public PermissionPagerAdapter(List<PermissionType> permissions) {
            this.permissions = permissions;
            inflater = LayoutInflater.from(getHostActivity());
        }

        @Override
        public void destroyItem(View parent, int position, Object item) {
            ((ViewPager) parent).removeView((View) item);
        }

        @Override
        public boolean isViewFromObject(View object, Object object2) {
            return object == ((View) object2);
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View layout = null;
            PermissionType type = permissions.get(position);

            // Picks the layout by service type; both layouts must hold a view with id button,
            // which is then styled with the configured button colours.
            switch (type) {
                case LocationServices:
                    layout = inflater.inflate(R.layout.view_permission_location, parent, false);
                    break;
                case Internet:
                    layout = inflater.inflate(R.layout.view_permission_internet, parent, false);
                    break;
            }

            TextView button = (TextView) layout.findViewById(R.id.button);
            button.setTextColor(AppConfig.getIntValue("textcolorButtons"));
            button.setBackgroundDrawable(ViewStyler.createBackgroundDrawable(AppConfig.getIntValue("buttonBackgroundColor")));

            // The internet page opens the Wi-Fi settings screen, the location page the location
            // source settings.
            switch (type) {
                case LocationServices:
                    button.setOnClickListener(onLocationClickListener);
                    break;
                case Internet:
                    button.setOnClickListener(onWifiClickListener);
                    break;
            }

            parent.addView(layout);
            return layout;
        }

        public void wergergesddfbwq(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public void xzasdfghjklpoiu(View container) {
        }

        /**
         * Starts the system screen through the base fragment's startActivityForIntent; when this
         * fragment resumes, onResume checks the services again.
         */
        private View.OnClickListener onLocationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                startActivityForIntent(intent);
            }
        };

        private View.OnClickListener onWifiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                startActivityForIntent(intent);
            }
        };

    }
}
