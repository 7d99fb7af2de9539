/*
 * Shows a read-only text box that is filled from a date picker dialog and reports its text as this
 * field's value. buildView wires a tap on the box to onClick, which opens a picker starting at
 * today's date. The chosen date is turned into day/month/year text and passed to
 * DateTimeUtils.formatDate for display. isValid, highlightError and getJSONString all read that
 * displayed text.
 */
package app.forms;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.DateTimeUtils;
import com.tapcrowd.app.utils.Record;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFormField extends FormField implements View.OnClickListener {

    private EditText input;
    private Record fieldData;

    public DateFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("formfieldid", fieldData.get("id"));
            // The submitted value is the formatted display text, not the raw picker numbers.
            obj.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void highlightError() {
        // Only required fields that fail isValid get the error color; every other case resets the
        // background to 0, which clears an earlier highlight.
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The picker opens on the current date each time, not on the date already shown in the
        // box.
        Calendar calendar = Calendar.getInstance();

        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String serverFormat = "dd/MM/yyyy";
                // The picker's month is zero-based, the format's is one-based
                String text = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                // For example, picker month 0 with day 7 gives "7/1/" plus the year, with no zero
                // padding; that text and the dd/MM/yyyy pattern go to DateTimeUtils.formatDate to
                // produce what the box shows.
                input.setText(DateTimeUtils.formatDate(getContext(), text, serverFormat));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);
        ((TextView) findViewById(R.id.label)).setText(fieldData.getOrDefault("label", ""));
        input = (EditText) findViewById(R.id.edittext);
        // Not focusable, so the keyboard does not open and the text changes only through the
        // picker callback.
        input.setFocusable(false);
        input.setOnClickListener(this);
    }

    @Override
    public boolean isValid() {
        if (fieldData.getOrDefault("required", "").equals("yes")) {
            // Any text counts as valid for a required field; its date format is not checked.
            return input.getText().toString().length() > 0;
        } else {
            return true;
        }
    }
}
