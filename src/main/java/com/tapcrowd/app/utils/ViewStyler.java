package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.CellBuilder;

/** Applies the app's appearance to views. */
public final class ViewStyler {

    /** Describes a view for accessibility services. */
    public static void applyContentDescription(View view, String description) {
        view.setContentDescription(description);
    }

    /**
     * Adds a row per meta value of an item (rows of the table whose column holds the id: key and
     * value) to the view's R.id.container; with showEmpty, values that are empty get a row too.
     */
    public static void addMetaValues(Fragment fragment, String table, String column, String id, View root, boolean showEmpty) {
        LinearLayout container = root.findViewById(R.id.container);
        for (Record meta : TapcrowdDatabase.queryListByColumn(table, column, id)) {
            if (showEmpty || meta.hasValue("value")) {
                container.addView(new CellBuilder(fragment.getContext(), R.layout.cell_info_data_hint)
                        .setText(R.id.text, meta.get("key")).setText(R.id.hint, meta.get("value")).withClickListener(null));
            }
        }
    }

    /** Gives a view its label, read out by accessibility services. */
    public static void setLabel(View view, String label) {
        view.setContentDescription(label);
    }

    /** Sets the text of the text view of the id inside the view. */
    public static void setText(int id, String text, View view) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** Adds a cell of text (and subtitle, if any) and icon to the container. */
    public static Cell createCell(ViewGroup container, String text, String subtitle, Drawable icon) {
        Cell cell = new Cell(container.getContext(), subtitle == null ? text : text + "\n" + subtitle, icon);
        container.addView(cell);
        return cell;
    }

    public static Cell createIconCell(ViewGroup container, String text, String subtitle, Drawable icon) {
        return createCell(container, text, subtitle, icon);
    }

    /** Clear, and the separator colour while pressed. */
    public static Drawable getCellBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(AppConfig.getIntValue("cellSeparator")));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    /** A copy of a drawable resource in the colour. */
    public static Drawable getIcon(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static void styleText(TextView view) {
        view.setTextColor(AppConfig.getIntValue("textcolor"));
    }

    public static Drawable getTintedIcon(Activity activity, int drawableId, int color) {
        return DrawableUtils.getTintedDrawable(activity, drawableId, color);
    }

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static void tintDrawable(Activity activity, int drawableId, int color) {
        tintedDrawable(activity, drawableId, color);
    }

    /** A drawable resource tinted with the colour; drawables of that resource share the tint. */
    public static Drawable tintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
