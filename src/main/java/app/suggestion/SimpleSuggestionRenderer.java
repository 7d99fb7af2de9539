/*
 * Renders a Suggestible as a single black-on-white text row for a suggestion list. It reuses the
 * convertView it is handed and inflates the platform's simple_list_item_1 layout only when none is
 * given.
 */
package app.suggestion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import app.suggestion2.SuggestionViewFactory;

public class SimpleSuggestionRenderer implements SuggestionViewFactory {

	@Override
	public View createView(Suggestible item, View convertView, ViewGroup parent, 
			Context context, LayoutInflater inflater, Resources res) {
		// Return a view representing the suggestible item
		if (convertView == null) {
		    convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		
		// A recycled view that is not a TextView is returned untouched, with no text or colours
		// set.
		if (convertView instanceof TextView) {
			TextView tv = (TextView) convertView;
			tv.setText(item.oplkjhyuikjyujn());
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}
	
}
