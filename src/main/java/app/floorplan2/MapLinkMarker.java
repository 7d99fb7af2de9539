/*
 * Map record that links to another map, drawn with its "title" column as label; attaching it, or
 * choosing groups, opens that linked map for its event while keeping the current selection.
 */
package app.floorplan2;

import android.content.Intent;

import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;

import java.util.ArrayList;

public class MapLinkMarker extends FloorplanMarker {
    public String id, eventId, title;

    public MapLinkMarker(BaseFragment context, Record record, String x, String y, float scale) {
        super(context, record, x, y, "title", scale);

        // Values are read from the record here; the parent constructor already used the record for
        // the position and the label.
        id = record.getString("id");
        eventId = record.getString("eventid");
        title = record.getString("title");
    }


    @Override
    public void onAttach() {
        super.onAttach();


        Intent intent = new Intent();
        intent.putExtra("mapid", id);
        intent.putExtra("eventid", eventId);
        intent.putExtra("doNotRemoveSelection", true);
        // Opening runs only after the parent's attach logic has finished.
        Navigator.openScreen(fragment.H(), intent, Navigator.MODE_MAP, title);
    }

    public void selectGroups(ArrayList<String> selected) {
        Intent intent = new Intent();
        intent.putExtra("mapid", id);
        intent.putExtra("eventid", eventId);
        intent.putExtra("doNotRemoveSelection", true);
        // With a null list no "groupid" extra is set, so the map opens with the same extras as
        // onAttach.
        if (selected != null)
            intent.putExtra("groupid", selected);
        Navigator.openScreen(fragment.H(), intent, Navigator.MODE_MAP, title);
    }
}
