package app.bravano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.utils.DatabaseQuery;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.views.SortMenuHelper;

import java.util.ArrayList;

/**
 * Lists bravano for one event and returns the tapped exhibitor's id to the caller.
 */
public class ExhibitorListFragment extends BaseFragment2 {

    private String eventId;
    private boolean dataLoaded;
    private View rootView;

    /**
     * Completes the fragment and passes the selected exhibitor ID back as the result.
     *
     * @param exhibitorId the ID of the selected exhibitor
     */
    private void finishWithId(String exhibitorId) {
        Bundle result = new Bundle();
        // Callers read the chosen exhibitor from the "id" extra of the result intent.
        result.putString("id", exhibitorId);

        Intent intent = new Intent();
        intent.putExtras(result);

        setResult(Activity.RESULT_OK, intent);
        Navigator.close(this);
    }

    /**
     * Executes a database query to load bravano and sets the list adapter.
     */
    private void loadBravano() {
        // One value serves as both the sort column and the first mapped column, so changing it
        // changes both.
        String columns = "name";

        // Only bravano with nonzero x1 and y1 and a mapid other than '0' are listed; GROUP BY
        // collapses duplicate rows for one exhibitor id.
        String sql = "SELECT id, name, booth, imageurl, order_value FROM bravano"
                + " WHERE bravano.eventid == '" + eventId + "'"
                + " AND x1 != 0 AND y1 != 0 AND mapid != '0'"
                + " GROUP BY bravano.id"
                + " ORDER BY " + columns;

        DatabaseQuery.Columns columnMapping = new DatabaseQuery.Columns(columns, "booth", "imageurl");
        ArrayList<Object> exhibitorList = DatabaseQuery.query(sql, columnMapping);
        setListAdapter(new ListItem.PlaceAdapter(getActivity(), exhibitorList, 1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires an "eventid" argument; without arguments getArguments() returns null and this
        // line throws.
        eventId = getArguments().getString("eventid");

        // Set by onCreateView when the view is reused, which runs before this method, so a reused
        // list is not queried again.
        if (!dataLoaded) {
            loadBravano();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        new SortMenuHelper(this).createMenu(menu, menuInflater);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (NetworkUtils.isNull(rootView)) {
            rootView = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            dataLoaded = true;
        }

        return rootView;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object selectedItem = listView.getItemAtPosition(position);

        // Only ListItem entries end the screen with a result; any other row falls through to the
        // default handling.
        if (selectedItem instanceof ListItem) {
            ListItem listItem = (ListItem) selectedItem;
            finishWithId(listItem.getId());
        }

        super.onListItemClick(listView, view, position, id);
    }
}
