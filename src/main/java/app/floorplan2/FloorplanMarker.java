/*
 * Places a pin view over a zoomable floorplan image and keeps it aligned with that image. The
 * constructors store the point divided by a scale factor. addTo creates the pin ImageView,
 * attaches it to the container and calls position. position converts the stored point to pixel
 * margins using the scale and translation of the image Matrix. position depends on view, so it can
 * run only after addTo has set it and before remove clears it.
 */
package app.floorplan2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;

import app.locale.AppConfig;

/**
 * Handles a single item on the floorplan.
 */
public class FloorplanMarker {
    /**
     * Its H() supplies the context for creating the view and converting dp to pixels.
     */
    public BaseFragment fragment;
    public float xRatio, yRatio;
    public View view;
    public String contentDescription;

    public FloorplanMarker(BaseFragment fragment, float x, float y, float sf) {
        this.fragment = fragment;
        // Example: x 500 with sf 2 stores xRatio 250, and position later multiplies it by the
        // matrix scale.
        this.xRatio = x / sf;
        this.yRatio = y / sf;
        this.contentDescription = "marker";
    }

    public FloorplanMarker(BaseFragment fragment, Record item, String xField, String yField, String contentField, float sf) {
        this.fragment = fragment;
        // Both fields must hold text that Float.parseFloat accepts, otherwise construction throws
        // NumberFormatException.
        this.xRatio = Float.parseFloat(item.get(xField)) / sf;
        this.yRatio = Float.parseFloat(item.get(yField)) / sf;
        this.contentDescription = item.getOrDefault(contentField, "");
    }

    private static void applyBitmap(ImageView imageView, final Bitmap bitmap) {
        // A null bitmap falls back to the same tinted built-in pin that addTo uses when no
        // navigationMarker is configured.
        if (null == bitmap) {
            Drawable drawable = TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite);
            imageView.setImageDrawable(DrawableUtils.tintDrawable(drawable, AppConfig.getIntValue("actionbarBackgroundColor")));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void addTo(final ViewGroup imageView, Bitmap bitmap, Matrix matrix) {
        // Without a fragment or its context, no view is created and the marker stays unattached.
        if (null == fragment || null == fragment.H()) return;
        try {
            ImageView marker = new ImageView(fragment.H());
            String navigationMarker = AppConfig.getStringValue("navigationMarker");
            if (StringUtils.isEmpty(navigationMarker)) {
                Drawable drawable = TCApplication.getInstance().getResources().getDrawable(R.drawable.floorplanmarkerwhite);
                marker.setImageDrawable(DrawableUtils.tintDrawable(drawable, AppConfig.getIntValue("actionbarBackgroundColor")));
            } else {
                // The configured image reaches the view only through this callback, via
                // applyBitmap.
                ImageLoader.load(navigationMarker, bitmap1 -> applyBitmap(marker, bitmap1));
            }
            marker.setScaleType(ImageView.ScaleType.MATRIX);
            this.view = marker;
            // The tag lets code that holds only the view get back to this marker.
            this.view.setTag(this);
            this.view.setContentDescription(contentDescription);

            // This must follow the view assignment, because position writes layout params onto
            // view.
            position(matrix);

            // NO applies only to the container itself, so each marker child stays reachable by
            // accessibility services with its content description.
            imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            imageView.addView(this.view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAttach() {
    }

    // Updates the position of the marker.
    public void position(Matrix matrix) {
        float scale = matrixValue(matrix, Matrix.MSCALE_X);
        float dX = matrixValue(matrix, Matrix.MTRANS_X);
        float dY = matrixValue(matrix, Matrix.MTRANS_Y);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int markerHeight = DisplayUtils.dpToPx(30, fragment.H());
        int markerWidth = DisplayUtils.dpToPx(20, fragment.H());
        // The pin's bottom-centre tip sits on the point. Example: scale 2, dX 10, xRatio 100 and a
        // 20 px width give left 10 + 200 - 10 = 200. With dY 5, yRatio 50 and a 30 px height, top
        // is 5 + 100 - 30 = 75.
        params.setMargins((int) (dX + scale * xRatio - (markerWidth / 2)), (int) (dY + scale * yRatio - markerHeight), 0, 0);
        view.setLayoutParams(params);
    }

    // Cleans up the marker.
    public void remove() {
        // Calling this twice is harmless because view is null after the first call.
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    public float matrixValue(Matrix matrix, int type) {
        // With no matrix every index reads 1, so scale is 1 and both offsets are 1 pixel.
        if (null == matrix) return 1f;
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row, and the Matrix.MSCALE_X and MTRANS_*
        // constants index into that array.
        matrix.getValues(values);
        return values[type];
    }

    /**
     * Straight-line distance in the same divided-by-sf units as xRatio and yRatio. Example: xRatio
     * 3 and yRatio 4 measured from (0,0) give 5.
     */
    public Float distanceFrom(float x, float y) {
        float dx = x - xRatio;
        float dy = y - yRatio;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
