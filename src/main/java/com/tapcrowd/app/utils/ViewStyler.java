package com.tapcrowd.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.graphics.drawable.StateListDrawable;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.CellBuilder;

/** Applies the app's appearance to views. */
public final class ViewStyler {

    private static Snackbar snackbar;

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static void applyTint(Activity activity, int drawableId, int color) {
        tintDrawable(activity, drawableId, color);
    }

    public static void applyMarkerTint(Activity activity, int drawableId, int color) {
        applyTint(activity, drawableId, color);
    }

    /** Describes a view for accessibility services. */
    public static void applyStyle(ViewGroup root) {
        applyDefaultStyle(root);
    }

    public static void applyStyles(ViewGroup root) {
        applyDefaultStyle(root);
    }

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

    /** Adds a row of icon and text to the view's R.id.container; with a listener the row is tappable. */
    public static View addActionRow(View root, String text, View.OnClickListener listener, Drawable icon) {
        Cell cell = createCell((ViewGroup) root.findViewById(R.id.container), text, null, icon);
        if (listener != null) {
            cell.setOnClickListener(listener);
        }
        return cell;
    }

    public static View addActionButton(View root, String text, View.OnClickListener listener, Drawable icon) {
        return addActionRow(root, text, listener, icon);
    }

    public static Drawable rowBackground() {
        return createBackground();
    }

    public static Drawable defaultBackground() {
        return createBackground();
    }

    /** Clear, and the separator colour while pressed. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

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

    public static void applyTextStyle(TextView view) {
        styleText(view);
    }

    /** A tappable row's background: grey while pressed, white else. */
    public static Drawable createBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.LTGRAY));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        return background;
    }

    /** A button's background in the colour. */
    public static Drawable createBackgroundDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static void setTextColorById(int id, int color, View root) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }

    public static void hideSnackbar(Activity activity) {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /** A notice at the bottom of the screen, in the colour, until hidden. */
    public static void showSnackbar(Activity activity, String message, int color) {
        hideSnackbar(activity);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(color);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar dismissed, int event) {
                if (snackbar == dismissed) {
                    snackbar = null;
                }
            }
        });
        snackbar.show();
    }

    public static void showView(int id, View root) {
        root.findViewById(id).setVisibility(View.VISIBLE);
    }

    public static void styleText(TextView view) {
        view.setTextColor(AppConfig.getIntValue("textcolor"));
    }

    public static void styleEmptyView(TextView view) {
        styleText(view);
    }

    /** The app's font (the default one; the app has no other), keeping the text's bold or italic. */
    public static void styleFont(TextView view) {
        Typeface current = view.getTypeface();
        view.setTypeface(Typeface.create(Typeface.DEFAULT, current == null ? Typeface.NORMAL : current.getStyle()));
    }

    public static void applyTypeface(TextView view) {
        styleFont(view);
    }

    /** The app's font on every text under the view. */
    public static void applyFonts(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                styleFont((TextView) child);
            } else if (child instanceof ViewGroup) {
                applyFonts((ViewGroup) child);
            }
        }
    }

    public static void applyDefaultStyle(ViewGroup root) {
        applyFonts(root);
    }

    /** Colours the text of the view with the id under root. */
    public static void applyTextColor(int id, int color, View root) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }

    public static void applyColor(int id, int color, View root) {
        applyTextColor(id, color, root);
    }

    public static void applyColorTo(int id, int color, View root) {
        applyTextColor(id, color, root);
    }

    public static void setTextWithLinks(TextView view, String text) {
        view.setText(text);
        Linkify.addLinks(view, Linkify.ALL);
    }

    public static Drawable getTintedIcon(Activity activity, int drawableId, int color) {
        return DrawableUtils.getTintedDrawable(activity, drawableId, color);
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        return getIcon(context, drawableId, color);
    }

    /** A tinted copy of a drawable resource. */
    public static Drawable tintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /** Tints a drawable resource; drawables of that resource share the tint. */
    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableId), color);
    }
}
