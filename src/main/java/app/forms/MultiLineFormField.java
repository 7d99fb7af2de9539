/*
 * Shows a labelled, editable multi-line text box, optionally prefilled from the record's
 * defaultvalue, and submits its text as this field's value. Validation checks only for emptiness,
 * and only when the record's required is "yes"; highlightError colours the parent view from that
 * result.
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLineFormField extends FormField {

    private EditText input;
    private Record fieldData;

    public MultiLineFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("formfieldid", fieldData.get("id"));
            // Sent exactly as typed, line breaks included, with no trimming.
            obj.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void highlightError() {
        // Required fields that are empty get errorColor; everything else is reset to background 0,
        // so a corrected error is cleared.
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_textinput_multi, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getOrDefault("label", ""));
        input = (EditText) findViewById(R.id.edittext);

        if (fieldData.has("defaultvalue")) {
            input.setText(fieldData.get("defaultvalue"));
        }
    }

    @Override
    public boolean isValid() {
        if (fieldData.getOrDefault("required", "").equals("yes")) {
            // Whitespace counts as content, so a box holding only spaces passes.
            return input.getText().length() != 0;
        } else {
            return true;
        }
    }

}
