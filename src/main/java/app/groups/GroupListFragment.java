/*
 * Shows one group as a list: its sub-groups, plus the exhibitors (bravano rows), catalog entries,
 * speakers and attendees linked to it through groupitems. Premium items come first, under a
 * header. onCreate reads the arguments into fields, and the type field must be set before any
 * query builder runs. loadItems then combines the SQL from buildGroupQuery, buildItemsQuery and
 * buildPremiumItemsQuery, merges the results and picks a cell layout from the first row's id
 * prefix. Every row id has the form 'prefix:id', which onListItemClick splits to choose the detail
 * screen. The options menu can add an exhibitor item and a show-on-map item, matched by fixed ids
 * in onOptionsItemSelected.
 */
package app.groups;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseFragment2 {
    /**
     * When type is "parentid", typeId is a group and its children are listed. Any other type is an
     * item table name, and the groups holding item typeId are listed. onCreate defaults the pair
     * to "parentid" and "0".
     */
    private String type, typeId, eventId;
    /**
     * True when this list was opened from a group row of another list; it stops the single-catalog
     * shortcut in onListItemClick.
     */
    private boolean callFromList;
    /**
     * Read only in onListItemClick, where it decides between a context box and a slide-in for a
     * lone catalog entry.
     */
    private boolean showHomeUp;
    private boolean showExhibitorMenu;
    /**
     * Fixed ids given to menu items added in onCreateOptionsMenu and compared in
     * onOptionsItemSelected.
     */
    private final int bravanoMenuId = 3231;
    private final int floorplanMenuId = 49843;

    /**
     * Passes false, so premium is LEFT OUTER JOINed and items without a premium row are still
     * returned.
     */
    private String buildSimpleQuery(String table, String itemtable, String title, String sub1, String sub2, String img, String groupId) {
        return buildQuery(table, itemtable, title, sub1, sub2, img, groupId, false);
    }

    /**
     * Positional placeholders: %1$s is the data table, %2$s the item table name, %3$s to %6$s the
     * column expressions, %7$s the escaped groupId and %8$s the escaped typeId. The item table
     * name is used both as the id prefix and to match groupitems.itemtable. Column expressions go
     * in unescaped, so title can be an expression such as firstname || ' ' || attendees.name.
     * Example: "bravano", "exhibitor" gives ids like 'exhibitor:' || bravano.id, filtered on
     * itemtable 'exhibitor'.
     */
    private String buildQuery(String table, String itemtable, String title, String sub1, String sub2, String img, String groupId, boolean WithPremium) {
        String query = "";
        // An empty column name becomes the literal '', so every branch returns the same columns in
        // the same order, as UNION requires.
        if (!title.equals(""))
            query += "SELECT '%2$s:' || %1$s.id AS id, %1$s.%3$s AS text";
        else
            query += "SELECT '%2$s:' || %1$s.id AS id, '' AS text";

        if (!sub1.equals(""))
            query += ", %1$s.%4$s AS sub1";
        else
            query += ", '' AS sub1";

        if (!sub2.equals(""))
            query += ", %1$s.%5$s AS sub2";
        else
            query += ", '' AS sub2";

        if (!img.equals("")) {
            query += ", %1$s.%6$s AS img";
        } else {
            query += ", '' AS img";
        }
        // Adding 0 makes SQLite treat order_value as a number, so 10 sorts above 9 instead of by
        // text. premium is '' when no premium row matched.
        query += ", order_value +0 AS order_value, CASE WHEN premium.title IS NULL THEN '' ELSE premium.title END AS premium FROM groupitems ";
        query += "INNER JOIN %1$s ON %1$s.id == groupitems.itemid AND LOWER(groupitems.itemtable) == '%2$s' ";
        // With premium, the INNER JOIN keeps only items that have a premium row. For a parentid
        // list, the premium row must also belong to this group or have groupid '0' or NULL.
        if (WithPremium) {
            if (type.equals("parentid"))
                query += "INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' " +
                        "AND (premium.groupid == %8$s OR premium.groupid == '0' OR premium.groupid IS NULL) ";
            else
                query += "INNER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
        } else {
            if (type.equals("parentid"))
                query += "LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' " +
                        "AND (premium.groupid == %8$s OR premium.groupid == '0' OR premium.groupid IS NULL)";
            else
                query += "LEFT OUTER JOIN premium ON premium.tableid == %1$s.id AND LOWER(premium.tablename) == '%2$s' ";
        }
        // The ORDER BY or UNION added by callers follows this WHERE clause, so nothing else may be
        // appended here.
        query += "WHERE groupitems.groupid == %7$s";
        return (String.format(query, table, itemtable, title, sub1, sub2, img,
                DatabaseUtils.sqlEscapeString(groupId), DatabaseUtils.sqlEscapeString(typeId)));
    }

    /**
     * Returns the same seven columns as buildQuery so the two can be joined with UNION. Groups
     * always have an empty premium.
     */
    private String buildGroupQuery() {
        if (type.equals("parentid"))
            return "SELECT 'group:' || id AS id, name AS text, '' AS sub1, '' AS sub2, imageurl AS img, order_value +0 AS order_value, '' AS premium " +
                    "FROM groups WHERE parentid == " + DatabaseUtils.sqlEscapeString(typeId) + " ";
        else
            return "SELECT 'group:' || groups.id AS id, groups.name AS text, '' AS sub1, '' AS sub2, groups.imageurl AS img, order_value +0 AS order_value, '' AS premium " +
                    "FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemtable == " + DatabaseUtils.sqlEscapeString(type) + " AND groupitems.itemid == " + DatabaseUtils.sqlEscapeString(typeId) + " ";
    }

    /**
     * Empty unless type is "parentid". Speakers are not included here, so speakers never appear in
     * the premium section.
     */
    private String buildPremiumItemsQuery() {
        String query = "";
        if (type.equals("parentid")) {

            query += buildQuery("bravano", "exhibitor", "name", "booth", "", "imageurl", typeId, true);
            query += " UNION ";
            query += buildQuery("catalog", "catalog", "name", "", "", "imageurl", typeId, true);
            query += " UNION ";
            query += buildQuery("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", typeId, true);
        }
        return query;
    }

    /**
     * Empty unless type is "parentid". The ORDER BY at the end sorts the whole union, groups
     * included, by descending numeric order_value and then by text.
     */
    private String buildItemsQuery() {
        String query = "";
        if (type.equals("parentid")) {

            query += buildSimpleQuery("bravano", "exhibitor", "name", "booth", "", "imageurl", typeId);
            query += " UNION ";
            query += buildSimpleQuery("catalog", "catalog", "name", "", "", "imageurl", typeId);
            query += " UNION ";
            query += buildSimpleQuery("speakers", "speaker", "name", "", "", "imageurl", typeId);
            query += " UNION ";
            query += buildSimpleQuery("attendees", "attendees", "firstname || ' ' || attendees.name", "company", "", "imageurl", typeId);
            query += " ORDER BY order_value +0 DESC, text";
        }
        return query;
    }

    /**
     * Counts non-empty imageurl values among the rows this list can show. loadItems uses it to
     * pick a placeholder image or none.
     */
    private boolean hasImages() {
        List<Record> count;
        if (type.equals("parentid"))
            count = TapcrowdDatabase.rawQueryAll(String.format("SELECT SUM(num) AS total" + " FROM (" +
                    "SELECT COUNT(groups.imageurl) AS num FROM groups WHERE parentid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                    "UNION " +
                    "SELECT COUNT(catalog.imageurl) AS num FROM catalog INNER JOIN groupitems ON catalog.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                    "UNION " +
                    "SELECT COUNT(bravano.imageurl) AS num FROM bravano INNER JOIN groupitems ON bravano.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                    "UNION " +
                    "SELECT COUNT(attendees.imageurl) AS num FROM attendees INNER JOIN groupitems ON attendees.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '')", DatabaseUtils.sqlEscapeString(typeId)));
        else
            count = TapcrowdDatabase.rawQueryAll(String.format("SELECT COUNT(groups.imageurl) AS total" +
                    " FROM groups INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemid == %1$s WHERE imageurl IS NOT NULL AND imageurl != ''", DatabaseUtils.sqlEscapeString(typeId)));
        // total is read as a string; any value other than "0" means at least one image exists.
        return !count.get(0).getString("total").equals("0");
    }

    private void loadItems() {

        // Only this mapping fills the premium column. The main list passes null there, because
        // premium rows are shown separately.
        final ArrayList<Object> premium = DatabaseQuery.queryRecords(buildPremiumItemsQuery(),
                new DatabaseQuery.ColumnMapping("text", "sub1", "sub2", "premium", "img", false, null), false);

        final String itemsQuery = buildItemsQuery();


        // loadItems appends COLLATE NOCASE to the union, so the trailing text sort ignores case.
        final String groupsQuery = buildGroupQuery();

        // Query data
        final ArrayList<Object> list = DatabaseQuery.queryRecords(StringUtils.join(" UNION ", groupsQuery,
                        itemsQuery) + " COLLATE NOCASE",
                new DatabaseQuery.ColumnMapping("text", "sub1", "sub2", null, "img", false, null), true
        );
        // Final order: premium header, premium items, then groups and ordinary items.
        ArrayList<Object> finalList = new ArrayList<Object>();

        // The header text is taken from the first premium row, and only when that row is a Record.
        if (premium.size() > 0) {
            if (premium.get(0).getClass() == Record.class) {
                // Premium title shown as a header above the premium items
                finalList.add(((Record) premium.get(0)).getString("premium"));
            }
            finalList.addAll(premium);
        }

        finalList.addAll(list);

        // Get item source type from the id prefix of the first list item
        String type = "";
        // The first ListItem decides the layout of the whole list; header strings are skipped.
        // Example: a first id of "catalog:12" gives "catalog".
        for (Object listItem : finalList) {
            if (listItem instanceof ListItem) {
                type = ((ListItem) listItem).getId().split(":")[0];
                break;
            }
        }
        ListItem.PlaceAdapter adapter;

        // 0 means no placeholder, for lists where no row has an image.
        int placeHolder = hasImages() ? R.drawable.l_def_bravano : 0;
        adapter = new ListItem.PlaceAdapter(getHostContext(), finalList, placeHolder, true, true);

        // If the first row is a group, none of these branches match and the default adapter above
        // is kept.
        if (type.equalsIgnoreCase("exhibitor"))
            adapter.setLayout(R.layout.cell_tcobject_rectangle); // Exhibitor design

        else if (type.equalsIgnoreCase("catalog")) {
            // The catalog branch builds its own adapter, with its own placeholder and a different
            // last flag.
            placeHolder = hasImages() ? R.drawable.catalog_placeholder : 0;
            adapter = new ListItem.PlaceAdapter(getHostContext(), finalList, placeHolder, true, false);
            adapter.setLayout(R.layout.cell_tcobject_square); // Catalog design
            // A lone catalog entry is opened at once. Posting defers the click until after
            // showAdapter has run, so the list has a row 0. The click reaches onListItemClick with
            // a count of 1.
            if (1 == finalList.size()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getListView().performItemClick(getListView().getChildAt(0),
                                0, getListView().getAdapter().getItemId(0));
                    }
                });
            }
        } else if (type.equals("attendees"))
            adapter = new ListItem.PlaceAdapter(getHostContext(), finalList, R.drawable.icon_attendee, true, true);

        showAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArgs();
        // Without arguments the fragment lists the children of group "0".
        type = args.getString("type", "parentid");
        typeId = args.getString("typeid", "0");
        eventId = args.getString("eventid");
        showExhibitorMenu = args.getBoolean("showExhiMenu", false);
        callFromList = args.getBoolean("isCallFromList", false);
        showHomeUp = args.getBoolean("showHomeup", false);

        Analytics.trackScreen(this, Analytics.buildScreenName("2", "list", null));

        // Initial call to loadItems
        loadItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setDisplayHomeUp(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sort options are added first, then the optional exhibitor and map items.
        new SortMenuHelper(this).inflate(menu, inflater);
        if (showExhibitorMenu) {
            // Find the exhibitor launcher name and use it as the menu item text.
            Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid",
                    "2");
            final MenuItem bravano = menu.add(Menu.NONE, bravanoMenuId, Menu.NONE,
                    launcher.getString("title", ""));

            int navColor = AppConfig.getIntValue("navigationColor");

            bravano.setIcon(DrawableUtils.tintDrawable(getHostContext(), R.drawable.icon_bravano, navColor));
            bravano.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        }

        if(type.equals("parentid")) {
            // Bravano with x1 or y1 equal to 0 count as not placed on a map. This query and the
            // map lookup in onOptionsItemSelected must use the same filter.
            String sql = String.format("SELECT COUNT(*) AS count FROM groupitems INNER JOIN bravano ON bravano.id == groupitems.itemid AND groupitems.itemtable == 'exhibitor' " +
                    "WHERE bravano.x1 != 0 AND bravano.y1 != 0 AND groupitems.groupid == %1$s ", DatabaseUtils.sqlEscapeString(typeId));
            // count is read as a string; "0" means no exhibitor in this group is placed on a map.
            boolean doesExist = !TapcrowdDatabase.rawQueryAll(sql).get(0).getString("count").equals("0");

            if(doesExist) {
                // The map label comes from the moduletypeid "72" launcher, or from the "5"
                // launcher when that row has no title.
                Record floorplan = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "72");
                if (!floorplan.hasKey("title"))
                    floorplan = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "5");
                final MenuItem showExhibitorOnMap = menu.add(Menu.NONE, floorplanMenuId, Menu.NONE,
                        AppConfig.getRawString("group_action_show_on") + " " + floorplan.getString("title"));

                int navColor = AppConfig.getIntValue("navigationColor");

                showExhibitorOnMap.setIcon(DrawableUtils.tintDrawable(getHostContext(), R.drawable.icon_floorplan, navColor));
                showExhibitorOnMap.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. A view that still has a parent cannot
        // be added to another one, so it is detached first.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.listview, container, false);
        else {// reuse the existing rootView after detaching it from its old parent
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            this.rootViewReused = true;
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The two id checks are independent, and super.onOptionsItemSelected is always called
        // afterwards.
        if (item.getItemId() == bravanoMenuId ) {
            // Open the exhibitor launcher.
            Record launcher = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid",
                    "2");
            Intent intent = new Intent();
            intent.putExtra("eventid", launcher.getString("eventid"));
            Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_BRAVANO, launcher.getString("title"));
        }
        if(item.getItemId() == floorplanMenuId) {
            // Collects the distinct maps holding this group's placed exhibitors.
            final List<Record> maps = TapcrowdDatabase.rawQueryAll(String.format("SELECT DISTINCT(mapid) FROM groupitems INNER JOIN bravano ON bravano.id == groupitems.itemid AND groupitems.itemtable == 'exhibitor' " +
                    "WHERE bravano.x1 != 0 AND bravano.y1 != 0 AND groupitems.groupid == %1$s", DatabaseUtils.sqlEscapeString(typeId)));
            // More than one map with placed bravano opens the overview. Exactly one opens that
            // map directly. No maps does nothing.
            if (maps.size() > 1) {
                Intent intent = new Intent();
                // For the overview, groupid is sent as a plain String.
                intent.putExtra("groupid", typeId);
                intent.putExtra("eventid", eventId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_MAP, getTitleText());
            } else if (maps.size() == 1) {
                Intent intent = new Intent();
                // For a single map, groupid is sent as a one-element ArrayList, so the two target
                // screens read different extra types.
                intent.putExtra("groupid",new ArrayList<String>() {{
                    add(typeId);
                }});
                intent.putExtra("mapid", maps.get(0).getString("mapid"));
                intent.putExtra("eventid", eventId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_MAP_DETAIL, getTitleText());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A "group" list is tracked as a group screen with typeId. Every other type is tracked
        // under the launcherid argument, which may be null.
        if(type.equals("group"))
            Tracker.instance.setScreen("group", typeId);
        else
        Tracker.instance.setScreen("launcher", getArgs().getString("launcherid", null));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Object o = l.getItemAtPosition(position);
        if (o instanceof ListItem) {
            ListItem item = (ListItem) o;
            // Ids built by the queries always contain a colon, so idPair[1] exists. A row id
            // without one would throw here.
            final String[] idPair = item.getId().split(":");
            final String objType = idPair[0];
            final String objId = idPair[1];
            // A nested group reopens this fragment as a parentid list of that group.
            // isCallFromList is set, so its single-catalog shortcut is skipped.
            if (objType.equals("group")) {
                Intent intent = new Intent();
                intent.putExtra("type", "parentid");
                intent.putExtra("typeid", objId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("isCallFromList", true);
                Record record = TapcrowdDatabase.queryFirstRowWithArg("groups", "id", objId);
                if (record.hasKey("loggingpath"))
                    intent.putExtra("loggingpath", record.getString("loggingpath"));
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_GROUP, item.getTitle());
            }
            if (objType.equals("exhibitor")) {
                Intent intent = new Intent();
                intent.putExtra("id", objId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_EXHIBITOR, AppConfig.getRawString("exhibitor_title_detail"));
            } else if (objType.equals("catalog")) {
                Intent intent = new Intent();
                intent.putExtra("id", objId);
                // launcherview is read from the current session's event, not from eventId.
                String launcherView = TapcrowdDatabase.queryFirstRowWithArg("events", "id", SessionManager.getInstance().getEventId()).getString("launcherview", "");
                // The shortcut applies only when this list is not nested and holds exactly one
                // row. A slide-in event without home-up opens a context box; otherwise a slide-in
                // opens. Every other case opens a normal screen.
                if (!callFromList && l.getCount() == 1) {
                    if (launcherView.equals("slidein") && !showHomeUp)
                        Navigator.openScreenBox(getHostContext(), intent, Navigator.TRANSITION_CATALOG, AppConfig.getRawString("catalog_title_detail"), Navigator.DisplayStyle.ContextBox, true, false);
                    else
                        Navigator.openSlideIn(getHostContext(), intent, Navigator.TRANSITION_CATALOG, AppConfig.getRawString("catalog_title_detail"));
                } else
                    Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_CATALOG, AppConfig.getRawString("catalog_title_detail"));
            } else if (objType.equals("speaker")) {
                Intent intent = new Intent();
                intent.putExtra("id", objId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_SPEAKER, AppConfig.getRawString("speaker_title_detail"));

            } else if (objType.equals("places")) {
                Intent intent = new Intent();
                intent.putExtra("id", objId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_PLACE, AppConfig.getRawString("place_title_detail"));
            } else if (objType.equals("attendees")) {
                Intent intent = new Intent();
                intent.putExtra("id", objId);
                Navigator.openScreen(getHostContext(), intent, Navigator.TRANSITION_ATTENDEE, AppConfig.getRawString("attendee_title_detail"));
            }
        }
    }
}
