/*
 * Single-line email input that checks both format and presence. The constructor runs buildView,
 * which inflates the layout, sets the label and prefills any default value; isValid then combines
 * a pattern check with the required flag, and highlightError colours the parent view from that
 * result. getJSONString sends the raw text whether or not it passes isValid.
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

public class EmailField extends FormField {
    private EditText input;
    private Record fieldData;

    public EmailField(Fragment act, Record fieldData, Bundle arguments) {
        super(act, fieldData, arguments);
        this.fieldData = fieldData;

        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("formfieldid", fieldData.getString("id"));
            ret.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public void highlightError() {
        if (fieldData.getString("required", "").equals("yes") && !isValid()) {
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            // A background of 0 is transparent, so a field corrected after an error loses its red.
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_emailinput, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getString("label", ""));
        input = (EditText) findViewById(R.id.edittext);

        if (fieldData.hasValue("defaultvalue"))
            input.setText(fieldData.getString("defaultvalue"));
    }

    @Override
    public boolean isValid() {
        String emailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,63}";
        // matches() tests the whole text, so leading or trailing spaces make it fail. An empty
        // text is left to the required check below.
        if (input.getText().length() != 0 && !input.getText().toString().matches(emailRegex))
            return false;
        // By this point non-empty text has already matched, so an optional field passes when empty
        // or well formed, and a required one fails only when empty.
        if (fieldData.getString("required", "").equals("yes")) {
            return input.getText().length() != 0;
        } else
            return true;
    }
}
