/*
 * Hosts a multi-screen form: it loads the form record on a background task, lists its screens from
 * the local database and shows each one as a FormScreenFragment in the fl_form_screen container.
 * Next, Previous and Submit read the entries from the current screen's field views into
 * fieldValues, keyed by screen index, and may jump to a branch target screen. Submission goes
 * through a background task when the network is up; otherwise it is saved on a plain thread and
 * the user is told it went offline. Task ids passed to BackgroundTaskUtil route work to
 * runBackgroundTask and results to onTaskFinished, so loadDetails must finish before any
 * navigation works.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.EventSession;
import com.tapcrowd.app.utils.Logging.Logger;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;

import db.AppDatabase;
import locale.AppConfig;
import util.Pair;
import user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.TaskCallback {

    /**
     * Position in screens of the screen being shown; branching and back-stack restores can move it
     * by more than one step.
     */
    private int screenIndex = 0;
    /**
     * Holds the form record loaded in onFormLoaded, not a single screen; its "id" is used as the
     * form id when querying screens, tracking and submitting.
     */
    private Record screen;
    private List<Record> screens;
    private Button nextButton, prevButton, submitButton;
    private TextView pageIndicator;
    private String launcherId, linkedObjectId, confirmationText;

    /**
     * Collected answers per screen index, each a flat array of field value objects; the whole map
     * is the payload handed to the submit task.
     */
    private HashMap<Integer, JSONArray> fieldValues = new HashMap<>();
    /**
     * Values of fields marked sticky, keyed by field id, saved after a successful or offline
     * submission.
     */
    private HashMap<String, String> stickyValues = new HashMap<>();
    private boolean hasBranching = false;
    /**
     * Both task ids are final fields set to literals, which makes them constants and lets them
     * serve as case labels in the switch statements below.
     */
    private final String submitTaskId = "TASK_ID_SUBMIT";
    private final String detailsTaskId = "TASK_ID_GET_DETAILS";
    /**
     * Set when the server or the loaded record reports an earlier submission but the form is still
     * shown; Next and Submit then only show the already-submitted dialog.
     */
    private boolean alreadySubmitted = false;
    /**
     * "1" when the anonymous checkbox is selected, otherwise "0"; passed as a string to both the
     * online and offline submission paths.
     */
    private String anonymousValue = "0";

    private View anonymousRow;
    private View anonymousSeparator;

    /**
     * Returns null for any index at or past the end; a negative index reaches List.get and throws.
     */
    public Record getScreenAt(int index){
        if(index < screens.size()){
            return screens.get(index);
        }
        return null;
    }

    /**
     * Copies only the entries that are JSON objects, so any other entries are left out and the
     * list can be shorter than the array.
     */
    private List<JSONObject> toJsonObjectList(final JSONArray jsonArray) {
        final int count = jsonArray.length();
        final List<JSONObject> jsonObjects = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                jsonObjects.add(jsonObject);
            }
        }
        return jsonObjects;
    }

    /**
     * Returns null when nothing has been stored yet for that screen index.
     */
    public JSONArray getFieldValuesAt(int index){
       return fieldValues.get(index);
    }

    public boolean isBranching(){
        return hasBranching;
    }

    /**
     * True when the index is the final position, e.g. with 3 screens only index 2 returns true.
     */
    public boolean isLastScreen(int screenIndex){
        return screenIndex + 1 == screens.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes straight away if there are no arguments or if both ids are empty, since the
        // details task needs one of them to find the form.
        setHasOptionsMenu(true);

        if(getArguments() == null){
            Navigator.close(this);
            return;
        }

        launcherId = getArguments().getString("launcherid", "");
        linkedObjectId = getArguments().getString("linkedObjectId", "");
        if(StringUtils.isEmpty(launcherId) && StringUtils.isEmpty(linkedObjectId)){
            Logger.error("Form UI", "LauncherId & LinkedObjectId not found");
            Navigator.close(this);
            return;
        }
        // When both ids are present the launcher id wins, both here and in the form lookup in
        // fetchFormDetails.
        if(StringUtils.isEmpty(launcherId)) {
            Tracker.analytics.setDimension("linkedobject", linkedObjectId);
        }else{
            Tracker.analytics.setDimension("launcher", launcherId);
        }
    }

    public void popBackStack(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if(fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Tracks the screen under the same id that will be used to load the form: the launcher id,
        // or the linked object id when no launcher id is given.
        if(StringUtils.isEmpty(launcherId)) {
            Analytics.trackScreen(this, Analytics.buildScreenKey("44", "detail", linkedObjectId));
        }else{
            Analytics.trackScreen(this, Analytics.buildScreenKey("44", "detail",launcherId));
        }

        return inflater.inflate(R.layout.layout_form, container, false);
    }

    /**
     * Despite its name, this hides Submit and shows Next.
     */
    public void showSubmitOnly(){
        submitButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageIndicator = (TextView) view.findViewById(R.id.tv_indicator);
        pageIndicator.setTextColor(AppConfig.getIntValue("textcolor"));
        nextButton = (Button) view.findViewById(R.id.bt_next);
        prevButton = (Button) view.findViewById(R.id.bt_prev);
        submitButton = (Button) view.findViewById(R.id.bt_submit);

        // The anonymous row stays hidden until updateNavigationButtons reaches a last screen whose
        // form allows anonymous submissions.
        anonymousRow = view.findViewById(R.id.ll_post_anonymous);
        anonymousSeparator = view.findViewById(R.id.view_anonymous_separator);

        TextView anonymousOption = (TextView) view.findViewById(R.id.tv_check_box_value);
        anonymousOption.setText(AppConfig.getRawString("survey_checkbox_anonymous"));

        int textColor = AppConfig.getIntValue("textcolorButtons");
        int backgroundColor = AppConfig.getIntValue("buttonBackgroundColor");
        nextButton.setTextColor(textColor);
        prevButton.setTextColor(textColor);
        submitButton.setTextColor(textColor);

        nextButton.setTypeface(null, Typeface.BOLD);
        prevButton.setTypeface(null, Typeface.BOLD);
        submitButton.setTypeface(null, Typeface.BOLD);

        // The casts assume the layout gives each button a shape background; any other drawable
        // type throws ClassCastException here.
        GradientDrawable nextStyle = (GradientDrawable) nextButton.getBackground();
        nextStyle.setColor(backgroundColor);
        nextStyle.setCornerRadius(10f);

        GradientDrawable prevStyle = (GradientDrawable) prevButton.getBackground();
        prevStyle.setColor(backgroundColor);
        prevStyle.setCornerRadius(10f);

        GradientDrawable submitStyle = (GradientDrawable) submitButton.getBackground();
        submitStyle.setColor(backgroundColor);
        submitStyle.setCornerRadius(10f);

        nextButton.setText(AppConfig.getRawString("form_action_next"));
        prevButton.setText(AppConfig.getRawString("form_action_previous"));
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        anonymousRow.setOnClickListener(this);

        // start loading
        loadDetails();
        ViewStyler.applyStyles((ViewGroup)view);

    }

    private void closeForm(){
        Navigator.close(this);
    }

    private void loadDetails(){
        BackgroundTaskUtil.run(FormFragment.this, detailsTaskId, null);
    }

    /**
     * Called first on every button update, so the row only shows again when showAnonymousOption
     * runs for a last screen.
     */
    private void hideAnonymousOption(){
        anonymousRow.setVisibility(View.GONE);
        anonymousSeparator.setVisibility(View.GONE);
    }

    private void showAnonymousOption(){
        // Reads the flag from the form record, so the option is either available on the last
        // screen of this form or not at all.
        if(screen.getString("allowanonymoussubmissions", "0").equals("1")) {
            anonymousRow.setVisibility(View.VISIBLE);
            anonymousSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets button visibility from the position: with several screens, the last one gets Submit and
     * Previous; earlier ones get Next, plus Previous unless this is the first screen with an empty
     * back stack. A single-screen form gets only Submit. For example, with 3 screens and
     * screenIndex 1, Next and Previous show and Submit hides.
     */
    private void updateNavigationButtons(){
        hideAnonymousOption();
        final int screensCount = screens.size();
        if (screensCount > 1) {
            if (screenIndex + 1 == screensCount){//last screen
                submitButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                showAnonymousOption();
            } else {
                if (screenIndex == 0 && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                nextButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            }
        } else {
            submitButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            showAnonymousOption();
        }
        // Both buttons start disabled after each screen change and stay that way until
        // setNavigationEnabled(true) is called.
        nextButton.setEnabled(false);
        submitButton.setEnabled(false);
    }

    /**
     * When finish is true the OK button runs the confirmation and then closes the form; otherwise
     * it just closes the form.
     */
    private void showAlertDialog(Context context, String message, final boolean finish){
        ActionDialog.AlertButtonListener btnListener = new ActionDialog.AlertButtonListener() {
            @Override
            public void onButtonClick(View view, ActionDialog dialog) {
                dialog.dismiss();
                if(finish) {
                    confirmAndFinish(FormFragment.this);
                }
                dismissFormAlert(FormFragment.this);
            }
        };
        OptionDialog.showMessageWithButton(context, false, "", message, AppConfig.getRawString("general_alert_button_ok"), btnListener);
    }


    private void dismissFormAlert(FormFragment fragment){
        fragment.closeForm();
    }

    static void confirmAndFinish(FormFragment fragment){
        fragment.showConfirmation();
    }

    /**
     * An empty or null screen list closes the form at once when online. When offline it only shows
     * a connection alert, and the alert's OK button then closes the form.
     */
    private void setScreens(List<Record> screenList){
        if (screenList == null || screenList.isEmpty()) {

            if(NetworkUtils.isNetworkAvailable(getContext())) {
                Navigator.close(this);
            }else{
                showAlertDialog(getContext(), AppConfig.getRawString("general_alert_message_please_check_your_connection"), false);
            }
            return;
        }
        screens = screenList;
        // Resetting to 0 keeps the back-stack check in showScreen consistent, so the first screen
        // replaces the container without adding a back-stack entry.
        screenIndex = 0;
        showScreen(screens.get(screenIndex));
    }

    /**
     * Buttons are updated before the fragment is swapped, because updateNavigationButtons reads
     * the same screenIndex and back-stack count that pick the transaction type below.
     */
    private void showScreen(Record screen) {
        if (getActivity() == null) return;
        updateNavigationButtons();

        try {
            Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putInt("KEY_FORM_SCREEN_INDEX", screenIndex);
            bundle.putString("KEY_FORM_SCREEN_TITLE", screen.getString("title", ""));
            intent.putExtras(bundle);
            // Navigator.createFragment builds the screen fragment from the class name in "clazz";
            // the bundle gives it its index and title.
            intent.putExtra("clazz", FormScreenFragment.class.getCanonicalName());

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (transaction != null && getView() != null && getView().findViewById(R.id.fl_form_screen) != null) {
                    // The first screen with no back stack replaces the container without history.
                    // Later screens are added to the back stack under their index, so
                    // goToPreviousScreen can pop back to them.
                    if(screenIndex == 0 && getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0){
                        transaction.replace(R.id.fl_form_screen, Navigator.createFragment(getActivity(), intent)).commit();
                    } else {
                        Fragment existingFragment = fragmentManager.findFragmentById((R.id.fl_form_screen));
                        if(existingFragment != null){
                            // Hides the outgoing screen from accessibility services so screen
                            // readers don't read through to it while it sits under the new one.
                            existingFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                        transaction.replace(R.id.fl_form_screen, Navigator.createFragment(getActivity(), intent)).addToBackStack(""+screenIndex).commit();
                    }
                }
            }
        } catch (Exception e) {
            Navigator.close(this);
            return;
        }
        updateScreenIndicator();
    }

    private void nextScreen() {
        // Does nothing on the last screen. After a branch jump screenIndex is already one before
        // the target, so this increment lands on the target.
        if (screens.size() > screenIndex + 1) {
            screenIndex += 1;
            showScreen(screens.get(screenIndex));
        }
    }

    private void goToNextScreen(){
        // Validation and collection come first; a failed check leaves the user on the same screen
        // with errors shown.
        if(collectScreenData()) {
            nextScreen();
        }
    }


    private void goToPreviousScreen() {
        FormScreenFragment newShownFragment = null;
        // Pops one back-stack entry and then reads the index back from the restored fragment,
        // since branch jumps mean the earlier screen is not always screenIndex - 1.
        if (screenIndex > 0 || getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (screens.size() > screenIndex - 1) {
                screenIndex -= 1;
                popBackStack();
                Fragment formScreenFragment = getActivity().getSupportFragmentManager().findFragmentById((R.id.fl_form_screen));
                if(formScreenFragment != null && formScreenFragment instanceof FormScreenFragment) {
                    newShownFragment = (FormScreenFragment) formScreenFragment;
                    newShownFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                if(newShownFragment != null) screenIndex = newShownFragment.getScreenIndex();
            }
        }

        updateNavigationButtons();
        // Lets the restored screen recompute whether Next or Submit should be enabled, because
        // updateNavigationButtons just disabled both.
        if(newShownFragment != null ) newShownFragment.refreshSubmitState(true);
        updateScreenIndicator();
    }

    private void submit(){
        if(collectScreenData()){
            // In the login-enabled or private modes, a user who is not logged in must log in
            // unless the anonymous box is ticked.
            if(UserSession.getLoginMode(getActivity()).equals("loginenabled") || UserSession.getLoginMode(getActivity()).equals("private")) {
                if (!UserSession.isLoggedIn() && anonymousValue.equals("0")) {
                    requestLogin();
                    return;
                }
            }
            Tracker.analytics.track("submittedform", "form", screen.getString("id"));
            if(NetworkUtils.isNetworkAvailable(getContext())) {
                // Online: fieldValues becomes the task's extras and arrives in submitFormData
                // through runBackgroundTask, with the result going to onFormSubmitted.
                BackgroundTaskUtil.runWithProgress(FormFragment.this, submitTaskId, fieldValues, AppConfig.getRawString("photosharer_alert_message_uploading"));
            } else {
                // Offline: the submission is stored on a plain thread while sticky values are
                // saved and the dialog shows; the dialog's OK then runs the confirmation and
                // closes the form.
                submitInBackground();
                saveStickyValues(stickyValues);
                showAlertDialog(getContext(),AppConfig.getRawString("form_alert_message_offline"), true);
                if (!UserSession.isLoggedIn() && anonymousValue.equals("0")) {
                    openLoginScreen();
                }
            }
        }
    }

    /**
     * Runs on a new thread with no callback, so nothing here learns whether the save succeeded.
     */
    private void submitInBackground(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                new FormSubmissionManager().saveSubmission(FormFragment.this.getContext(), screen.getString("id"), fieldValues, launcherId, linkedObjectId, "", "0", anonymousValue);
            }
        }).start();
    }

    private void saveStickyValues(HashMap<String, String> values){
        new FormSubmissionManager().saveStickyValues(getContext(), values);
    }

    /**
     * Runs on the details task; the extras argument is not used, and the lookup key is chosen the
     * same way as in onCreate.
     */
    private Object fetchFormDetails(Object extras){
        if(StringUtils.isEmpty(launcherId)) {
            return new FormSubmissionManager().getFormByLinkedObject(getContext(), linkedObjectId);
        }else{
            return new FormSubmissionManager().getFormByLauncher(getContext(), launcherId);
        }
    }

    private Object submitFormData(Object data){
        // Returns null for anything that is not a HashMap, which onFormSubmitted then treats as a
        // failure.
        if(data != null && data instanceof HashMap){
            return new FormSubmissionManager().submitFormData(getContext(), screen.getString("id"), (HashMap)data, launcherId, linkedObjectId, anonymousValue);
        }
        return null;
    }

    /**
     * Handles the details result: any non-Record shows a toast and closes. Otherwise it checks for
     * an earlier submission, the login requirement and branching, then builds the screen list.
     */
    private void onFormLoaded(Object data){
        if(data != null && data instanceof Record){
            if(getView() != null){
                getView().findViewById(R.id.iv_form_loading_place_holder).setVisibility(View.GONE);
            }
            Record tempForm = (Record)data;
            // An earlier submission blocks the form with an alert, except for a launcher form in
            // an event whose launcherview is "slidein". That case stays open with alreadySubmitted
            // set.
            if(tempForm.hasKey("KEY_ALREADY_SUBMITTED")){
                if(StringUtils.isEmpty(launcherId)){
                    showAlertDialog(getContext(),AppConfig.getRawString("form_error_alreadyfilledin"), false);
                    return;
                } else {
                    Record event = AppDatabase.queryFirstRowWithArg("events", "id", EventSession.getInstance().getEventId());
                    if (!event.getString("launcherview", "").equals("slidein")) {
                        showAlertDialog(getContext(), AppConfig.getRawString("form_error_alreadyfilledin"), false);
                        return;
                    } else {
                        alreadySubmitted = true;
                    }
                }
            }
            screen = tempForm;

            Boolean isLoginEnabled = UserSession.getLoginMode(getActivity()).equals("loginenabled") || UserSession.getLoginMode(getActivity()).equals("private");
            // Login is only required when the form disallows anonymous submissions; if anonymous
            // is allowed, the check is left to submit().
            if(screen.getStringOrDefault("allowanonymoussubmissions", "0", false).equals("0") ){
                if(isLoginEnabled && !UserSession.isLoggedIn()) {
                    showLoginRequired();
                    return;
                }
            }

            String tempString = screen.getString("submissionbuttonlabel");
            confirmationText = screen.getString("submissionconfirmationtext");
            if(StringUtils.isEmpty(tempString)){
                tempString = AppConfig.getRawString("form_action_submit");
            }

            submitButton.setText(tempString);
            // Checks whether any option of any field on any screen of this form has a next screen
            // id; if so, hasBranching turns off the "x of y" indicator.
            List list = AppDatabase.rawQueryAll("select formflow_nextscreenid from formfieldoptions where formflow_nextscreenid IS NOT NULL AND formfieldid IN ( select id from formfields where formscreenid IN ( select id from formscreens where formid="+tempForm.getString("id")+"))");
            hasBranching = !list.isEmpty();
            // Screens are ordered by order_value converted to a number with +0, in descending
            // order.
            setScreens(AppDatabase.queryList("formscreens", "formscreens.formid", screen.getString("id"), "order_value +0 DESC"));
        }else{
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            Navigator.close(this);
        }
    }

    /**
     * Handles the submit result. Status "1" saves sticky values and runs the confirmation. After
     * the status branches, a slidein launcher form resets to its first screen with cleared
     * answers, and every other form closes.
     */
    private void onFormSubmitted(Object data){
        if(data != null && data instanceof JSONObject){
            Tracker.analytics.track("submittedform", "form", screen.getString("id"), new Pair<>("userid", UserSession.getUserId(TCApplication.getInstance().getApplicationContext())), new Pair<>("source", "Screen"));
            Record event = AppDatabase.queryFirstRowWithArg("events", "id", EventSession.getInstance().getEventId());
            String launchery_id = event.getString("launcherview","");
            JSONObject receivedData = (JSONObject)data;
            if("1".equals(receivedData.optString("status", "0"))){
                if(!stickyValues.isEmpty()){
                    saveStickyValues(stickyValues);
                }
                showConfirmation();
            } else if("Already Submitted".equals(receivedData.optString("error",""))){
                if(StringUtils.isEmpty(launcherId)) {
                    showAlertDialog(getContext(), AppConfig.getRawString("form_error_alreadyfilledin"), false);
                    return;
                } else {
                   if (!launchery_id.equals("slidein")) {
                       showAlertDialog(getContext(), AppConfig.getRawString("form_error_alreadyfilledin"), false);
                       return;
                   } else {
                       alreadySubmitted = true;
                       showAlreadySubmittedDialog();
                       screenIndex = 0;
                       setScreens(screens);
                   }
                }
            }
            if(!StringUtils.isEmpty(launcherId) && launchery_id.equals("slidein")) {
                screenIndex = 0;
                fieldValues.clear();
                setScreens(screens);
            } else{
                Navigator.close(this);
            }
        }else{
            Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    private void openLoginScreen(){
        ApiClient.openLogin(getContext());
    }

    /**
     * Walks the direct children of the screen's ScrollView content. Valid fields add their data,
     * and array values are flattened into one list. The first branching field with a target sets
     * the jump. Invalid fields show an error, and the first one gets focus. If the fragment's view
     * is not a ScrollView, the step still succeeds with an empty array for this screen.
     */
    private boolean collectScreenData(){
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
        if(currentFragment == null) return false;
        View sView = currentFragment.getView();
        boolean success = true;
        String nextScreenId = "";
        JSONArray collectedValues = new JSONArray();

        if(sView instanceof ScrollView){
            ScrollView scrollView = (ScrollView) sView;
            LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
            int childCount = layout.getChildCount();
            FormFieldView fieldView;
            View firstView = null;
            for(int i = 0; i < childCount; i++){
                View currentView = layout.getChildAt(i);
                // Children that are not FormFieldView, and fields that are neither valid nor
                // invalid, are skipped without blocking the step.
                if(currentView instanceof FormFieldView) {
                    fieldView = (FormFieldView) currentView;
                    if(fieldView.isValid()) {
                        Object value = fieldView.getData();
                        if(value != null) {
                            if (value instanceof JSONObject) {
                                collectedValues.put(value);
                            } else if (value instanceof JSONArray) {
                                JSONArray valueArray = (JSONArray) value;
                                int len = valueArray.length();
                                for (int j = 0; j < len; j++) {
                                    try {
                                        collectedValues.put(valueArray.get(j));
                                    } catch (JSONException e) {
                                        Logger.error("Form UI", "Error while getting field data : " + e.getMessage());
                                    }
                                }
                            }
                        }
                        if(fieldView.isSticky()){
                            stickyValues.put(fieldView.getFieldId(), fieldView.getStickyValue());
                        }
                        // Only the first branching field on the screen with a non-empty target
                        // decides where to go next.
                        if(fieldView.hasBranching() && StringUtils.isEmpty(nextScreenId)){
                            nextScreenId = fieldView.getNextScreenId();
                        }
                        continue;
                    }
                    if(fieldView.isInvalid()) {
                        fieldView.showError();
                        if (firstView == null) {
                            layout.requestChildFocus(fieldView, fieldView);
                            firstView = fieldView;
                        }
                        success = false;
                    }
                }
            }
        }


        if(success){
            // Answers for this screen are replaced as a whole, so coming back to a screen and
            // continuing overwrites its earlier entry.
            fieldValues.put(screenIndex, collectedValues);
            // A target of "0" or empty means no jump; plain sequential navigation follows.
            if(!StringUtils.isEmpty(nextScreenId) && !"0".equals(nextScreenId)){
                jumpToScreen(nextScreenId);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets screenIndex to one before the matching screen, so the increment in nextScreen lands on
     * it. For example, with ids [10, 20, 30] and target "30", the match is at 2, screenIndex
     * becomes 1 and nextScreen shows index 2. An unknown id leaves screenIndex unchanged.
     */
    private void jumpToScreen(String nextScreenId) {
        int counter = 0;
        for(Record record : screens){
            String recordId = record.getString("id","");
            if(nextScreenId.equals(recordId)){
                screenIndex = counter -1;
                break;
            }
            counter++;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_form_screen);
        if(fragment == null) return;
        if(fragment instanceof FormScreenFragment){
            fragment.onRequestPermissionsResult(requestCode, permissions ,grantResults);
        }
    }

    /**
     * Returns the form's confirmation text to the calling activity and finishes it with RESULT_OK
     * and the completion title.
     */
    private void showConfirmation(){
        String message = AppConfig.getRawString("form_title_complete");
        Intent intent = new Intent();
        intent.putExtra("ConfirmationText", confirmationText);
        Navigator.finishWithResult(getActivity(), intent, Navigator.RESULT_OK, message);
    }

    private void updateScreenIndicator(){
        // Once hidden for a branching form, the indicator is never shown again. Otherwise the
        // format string gets the 1-based position and the total, e.g. 2 and 3 for screenIndex 1 of
        // 3 screens.
        if(hasBranching){
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setText(String.format(AppConfig.getRawString("form_label_screen_x_of_x_android"), screenIndex + 1, screens.size()));
        }
    }

    private void showAlreadySubmittedDialog() {
        OptionDialog.showMessage(getContext(), false, "", AppConfig.getRawString("form_error_alreadyfilledin") );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (alreadySubmitted)
                {
                    showAlreadySubmittedDialog();

                } else
                {
                    goToNextScreen();
                }
                break;
            case R.id.bt_prev:
                goToPreviousScreen();
                break;
            case R.id.bt_submit:
                if (alreadySubmitted)
                {
                    showAlreadySubmittedDialog();

                } else
                {
                    submit();
                }
                break;
            case R.id.ll_post_anonymous:
                // Toggles the checkbox image between the tinted check and the unchecked resource,
                // and mirrors the state into anonymousValue as "1" or "0".
                final ImageView checkbox = (ImageView) v.findViewById(R.id.iv_checkbox);
                checkbox.setSelected(!checkbox.isSelected());
                int overlayColor = AppConfig.getIntValue("actionImageOverlayColor");
                Drawable drawable = ViewStyler.tintDrawable(v.getContext(), R.drawable.ic_check, overlayColor);
                checkbox.setImageDrawable(drawable);
                if (checkbox.isSelected()) {
                    checkbox.setImageDrawable(drawable);
                } else {
                    checkbox.setImageResource(R.drawable.checkbox_unchecked);
                }
                anonymousValue = checkbox.isSelected() ? "1" : "0";
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        closeForm();
        return false;
    }


    /**
     * Despite its name, this shows Submit and hides Next.
     */
    public void showNextButton(){
        submitButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Replaces a field's stored value within a screen's array: it removes every entry whose
     * formfieldid matches the field's id, then appends the new object or each element of the new
     * array. Synchronized on fieldValues so calls from several threads don't interleave.
     */
    public void updateFieldValues(int screenId, Record fieldData, Object value){
        synchronized (fieldValues) {
            JSONArray previousValue = fieldValues.get(screenId);
            int count = 0;
            if (previousValue != null) {
                count = previousValue.length();
            }

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject currentItem = previousValue.getJSONObject(i);
                        if (fieldData.getString("id", "").equals(currentItem.optString("formfieldid"))) {
                            // On API 19 and above the entry is removed in place. Below that, the
                            // array is rebuilt from toJsonObjectList without the entry, which also
                            // drops any non-object entries.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                previousValue.remove(i);

                            } else {
                                // JSONArray.remove needs API 19, so rebuild the array without the item
                                final List<JSONObject> jsonObjects = toJsonObjectList(previousValue);
                                jsonObjects.remove(i);

                                // re-init array
                                previousValue = new JSONArray();
                                for (JSONObject jsonObject: jsonObjects) {
                                    previousValue.put(jsonObject);
                                }
                            }
                            count = previousValue.length();

                            // Steps back one position so the entry that moved into slot i is
                            // checked too, which lets repeated matches for the same field all be
                            // removed.
                            if (count > 0) {
                                i--;
                            }
                        }

                    } catch (JSONException e) {
                        Logger.error("FormFragment", "Error while updating the entered data 1 : " + e.getMessage());
                    }
                }

            } else {
                previousValue = new JSONArray();
            }

            // A null value returns before the final put, so a screen with no previous array gets
            // nothing stored.
            if (value == null) {
                return;
            }

            if (value instanceof JSONObject) {
                previousValue.put((JSONObject) value);

            } else if (value instanceof JSONArray) {
                final JSONArray array = (JSONArray) value;
                count = array == null ? 0 : array.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        try {
                            previousValue.put(array.get(i));
                        } catch (JSONException e) {
                            Logger.error("FormFragment", "Error while updating the entered data 1 : " + e.getMessage());
                        }
                    }
                }
            }
            fieldValues.put(screenId, previousValue);
        }
    }

    /**
     * Only acts on whichever of Next or Submit is visible, checking Next first; a disabled button
     * is drawn at half opacity.
     */
    public void setNavigationEnabled(boolean enabled){
        if(nextButton.getVisibility() == View.VISIBLE){
            if(enabled){
                nextButton.setAlpha(1f);
            } else {
                nextButton.setAlpha(0.5f);
            }
            nextButton.setEnabled(enabled);
        } else if(submitButton.getVisibility() == View.VISIBLE){
            if(enabled){
                submitButton.setAlpha(1f);
            } else {
                submitButton.setAlpha(0.5f);
            }
            submitButton.setEnabled(enabled);
        }
    }

    @Override
    public Object runBackgroundTask(String taskId, Object extras){
        switch (taskId){
            case detailsTaskId:
                return fetchFormDetails(extras);
            case submitTaskId:
                return submitFormData(extras);
        }
        return null;
    }

    @Override
    public void onTaskFinished(String taskId, Object data){
        switch (taskId){
            case detailsTaskId:
                onFormLoaded(data);
                break;
            case submitTaskId:
                onFormSubmitted(data);
                break;
        }
    }

    @Override
    public void onTaskError(String taskId){

    }

    @Override
    public void onTaskSuccess(String taskId, Object data){

    }
}
