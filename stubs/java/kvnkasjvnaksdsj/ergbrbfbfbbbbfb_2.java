/*
 * Stand-in for a hidden-name helper type (no served package holds it): wergeegkjgrgern gives the
 * drawable of a resource id.
 */
package kvnkasjvnaksdsj;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class ergbrbfbfbbbbfb_2 {

    public static Drawable wergeegkjgrgern(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
