/*
 * Background thread that builds every marker for one map and hands the finished list to a
 * callback. It reads three sources in a fixed order: child maps whose parentId is this map, rows
 * of the "bravano" table for this map, and sessions on this map grouped by location. Positions
 * come from a different pair of coordinate columns in each source.
 */
package app.floorplan2;

import android.database.DatabaseUtils;

import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Record;

import app.db.TapcrowdDatabase;

import java.util.ArrayList;

public class MapMarkerLoader extends Thread {
    private BaseFragment context;
    private String mapId;
    private String parentId;
    private float scale;
    /**
     * Never cleared, so calling run() twice on the same loader appends a second copy of every
     * marker.
     */
    private ArrayList<FloorplanMarker> markers = new ArrayList<>();
    private MarkerCallback callback;

    public MapMarkerLoader(BaseFragment context, MarkerCallback callback, String mapId, String parentId, float scale) {
        this.context = context;
        this.callback = callback;
        this.mapId = mapId;
        this.parentId = parentId;
        this.scale = scale;
    }

    @Override
    public void run() {
        super.run();

        // Link markers are kept even at a zero coordinate, unlike the other two sources.
        for (Record x : TapcrowdDatabase.queryListByColumn("map", "parentId", mapId))
            markers.add(new MapLinkMarker(context, x, "x", "y", scale));

        for (Record x : TapcrowdDatabase.queryListByColumn("bravano", "mapid", mapId)) {
            FloorplanMarker marker = new FloorplanMarker2(context, x, "x1", "y1", scale);
            // A marker is dropped when either ratio is exactly 0, so a point at x 0.4, y 0 is
            // dropped.
            if (marker.xRatio != 0 && marker.yRatio != 0)
                markers.add(marker);
        }

        // GROUP BY location gives one row per distinct location, so several sessions in one room
        // share a single marker. SQLite fills the other columns from one row of the group.
        // sqlEscapeString quotes the id, and a null id becomes the quoted text 'null'.
        String sql = String.format("SELECT * FROM sessions WHERE mapid == %1$s GROUP BY location",
                DatabaseUtils.sqlEscapeString(String.valueOf(mapId)));
        for (Record x : TapcrowdDatabase.rawQueryAll(sql)) {
            FloorplanMarker marker = new SessionMarker(context, x, "xpos", "ypos", scale);
            if (marker.xRatio != 0 && marker.yRatio != 0)
                markers.add(marker);
        }

        // The callback runs on the thread that ran run(), so a caller that started this thread
        // gets it off the UI thread.
        if (callback != null)
            callback.onMarkersLoaded(markers);
    }

    public interface MarkerCallback {
        void onMarkersLoaded(ArrayList<FloorplanMarker> markers);
    }
}
