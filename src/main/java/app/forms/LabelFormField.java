/*
 * Shows static text from the field record and takes no input, so it always validates and yields
 * null instead of a JSON answer.
 */
package app.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Record;

public class LabelFormField extends FormField {

    private Record fieldData;

    public LabelFormField(Fragment fragment, Record fieldData, Bundle inState) {
        super(fragment, fieldData, inState);
        this.fieldData = fieldData;
        buildView();
    }

    @Override
    public String getJSONString() {
        // Null rather than an empty JSON object, since a label has no value to submit.
        return null;
    }

    @Override
    public void highlightError() {
        // Labels never have any errors
    }

    public void buildView() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_label, this);
        TextView label = (TextView) findViewById(R.id.label);
        label.setText(fieldData.getOrDefault("label", ""));

        // "subtitle" sets size 18 and "title" size 20; any other fontsize value keeps the size
        // given by the form_label layout.
        if (fieldData.getOrDefault("fontsize", "").equals("subtitle")) {
            label.setTextSize(18);
        } else if (fieldData.getOrDefault("fontsize", "").equals("title")) {
            label.setTextSize(20);
        }

    }

    @Override
    public boolean isValid() {
        return true;
    }

}
