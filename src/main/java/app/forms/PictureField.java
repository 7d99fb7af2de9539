/*
 * Form field that only shows an image and collects no input. buildView hides the label view and
 * passes the record's "label" value to ImageLoader to fill the picture view. The field is always
 * valid, never highlights anything, and its getJSONString returns null rather than a JSON object.
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ImageLoader;

public class PictureField extends FormField
{
	private Record fieldData;

	public PictureField(Fragment act, Record fieldData, Bundle arguments)
	{
		super(act, fieldData, arguments);
		this.fieldData = fieldData;

		buildView();
	}
	@Override
	public String getJSONString()
	{
		// Callers that gather each field's JSON get null here instead of a string and have to cope
		// with it.
		return null;
	}

	@Override
	public void highlightError() {
	}

	public void buildView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.form_picture_input, this);
		findViewById(R.id.label).setVisibility(View.GONE);
		ImageLoader.load((ImageView)findViewById(R.id.picture), fieldData.getString("label"));
	}
	@Override
	public boolean isValid()
	{
		return true;
	}
}
