/*
 * Shows a numbered badge on a subfloorplan, reusing FloorplanMarker's stored point and its
 * Matrix-based placement. addTo inflates a layout, writes the number into it, positions it and
 * adds it to the container. The badge is centred on the point instead of resting its tip there.
 */
package app.floorplan2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.DisplayUtils;

// Handles a single item on the subfloorplan. Extends [FloorplanMarker] since it has some overlap.
public class SubfloorplanMarker extends FloorplanMarker {
    private int label;
    private float scale;

    public SubfloorplanMarker(BaseFragment fragment, float x, float y, float sf, int info) {
        super(fragment, x, y, sf);
        scale = sf;
        label = info;
    }

    @Override
    public void addTo(ViewGroup imageView, Bitmap bitmap, Matrix matrix) {
        // Inflating against the container without attaching resolves its layout params; addView
        // attaches it afterwards.
        view = LayoutInflater.from(fragment.H()).inflate(R.layout.marker_subfloorplan, imageView, false);
        view.setTag(this);
        ((TextView) view.findViewById(R.id.name)).setText(String.valueOf(label));

        position(matrix);
        // With no container the badge is built and positioned but not attached.
        if (imageView != null) {
            try {
                imageView.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void position(Matrix matrix) {
        float scale = matrixValue(matrix, Matrix.MSCALE_X);
        float dX = matrixValue(matrix, Matrix.MTRANS_X);
        float dY = matrixValue(matrix, Matrix.MTRANS_Y);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int size = DisplayUtils.dpToPx(35, fragment.H());
        // Example: scale 2, xRatio 100, dX 10 and size 35 px (halved to 17 by integer division)
        // give left 10 + 200 - 17 = 193.
        params.setMargins((int) ((scale * xRatio) + dX - (size / 2)), (int) ((scale * yRatio) + dY - (size / 2)), 0, 0);
        view.setLayoutParams(params);
    }
}
