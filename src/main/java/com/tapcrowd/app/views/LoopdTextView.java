/*
 * An AppCompatTextView that adds nothing; one constructor serves code, the other XML inflation.
 */
package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view. */
public class LoopdTextView extends AppCompatTextView {

    public LoopdTextView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from layout XML.
     */
    public LoopdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
