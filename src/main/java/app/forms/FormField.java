package app.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tapcrowd.app.utils.Record;

/**
 * This is the base class for all fields.
 * To create a form field, use createField(). The data can be retrieved from the field by calling getJSONString().
 * To check if the field needs to be highlighted (and thus, is not in a valid state), call isValid()
 */
public abstract class FormField extends FrameLayout {
    /**
     * Background painted behind a field's label or container when highlightError finds it invalid.
     * Subclasses clear it with 0, which is a fully transparent color.
     */
    protected int errorColor = Color.parseColor("#b31b1b");

    public FormField(Fragment act, Record fieldData, Bundle arguments) {
        super(act.H());
    }

    /**
     * Returns the JSON string which is used to hit the API.
     */
    public abstract String getJSONString();

    /**
     * Highlights errors in this field.
     */
    public abstract void highlightError();

    /**
     * Runs actions after the form has been submitted. Does nothing by default.
     */
    public void onPostSubmit() {
    }

    /**
     * Checks if this field is skippable; false by default.
     */
    public boolean isSkippable() {
        // Every field counts as not skippable unless a subclass overrides this.
        return false;
    }

    /**
     * Returns the ID of the next page in the form; "0" by default.
     */
    public String getNextPageId() {
        return "0";
    }

    /**
     * Checks whether the data entered in the field is valid or not.
     *
     * @return true if the input data is correct, false if it is not
     */
    public abstract boolean isValid();

    /**
     * Create a new formfield, the field is created based on the field data and created in the context of act.
     * Returns null for an unknown field type.
     */
    public static FormField createField(Fragment act,   Record fieldData, Bundle arguments) {
        // A missing type id falls back to "-1", which matches no branch and yields null. A
        // non-numeric id makes Integer.parseInt throw NumberFormatException instead. For example,
        // "9" builds a DateFormField.
        return createFieldOfType(Integer.parseInt(fieldData.getString("formfieldtypeid", "-1")), act, fieldData, arguments);
    }

    /**
     * Ids 11, 14, 15, 18, 19, anything above 20 and anything below 1 have no field class, so
     * callers must handle a null result.
     */
    private static FormField createFieldOfType(int typeId, Fragment act, Record fieldData, Bundle arguments) {
        if (typeId == 1)
            return new TextField(act, fieldData, arguments);
        else if (typeId == 2)
            return new PasswordField(act, fieldData, arguments);
        else if (typeId == 3)
            return new RadioFormField(act, fieldData, arguments);
        else if (typeId == 4)
            return new CheckBoxField(act, fieldData, arguments);
        else if (typeId == 5)
            return new MultiLineFormField(act, fieldData, arguments);
        else if (typeId == 6)
            return new ChoiceFormField(act, fieldData, arguments);
        else if (typeId == 7)
            return new TelephoneField(act, fieldData, arguments);
        else if (typeId == 8)
            return new EmailField(act, fieldData, arguments);
        else if (typeId == 9)
            return new DateFormField(act, fieldData, arguments);
        else if (typeId == 10)
            return new LabelFormField(act, fieldData, arguments);
        else if (typeId == 12)
            return new TimeFormField(act, fieldData, arguments);
        else if (typeId == 13)
            return new SingleLineFormField(act, fieldData, arguments);
        else if (typeId == 16)
            return new BarcodeField(act, fieldData, arguments);
        else if (typeId == 17)
            return new LookupField(act, fieldData, arguments);
        else if (typeId == 20)
            return new PictureField(act, fieldData, arguments);
        else
            return null;
    }
}
