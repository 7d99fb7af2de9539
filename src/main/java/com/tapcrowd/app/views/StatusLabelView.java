/*
 * A TextView status label with given colours, built in code. One constructor gives a flat
 * background with side padding; the other uses a GradientDrawable that rounds its corners for
 * Shape.ROUND.
 */
package com.tapcrowd.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** A small coloured status label. */
public class StatusLabelView extends TextView {

    public StatusLabelView(Context context, String text, int textColor, int backgroundColor) {
        super(context);
        setText(text);
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        // Four dp of horizontal padding in pixels; at density 2 this is 8.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public enum Shape {
        ROUND
    }

    /**
     * The background colour comes before the text colour here, the reverse of the first
     * constructor.
     */
    public StatusLabelView(Context context, String text, int backgroundColor, int textColor, Shape shape) {
        super(context);
        setText(text);
        setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        if (shape == Shape.ROUND) {
            background.setCornerRadius(100);
        }
        setBackground(background);
    }
}
