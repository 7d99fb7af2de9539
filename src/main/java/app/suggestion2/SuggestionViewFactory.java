/*
 * Contract for building the view that shows one spyglass Suggestible, given convertView and its
 * parent, along with the context, inflater and resources to build it with.
 */
package app.suggestion2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

public interface SuggestionViewFactory {
    View createView(Suggestible suggestible, View convertView, ViewGroup parent, Context context, LayoutInflater inflater, Resources resources);
}
