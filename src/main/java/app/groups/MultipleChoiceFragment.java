/*
 * Lists the subgroups of one group and either lets the user drill down or, when at least one
 * subgroup has no child groups, lets them tick groups. Ticked ids are stored as one comma-joined
 * string under "selecteditems" in the "multiplechoice" preferences, so choices made on several
 * levels of the tree add up in one place. Each drill-down opens a Navigator.LIST screen that
 * carries the same event id and caller class, and Done returns to that caller with a flag asking
 * it to keep the selection. Groups are queried synchronously in onActivityCreated.
 */
package app.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseActivity;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SelectionAdapter;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.TapcrowdDatabase;
import launcher.ActivityLauncher;

public class MultipleChoiceFragment extends BaseFragment2 {
    private SharedPreferences selectionPrefs;
    private String typeId, type;
    private SelectionAdapter adapter;
    /**
     * True when any listed group has no child groups; this switches the list into selection mode.
     */
    private boolean hasEmptyGroup;
    private final int doneMenuId = 0x40;
    private String eventId;
    private String callerClass;
    private String mapId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the screen lists groups whose parentid is '0'; type only changes which
        // query hasImageItems runs.
        type = args.getString("type", "parentid");
        typeId = args.getString("typeid", "0");
        eventId = args.getString("eventid");
        callerClass = args.getString("callerClazz");
        selectionPrefs = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
        mapId = args.getString("mapid", null);

        Analytics.trackView(this, Analytics.createParams("2", "list", null));
        getListView().setFastScrollEnabled(false);

