/*
 * Form field with no layout of its own that submits a barcode handed in through the fragment
 * arguments. getJSONString always sends the field id, but it adds the barcode as "value" only when
 * the record's default value is the lead-code marker. The field always reports itself valid and
 * has nothing to highlight.
 */
package app.forms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tapcrowd.app.utils.Record;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeField extends FormField {
    private Record fieldData;
    private Bundle arguments;

    public BarcodeField(Fragment act, Record fieldData, Bundle arguments) {
        super(act, fieldData, arguments);
        this.fieldData = fieldData;
        this.arguments = arguments;
    }

    @Override
    public String getJSONString() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("formfieldid", fieldData.getString("id"));
            // the scanned barcode is only sent when the field asks for the lead code
            if (fieldData.getString("defaultvalue", "").equals("%LEAD_CODE%")) {
                // Bundle.get returns an Object, so the value keeps whatever type was stored under
                // "barcode"; if the key is absent, null is put, and JSONObject drops the key
                // instead of storing it.
                ret.put("value", arguments.get("barcode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public void highlightError() {
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
