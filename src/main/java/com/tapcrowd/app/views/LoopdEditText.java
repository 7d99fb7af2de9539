/*
 * An AppCompatEditText that adds nothing; one constructor serves code, the other XML inflation.
 */
package com.tapcrowd.app.views;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/** A text field in the app's style. */
public class LoopdEditText extends AppCompatEditText {

    public LoopdEditText(Context context) {
        super(context);
    }

    /**
     * Used when the field is inflated from layout XML.
     */
    public LoopdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
