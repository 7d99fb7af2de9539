package com.tapcrowd.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.AppConfig;

/** A row of an action list: icon and text. */
public class Cell extends LinearLayout {

    private final TextView text;

    public Cell(Context context, String label, Drawable icon) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        text = new TextView(context);
        text.setText(label);
        text.setCompoundDrawablePadding(padding);
        text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setClickable(true);
    }

    /** With showArrow, the row ends in an arrow that tells it opens a screen. */
    public Cell(Context context, String label, boolean showArrow) {
        this(context, label, (Drawable) null);
        if (showArrow) {
            TextView arrow = new TextView(context);
            arrow.setText("›");
            addView(arrow);
        }
    }

    public String getText() {
        return text.getText().toString();
    }

    /** Colours the text as the app's appearance says. */
    public void applyStyle() {
        text.setTextColor(AppConfig.getIntValue("textcolor"));
    }
}
