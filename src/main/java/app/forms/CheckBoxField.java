/*
 * Single check box form field labelled with the record's "label" value. The constructor builds the
 * view before anything else runs, so getJSONString, isValid and highlightError can rely on
 * checkBox being set. A checked box is sent as "1" and an unchecked one as "0".
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBoxField extends FormField
{
	private CheckBox checkBox;
	private Record fieldData;

	public CheckBoxField(Fragment act, Record fieldData, Bundle arguments)
	{
		super(act, fieldData, arguments);
		this.fieldData = fieldData;

		buildView();
	}

	@Override
	public String getJSONString()
	{
		JSONObject ret = new JSONObject();
		try
		{
			ret.put("formfieldid", fieldData.getString("id"));
			ret.put("value", checkBox.isChecked() ? "1" : "0");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret.toString();
	}

	@Override
	public void highlightError() {
		// Only a required, unchecked box is painted with errorColor; any other state sets
		// background 0, which is transparent and clears an earlier highlight.
		if (fieldData.getString("required", "").equals("yes") && !isValid()) {
			findViewById(R.id.label).setBackgroundColor(errorColor);
		} else {
			findViewById(R.id.label).setBackgroundColor(0);
		}
	}

	public void buildView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.form_checkboxes, this);
		// The check box itself carries R.id.label, so highlightError colours the box rather than a
		// separate caption view.
		checkBox = (CheckBox) findViewById(R.id.label);
		checkBox.setText(fieldData.getString("label", ""));
	}

	@Override
	public boolean isValid()
	{
		// The "required" flag is not consulted here, so an unchecked optional box also reports
		// false; only highlightError filters on the flag.
		return checkBox.isChecked();
	}
}
