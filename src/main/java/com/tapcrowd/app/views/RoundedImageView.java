package com.tapcrowd.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view for round pictures such as avatars, with a coloured ring around the picture. */
public class RoundedImageView extends AppCompatImageView {

    private final GradientDrawable ring = new GradientDrawable();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setShape(GradientDrawable.OVAL);
        setBackground(ring);
    }

    public void setBorderWidth(int width) {
        setPadding(width, width, width, width);
    }

    public void setColor(int color) {
        ring.setColor(color);
    }
}
