/*
 * Shows a form stored in the local database as a stack of screens, checks the current screen on
 * each button press, and saves every answer as one formsubmission row. J0 loads the form record
 * and works out hasBranching, then addScreen inflates the first screen into the container that T0
 * builds. The shared submitListener either pushes the screen chosen by getNextScreen or calls
 * submitForm, which checks all screens, stores the JSON, tracks events and calls H().finish(). r2
 * pops the top screen to step back; the current screen is always the one at index 0.
 */
package app.pellevo;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import app.db.TapcrowdDatabase;
import app.forms.FormField;
import app.locale.AppConfig;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFragment {
    /**
     * Vertical stack of inflated screens with the current one at index 0. Code here reaches each
     * screen's field holder both by getChildAt(0) and by R.id.screen, so the layout must keep
     * these the same view.
     */
    private LinearLayout container;
    private LayoutInflater inflater;
    private String launcherId;
    private String formId;
    /**
     * Row from the forms table, chosen in J0 by launcher id when there is one, else by form id.
     */
    private Record form;

    /**
     * True when the first screen's options name a next screen; it switches getNextScreen and
     * hasMoreScreens from order-based to field-driven flow.
     */
    private boolean hasBranching;

    /**
     * Menu.FIRST is 1, so the skip item's id is 64; d1 matches on it.
     */
    private final int skipMenuId = Menu.FIRST << 6;
    /**
     * Lead code from the arguments; when non-null, J0 calls Z1(true) and S0 adds the skip item.
     */
    private String barcode;

    /**
     * Inflates one screen, fills it with its fields and pushes it on top of the container. A null
     * screen, which getNextScreen can return, adds nothing.
     */
    private void addScreen(final Record screen) {
        if (screen == null) {
            return;
        }

        final View formScreen = inflater.inflate(R.layout.form_screen, container, false);
        final ViewGroup screenContainer = (ViewGroup) formScreen.findViewById(R.id.screen);

        // Rows come highest order_value first (the +0 makes the sort numeric) and each is inserted
        // at index 0, so the screen ends in ascending order: orders 3, 2, 1 give [3], then [2, 3],
        // then [1, 2, 3]. Rows for which createField returns null are left out.
        for (final Record fieldDB : TapcrowdDatabase.queryList("formfields", "formscreenid", screen.getString("id"), "order_value +0 DESC")) {
            final FormField field = FormField.createField(FormFragment.this, fieldDB, M());
            if (field != null) {
                screenContainer.addView(field, 0);
            }
        }

        // The newest screen is always placed on top, at index 0
        container.addView(formScreen, 0);

        final TextView submit = (TextView) formScreen.findViewById(R.id.submit);
        submit.setBackgroundColor(AppConfig.getIntValue("buttonBackgroundColor"));
        submit.setTextColor(AppConfig.getIntValue("textcolorButtons"));

        // Runs after the screen is added, so the count includes it: with three linear screens the
        // first shows Next (1 < 3), while the third shows the form's own label or the default
        // submit text (3 < 3 is false).
        if (!hasMoreScreens()) {
            submit.setText(form.getString("submissionbuttonlabel", AppConfig.getRawString("form_action_submit")));
        } else {
            submit.setText(AppConfig.getRawString("form_action_next"));
        }
        // Every screen gets the same listener, which always acts on the screen at index 0.
        submit.setOnClickListener(submitListener);
    }

    /**
     * Collects the FormField children of the top screen only, skipping any other views in it.
     */
    private ArrayList<FormField> getFirstScreenFields() {
        final ArrayList<FormField> fields = new ArrayList<FormField>();

        final ViewGroup screenContainer = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);

        final int screenSize = screenContainer.getChildCount();
        for (int i = 0; i < screenSize; ++i) {
            final View v = screenContainer.getChildAt(i);
            if (v instanceof FormField) {
                final FormField field = (FormField) v;
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Walks screens from newest to oldest; submitForm uses the full list to check and serialize
     * every answer.
     */
    private ArrayList<FormField> getAllFields() {
        final ArrayList<FormField> fields = new ArrayList<FormField>();

        for (int j = 0; j < container.getChildCount(); ++j) {
            final ViewGroup screenContainer = (ViewGroup) ((ViewGroup) container.getChildAt(j)).getChildAt(0);

            final int screenSize = screenContainer.getChildCount();
            for (int i = 0; i < screenSize; ++i) {
                final View v = screenContainer.getChildAt(i);

                if (v instanceof FormField) {
                    final FormField field = (FormField) v;
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * With branching, the first field on the top screen whose getNextPageId is not "0" decides the
     * next screen, and null comes back when none does. Without branching, the number of shown
     * screens is the index into the form's screens, so with two shown it returns the third row.
     */
    private Record getNextScreen() {
        if (hasBranching) {
            final ViewGroup screenContainer = ((ViewGroup) container.getChildAt(0).findViewById(R.id.screen));

            final int screenSize = screenContainer.getChildCount();
            for (int i = 0; i < screenSize; ++i) {
                final View v = screenContainer.getChildAt(i);

                if (v instanceof FormField) {
                    final FormField field = (FormField) v;
                    final String formscreenid = field.getNextPageId();
                    if (!formscreenid.equals("0")) {
                        return TapcrowdDatabase.queryFirstRowWithArg("formscreens", "id", formscreenid);
                    }
                }
            }
            return null;
        } else {
            final List<Record> formscreens = TapcrowdDatabase.queryListByColumn("formscreens", "formid", form.getString("id"));
            return formscreens.get(container.getChildCount());
        }
    }

    /**
     * Decides both the button label in addScreen and whether submitListener advances or submits.
     * With branching it is true when any field on the top screen is skippable; otherwise it
     * compares shown screens with the form's screen rows.
     */
    private boolean hasMoreScreens() {
        if (hasBranching) {
            final ViewGroup screenContainer = ((ViewGroup) container.getChildAt(0).findViewById(R.id.screen));

            final int screenSize = screenContainer.getChildCount();
            for (int i = 0; i < screenSize; ++i) {
                final View v = screenContainer.getChildAt(i);

                if (v instanceof FormField) {
                    final FormField field = (FormField) v;
                    if (field.isSkippable()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            int screens = TapcrowdDatabase.rawQueryAll("SELECT * FROM formscreens WHERE formscreens.formid == '" + form.getString("id") + "'").size();
            return container.getChildCount() < screens;
        }
    }

    /**
     * Checks only the top screen. It does not stop at the first failure, so highlightError runs on
     * every field and all problems show at once.
     */
    private boolean validateFields() {
        boolean valid = true;
        for (FormField field : getFirstScreenFields()) {
            if (!field.isValid()) {
                valid = false;
            }
            field.highlightError();
        }
        return valid;
    }

    /**
     * Any invalid field on any screen shows the completion alert and returns before a row is
     * written or any onPostSubmit runs.
     */
    private void submitForm() {
        JSONArray dataObject = new JSONArray();
        ArrayList<FormField> allFields = getAllFields();
        for (FormField field : allFields) {
            if (!field.isValid()) {
                OptionDialog.showAlert(H(), false, "", AppConfig.getRawString("form_alert_message_complete_form"));
                return;
            }
            try {
                String jsonString = field.getJSONString();
                // Fields that return null add no entry; a string that fails to parse is logged and
                // skipped while the rest still go in.
                if (jsonString != null) {
                    dataObject.put(new JSONObject(jsonString));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A second pass, so no onPostSubmit runs unless every field passed the check above.
        for (FormField field : allFields) {
            field.onPostSubmit();
        }

        String id;
        // The next id is the highest numeric id plus one, or 1 for an empty table; with ids 9 and
        // 10 stored, the +0 sort picks 10 and this writes 11.
        if (TapcrowdDatabase.countTableRows("formsubmission") == 0) {
            id = "1";
        } else {
            id = String.valueOf(Integer.valueOf(TapcrowdDatabase.queryFirstRowOrdered("formsubmission", "id +0 DESC").getString("id")) + 1);
        }

        final ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("formid", form.getString("id"));
        cv.put("json", dataObject.toString());
        // Read from the arguments again, storing an empty string when there is no barcode.
        cv.put("leadcode", M().getString("barcode", ""));

        TapcrowdDatabase.insertRow("formsubmission", cv);

        // The row is inserted first, so it stays stored when no network is available and no
        // FormSubmitThread starts.
        if (NetworkUtils.isNetworkAvailable()) {
            (new FormSubmitThread(H())).start();
        }

        String modulTypeId = TapcrowdDatabase.queryFirstRowWithArg("launchers", "id", launcherId).getString("moduletypeid", "");

        final Tracker tracker = Tracker.INSTANCE;

        // Every submit sends submittedform; the launcher's module type id adds one more event for
        // the listed ids and none for others.
        tracker.trackEvent("submittedform", "form", form.getString("id"));
        if (modulTypeId.equals("60")) {
            tracker.trackEvent("sessionrated", "form", form.getString("id"));
        } else if (modulTypeId.equals("61")) {
            tracker.trackEvent("askedquestion", "form", form.getString("id"));
        } else if (modulTypeId.equals("62")) {
            tracker.trackEvent("voted", "form", form.getString("id"));
        } else if (modulTypeId.equals("91")) {
            tracker.trackEvent("submittedleadform", "form", form.getString("id"));
        }

        final String eventId = form.getString("eventid");
        // moduleCompleted is true only when the event has a module type 99 launcher whose form is
        // this form; then the datacapturemodulecompleted flag is saved if preferences exist.
        if (TapcrowdDatabase.countRowsFiltered("launchers", "moduletypeid = \"99\" AND eventid", eventId) > 0) {
            final String launcherId = TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid = \"99\" AND eventid", eventId).getString("id");
            final Record predefinedForm = TapcrowdDatabase.queryFirstRowWithArg("forms", "launcherid", launcherId);

            if (form.getString("id").equals(predefinedForm.getString("id", ""))) {
                final SharedPreferences prefs = UserSession.getPreferences(getContext(), eventId);

                if (prefs != null) {
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("datacapturemodulecompleted", "1");
                    editor.commit();
                }
                moduleCompleted = true;
            } else {
                moduleCompleted = false;
            }
        } else {
            moduleCompleted = false;
        }

        // With no confirmation text it closes at once; otherwise both dialog buttons dismiss, open
        // the module when completed and call H().finish().
        final String confirmationText = form.getString("submissionconfirmationtext", "");
        if (confirmationText.equals("")) {
            if (moduleCompleted) {
                LauncherUtils.openModule(this, eventId, true);
            }
            H().finish();
        } else {
            ActionDialog.AlertButtonListener alertbuttonListener = new ActionDialog.AlertButtonListener() {
                @Override
                public void onClick(View v, ActionDialog action) {
                    action.dismiss();
                    if (moduleCompleted) {
                        LauncherUtils.openModule(FormFragment.this, eventId, true);
                    }
                    H().finish();
                }
            };
            ActionDialog.CancelButtonListener cancelButtonListener = new ActionDialog.CancelButtonListener() {
                @Override
                public void onClick(View v, ActionDialog action) {
                    action.dismiss();
                    if (moduleCompleted) {
                        LauncherUtils.openModule(FormFragment.this, eventId, true);
                    }
                    H().finish();
                }
            };
            OptionDialog.showConfirm(H(), false, "", confirmationText, AppConfig.getRawString("general_alert_button_ok"), AppConfig.getRawString("general_alert_button_cancel"), alertbuttonListener, cancelButtonListener);
        }
    }

    /**
     * A failed check shows the completion alert and keeps the screen; a passing one adds the next
     * screen or submits.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateFields()) {
                if (hasMoreScreens()) {
                    addScreen(getNextScreen());
                } else {
                    submitForm();
                }
            } else {
                OptionDialog.showAlert(H(), false, "", AppConfig.getRawString("form_alert_message_complete_form"));
            }
        }
    };
    /**
     * A field rather than a local, so the dialog listeners in submitForm read the value set before
     * they run.
     */
    private boolean moduleCompleted;

    /**
     * Reads launcher id, form id and barcode from the arguments, loads the form, sets hasBranching
     * and shows the first screen. It returns early when n is set, which T0 does when reusing m, so
     * screens are not added again; addScreen needs the container T0 creates.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);

        if (n) return;

        final Bundle referrer = M();
        launcherId = referrer.getString("launcherid");
        formId = referrer.getString("formid");
        barcode = referrer.getString("barcode");

        if (barcode != null) {
            Z1(true);
        }

        inflater = LayoutInflater.from(H());

        if (launcherId != null) {
            form = TapcrowdDatabase.queryFirstRowWithArg("forms", "launcherid", launcherId);
        } else {
            form = TapcrowdDatabase.queryFirstRowWithArg("forms", "id", formId);
        }

        // The form branches when an option on its first screen points to another screen
        final String query = "SELECT * FROM forms INNER JOIN formscreens ON forms.id == formscreens.formid INNER JOIN formfields ON formscreens.id == formfields.formscreenid INNER JOIN formfieldoptions ON formfields.id == formfieldoptions.formfieldid WHERE formscreens.order_value == '0' AND formfieldoptions.formflow_nextscreenid != '0' AND forms.id == '" + form.getString("id") + "'";
        hasBranching = (TapcrowdDatabase.rawQueryAll(query).size() > 0);

        // First screen row found for the form; a visible value of "0" shows a closed notice
        // instead, with no fields or submit button.
        final Record formScreen = TapcrowdDatabase.queryFirstRowWithArg("formscreens", "formscreens.formid", form.getString("id"));

        if (formScreen.getString("visible", "").equals("0")) {
            final View v = LayoutInflater.from(H()).inflate(R.layout.layout_voting_closed, container, false);
            EmptyStateUtils.showEmptyState(v, R.id.voting_closed, "form_alert_message_voting_closed");
            container.addView(v);
        } else {
            addScreen(formScreen);
        }
    }

    /**
     * The skip item, always shown with its text, is added only when a barcode was passed.
     */
    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        super.S0(menu, inflater);

        if (barcode != null) {
            final MenuItem mi = menu.add(0, skipMenuId, 0, AppConfig.getRawString("leadtracking_action_skip"));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS + MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Builds m once as a frame holding the padded vertical container. On a later call it detaches
     * m from its old parent, since a view can have only one parent, and sets n so J0 skips
     * rebuilding.
     */
    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.setScreenName(this, "/" + (launcherId == null ? "" : launcherId));

        if (m != null) {
            if (m.getParent() != null) {
                ((ViewGroup) m.getParent()).removeView(m);
            }
            n = true;
        } else {
            m = new FrameLayout(H());

            this.container = new LinearLayout(H());
            this.container.setOrientation(LinearLayout.VERTICAL);
            // 10 dp on every side, converted to pixels for this display.
            final int margin = DisplayUtils.dpToPx(10.0F, H());
            this.container.setPadding(margin, margin, margin, margin);
            ((ViewGroup) m).addView(this.container);
        }

        return m;
    }

    /**
     * The skip item tracks skippedleadform, adding the barcode when it is not empty, then calls
     * H().finish(); every item still goes to the superclass.
     */
    @Override
    public boolean d1(MenuItem item) {
        if (item.getItemId() == skipMenuId) {
            if (!StringUtils.isEmpty(barcode)) {
                Tracker.INSTANCE.trackEvent("skippedleadform", "form", form.getString("id"), barcode);
            } else {
                Tracker.INSTANCE.trackEvent("skippedleadform", "form", form.getString("id"));
            }

            H().finish();
        }

        return super.d1(item);
    }

    /**
     * Tracks the screen under the launcher id when the arguments hold one, otherwise under the
     * form id.
     */
    @Override
    public void k1() {
        super.k1();

        final Bundle args = M();
        String launcherid = (args != null) ? args.getString("launcherid", null) : null;

        if (launcherid == null) {
            Tracker.INSTANCE.trackScreen("form", formId);
        } else {
            Tracker.INSTANCE.trackScreen("launcher", M().getString("launcherid", null));
        }
    }


    @Override
    public void l1(Bundle outState) {
        super.l1(outState);

        // Only the launcher id is saved here; form id and barcode are not.
        outState.putString("launcherid", launcherId);
    }

    /**
     * Steps back one screen: with two or more shown it removes the top one and returns true; with
     * one or none it returns false and changes nothing. In a linear form the count then points
     * getNextScreen back at the removed screen, so going forward reloads it.
     */
    @Override
    public boolean r2() {
        if (container.getChildCount() < 2) {
            return false;
        } else {
            container.removeViewAt(0);
            return true;
        }
    }

}
