/*
 * Plain text input using the same text layout as the lookup field, but typed freely. The
 * constructor calls buildView to set the label and prefill any default value, getJSONString sends
 * the text unchanged, and isValid fails only for a required field left empty, which highlightError
 * shows by colouring the parent view.
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class TextField extends FormField
{
	private EditText input;
	private Record fieldData;

	public TextField(Fragment act, Record fieldData, Bundle arguments)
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
			// No trimming is done, so text of only spaces is sent as typed and also counts as
			// filled in isValid.
			ret.put("value", input.getText().toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret.toString();
	}

	@Override
	public void highlightError() {
		if (fieldData.getString("required", "").equals("yes") && !isValid()) {
			findViewById(R.id.parent).setBackgroundColor(errorColor);
		} else {
			findViewById(R.id.parent).setBackgroundColor(0);
		}
	}

	public void buildView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
		((TextView) findViewById(R.id.label)).setText(fieldData.getString("label", ""));
		input = (EditText) findViewById(R.id.edittext);

		// Prefilling happens only once at construction, so a changed record does not update an
		// existing field.
		if (fieldData.hasValue("defaultvalue"))
			input.setText(fieldData.getString("defaultvalue"));
	}
	@Override
	public boolean isValid()
	{
		// Length counts every character, so " " satisfies a required field; for example required
		// "yes" with empty text gives false.
		return !fieldData.getString("required", "").equals("yes") || input.getText().length() != 0;
	}
}