        loadGroups();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        (new SortMenuHelper(this)).inflateMenu(menu, inflater);
        menu.add(0, doneMenuId, 0, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isNullView(rootView))
            rootView = inflater.inflate(R.layout.listview, container, false);
        else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            viewReused = true;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onActivityCreated builds a fresh adapter through loadGroups.
        adapter = null;
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done starts BaseActivity with the caller class as "clazz"; if starting it throws, the
        // activity is closed instead. super is called for every item, so the sort items still
        // reach the base class.
        if (item.getItemId() == doneMenuId) {
            try {
                Intent i = new Intent(getActivity(), BaseActivity.class);
                i.putExtra("clazz", callerClass);
                i.putExtra("eventid", eventId);
                i.putExtra("doNotRemoveSelection", true);
                if (mapId != null) {
                    i.putExtra("mapid", mapId);
                }
                ActivityLauncher.start(getActivity(), i);
            } catch (Exception e) {
                getActivity().finish();
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.INSTANCE.setValue("launcher", getArguments().getString("launcherid", null));
    }

    /**
     * Ids carry a "group:" prefix so other code can split on ':' to get the type. The LEFT JOIN
     * keeps groups without children and count(g2.id) counts only matched children: group 5 with
     * child groups 7 and 8 gives "group:5" and "childcount:2", and a leaf gives "childcount:0".
     */
    private String buildGroupQuery() {
        String query = "SELECT 'group:' || groups.id AS id, groups.name AS text, '' AS sub1, '' AS sub2, groups.imageurl AS img, groups.order_value AS order_value, '' AS premium, 'childcount:' || count(g2.id) as childcount"
                + " FROM groups"
                + " LEFT JOIN groups g2 ON groups.id = g2.parentid"
                + " WHERE groups.parentid == " + DatabaseUtils.sqlEscapeString(String.valueOf(typeId))
                + " GROUP BY groups.id"
                + " ORDER BY groups.order_value +0 DESC, text COLLATE NOCASE";
        return query;
    }

    /**
     * Returns true unless the total column reads "0"; the result only picks the placeholder image
     * of the plain list.
     */
    private boolean hasImageItems() {
        // For "parentid", non-empty imageurl counts are summed over groups, catalog, bravano
        // and attendees linked to the group. Otherwise it counts groups that hold typeId as an
        // item.
        String queryForRecords =
                type.equals("parentid") ?
                        String.format("SELECT SUM(num) AS total FROM (" +
                                "SELECT COUNT(groups.imageurl) AS num FROM groups WHERE parentid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                                "UNION " +
                                "SELECT COUNT(catalog.imageurl) AS num FROM catalog INNER JOIN groupitems ON catalog.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                                "UNION " +
                                "SELECT COUNT(bravano.imageurl) AS num FROM bravano INNER JOIN groupitems ON bravano.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '' " +
                                "UNION " +
                                "SELECT COUNT(attendees.imageurl) AS num FROM attendees INNER JOIN groupitems ON attendees.id = groupitems.itemid WHERE  groupitems.groupid = %1$s AND imageurl IS NOT NULL AND imageurl != '')", DatabaseUtils.sqlEscapeString(String.valueOf(typeId))) :

                        String.format(
                                "SELECT COUNT(groups.imageurl) AS total FROM groups " +
                                        "INNER JOIN groupitems ON groupitems.groupid == groups.id AND groupitems.itemid == %1$s " +
                                        "WHERE imageurl IS NOT NULL AND imageurl != ''", DatabaseUtils.sqlEscapeString(String.valueOf(typeId)));
        List<Record> records = TapcrowdDatabase.rawQueryAll(queryForRecords);
        return !records.get(0).getString("total").equals("0");
    }

    private void loadGroups() {
        final String query = buildGroupQuery();
        final DatabaseQuery.Columns cols = new DatabaseQuery.Columns("text", "sub1", "sub2", "premium", "img", false, null, "childcount");
        final ArrayList<Object> items = DatabaseQuery.queryItems(query, cols, false);
        // itemType ends up holding the prefix of the last ListItem and stays "" when there is
        // none.
        hasEmptyGroup = false;
        String itemType = "";
        for (Object o : items) {
            if (o instanceof ListItem) {
                String id = ((ListItem) o).getId();
                itemType = id.split(":")[0];

                // The number after "group:" is passed as the parentid filter on groups, so a group
                // is empty when no group row lists it as parent.
                if (itemType.equals("group"))
                    if (TapcrowdDatabase.countRowsFiltered("groups", "parentid", id.split(":")[1]) == 0)
                        hasEmptyGroup = true;
            }
        }

        // The adapter starts with the stored ids ticked, and each change is written back through
        // the callback.
        if (hasEmptyGroup) {
            adapter = new SelectionAdapter(getActivity(), items, new SelectionAdapter.ResponseCallback() {
                @Override
                public void onSelectionChanged(List<String> listItemSelection) {

                    // Stored ids from other levels stay untouched; only ids shown on this screen
                    // are added or removed.
                    final ArrayList<String> sel = new ArrayList<String>(Arrays.asList(selectionPrefs.getString("selecteditems", "").split(",")));

                    // Sync the stored selection with the adapter's selection for every group item
                    for (Object o : items) {
                        if (o instanceof ListItem) {
                            final String id = ((ListItem) o).getId();
                            if (id.split(":")[0].equals("group"))
                                if (!sel.contains(id) || !listItemSelection.contains(id)) {
                                    // This is reached only when the id is missing from one of the
                                    // two lists. For example, with "group:3,group:9" stored,
                                    // groups 3 and 4 on screen and only 4 ticked, group:3 is
                                    // removed, group:4 is added, and "group:9,group:4" is saved.
                                    if (sel.contains(id))
                                        sel.remove(id);
                                    else if (listItemSelection.contains(id))
                                        sel.add(id);
                                }
                        }
                    }

                    selectionPrefs.edit().putString("selecteditems", TextUtils.join(",", sel)).commit();
                }
            }, true);

            final ArrayList<String> sel = new ArrayList<String>(Arrays.asList(selectionPrefs.getString("selecteditems", "").split(",")));
            adapter.setSelectedItems(sel);
            setListAdapter(adapter);

        } else {
            // No adapter is set when nothing was loaded, because itemType is still "".
            if (itemType.equals("group"))
                setListAdapter(new ListItem.PlaceAdapter(getActivity(), items, hasImageItems() ? R.drawable.l_def_bravano : 0));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Object pointer = l.getItemAtPosition(position);

        if (pointer instanceof ListItem) {
            final ListItem item = (ListItem) pointer;
            final String[] idPart = item.getId().split(":");
            final String tag = idPart[0];
            final String itemId = idPart[1];
            if (tag.equals("group"))
                if (!(hasEmptyGroup && item.subInfo.contains("childcount:0"))) {
                    // eventId and callerClazz go forward so Done on the next level returns to the
                    // same caller.
                    Intent i = new Intent();
                    i.putExtra("type", "parentid");
                    i.putExtra("typeid", itemId);
                    i.putExtra("eventid", eventId);
                    i.putExtra("callerClazz", callerClass);

                    // loggingpath is copied only when the group's row has that column.
                    final Record record = TapcrowdDatabase.queryFirstRowWithArg("groups", "id", itemId);
                    if (record.containsKey("loggingpath"))
                        i.putExtra("loggingpath", record.getString("loggingpath"));

                    Navigator.startScreenWithTransition(getActivity(), i, Navigator.LIST, item.getTitle(), Navigator.Transition.ActivityChild, false);
                }
        }
    }
}
