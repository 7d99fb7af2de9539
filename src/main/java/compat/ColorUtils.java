package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Colour helpers. */
public class ColorUtils {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /** A drawable resource of its own (not sharing its state with others of the resource). */
    public static Drawable loadLayerDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId).mutate();
    }
}
