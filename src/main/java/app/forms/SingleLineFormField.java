/*
 * Shows a labelled single-line box set to numeric input, optionally prefilled from defaultvalue,
 * and submits its text as this field's value. isValid checks only that a required box is
 * non-empty, and highlightError colours the parent view when that check fails.
 */
package app.forms;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleLineFormField extends FormField {

    private EditText input;
    private Record fieldData;

    public SingleLineFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("formfieldid", fieldData.get("id"));
            // The text is sent as a JSON string, not as a number.
            obj.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void highlightError() {
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getOrDefault("label", ""));
        input = (EditText) findViewById(R.id.edittext);
        // The input type allows digits with an optional sign and decimal point, so a numeric
        // keyboard is offered.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if (fieldData.has("defaultvalue")) {
            input.setText(fieldData.get("defaultvalue"));
        }
    }

    @Override
    public boolean isValid() {

        if (fieldData.getOrDefault("required", "").equals("yes")) {
            // Any text passes; the contents are not parsed as a number.
            return input.getText().length() != 0;
        }
        return true;
    }
}
