/*
 * Marker that links a route to another floor. It shows that floor's title, read from the "map"
 * table, in an inflated label. It moves with the floorplan's transform matrix, and a tap opens
 * that floor's map with the route's start and end ids. addTo must run before position, because
 * position writes layout params onto the view that addTo inflates.
 */
package app.floorplan2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;

import app.db.TapcrowdDatabase;

public class NextFloorMarker extends FloorplanMarker implements View.OnClickListener {
    /**
     * mapId is the target floor, not the floor this marker is drawn on. startId and endId are
     * passed on unchanged when the marker is tapped.
     */
    private String mapId, eventId, startId, endId;

    public NextFloorMarker(BaseFragment fragment, float x, float y, float drop, String mapId, String eventId, String startId, String endId) {
        super(fragment, x, y, drop);
        this.mapId = mapId;
        this.eventId = eventId;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public void addTo(ViewGroup parent, Bitmap bitmap, Matrix matrix) {
        view = LayoutInflater.from(fragment.H()).inflate(R.layout.marker_nextfloorplan, parent, false);
        // The marker is stored as the view's tag, so code holding only the view can get back to
        // this object.
        view.setTag(this);

        // Looked up by id each time the marker is added. The title is not kept; onClick queries it
        // again.
        Record nextFloor = TapcrowdDatabase.queryFirstRowWithArg("map", "id", mapId);
        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(nextFloor.getString("title"));

        // Layout params are set before the view joins the parent, and the click listener is
        // attached after.
        position(matrix);

        parent.addView(view);
        view.setOnClickListener(this);
    }

    @Override
    public void position(Matrix matrix) {
        // Only MSCALE_X is read, and that one factor scales both axes.
        float scale = matrixValue(matrix, Matrix.MSCALE_X);
        float translateX = matrixValue(matrix, Matrix.MTRANS_X);
        float translateY = matrixValue(matrix, Matrix.MTRANS_Y);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int widthInPx = DisplayUtils.dpToPx(40f, fragment.H());
        int heightInPx = DisplayUtils.dpToPx(100f, fragment.H());

        // Half the 100dp height is taken off x, and the full 40dp width is taken off y. At 1px per
        // dp, with xRatio 200, yRatio 100, scale 2 and translation (10, 20): left = 400 + 10 - 50
        // = 360 and top = 200 + 20 - 40 = 180. The cast to int truncates toward zero.
        lp.setMargins(
                (int)(xRatio * scale + translateX - heightInPx / 2),
                (int)(yRatio * scale + translateY - widthInPx),
                0, 0);

        view.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("eventid", eventId);
        intent.putExtra("mapid", mapId);
        intent.putExtra("startId", startId);
        intent.putExtra("endId", endId);
        Record nextFloor = TapcrowdDatabase.queryFirstRowWithArg("map", "id", mapId);
        Navigator.openScreen(fragment.H(), intent, Navigator.MODE_MAP,
                nextFloor.getString("title"));
    }
}
