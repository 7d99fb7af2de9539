/*
 * Shows the user's conference-bag items in a tabbed pager and lets the user add items by scanning
 * a code. onActivityCreated picks the tabs from launcher rows that allow adding to the bag, and
 * each TabItem sets both the tab's title and the list fragment that TabsAdapter builds from a
 * fresh database query. A scan comes back through onActivityResult into scanResult. If no email is
 * stored, askForEmail and then applyEmail must save one before addToConfbag runs; addToConfbag
 * writes or revives a personal row, syncs, and refreshes the pager. The options menu changes the
 * email or asks the server, on a background thread, to email the bag.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DateUtils;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.EmailUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.PagerSlidingTabStrip;

import app.config.UiConfig;
import app.db.TapcrowdDatabase;
import app.dialogs.ConfirmDialog;
import app.notes.NoteSync;
import app.session.UserSession;
import app.vcard.VCardParser;
import ezvcard.property.SimpleProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConferenceBagFragment extends BaseFragment {

    /**
     * Column name taken from the "type" argument. It is concatenated at the end of each launcher
     * filter and used as a column in the INSERTs into personal, with typeId as its value.
     */
    private String typeKey;
    private String typeId;
    /**
     * Last non-blank scan text. Only onActivityResult sets it, and addToConfbag reads it, so a
     * scan must have finished before addToConfbag runs.
     */
    private String scanResult;
    /**
     * Created in onActivityCreated only when the view is first built; onResume, a restored view
     * and addToConfbag call notifyDataSetChanged on it.
     */
    private TabsAdapter pagerAdapter;
    /**
     * Item ids for the two options-menu entries added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    public final int changeEmailMenuId = 234;
    public final int receiveMenuId = 649;
    public final int sentinelValue = 8182;
    public final int placeholderValue = 3425;
    /**
     * Request code passed when the scanner starts and checked in onActivityResult; other codes go
     * to the superclass.
     */
    private final int scanRequestCode = 650;
    /**
     * Computed once in onCreate and passed to formatRange for every session time range.
     */
    private String timeSuffix;

    /**
     * Pairs a tab kind with a launcher id. The id is set only for Catalog tabs, where it selects
     * the catalog launcher for the title and content; it is null for the other kinds.
     */
    private class TabItem {
        public String itemId;
        public FavoritesFragment.ItemType kind;

        public TabItem(String itemId, FavoritesFragment.ItemType kind) {
            this.itemId = itemId;
            this.kind = kind;
        }
    }

    public class TabsAdapter extends FragmentStatePagerAdapter {
        private List<TabItem> items;

        public TabsAdapter(FragmentManager fm, List<TabItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the ViewPager drop each existing page on notifyDataSetChanged,
            // so getItem runs again and the tab's query is redone; this is how newly added or
            // removed bag items appear.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Session, Exhibitor, Attendee and Agenda use labels keyed by their module type id,
            // Catalog uses its launcher's title, and Other uses a UI string; any other kind gets a
            // null title.
            switch (items.get(position).kind) {
                case Session:
                    return getSessionsTitle();
                case Exhibitor:
                    return getBravanoTitle();
                case Attendee:
                    return getAttendeesTitle();
                case Catalog:
                    return getLauncherTitle(items.get(position).itemId);
                case Other:
                    return UiConfig.getRawString("favorites_label_other");
                case Agenda:
                    return getAgendaTitle();
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (items.get(position).kind) {
                case Session:
                    return createSessionsFragment();
                case Exhibitor:
                    return createBravanoFragment();
                case Attendee:
                    return createAttendeesFragment();
                case Catalog:
                    return getCatalogFragment(items.get(position).itemId);
                case Other:
                    return createOtherFragment();
                case Agenda:
                    // Agenda has no list of its own and shows the same saved sessions as the
                    // Session tab.
                    return createSessionsFragment();
                default:
                    return null;
            }
        }

        @Override
        public Parcelable saveState() {
            // With no saved state, restored pages get no earlier fragment state and are built
            // fresh by getItem.
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        timeSuffix = DateFormatter.getTimeSuffix(AppConfig.getInstance().getAppId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanRequestCode) {
            // A missing or blank result is ignored, and scanResult keeps its previous value.
            if (data != null && !StringUtils.isBlank(data.getStringExtra("SCAN_RESULT"))) {
                scanResult = data.getStringExtra("SCAN_RESULT");

                Tracker.analytics.trackEvent("scannedconfbag", "launcher", getArguments().getString("launcherid", ""), scanResult);

                // With no stored email the input dialog opens pre-filled with the empty string;
                // its OK path reaches addToConfbag through applyEmail only when the entered
                // address is valid.
                String email = UserSession.getEmail(getContext().getApplicationContext());
                if (email.equals(""))
                    askForEmail(getContext(), email);
                else
                    this.addToConfbag();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // cachedView and viewRestored are inherited. The view is inflated once and reused; it is
        // detached from its old parent because a view can have only one parent, and viewRestored
        // tells onActivityCreated not to rebuild the tabs.
        if (NetworkUtils.isNull(cachedView))
            cachedView = inflater.inflate(R.layout.fragment_tabs, container, false);

        else {
            if (cachedView.getParent() != null) {
                ((ViewGroup) cachedView.getParent()).removeView(cachedView);
            }
            viewRestored = true;
        }
        return cachedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView add = (ImageView) getView().findViewById(R.id.add_button);
        add.setVisibility(View.VISIBLE);

        // The oval background takes the navbar colour. On a white navbar the QR icon is tinted
        // with the navigation colour so it does not vanish into the background.
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(UiConfig.getIntValue("navbarColor"));

        if (UiConfig.getIntValue("navbarColor") == Color.WHITE) {
            add.setImageDrawable(ViewStyler.tintedDrawable(getActivity(), R.drawable.icon_qr, UiConfig.getIntValue("navigationColor")));
        }

        add.setBackgroundDrawable(sd);
        add.setContentDescription(UiConfig.getRawString("general_action_scan"));

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission the scanner starts at once, and any missing email is
                // asked for after the scan. Without permission and without an email, a confirm
                // dialog comes first and the scanner starts only on confirm.
                if (UserSession.hasCameraPermission(ConferenceBagFragment.this.getActivity())) {
                    Intent intent = new Intent();
                    Navigator.startForResult(ConferenceBagFragment.this.getActivity(), intent, Navigator.SCANNER_ACTIVITY, UiConfig.getRawString("scan_title_scan"), scanRequestCode);

                } else {
                    String email = UserSession.getEmail(ConferenceBagFragment.this.getActivity().getApplicationContext());
                    if (email.equals("")) {

                        new ConfirmDialog(ConferenceBagFragment.this.getActivity(), new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                Navigator.startForResult(ConferenceBagFragment.this.getActivity(), intent, Navigator.SCANNER_ACTIVITY, UiConfig.getRawString("scan_title_scan"), scanRequestCode);
                            }
                        }, "general_alert_label_need_email_scavengerhunt").show();

                    } else {
                        Intent intent = new Intent();
                        Navigator.startForResult(ConferenceBagFragment.this.getActivity(), intent, Navigator.SCANNER_ACTIVITY, UiConfig.getRawString("scan_title_scan"), scanRequestCode);
                    }
                }
            }
        });


        // A restored view already has its pager and adapter, so it only refreshes them. The
        // analytics tag is set only on the first build.
        if (viewRestored) {
            pagerAdapter.notifyDataSetChanged();
            return;
        } else {

            Analytics.setTag(this, Analytics.buildTag("42", "list", null));
        }

        // The "type" and "typeid" arguments are read here. typeKey ends each launcher filter
        // below, and typeId is passed as that filter's argument.
        typeKey = getArguments().getString("type");
        typeId = getArguments().getString("typeid");

        List<TabItem> items = new ArrayList<>();

        // Tab order is fixed: Session, Exhibitor, Attendee and Agenda, each present when at least
        // one launcher with that module type id allows adding to the bag, then one Catalog tab per
        // catalog launcher, then Other.
        if (TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '10' AND " + typeKey, typeId) > 0)
            items.add(new TabItem(null, FavoritesFragment.ItemType.Session));
        if (TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '2' AND " + typeKey, typeId) > 0)
            items.add(new TabItem(null, FavoritesFragment.ItemType.Exhibitor));
        if (TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '14' AND " + typeKey, typeId) > 0)
            items.add(new TabItem(null, FavoritesFragment.ItemType.Attendee));
        if (TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '107' AND " + typeKey, typeId) > 0)
            items.add(new TabItem(null, FavoritesFragment.ItemType.Agenda));

        // Each matching catalog launcher gets its own tab, keyed by the launcher id.
        for (Record catalog : TapcrowdDatabase.queryListByColumn("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '15' AND " + typeKey, typeId))
            items.add(new TabItem(catalog.get("id"), FavoritesFragment.ItemType.Catalog));

        Record settings = TapcrowdDatabase.queryFirstRowWithArg("personalsettings", "eventid", typeId);

        // The Other tab needs a camera on the device and an otherenabled value of "1". A missing
        // value defaults to "1", so the tab is kept.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && settings.getOrDefault("otherenabled", "1").equals("1"))
            items.add(new TabItem(null, FavoritesFragment.ItemType.Other));

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        pagerAdapter = new TabsAdapter(getChildFragmentManager(), items);

        final ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        final View tabsContainer = getView().findViewById(R.id.tabscontainer);
        tabs.setContainer(getActivity(), tabsContainer);

        // The tabs container is marked important for accessibility half a second after setup.
        tabsContainer.postDelayed(new Runnable() {
            public void run() { tabsContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES); }
        }, 500);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items still fall through to the superclass call.
        switch (item.getItemId()) {
            case changeEmailMenuId:
                showNeedEmailAlert();
                break;
            case receiveMenuId:
                sendFavoritesEmail();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem item0 = menu.add(Menu.NONE, changeEmailMenuId, Menu.NONE, UiConfig.getRawString("favorites_action_change_email"));
        item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // The receive label formats in the title of the first launcher whose module type id is
        // "42".
        Record info = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "42");
        MenuItem item1 = menu.add(Menu.NONE, receiveMenuId, Menu.NONE, String.format(UiConfig.getRawString("favorites_action_receive_android"), info.get("title")));
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }


    private void showNeedEmailAlert() {

        DeviceIds.showAlert(this, "general_alert_label_need_email_confbag");
    }

    /**
     * Shown when the user cancels the email input. Yes reopens the input empty, and No has no
     * listener, so it ends the flow without adding the scan; repeated cancels alternate between
     * the two dialogs.
     */
    public void confirmEmailRequest(final Context context) {

        ActionDialog.ButtonListener positiveListener = new ActionDialog.ButtonListener() {
            @Override
            public void onClick(View v, ActionDialog alert) {
                alert.dismiss();

                askForEmail(context, "");
            }
        };

        OptionDialog.showConfirmDialog(context, false, "", UiConfig.getRawString("general_alert_label_need_email_confbag"), UiConfig.getRawString("general_alert_button_yes"), UiConfig.getRawString("general_alert_button_no"), null, positiveListener);
    }

    private String getAgendaTitle() {
        return FeatureFlags.getLabel("107", AppConfig.getInstance().getAppId());
    }

    private String getAttendeesTitle() {
        return FeatureFlags.getLabel("14", AppConfig.getInstance().getAppId());

    }

    /**
     * Resolves which group the catalog launcher is linked to. A groupid of "0" means the group
     * named catalogcategories; a missing groupid stays "" and is not replaced.
     */
    private Fragment getCatalogFragment(String launcherId) {

        List<Record> data = new ArrayList<>();
        Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId);
        String catalogGroupId = launcher.getOrDefault("groupid", "");

        if (catalogGroupId.equals("0")) {
            Record defaultGroup = TapcrowdDatabase.queryFirstRowWithArg("groups", "name", "catalogcategories");
            catalogGroupId = defaultGroup.get("id");
        }

        // From Lollipop a recursive query collects the group and all its descendant groups in SQL.
        // Below Lollipop, every saved catalog item is fetched and isInGroup walks its group's
        // ancestors. Example: with groups A, then B whose parent is A, then C whose parent is B,
        // and an item linked to C, asking for A makes the query yield B and C, while the fallback
        // walks C, then B, then A and matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            data = TapcrowdDatabase.rawQueryAll(String.format("SELECT catalog.* FROM personal INNER JOIN groupitems ON groupitems.itemid == catalog.id INNER JOIN catalog ON personal.tableid == catalog.id WHERE deleted == '0' AND LOWER(groupitems.itemtable) == 'catalog' AND LOWER(personal.table_value) == 'catalog' AND (groupitems.groupid == '%1$s' OR groupitems.groupid IN (WITH RECURSIVE groups_hier(id, parentid) AS (SELECT a.id, a.parentid FROM groups a WHERE a. parentid == '%1$s' UNION ALL SELECT b.id, b.parentid FROM groups b, groups_hier c WHERE b.parentid == c.id) SELECT id FROM groups_hier))", catalogGroupId));
        } else {
            List<Record> allLinkedCatalogItems = TapcrowdDatabase.rawQueryAll("SELECT catalog.* FROM personal INNER JOIN groupitems ON groupitems.itemid == catalog.id INNER JOIN catalog ON personal.tableid == catalog.id WHERE deleted == '0' AND LOWER(groupitems.itemtable) == 'catalog' AND LOWER(personal.table_value) == 'catalog'");
            // Check if this catalog item belongs to linked group
            for (Record catalog : allLinkedCatalogItems)
                if (isInGroup(catalog.get("id"), catalogGroupId))
                    data.add(catalog);
        }

        List<ListItem> items = new ArrayList<>();

        for (Record catalogItem : data) {
            // Catalog rows get no subtitle, and icon_attendee is their placeholder image.
            ListItem item = new ListItem(catalogItem.get("id"), catalogItem.get("name"), null, null, catalogItem.get("imageurl"));
            items.add(item);
        }

        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), items, R.drawable.icon_attendee);

        return FavoritesFragment.newInstance(adapter, FavoritesFragment.ItemType.Catalog, FavoritesFragment.FavoritesMode.ConferenceBag);
    }

    private String getLauncherTitle(String launcherId) {
        String title = "";

        Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId);
        // A missing launcher or title gives an empty tab title.
        title = launcher.getOrDefault("title", "");

        return title;
    }

    private Fragment createBravanoFragment() {
        // Saved exhibitors come from personal rows of type confbag that are not deleted.
        List<Record> items = TapcrowdDatabase.rawQueryAll("SELECT bravano.* FROM personal INNER JOIN bravano ON personal.tableid == bravano.id WHERE deleted == '0' AND personal.type == 'confbag'");
        List<ListItem> listItems = new ArrayList<>();

        boolean withImages = false;
        for (Record item : items) {
            String subtitle = "";
            // The subtitle is the booth label followed by the booth value, and only when the row
            // has a booth key; otherwise it is empty.
            if (item.hasKey("booth")) {
                subtitle = UiConfig.getRawString("exhibitor_label_booth") + " " + item.get("booth");
            }

            listItems.add(new ListItem(item.get("id"), item.get("name"), subtitle, null, item.getOrDefault("imageurl", "")));

            if (item.get("imageurl") != null)
                withImages = true;
        }

        // The exhibitor placeholder is used only when at least one row has a non-null imageurl;
        // otherwise 0 is passed.
        final ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), listItems, withImages ? R.drawable.l_def_bravano : 0);

        return FavoritesFragment.newInstance(adapter, FavoritesFragment.ItemType.Exhibitor, FavoritesFragment.FavoritesMode.ConferenceBag);
    }

    private String getBravanoTitle() {
        return FeatureFlags.getLabel("2", AppConfig.getInstance().getAppId());
    }

    private Fragment createSessionsFragment() {
        // speakernames joins "firstname name" for each speaker, sorted case-insensitively by
        // surname and then first name, with ", " between; IFNULL turns a missing part into an
        // empty string. Dates are stored as dd/MM/yyyy, so ordering by characters 7 to 10, then 4
        // to 5, then 1 to 2 sorts by year, month and day before start and end time.
        String query = "SELECT sessions.*, sessions.starttime, sessions.endtime, " + "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames " +
                "FROM personal INNER JOIN sessions ON personal.tableid == sessions.id " + "WHERE deleted == '0' AND type == 'confbag' GROUP BY sessions.id ORDER BY substr(date, 7, 4), substr(date, 4, 2), substr(date, 1, 2), " + "starttime, endtime ";

        List<Record> items = TapcrowdDatabase.rawQueryAll(query);
        // Holds day header strings as well as session items
        List listItems = new ArrayList<>();

        // Extract day headers
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String locale = DeviceIds.getLocale(getActivity(), AppConfig.getInstance().getAppId());

        Date date;
        String header;
        for (Record session : items) {
            try {
                header = "";
                // The all-zero date gives an empty header. Because rows come sorted by date and
                // contains() skips repeats, each day's header is added once, just before that
                // day's first session.
                if (!"00/00/0000".equalsIgnoreCase(session.get("date"))) {
                    date = sdf.parse(session.get("date"));
                    header = DateUtils.formatDate(getActivity(), date, locale);
                }
                if (!listItems.contains(header))
                    listItems.add(header);

            } catch (ParseException e) {
                // A date that fails to parse adds no header, but the session below is still
                // listed.
                e.printStackTrace();
            }

            // Times use "h" as separator: for example "09h30" becomes "09:30" before it is
            // formatted with the HH:mm pattern.
            String start = session.get("starttime").replace("h", ":");
            start = DateUtils.formatTime(getActivity(), start, "HH:mm", locale);
            String end = session.get("endtime").replace("h", ":");
            end = DateUtils.formatTime(getActivity(), end, "HH:mm", locale);
            String time = StringUtils.formatRange(start, "-", end, timeSuffix);

            // A session without speakers gets a single space as its detail text.
            listItems.add(new ListItem(session.get("id"), session.get("name"), time, session.getOrDefault("speakernames", " "), null));
        }

        // The list mixes header Strings and ListItems, so it has no element type.
        final ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), listItems, 0, false);
        adapter.setCellLayout(R.layout.cell_session);

        return FavoritesFragment.newInstance(adapter, FavoritesFragment.ItemType.Session, FavoritesFragment.FavoritesMode.ConferenceBag);
    }

    private String getSessionsTitle() {
        return FeatureFlags.getLabel("10", AppConfig.getInstance().getAppId());
    }

    private void sendFavoritesEmail() {

        // Counts only personal rows not marked deleted.
        int numberOfFavorites = TapcrowdDatabase.countRowsFiltered("personal", "deleted", "0");

        // With nothing saved, only the add-content message is shown and no request is sent.
        if (numberOfFavorites > 0) {
            final SharedPreferences p = getActivity().getSharedPreferences("tapcrowd" + AppConstants.appId, 0);

            final String email = UserSession.getEmail(getContext().getApplicationContext());

            // The request runs off the main thread. The sent message is shown at once, without
            // waiting for the request's result. lang is null if no language was stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> param = new ArrayList<>();
                    String lang = p.getString("lang", null);
                    param.add(new BasicNameValuePair("lang", lang));
                    param.add(new BasicNameValuePair("email", email));
                    param.add(new BasicNameValuePair(typeKey, typeId));

                    ApiClient.sendRequest("sendConfbag", param, getActivity());

                    Tracker.analytics.trackEvent("sendconfbag", "favorite", getArguments().getString("launcherid", ""), email);
                }
            }).start();

            OptionDialog.show(getActivity(), false, "", UiConfig.getRawString("favorites_alert_message_email_sent"));
        } else
            OptionDialog.show(getActivity(), false, "", UiConfig.getRawString("favorites_alert_message_add_content"));

    }


    /**
     * Checks only the first catalog link of the item. It matches the linked group itself, or walks
     * parentid upward until a lookup returns a row without an id.
     */
    private boolean isInGroup(String catalogItemId, String groupId) {
        Record link = TapcrowdDatabase.queryFirstRowWithArg("groupitems", "LOWER(itemtable) == 'catalog' AND itemid", catalogItemId);

        if (link.getOrDefault("groupid", "").equals(groupId))
            return true;

        Record catalogGroup = TapcrowdDatabase.queryFirstRowWithArg("groups", "id", link.get("groupid"));
        while (catalogGroup.hasKey("id")) {
            if (catalogGroup.getOrDefault("id", "").equals(groupId))
                return true;
            catalogGroup = TapcrowdDatabase.queryFirstRowWithArg("groups", "id", catalogGroup.get("parentid"));
        }

        return false;
    }

    public Fragment createAttendeesFragment() {

        List<Record> data = TapcrowdDatabase.rawQueryAll("SELECT attendees.* FROM personal INNER JOIN attendees ON personal.tableid == attendees.id WHERE deleted == '0' AND personal.type == 'confbag' AND LOWER(personal.table_value) == 'attendees'");

        List<ListItem> listItems = new ArrayList<>();
        for (Record elem : data) {
            // Attendees show "firstname name" with the company as subtitle.
            listItems.add(new ListItem(elem.get("id"), elem.get("firstname") + " " + elem.get("name"), elem.get("company"), null, elem.getOrDefault("imageurl", "")));
        }

        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), listItems, R.drawable.icon_attendee);

        return FavoritesFragment.newInstance(adapter, FavoritesFragment.ItemType.Attendee, FavoritesFragment.FavoritesMode.ConferenceBag);
    }

    /**
     * The first match wins, in the order sessions, bravano, attendees, catalog; the result is
     * made singular for tracking.
     */
    private String tableNameOf(String table) {

        // The check runs on the whole scan text, so a text containing both "catalog" and
        // "sessions" gives "sessions".
        if (table.contains("sessions"))
            return "sessions";
        else if (table.contains("bravano"))
            return "bravano";
        else if (table.contains("attendees"))
            return "attendees";
        else if (table.contains("catalog"))
            return "catalog";
        else
            return "other";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager adapter exists by now because onActivityCreated runs before onResume.
        // Refreshing on each resume shows bag changes made elsewhere.
        Tracker.analytics.trackScreen("launcher", getArguments().getString("launcherid", null));

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * An invalid address only shows a toast, and nothing is added. A valid one is saved, and every
     * personal row is marked unsynced so the sync resends it with the new email. Notes are sent,
     * then the pending scan is added.
     */
    private void applyEmail(Context context, String email) {

        if (EmailUtils.isValid(email)) {
            UserSession.saveEmail(context, email);

            TapcrowdDatabase.rawQueryAll("UPDATE personal SET synced = 0");

            ApiClient.syncNow(context, null);
            NoteSync.sendAllNotes(context);

            addToConfbag();

        } else
            Toast.makeText(context, UiConfig.getRawString("form_error_invalid_email"), Toast.LENGTH_LONG).show();
    }


    private void askForEmail(Context context, String email) {

        // OK applies the typed address and then closes the dialog, whether or not it was valid.
        ActionDialog.AlertButtonListener positiveListener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onClick(View v, ActionDialog alert) {
                Context c = v.getContext();
                applyEmail(c, alert.getInputText());
                alert.dismiss();
            }
        };

        ActionDialog.ButtonListener negativeListener = new ActionDialog.ButtonListener() {
            @Override
            public void onClick(View v, ActionDialog alert) {
                // Cancel closes the input and asks whether to enter an email, which can lead back
                // here.
                alert.dismiss();
                confirmEmailRequest(alert.getContext());
            }
        };

        OptionDialog.showInputDialog(context, false,
                UiConfig.getRawString("general_dialog_title_enter_email"), "", email,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                UiConfig.getRawString("general_label_email"),
                UiConfig.getRawString("general_alert_button_ok"),
                UiConfig.getRawString("general_alert_button_cancel"),
                positiveListener, negativeListener);
    }

    public void addToConfbag() {

        String email = UserSession.getEmail(getContext().getApplicationContext());

        // A scan that starts with "/" and contains a known table name is read as an item path. For
        // example "/app/sessions/123" splits into "", "app", "sessions" and "123", giving item id
        // "123" and table "sessions".
        if (scanResult.startsWith("/") && (scanResult.contains("sessions") || scanResult.contains("bravano") || scanResult.contains("attendees") || scanResult.contains("catalog"))) {
            String[] splitScanResult = scanResult.split("/");

            String itemId = splitScanResult[splitScanResult.length - 1];
            String tableValue = splitScanResult[splitScanResult.length - 2];

            String query;
            String[] params;

            if (tableValue.equalsIgnoreCase("sessions")) {

                // Sessions are refused if the agenda module is enabled with no agenda launcher
                // allowing the bag, or if the sessions module is enabled with no session launcher
                // allowing it. A refusal returns silently: no row, no sync, no dialog.
                if (FeatureFlags.isEnabled("107") && TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '107' AND " + typeKey, typeId) == 0
                        || FeatureFlags.isEnabled("10") && TapcrowdDatabase.countRowsFiltered("launchers", "allowaddtoconfbag = 1 AND moduletypeid == '10' AND " + typeKey, typeId) == 0)
                    return; // Not allowed

                Record sessionRecord = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", itemId);
                // A session without allowAddToConfbag defaults to "0" and is refused.
                if (sessionRecord.getOrDefault("allowAddToConfbag", "0").equals("0"))
                    return; // Not allowed
            }

            // The match is on table and tableid, so an existing row for this item is revived even
            // if it was removed earlier.
            String tableFilter = "LOWER(table_value) == ? AND tableid == ?";
            String[] tableArgs = new String[]{tableValue.toLowerCase(Locale.ENGLISH), itemId};
            // When no row exists, a new id is generated and extra keeps the full scan text; the
            // table value is stored as scanned but matched in lower case. Otherwise matching rows
            // are set unsynced and undeleted.
            if (TapcrowdDatabase.countRows("personal", tableFilter, tableArgs) == 0) {
                    query = "INSERT INTO personal(id, appid, " + typeKey + ", email, table_value, tableid, extra, type, deleted, synced) VALUES(?, ?, ?, ?, ?, ? , ?, 'confbag', '0', '0')";
                    params = new String[]{EmailUtils.generateId(), AppConstants.appId, typeId, email, tableValue, itemId, scanResult};
                    TapcrowdDatabase.rawQueryList(query, params);
            }  else {
                // If exists but deleted
                ContentValues values = new ContentValues();
                values.put("synced", "0");
                values.put("deleted", "0");

                TapcrowdDatabase.updateRows("personal", values, tableFilter, tableArgs);
            }
            Tracker.analytics.trackAction("addconfbag", StringUtils.toSingular(tableNameOf(scanResult)), itemId);


        } else {

            // Other scans are stored with table 'other' and tableid '0'. They are de-duplicated
            // only against rows that are not deleted with the same text, so a deleted duplicate
            // gets a new row instead of being revived.
            if (TapcrowdDatabase.countRowsFiltered("personal", "deleted == '0' AND extra", scanResult) == 0) {
                String query = "INSERT INTO personal(id, appid, " + typeKey + ", email, table_value, tableid, extra, type, deleted, synced) VALUES(?, ?, ?, ?, 'other', '0', ?, 'confbag', '0', '0')";
                String[] params = new String[]{EmailUtils.generateId(), AppConstants.appId, typeId, email, scanResult};
                TapcrowdDatabase.rawQueryList(query, params);
            }

            Tracker.analytics.trackAction("addconfbag", "confbag", scanResult);
        }

        // Both branches end with a sync, a pager refresh so the new item shows, and a confirmation
        // that uses the label for module type id "42".
        ApiClient.syncNow(getActivity(), null);

        pagerAdapter.notifyDataSetChanged();


        String title = FeatureFlags.getLabel("42", AppConfig.getInstance().getAppId());
        OptionDialog.show(getActivity(), false, "", String.format(UiConfig.getRawString("favorites_alert_message_item_added_android"), title));
    }

    public Fragment createOtherFragment() {

        // Other items are personal rows with table 'other' that are not deleted; extra holds the
        // scanned text shown as the name.
        List<Record> data = TapcrowdDatabase.rawQueryAll("SELECT * FROM personal WHERE table_value == 'other' AND deleted == '0'");
        List<ListItem> listItems = new ArrayList<>();

        for (Record elem : data) {
            String name = elem.get("extra");

            if (name != null && !name.isEmpty()) {
                // vCard text is parsed and shown by its name property, with a fixed fallback when
                // there is none. Null or empty extra values are skipped.
                if (name.startsWith("BEGIN:VCARD")) {

                    SimpleProperty sp = VCardParser.parse(name).getVCard().getNameProperty();

                    if (sp != null)
                        name = (String) sp.getValue();
                    else
                        name = "VCard without name";
                }

                listItems.add(new ListItem(elem.get("id"), name, null, null, null));
            }
        }

        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getActivity(), listItems, 0);

        return FavoritesFragment.newInstance(adapter, FavoritesFragment.ItemType.Other, FavoritesFragment.FavoritesMode.ConferenceBag);
    }
}
