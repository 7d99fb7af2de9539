/*
 * Lets the user tick attendees of one event to build a comma-separated list of invitee ids. The
 * starting list and the listener come from M(). The ticked ids live in selectedIds: z2 toggles
 * them, and AttendeeAdapter reads them to draw each checkbox. Without remote search, all local
 * attendees are shown at once. With it, the list stays empty until the user types; a background
 * thread then fetches matches through ApiClient, stores them with DataCache, and the handler
 * reloads from the local database, but only for the latest query. At the end, r2 reports either
 * the joined selection or the unchanged input, through t2 and the listener.
 */
package app.invitees;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.views.SortMenuHelper;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.session.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteesFragment extends BaseFragment2 {

    /**
     * Menu id of the done action; d1 matches it to set confirmed before going back.
     */
    private final int doneMenuId = 584;

    /**
     * Serializable so the caller can pass itself in the arguments under "interface"; onInvitees
     * receives the final comma-separated id string.
     */
    interface InviteesListener extends Serializable {
        void onInvitees(String invitees);
    }

    private String invitees, eventId;
    private InviteesListener listener;
    /**
     * Ids currently ticked, as strings; seeded from invitees and joined back with commas in r2
     * only when confirmed.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Set only by the done action; decides whether r2 reports the selection or a cancel.
     */
    private boolean confirmed;
    /**
     * While true under remote search, queryAttendees binds an empty list instead of reading the
     * database, so nothing shows before the first keystroke.
     */
    private boolean firstLoad = true;
    /**
     * Last text sent to the remote search; handler drops replies for older texts, so a slow reply
     * for "an" cannot overwrite the results for "ann".
     */
    private String latestRemoteQuery;
    private SortMenuHelper searchHelper;

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        // n is set by T0 when it reuses an existing m, so the setup below runs once per view
        // rather than on every re-creation.
        if (n)
            return;

        eventId = M().getString("eventid");
        invitees = M().getString("invitees");
        listener = (InviteesListener) M().get("interface");

        // For example, invitees "12,34" gives ["12","34"]; TextUtils.split returns an empty array
        // for "", so nothing starts ticked.
        selectedIds = new ArrayList<>(Arrays.asList(TextUtils.split(invitees, ",")));

        // Remote search shows a start-typing prompt instead of loading; local mode binds every
        // attendee, since an empty filter becomes LIKE '%%', which matches any name.
        if (FeatureFlags.usesRemoteSearch(eventId)) {
            s0().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            s0().findViewById(R.id.emptyimg).setVisibility(View.GONE);
            ((TextView) s0().findViewById(R.id.empty)).setText(AppConfig.getRawString("attendees_label_start_typing"));
            ((TextView) s0().findViewById(R.id.empty)).setTextSize(30);
        } else {
            queryAttendees("");
        }
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);
        // Final copy so the anonymous listener below can walk the menu items.
        final Menu mb = menu;
        menu.add(Menu.NONE, doneMenuId, Menu.NONE,
                AppConfig.getRawString("meetingrequest_action_done")).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );

        // magnifier
        searchHelper = new SortMenuHelper(this);
        searchHelper.inflateMenu(menu, inflater);
        // Both callbacks first make every menu item visible again, so the done action stays
        // reachable while searching.
        searchHelper.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                for (int i = 0; i < mb.size(); i++) {
                    MenuItem item = mb.getItem(i);
                    item.setVisible(true);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                for (int i = 0; i < mb.size(); i++) {
                    MenuItem item = mb.getItem(i);
                    item.setVisible(true);
                }
                // Remote branch: records the query, shows o, trims the local attendee table, then
                // searches on a background thread and hands the query text back to the handler.
                if (FeatureFlags.usesRemoteSearch(eventId)) {
                    String inviteeIds = "";
                    firstLoad = false;
                    latestRemoteQuery = query;
                        // drop cached attendees that are not among the current invitees
                    o.show();
                    // Skipped when invitees is empty; otherwise one "?" is built per id, for
                    // example "12,34" gives "?,?", with the ids bound as values.
                    if (!invitees.isEmpty()) {
                        String[] ids = invitees.split(",");
                        for (int k = 0; k < ids.length; k++) {
                            if (!inviteeIds.isEmpty()) {
                                inviteeIds += ",";
                            }
                            inviteeIds += "?";
                        }
                        TapcrowdDatabase.query("DELETE FROM attendees WHERE id NOT IN ("+inviteeIds+");", ids);
                    }
                    // The request runs off the main thread; an empty or failed response still
                    // sends message 1, so the list reloads and o is dismissed in bindAttendees.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("eventid", eventId));
                            params.add(new BasicNameValuePair("search", query));
                            params.add(new BasicNameValuePair("lang", DeviceIds.getLanguage(getContext(),eventId)));
                            params.add(new BasicNameValuePair("userid",UserSession.getUserId(getContext()) ));
                            String response = ApiClient.request("attendees/search", params, getContext());
                            try {
                                // An empty response skips parsing; a record that fails to store is
                                // logged and skipped without stopping the loop.
                                if(!response.isEmpty()) {
                                    JSONObject _return = new JSONObject(response);
                                    JSONArray attendeeObjs = _return.getJSONObject("data").getJSONArray("attendees");

                                    for (int i = 0; i < attendeeObjs.length(); i++) {
                                        try {
                                            JSONObject exhibitorObj = attendeeObjs.getJSONObject(i);
                                            DataCache.storeAttendee(exhibitorObj,false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // pass the search text on so the list is filtered by it
                            Message message = handler.obtainMessage(1);
                            Bundle data = new Bundle();
                            data.putString("KEY", query);
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    // Local branch: queries the database on every change, excluding the signed-in
                    // attendee when an id is known.
                    String userid = UserSession.getAttendeeId(getContext());
                    List<Record> list;
                    // Clearing the text reloads the full list through queryAttendees.
                    if (StringUtils.isEmpty(query)) {
                        queryAttendees("");
                        return false;
                    } else {
                        // query dynamically
                        if (userid != null) {
                            // Matches the text anywhere in the first or last name, so "an" becomes
                            // "%an%"; results are sorted by name, ignoring case.
                            list = TapcrowdDatabase.query("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid =? AND id !=? AND (firstname  LIKE ? OR name LIKE ?) ORDER BY name COLLATE NOCASE"
                                    , new String[]
                                            {eventId, userid, "%" + query + "%", "%" + query + "%"});
                        } else {
                            list = TapcrowdDatabase.query("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid =? AND (firstname  LIKE ? OR name LIKE ?) ORDER BY name COLLATE NOCASE"
                                    , new String[]
                                            {eventId, "%" + query + "%", "%" + query + "%"});
                        }
                    }
                    bindAttendees(list);
                }
                return false;
            }
        });
    }

    /**
     * Turns records into id/name rows, again skipping the signed-in attendee on the Java side,
     * sets the adapter, and switches the empty view on or off.
     */
    private void bindAttendees(List<Record> list) {
        List<ListItem> al = new ArrayList<ListItem>();
        String attendeeid = UserSession.getAttendeeId(getContext());
        for (Record r : list) {
            if (!r.get("id").equals(attendeeid))
                al.add(new ListItem(r.get("id"),
                        r.get("name"), null, null, null));
        }

        B2(new AttendeeAdapter(H(), al));

        // With no rows, the empty container is shown with its image hidden; remote search uses the
        // larger start-typing text, local mode the no-items text.
        if (al.size() == 0) {
            if (FeatureFlags.usesRemoteSearch(eventId)) {
                ((TextView) s0().findViewById(R.id.empty)).setText(AppConfig.getRawString("attendees_label_start_typing"));
                ((TextView) s0().findViewById(R.id.empty)).setTextSize(30);
            } else {
                ((TextView) s0().findViewById(R.id.empty)).setText(AppConfig.getRawString("attendee_label_no_items"));
            }
            s0().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            s0().findViewById(R.id.emptyimg).setVisibility(View.GONE);

            if (FeatureFlags.usesRemoteSearch(eventId)) {
                ((TextView) s0().findViewById(R.id.empty)).setText(AppConfig.getRawString("attendees_label_start_typing"));
                ((TextView) s0().findViewById(R.id.empty)).setTextSize(30);
            } else {
                ((TextView) s0().findViewById(R.id.empty)).setText(AppConfig.getRawString("attendee_label_no_items"));
            }
        } else {
            s0().findViewById(R.id.emptycontainer).setVisibility(View.GONE);
        }
        // Closes o, opened by the remote search branch, once its results are bound.
        if (o != null && o.isShowing()) {
            o.dismiss();
        }
    }

    private void queryAttendees(String filter) {
        List<Record> list;
        // Before any typing under remote search the list stays empty; after that, the filter is
        // applied to the locally cached attendees.
        if (FeatureFlags.usesRemoteSearch(eventId) && firstLoad) {
            list = new ArrayList<>();
        } else {
            String attendeeId = UserSession.getAttendeeId(getContext());
            // query dynamically
            if (attendeeId != null) {
                list = TapcrowdDatabase.query("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid =? AND id !=?  AND  (firstname  LIKE ? OR name  LIKE ? )ORDER BY name COLLATE NOCASE",
                        new String[]{eventId, attendeeId, "%" + filter + "%", "%" + filter + "%"});
            } else {
                list = TapcrowdDatabase.query("SELECT id, firstname || ' ' || name AS name FROM attendees WHERE eventid =? AND  (firstname  LIKE ? OR name  LIKE ? )ORDER BY name COLLATE NOCASE",
                        new String[]{eventId, "%" + filter + "%", "%" + filter + "%"});
            }
        }
        bindAttendees(list);
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the m inflated earlier, detaching it from its old parent first, because a view
        // cannot sit in two parents; n then marks that setup has already run.
        if (m == null) {
            m = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (m.getParent() != null) {
                ((ViewGroup) m.getParent()).removeView(m);
            }
            n = true;
        }
        return m;
    }

    @Override
    public boolean d1(MenuItem item) {
        // Sets confirmed before going back so that r2 reports the selection.
        if (item.getItemId() == doneMenuId) {
            confirmed = true;
            H().onBackPressed();
        }
        return super.d1(item);
    }

    @Override
    public void o1(View view, Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);

        ((TCActivity) H()).bhuiolkjnbvfdwq().eleflkjbvwelkfj(true);
    }

    @Override
    public boolean r2() {
        // When confirmed, joins selectedIds (["12","34"] gives "12,34") and returns it with
        // RESULT_OK; otherwise it sends RESULT_CANCELED with no data.
        if (confirmed) {
            Intent i = new Intent();
            invitees = TextUtils.join(",", selectedIds);
            i.putExtra("invitees", invitees);
            t2(Activity.RESULT_OK, i);
        } else {
            t2(Activity.RESULT_CANCELED, null);
        }

        // Runs in both cases, so on cancel the listener still receives the original invitees
        // string.
        listener.onInvitees(invitees);

        return false;
    }

    @Override
    public void z2(ListView l, View v, int position, long id) {
        // Toggles the clicked id in selectedIds and mirrors it on the row's checkbox; the adapter
        // rereads selectedIds, so recycled rows keep the right state.
        ListItem item = (ListItem) l.getItemAtPosition(position);

        CheckBox cb = (CheckBox) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.checkbox);

        if (selectedIds.contains(item.getId())) {
            selectedIds.remove(item.getId());
            cb.setChecked(false);
        } else {
            selectedIds.add(item.getId());
            cb.setChecked(true);
        }
    }

    /**
     * Passes 0 as the resource because getView inflates its own row layout.
     */
    private class AttendeeAdapter extends ArrayAdapter<ListItem> {
        public AttendeeAdapter(Context context, List<ListItem> objects) {
            super(context, 0, objects);
        }

        private TextView tvTitle;

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Hides the initial, icon and subtitle views once, when a row is first inflated;
            // reused rows keep them hidden.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.cell_tcobject_checkbox, parent, false);

                v.findViewById(R.id.initial).setVisibility(View.GONE);

                v.findViewById(uk.co.chrisjenx.calligraphy.R.id.icon).setVisibility(View.GONE);
                v.findViewById(R.id.sub1).setVisibility(View.GONE);
                v.findViewById(R.id.sub2).setVisibility(View.GONE);
            }

            ListItem p = getItem(position);
            tvTitle = (TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);

            CheckBox cb = (CheckBox) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.checkbox);

            tvTitle.setText(p.getTitle());

            // Not clickable, so taps reach z2, which owns the toggle.
            cb.setClickable(false);
            cb.setChecked(selectedIds.contains(p.getId()));

            return v;
        }
    }

    // Reloads the list once the background search has finished.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is sent, by the search thread; comparing with latestRemoteQuery
            // discards replies to superseded queries.
            if (msg.what == 1) {
                Bundle bundle1 = msg.getData();
                String query = bundle1.getString("KEY");
                if (TextUtils.equals(query, latestRemoteQuery))
                    queryAttendees(query);
            }
        }
    };

}
