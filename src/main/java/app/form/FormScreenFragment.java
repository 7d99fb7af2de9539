/*
 * Builds one screen of a multi-screen form as a scrolling vertical list of FormFieldView rows. The
 * fields come from the "formfields" table, and the screen restores sticky values and values
 * entered earlier. It finds its host FormFragment in the contentbox1 container and reaches it
 * through a weak reference: it pulls the screen record and saved values from the host, pushes
 * field changes back, and asks it to submit, reset or handle a missing screen. Required fields are
 * tracked as checked flags, and host navigation is enabled only while every tracked flag is true.
 */
package app.form;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.crowdcompass.app.R;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.AppConfig2;

import app.db.TapcrowdDatabase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormScreenFragment extends Fragment {
    /**
     * The single field that receives activity and permission results; null until
     * setFieldItemListener is called, and only the field set last is notified.
     */
    private FormFieldView fieldItemListener;
    /**
     * Set in P0 to -1 when the bundle has no KEY_FORM_SCREEN_INDEX, which onViewCreated treats as
     * a missing screen.
     */
    private int screenIndex;
    private String screenTitle;
    /**
     * Checked state for each required field id; an empty map counts as all checked.
     */
    private HashMap<String, Boolean> fieldStates = new HashMap<>();
    /**
     * Weak, so this screen does not keep the host reachable; it stays null when no FormFragment is
     * found in contentbox1.
     */
    private WeakReference<FormFragment> screenHostRef;
    /**
     * Records which host action beginSubmit or beginReset started last; those methods keep at most
     * one of the two flags true, and refreshSubmitState(true) repeats that action.
     */
    private boolean submitPending = false;
    private boolean resetPending = false;

    /**
     * Adds an id as unchecked only if it is not already known, so a state set earlier through
     * setFieldChecked survives a rebuild.
     */
    private void registerField(String fieldId) {
        if (!this.fieldStates.containsKey(fieldId)) {
            this.fieldStates.put(fieldId, false);
        }
    }

    /**
     * Returns false as soon as one flag is false; for example {a=true, b=false} gives false, and
     * {} gives true.
     */
    private boolean allFieldsChecked() {
        if (this.fieldStates.isEmpty()) {
            return true;
        }
        Iterator<Boolean> it = this.fieldStates.values().iterator();
        while (it.hasNext()) {
            if (!it.next().booleanValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any other fragment type, or none, leaves screenHostRef as it was.
     */
    private void findScreenHost() {
        Fragment fragment = H().oirrutoijwoiemw().c(R.id.contentbox1);
        if (fragment instanceof FormFragment) {
            this.screenHostRef = new WeakReference<>((FormFragment) fragment);
        }
    }

    /**
     * Inserts one view per displayed field at index 0 of the inner layout, with separator lines
     * around some field types, and fills the fields from sticky storage and previousFieldsData; a
     * null screen record is passed to the host as a missing screen.
     */
    private void buildFormFields(Record screenRecord, JSONArray previousFieldsData) {
        if (screenRecord == null) {
            if (this.screenHostRef.get() != null) {
                this.screenHostRef.get().handleMissingScreen();
                return;
            }
            return;
        }
        // Nothing is built unless s0() yields a ScrollView; its child 0 is cast to LinearLayout,
        // which is the hierarchy that onCreateView creates.
        if (s0() != null && (s0() instanceof ScrollView)) {
            // Null previous data counts as length 0, so no restoring happens below.
            int previousFieldsDataLength = previousFieldsData == null ? 0 : previousFieldsData.length();
            LinearLayout mainContainerLayout = (LinearLayout) ((ScrollView) s0()).getChildAt(0);
            // Separators are full width (-1 is MATCH_PARENT) and 5 px tall, with 24 px above and
            // below.
            ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-1, 5);
            marginLayoutParams.setMargins(0, 24, 0, 24);
            // "+0" makes SQLite sort order_value numerically, so "10" counts as above "9" and not
            // below it. The order is descending because every view is inserted at index 0.
            List<Record> dbFormFields = TapcrowdDatabase.queryListRaw(false, "formfields", null, "formscreenid=?", new String[]{screenRecord.get("id")}, null, null, "order_value +0 DESC", null);
            // On the last screen, each field is flagged through setLastFormScreen(true).
            boolean isLastFormScreen = this.screenHostRef.get().isLastScreen(this.screenIndex);
            FormSubmissionManager formSubmissionUtils = new FormSubmissionManager();
            // The title record is appended last. Because every view is inserted at index 0, it
            // ends up at the top, and the fields show in their configured order: rows 3, 2, 1 show
            // as 1, 2, 3.
            if (!StringUtils.isEmpty(this.screenTitle)) {
                Record record = new Record();
                record.values.put("formfieldtypeid", "TYPE_FIELD_SCREEN_TITLE");
                record.values.put("defaultvalue", this.screenTitle);
                dbFormFields.add(record);
            }
            // Set once a separator has just been added, so two separators never follow each other
            boolean needToAddViews = false;
            for (Record field : dbFormFields) {
                FormFieldView fivFormField = new FormFieldView(this, field);
                if (isLastFormScreen) {
                    fivFormField.setLastFormScreen(true);
                }
                // A missing type id becomes "", which matches no case, so it gets no separator;
                // the title row's type also matches none.
                String formfieldtypeid = field.getOrDefault("formfieldtypeid", "");
                boolean newLineRequired = false;
                char c = 65535;
                // Maps the type id to a case number by its hash and then equals, so a different
                // string with the same hash gets no case; ids "1", "3", "4", "5", "6", "8", "9",
                // "12", "23" and "24" all set newLineRequired.
                switch (formfieldtypeid.hashCode()) {
                    case 49:
                        if (formfieldtypeid.equals("1")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 51:
                        if (formfieldtypeid.equals("3")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 52:
                        if (formfieldtypeid.equals("4")) {
                            c = 2;
                            break;
                        }
                        break;
                    case 53:
                        if (formfieldtypeid.equals("5")) {
                            c = 3;
                            break;
                        }
                        break;
                    case 54:
                        if (formfieldtypeid.equals("6")) {
                            c = 4;
                            break;
                        }
                        break;
                    case 56:
                        if (formfieldtypeid.equals("8")) {
                            c = 5;
                            break;
                        }
                        break;
                    case 57:
                        if (formfieldtypeid.equals("9")) {
                            c = 6;
                            break;
                        }
                        break;
                    case 1569:
                        if (formfieldtypeid.equals("12")) {
                            c = 7;
                            break;
                        }
                        break;
                    case 1601:
                        if (formfieldtypeid.equals("23")) {
                            c = '\b';
                            break;
                        }
                        break;
                    case 1602:
                        if (formfieldtypeid.equals("24")) {
                            c = '\t';
                            break;
                        }
                        break;
                }
                switch (c) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case '\b':
                    case '\t':
                        newLineRequired = true;
                        break;
                }
                // A field whose shouldDisplay() is false adds no view, registers nothing and
                // leaves the separator flag unchanged.
                if (fivFormField.shouldDisplay()) {
                    // Trace with separator fields A, then B: A adds a separator, itself and a
                    // second separator, then sets the flag; B finds the flag set, so it skips its
                    // leading separator, clears the flag, then adds itself and a trailing
                    // separator. Top to bottom the result is separator, B, separator, A,
                    // separator.
                    if (!needToAddViews && newLineRequired) {
                        if (newLineRequired) {
                            View view = new View(getContext());
                            view.setBackgroundColor(Color.parseColor("#F4F6F8"));
                            view.setLayoutParams(marginLayoutParams);
                            mainContainerLayout.addView(view, 0);
                        }
                    } else {
                        needToAddViews = false;
                    }
                    // Only required fields enter fieldStates, starting unchecked, so navigation
                    // stays disabled until each one is marked through setFieldChecked.
                    if (fivFormField.isRequired()) {
                        registerField(fivFormField.getFieldId());
                    }
                    if (fivFormField.isSticky()) {
                        // A stored sticky value is applied only when it is non-empty.
                        String value = formSubmissionUtils.getStickyValue(getContext(), fivFormField.getFieldId());
                        if (!StringUtils.isEmpty(value)) {
                            fivFormField.setStickyValue(value);
                        }
                    }
                    // Restoring runs only if the host is reachable, the submission is not new and
                    // there is previous data.
                    if (!(this.screenHostRef.get() == null || this.screenHostRef.get().isNewSubmission() || previousFieldsDataLength <= 0)) {
                        int j = 0;
                        while (true) {
                            if (j >= previousFieldsDataLength) {
                                break;
                            }
                            try {
                                JSONObject formFieldData = (JSONObject) previousFieldsData.get(j);
                                if (formFieldData != null) {
                                    String formfieldId = field.getOrDefault("id", "");
                                    // An entry matches when its formfieldid equals the field row's
                                    // id; a row without an id never matches.
                                    if (!StringUtils.isEmpty(formfieldId) && formfieldId.equals(formFieldData.optString("formfieldid", ""))) {
                                        fivFormField.setData(formFieldData);
                                        // Type "4" keeps scanning, so every matching entry reaches
                                        // setData in order; other types stop at the first match.
                                        if (!"4".equals(formfieldtypeid)) {
                                            break;
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                // The bad entry is skipped, and the scan continues with the next
                                // index.
                                AppConfig2.Logger.error("Form Screen UI", " Error while parsing form data");
                            }
                            j++;
                        }
                    }
                    DrawableUtils.applyStyles(fivFormField);
                    mainContainerLayout.addView(fivFormField, 0);
                    if (newLineRequired) {
                        View view2 = new View(getContext());
                        view2.setBackgroundColor(Color.parseColor("#F4F6F8"));
                        view2.setLayoutParams(marginLayoutParams);
                        mainContainerLayout.addView(view2, 0);
                        needToAddViews = true;
                    }
                }
            }
        }
    }

    /**
     * Sends the field record and value to the host, tagged with this screen's index; nothing is
     * sent when no host was ever found.
     */
    private void forwardFieldValue(Record fieldData, Object value) {
        WeakReference<FormFragment> weakReference = this.screenHostRef;
        if (weakReference != null) {
            this.screenHostRef.get().updateFieldValues(this.screenIndex, fieldData, value);
        }
    }

    /**
     * Accepts any id, registered or not, then updates whether the host may navigate.
     */
    public synchronized void setFieldChecked(String fieldId, boolean checked) {
        this.fieldStates.put(fieldId, Boolean.valueOf(checked));
        refreshSubmitState(false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FormFieldView formFieldView = this.fieldItemListener;
        if (formFieldView != null) {
            formFieldView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        h2(true);
        if (M() != null) {
            this.screenIndex = M().getInt("KEY_FORM_SCREEN_INDEX", -1);
            this.screenTitle = M().getString("KEY_FORM_SCREEN_TITLE");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView formScrollView = new ScrollView(getContext());
        formScrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        LinearLayout scrollContainerLl = new LinearLayout(H());
        scrollContainerLl.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollContainerLl.setOrientation(1);
        scrollContainerLl.setBackgroundColor(-1);
        scrollContainerLl.setGravity(1);
        formScrollView.addView(scrollContainerLl);
        formScrollView.setBackgroundColor(-1);
        return formScrollView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FormFieldView formFieldView = this.fieldItemListener;
        if (formFieldView != null) {
            formFieldView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findScreenHost();
        if (-1 == this.screenIndex) {
            if (this.screenHostRef.get() != null) {
                this.screenHostRef.get().handleMissingScreen();
            }
        } else {
            buildFormFields(this.screenHostRef.get().getScreenAt(this.screenIndex), this.screenHostRef.get().getFieldValuesAt(this.screenIndex));
            refreshSubmitState(false);
        }
        DrawableUtils.applyStyles((ViewGroup) view);
    }

    public int getScreenIndex() {
        return this.screenIndex;
    }

    public void setFieldItemListener(FormFieldView formFieldView) {
        this.fieldItemListener = formFieldView;
    }

    /**
     * Asks the host to submit, then marks submit as the pending action and clears reset;
     * beginReset does the reverse.
     */
    public void beginSubmit() {
        WeakReference<FormFragment> weakReference = this.screenHostRef;
        if (weakReference != null) {
            weakReference.get().submit();
            this.submitPending = true;
            this.resetPending = false;
        }
    }

    public void beginReset() {
        WeakReference<FormFragment> weakReference = this.screenHostRef;
        if (weakReference != null) {
            weakReference.get().reset();
            this.submitPending = false;
            this.resetPending = true;
        }
    }

    /**
     * With actionPressed true, repeats whichever of submit or reset started last; in both cases,
     * enables navigation only when all required fields are checked. Nothing happens without a
     * host.
     */
    public void refreshSubmitState(boolean actionPressed) {
        if (this.screenHostRef != null) {
            if (actionPressed) {
                if (this.submitPending) {
                    beginSubmit();
                } else if (this.resetPending) {
                    beginReset();
                }
            }
            this.screenHostRef.get().setNavigationEnabled(allFieldsChecked());
        }
    }

    /**
     * Synchronized like setFieldChecked, so value changes and checked-state changes run one at a
     * time on this fragment.
     */
    public synchronized void onFieldValueChanged(Record fieldData, Object value) {
        forwardFieldValue(fieldData, value);
    }
}
