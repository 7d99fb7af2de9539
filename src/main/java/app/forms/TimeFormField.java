/*
 * Shows a read-only text box filled from a time picker and submits the displayed text as this
 * field's value. Tapping the box runs onClick, which asks OptionDialog to show the picker. The
 * chosen hour and minute are placed on a Calendar and formatted through DateTimeUtils.formatTime.
 * isValid, highlightError and getJSONString all read that text.
 */
package app.forms;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.DateTimeUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.views.OptionDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeFormField extends FormField implements View.OnClickListener {

    private EditText input;
    private Record fieldData;

    public TimeFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("formfieldid", fieldData.get("id"));
            // Sent as formatted for display, so its form follows DateTimeUtils.formatTime rather
            // than a fixed pattern.
            obj.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public void highlightError() {
        if (fieldData.getOrDefault("required", "").equals("yes") && !isValid()) {
            // Only required fields that fail isValid are coloured; otherwise the background is
            // reset to 0.
            findViewById(R.id.parent).setBackgroundColor(errorColor);
        } else {
            findViewById(R.id.parent).setBackgroundColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        OptionDialog.showTimePicker(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are replaced; the date, seconds and milliseconds stay at
                // the moment of selection, and formatTime receives that whole Date.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                input.setText(DateTimeUtils.formatTime(getContext(), calendar.getTime()));
            }
        });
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
            // Any non-empty text passes for a required field; optional fields always pass.
            return input.getText().toString().length() > 0;
        } else {
            return true;
        }
    }
}
