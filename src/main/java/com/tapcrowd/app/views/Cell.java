package com.tapcrowd.app.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.AppConfig;

/** A row of an action list: icon and text. */
public class Cell extends LinearLayout {

    private final ImageView icon;
    private final TextView text;

    public Cell(Context context, String text, Drawable icon) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        this.icon = new ImageView(context);
        this.text = new TextView(context);
        this.text.setPadding(padding, 0, 0, 0);
        addView(this.icon);
        addView(this.text);
        setText(text);
        setIcon(icon, false);
    }

    /** With showArrow, the row ends in an arrow that tells it opens a screen. */
    public Cell(Context context, String text, boolean showArrow) {
        this(context, text, (Drawable) null);
        if (showArrow) {
            TextView arrow = new TextView(context);
            arrow.setText("›");
            addView(arrow);
        }
    }

    /** The app's text colour on the label. */
    public void applyDefaultStyle() {
        text.setTextColor(AppConfig.getIntValue("textcolor"));
    }

    public void applyStyle() {
        applyDefaultStyle();
    }

    /** With tint, the icon takes the app's action image colour. */
    public void setIcon(Drawable drawable, boolean tint) {
        if (drawable != null && tint) {
            drawable = drawable.mutate();
            drawable.setColorFilter(AppConfig.getIntValue("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
        }
        icon.setImageDrawable(drawable);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
