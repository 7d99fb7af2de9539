/*
 * Places one exhibitor's marker on a floorplan. addTo inflates a label-and-pin view and colours it
 * from app config. It shows either a configured pin image or a tinted default pin, places the view
 * from the floorplan's transformation matrix, and adds it to the container. position reads view
 * and the fragment's activity, so it depends on addTo having run with an attached fragment.
 * Tapping the marker opens the exhibitor's detail screen and logs an analytics event.
 */
package app.floorplan2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.locale.AppConfig;

import com.crowdcompass.eventapp.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;

public class FloorplanMarker2 extends FloorplanMarker implements View.OnClickListener {

    /**
     * Read once from the record's "id" at construction; onClick uses it for both the navigation
     * extra and the analytics event.
     */
    private String exhibitorId;
    private String exhibitorName;

    public FloorplanMarker2(BaseFragment fragment, Record exhibitor, String x, String y, float xmultiplier) {
        super(fragment, exhibitor, x, y, "name", xmultiplier);
        this.exhibitorId = exhibitor.getString("id");
        this.exhibitorName = exhibitor.getString("name");
    }

    @Override
    public void addTo(ViewGroup viewgroup, Bitmap bitmap, Matrix matrix) {
        // Returning early leaves view unassigned, so nothing may call position on this marker
        // afterwards.
        if (fragment == null) return;
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;

        view = LayoutInflater.from(activity).inflate(R.layout.marker_exhibitor, viewgroup, false);
        // The tag lets code holding only the view get back to its marker.
        view.setTag(this);

        TextView text = view.findViewById(R.id.name);
        text.setText(exhibitorName);
        text.setTextColor(AppConfig.getIntValue("actionbarContentColor"));
        Drawable background = text.getBackground();

        // The cast requires the label background in marker_exhibitor to be a GradientDrawable; any
        // other drawable type throws ClassCastException.
        if(background != null){
            ((GradientDrawable) background).setColor(AppConfig.getIntValue("actionbarBackgroundColor"));
        }


        ImageView image = view.findViewById(R.id.image);

        // An empty path uses the built-in white pin tinted with the action bar background colour.
        // Otherwise the image loads asynchronously, and a null result falls back to the same
        // tinted pin.
        String path = AppConfig.getStringValue("navigationMarker");
        if(StringUtils.isEmpty(path)){
            image.setImageDrawable(ViewStyler.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), AppConfig.getIntValue("actionbarBackgroundColor")));
        } else {
            ImageLoader.load(path, loadedBitmap -> {
                if(loadedBitmap == null){
                    image.setImageDrawable(ViewStyler.tintDrawable(TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite), AppConfig.getIntValue("actionbarBackgroundColor")));
                } else {
                    image.setImageBitmap(loadedBitmap);
                }
            });

        }

        // Position the view
        position(matrix);

        // The layout params are already set by position, so the first layout pass places the
        // marker correctly.
        viewgroup.addView(view);

        // Only the marker's own content description, the exhibitor name, is meant to be announced.
        viewgroup.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setContentDescription(exhibitorName);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.putExtra("id", exhibitorId);
        Navigator.open(fragment.getActivity(), i, Navigator.EXHIBITOR_DETAIL, AppConfig.getRawString("exhibitor_title_detail"));
        Tracker.Analytics.logEvent("exhibitorfromfloorplan", "exhibitor", exhibitorId);
    }

    @Override
    public void position(Matrix matrix) {
        float zoom = matrixValue(matrix, Matrix.MSCALE_X);

        float trans_x = matrixValue(matrix, Matrix.MTRANS_X);
        float trans_y = matrixValue(matrix, Matrix.MTRANS_Y);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The 100x70 dp marker size is the anchor box; it is converted to pixels for the current
        // screen density.
        int markerHeight = DisplayUtils.dpToPx(70, fragment.getActivity());
        int markerWidth = DisplayUtils.dpToPx(100, fragment.getActivity());

        // The pin's bottom centre sits on the scaled point. Example: xRatio 200, zoom 2, trans_x
        // -50, markerWidth 300 px gives left 400 - 50 - 150 = 200. The top margin subtracts the
        // full markerHeight, and the (int) cast truncates fractions.
        params.setMargins((int) ((xRatio * zoom) + trans_x - markerWidth / 2), (int) ((yRatio * zoom) + trans_y - markerHeight), 0, 0);
        view.setLayoutParams(params);
    }
}
