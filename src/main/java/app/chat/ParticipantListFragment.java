/*
 * Lists chat-visible attendees from one SQL query and rebuilds the adapter on each search or text
 * change. The chosen ids sit in a field that outlives every rebuilt adapter, and each row's
 * checkbox is set from that field when drawn, so choices survive a new query.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;
import java.util.List;

import app.db.TapcrowdDatabase;
import session.UserSession;

/**
 * The event's attendees who can be reached by chat, to pick the participants of a chat from: a tap
 * checks or unchecks one (selectedIds keeps their ids), the menu's search narrows the list by name.
 */
public class ParticipantListFragment extends BaseFragment2 implements SortMenuHelper.OnSearchListener {

    /**
     * Boxed Integers, so remove in onListItemClick removes by value rather than by index.
     */
    protected List<Integer> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty query gives the pattern "%%", which matches every name.
        showParticipants("");
    }

    private void showParticipants(String query) {
        List<ListItem> registrants = new ArrayList<>();
        // full_name is built in SQL with IFNULL, so a missing part leaves a space rather than
        // making the whole name NULL; the user's own id is left out. Example: query "an" becomes
        // "%an%" and matches "Jan Smit", and a % or _ typed in the query acts as a wildcard.
        for (Record registrant : TapcrowdDatabase.rawQueryList("SELECT *, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS full_name FROM registrant"
                        + " WHERE eventid = ? AND id != ? AND visibleinchat = '1' AND full_name LIKE ? ORDER BY full_name",
                new String[]{SessionManager.getInstance().getEventId(), String.valueOf(UserSession.getUserId(getContext())), "%" + query + "%"})) {
            // Ids must be numeric strings, since draws and taps parse them with Integer.valueOf.
            registrants.add(new ListItem(registrant.get("id"), registrant.get("full_name"), registrant.get("company"), null, registrant.get("imageurl")));
        }
        ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getContext(), registrants) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CheckBox checkBox = row.findViewById(R.id.checkbox);
                checkBox.setVisibility(View.VISIBLE);
                // Rows are recycled, so the checkbox is set on every draw, to checked or
                // unchecked.
                checkBox.setChecked(selectedIds.contains(Integer.valueOf(((ListItem) getItem(position)).getId())));
                return row;
            }
        };
        adapter.setCellLayout(R.layout.cell_tcobject_compact);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Integer registrantId = Integer.valueOf(((ListItem) l.getItemAtPosition(position)).getId());
        // remove returns false for an id not yet chosen, so one tap adds it and the next removes
        // it.
        if (!selectedIds.remove(registrantId)) {
            selectedIds.add(registrantId);
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onSearch(String query) {
        showParticipants(query);
    }

    @Override
    public void onTextChanged(CharSequence text, int count) {
        showParticipants(text.toString());
    }
}
