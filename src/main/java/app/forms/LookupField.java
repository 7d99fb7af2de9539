/*
 * Text field whose value is picked from rows returned by a local database query passed in the
 * fragment arguments under "query". The input cannot take focus, so a tap goes to onClick, which
 * reruns the query, lists each row's "name" in a dialog and writes the chosen name into the input.
 * buildView and onClick both fill the input at once when the query yields exactly one row. The
 * submitted value is whatever text the input holds.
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

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.Record;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.LocalDatabase;

public class LookupField extends FormField implements View.OnClickListener {
    private EditText inputField;
    private Record fieldData;
    private Bundle arguments;
    /**
     * Kept as a field so the item listener built in onClick can dismiss the dialog it sits in;
     * each tap replaces it with a new dialog.
     */
    private AlertDialog dialog;

    public LookupField(Fragment act, Record fieldData, Bundle arguments) {
        super(act, fieldData, arguments);
        this.fieldData = fieldData;
        this.arguments = arguments;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("formfieldid", fieldData.getString("id"));
            ret.put("value", inputField.getText().toString());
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
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.select_dialog_singlechoice);

        // The query is run again on every tap rather than reusing the result from buildView, so
        // the list reflects the database at tap time.
        List<Record> sqllist = LocalDatabase.rawQueryAll(arguments.getString("query"));

        for (Record r : sqllist) {
            adapter.add(r.getString("name"));
        }

        ListView lv = new ListView(getContext());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // dialog is read only when an item is clicked, after the assignment below has run,
                // so it refers to the dialog holding this list.
                inputField.setText(adapter.getItem(position));
                dialog.dismiss();
            }
        });

        // With one row the input is filled immediately, yet the dialog still opens showing that
        // single choice.
        if (sqllist.size() == 1)
            inputField.setText(sqllist.get(0).getString("name"));

        dialog = new AlertDialog.Builder(getContext())
                .setView(lv).create();
        dialog.show();

    }

    @Override
    public boolean isValid() {
        // Required fields need non-empty text; optional ones pass even when nothing was picked.
        return !fieldData.getString("required", "").equals("yes") || inputField.getText().length() != 0;
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getString("label", ""));
        inputField = (EditText) findViewById(R.id.edittext);
        // Without focus no keyboard opens, so the value comes from the lookup dialog or the
        // single-row prefill rather than typing.
        inputField.setFocusable(false);
        inputField.setOnClickListener(this);

        // a single lookup result is filled in right away
        List<Record> sqllist = LocalDatabase.rawQueryAll(arguments.getString("query"));
        if (sqllist.size() == 1) {
            inputField.setText(sqllist.get(0).getString("name"));
        }

    }
}
