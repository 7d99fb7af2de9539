/*
 * Presents a read-only text box whose value is picked from a dialog listing the option rows stored
 * for this field in the formfieldoptions table. Tapping the box runs onClick, which loads the
 * options, shows them in a single-choice list and writes the tapped value back into the box. The
 * box text is then the one source for validation, for the submitted JSON and for looking up which
 * screen follows. isSkippable and getNextPageId read the options' formflow_nextscreenid column, so
 * they reflect the stored options rather than the view.
 */
package app.forms;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Record;

import app.db.AppDatabase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceFormField extends FormField implements View.OnClickListener {

    private EditText input;
    /**
     * Kept as a field so the list's item listener, which is created before the dialog exists, can
     * dismiss it.
     */
    private AlertDialog dialog;
    private Record fieldData;

    public ChoiceFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("formfieldid", fieldData.get("id"));
            // The value is whatever text the box holds, including a default or prefilled value,
            // not an option id.
            obj.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Finds the option row of this field whose value equals the box text and returns its next
     * screen id, falling back to "0" when that column is absent.
     */
    @Override
    public String getNextPageId() {
        // Quotes in the chosen text are doubled so the SQL literal stays intact
        Record selected = AppDatabase.queryFirstRowWithArg("formfieldoptions", "value == '" + input.getText().toString().replace("'", "''") + "' AND formfieldid", fieldData.get("id"));
        return selected.getOrDefault("formflow_nextscreenid", "0");
    }

    @Override
    public void highlightError() {
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);

        // Options are queried on every tap, so changes to the table show up the next time the
        // dialog opens.
        List<Record> choices = AppDatabase.queryListByColumn("formfieldoptions", "formfieldid", fieldData.get("id"));
        for (Record r : choices) {
            adapter.add(r.get("value"));
        }

        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                input.setText(adapter.getItem(position));
                dialog.dismiss();
            }
        });

        // With exactly one option, the box is prefilled with that option's value before the list
        // is shown.
        if (choices.size() == 1) {
            input.setText(choices.get(0).get("value"));
        }

        // The item listener can only fire after show(), so dialog is already assigned when it
        // calls dismiss.
        dialog = new AlertDialog.Builder(getContext()).setView(list).create();
        dialog.show();
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getOrDefault("label", ""));

        input = (EditText) findViewById(R.id.edittext);
        // Not focusable, so the box cannot be typed into; its text comes from the default below or
        // from the dialog.
        input.setFocusable(false);
        input.setOnClickListener(this);

        if (fieldData.has("defaultvalue")) {
            input.setText(fieldData.get("defaultvalue"));
        }
    }

    @Override
    public boolean isValid() {
        // A required field passes when the box holds any text; a field whose required is not "yes"
        // always passes.
        if (fieldData.getOrDefault("required", "").equals("yes")) {
            return input.getText().length() != 0;
        } else {
            return true;
        }
    }

    @Override
    public boolean isSkippable() {
        // True as soon as one option points to a next screen other than "0"; with no options, or
        // all at "0", the result is false.
        List<Record> options = AppDatabase.queryListByColumn("formfieldoptions", "formfieldid", fieldData.get("id"));

        for (Record option : options) {
            if (!option.get("formflow_nextscreenid").equals("0")) {
                return true;
            }
        }

        return false;
    }

}
