/*
 * Shows the option rows stored for this field in formfieldoptions as radio buttons and treats the
 * text of the checked button as the answer. buildView creates one button per option, keeps them in
 * buttons, and checks the one matching defaultvalue. getJSONString, getNextPageId and isValid scan
 * that list for checked buttons. getNextPageId looks the checked text up again in formfieldoptions
 * to find the next screen id, and isSkippable reports whether any option points to a next screen
 * other than "0".
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Record;

import app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioFormField extends FormField {

    /**
     * Filled in the same order as the group's children; every scan of checked state goes through
     * this list.
     */
    private List<RadioButton> buttons = new ArrayList<RadioButton>();
    private Record fieldData;

    public RadioFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("formfieldid", fieldData.get("id"));

            String value = "";

            // Checked texts are concatenated; with one button checked this is its text, and with
            // none the value is the empty string.
            for (RadioButton button : buttons) {
                if (button.isChecked()) {
                    value += button.getText();
                }
            }
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String getNextPageId() {
        // Built the same way as in getJSONString, so the lookup matches the submitted answer.
        String value = "";

        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                value += button.getText();
            }
        }

        // Quotes in the option text are doubled so the SQL literal stays intact
        Record selected = AppDatabase.queryFirstRowWithArg("formfieldoptions", "value == '" + value.replace("'", "''") + "' AND formfieldid", fieldData.get("id"));
        // Falls back to "0" when the matched row has no next screen id.
        return selected.getOrDefault("formflow_nextscreenid", "0");
    }

    @Override
    public void highlightError() {
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            // The error colour goes on the group that holds the buttons rather than on a parent
            // view.
            findViewById(R.id.group).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.group).setBackgroundColor(0);
        }
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_radio_group, this);

        ((TextView) findViewById(R.id.label)).setText(fieldData.getOrDefault("label", ""));

        RadioGroup group = (RadioGroup) findViewById(R.id.group);

        // Options are read once, at build time; later table changes are not picked up by this
        // view.
        List<Record> options = AppDatabase.queryListByColumn("formfieldoptions", "formfieldid", fieldData.get("id"));

        for (Record option : options) {
            final RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(option.get("value"));

            // When defaultvalue matches an option's value, clearCheck drops any earlier check
            // before this button is checked.
            if (fieldData.has("defaultvalue") && option.get("value").equals(fieldData.get("defaultvalue"))) {
                group.clearCheck();
                radioButton.setChecked(true);
            }

            // Attached after the default is checked, so setting the default does not run this
            // listener.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    if (isChecked) {
                        // Checking a button clears every button in the group and then rechecks the
                        // tapped one, keeping one checked button at a time.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            ((RadioButton) group.getChildAt(i)).setChecked(false);
                        }
                        radioButton.setChecked(true);
                    }
                }
            });

            group.addView(radioButton);
            buttons.add(radioButton);
        }
    }

    @Override
    public boolean isValid() {
        if (fieldData.getOrDefault("required", "").equals("yes")) {
            // A required field needs at least one checked button; optional fields pass even with
            // none.
            for (RadioButton radioButton : buttons) {
                if (radioButton.isChecked()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isSkippable() {
        List<Record> options = AppDatabase.queryListByColumn("formfieldoptions", "formfieldid", fieldData.get("id"));

        for (Record option : options) {
            // One option with a next screen other than "0" is enough for true; no options gives
            // false.
            if (!option.get("formflow_nextscreenid").equals("0")) {
                return true;
            }
        }

        return false;
    }
}
