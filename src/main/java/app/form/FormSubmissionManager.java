/*
 * Declares an empty final class with no members or behavior.
 */
package app.form;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.BackgroundTaskUtil;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;

import app.db.TapcrowdDatabase;
import util.Pair;
import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmissionManager implements BackgroundTaskUtil.TaskCallback{

    /**
     * Fixed task id checked by startSubmission, so a call made while this task is still running
     * only logs and returns.
     */
    private final String taskId = "TASK_FORM_SUBMISSION";
    /**
     * Prepended to each sticky key in the preferences file, so screen "name" is stored under
     * "stickyvalue_name".
     */
    private final String stickyPrefix = "stickyvalue_";

    public FormSubmissionManager() {
    }

    /**
     * Tags the form with linkedObjectId so getFormByLinkedObject can later find it by that column.
     * A JSONException from put is ignored and the object is stored untagged. A null formData
     * throws before anything is stored, and parseFormResponse catches that and returns false.
     */
    private void saveForm(JSONObject formData, String launcherid, String linkedObjectId){
        try {
            formData.put("linkedObjectId", linkedObjectId);
        }catch (JSONException e){

        }
        DataCache.storeObject("forms",formData);
    }



    /**
     * Replaces the cached screens of each form in the response. The old rows of a formid are
     * deleted only the first time that id is seen, so later screens of the same form are not
     * wiped. For example, three screens with formid 5 cause one delete and then three stores. A
     * null array stores nothing.
     */
    private void saveFormScreens(JSONArray data){
        List<String> cacheFormIds = new ArrayList<>();
        int length = (data == null) ? 0 : data.length();
        for(int i=0; i<length; i++){
            JSONObject jo = data.optJSONObject(i);
            if(jo != null) {
                String formid = jo.optString("formid");
                if(!cacheFormIds.contains(formid)){
                    TapcrowdDatabase.deleteWhere("formscreens","formid=?", new String[]{formid});
                    cacheFormIds.add(formid);
                }
                try {
                    // Copies sortorder into order_value as a string. A missing sortorder gives "".
                    jo.put("order_value", jo.optString("sortorder"));
                }catch (JSONException e){
                    AppConfig2.Logger.log("Form","Error while parsing form screen data");
                }
                DataCache.storeObject("formscreens",jo);
            }
        }
    }

    /**
     * Same replace-then-store pattern as saveFormScreens, keyed by formscreenid: the old fields of
     * each screen are deleted once, before its first field in this batch is stored.
     */
    private void saveFormFields(JSONArray data){
        List<String> cacheFormScreenIds = new ArrayList<>();
        int length = (data == null) ? 0 : data.length();
        for(int i=0; i<length; i++){
            JSONObject jo = data.optJSONObject(i);
            if(jo != null) {

                String screenId = jo.optString("formscreenid");
                if(!cacheFormScreenIds.contains(screenId)){
                    TapcrowdDatabase.deleteWhere("formfields","formscreenid=?", new String[]{screenId});
                    cacheFormScreenIds.add(screenId);
                }

                try {
                    jo.put("order_value", jo.optString("sortorder"));
                }catch (JSONException e){
                    AppConfig2.Logger.log("Form","Error while parsing form field data");
                }

                DataCache.storeObject("formfields",jo);
            }
        }
    }

    /**
     * Same pattern keyed by formfieldid. No order_value is copied for options.
     */
    private void saveFormFieldOptions(JSONArray data){
        List<String> cacheFormFieldIds = new ArrayList<>();
        int length = (data == null) ? 0 : data.length();
        for(int i=0; i<length; i++){
            JSONObject jo = data.optJSONObject(i);
            if(jo != null) {
                String fieldId = jo.optString("formfieldid");
                if(!cacheFormFieldIds.contains(fieldId)){
                    TapcrowdDatabase.deleteWhere("formfieldoptions","formfieldid=?", new String[]{fieldId});
                    cacheFormFieldIds.add(fieldId);
                }
                DataCache.storeObject("formfieldoptions",jo);
            }
        }
    }

    /**
     * Requests one form using the given identifier pair plus the current event id and device
     * language. It returns the response's "data" object only when status is "200". It returns null
     * when offline, on an empty response, on any other status, when "data" is absent, or on a
     * parse error.
     */
    private JSONObject fetchForm(Context context, BasicNameValuePair nameValuePair){
        List<NameValuePair> params = new ArrayList<>();
        params.add(nameValuePair);
        params.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("lang",DeviceIds.getLanguage(context, SessionManager.getInstance().getEventId())));
        params.add(new ParcelableNameValuePair("lang",DeviceIds.getLanguage(context, SessionManager.getInstance().getEventId())));

        String response = null;
        // When offline, response stays null and the method returns null without making a request.
        if(NetworkUtils.isConnected())
            response = ApiClient.request("form/get", params, context);

        AppConfig2.Logger.log("Form","Get form response : "+response);

        try {
            JSONObject jsonObject = null;
            if (StringUtils.isEmpty(response))
                return jsonObject;

            JSONObject main = new JSONObject(response);
            String status = main.optString("status", "");

            // optString also turns a numeric status 200 into "200", so both JSON forms match.
            if(status.equals("200"))//form details fetched successfully
                jsonObject = main.optJSONObject("data");

            return jsonObject;

        }catch (Exception e){
            AppConfig2.Logger.log("Form","Error while getting form details : "+e.getMessage());
        }

        return null;
    }

    /**
     * Stores form, screens, fields and options in that order. An exception in any step, such as a
     * missing "form" object, skips the remaining steps and returns false, while rows stored by
     * earlier steps remain.
     */
    private boolean parseFormResponse(JSONObject jsonObject, String launcherid, String linkedObjectId){
        try {
            saveForm(jsonObject.optJSONObject("form"), launcherid, linkedObjectId);
            saveFormScreens(jsonObject.optJSONArray("formscreens"));
            saveFormFields(jsonObject.optJSONArray("formfields"));
            saveFormFieldOptions(jsonObject.optJSONArray("formfieldoptions"));
            return true;
        }catch (Exception e){
            AppConfig2.Logger.log("Form","Error while parsing form response : "+e.getMessage());
        }
        return false;
    }

    /**
     * Returns null for an empty id. If multiple submissions are off and a matching submission row
     * exists, it returns a Record holding only KEY_ALREADY_SUBMITTED "1" and makes no request.
     * Otherwise it fetches from the API. On request failure it reads the cached form; on parse
     * failure it returns null.
     */
    public Record getFormByLinkedObject(Context context, String linkedObjectId){
        Record formData=null;
        if(StringUtils.isEmpty(linkedObjectId))
            return formData;

        formData = TapcrowdDatabase.queryFirstRow("forms","linkedObjectId=?", new String[]{linkedObjectId});

        // A form not tagged with this linkedObjectId is found through the linkedobject row, whose
        // destinationitemid holds the form id.
        if((formData==null) || (formData != null && !formData.contains("id"))) {
            Record r1 = TapcrowdDatabase.queryFirstRowWithArg("linkedobject", "id", linkedObjectId);
            formData = TapcrowdDatabase.queryFirstRowWithArg("forms", "id", r1.get("destinationitemid"));
        }

        if(formData.contains("id")) {
            //CHECKING FOR MULTIPLE FORM SUBMISSION ENABLED

            String value = formData.getOrDefault("allowmutliplesubmissions", "no");
            if (!value.equals("yes")) {

                final String registrantId = UserSession.getRegistrantId(context);
                // With no registrant id, only rows stored without one count. A row saved by a
                // signed-in registrant therefore does not block an anonymous session, and the
                // reverse also holds.
                String query = "eventid=? AND linkedObjectId=? AND registrantid IS NULL";
                String[] param = new String[]{SessionManager.getInstance().getEventId(), linkedObjectId};

                if (!StringUtils.isEmpty(registrantId)) {
                    query = "eventid=? AND linkedObjectId=? AND registrantid=?";
                    param = new String[]{SessionManager.getInstance().getEventId(), linkedObjectId, registrantId};
                }

                Record r1 = TapcrowdDatabase.queryFirstRow("formsubmissionV1", query, param);
                if (r1.contains("formid")) {
                    // A fresh Record replaces the form, so the caller gets only the flag and no
                    // form columns.
                    formData = new Record();
                    formData.values.put("KEY_ALREADY_SUBMITTED", "1");
                    return formData;
                }
            }
        }

        //NO SUBMISSIONS FOUND LETS FETCH FORM FROM API
        JSONObject jsonObject = fetchForm(context, new  BasicNameValuePair("linkedobjectid", linkedObjectId));
        if(jsonObject == null){//REQUEST FAILED USE DATA FROM LOCALDB
            // Repeats the cache lookup from the top, because the first result was replaced by the
            // submission check.
            formData = TapcrowdDatabase.queryFirstRowWithArg("forms", "linkedObjectId", linkedObjectId);
            if(formData == null || (formData != null && !formData.contains("id"))) { //LOCAL DATA MISSING
                Record r1 = TapcrowdDatabase.queryFirstRowWithArg("linkedobject", "id", linkedObjectId);
                formData = TapcrowdDatabase.queryFirstRowWithArg("forms", "id", r1.get("destinationitemid"));
            }
        }else {//REQUEST SUCCESS
            //PARSE AND SAVE FORM DATA
            if(parseFormResponse(jsonObject, "", linkedObjectId)){//GET SAVED FORM FROM DB
                // parseFormResponse tagged the stored form with linkedObjectId, so this lookup by
                // that column finds the row just saved.
                formData = TapcrowdDatabase.queryFirstRowWithArg("forms","linkedObjectId",linkedObjectId);
            }else
                formData = null;
        }

        return formData;
    }

    /**
     * Unlike getFormByLinkedObject, finding a submission does not stop the request. The form is
     * still fetched, and KEY_ALREADY_SUBMITTED "1" is added to the returned form record. The cache
     * lookup uses launcherid only, with no linkedobject fallback. If parsing fails, formData stays
     * null.
     */
    public Record getFormByLauncher(Context context, String launcherid) {
        Record formData=null;
        if(StringUtils.isEmpty(launcherid))
            return formData;

        boolean alreadySubmitted = false;
        final Record form = TapcrowdDatabase.queryFirstRow("forms","launcherid=?", new String[]{launcherid});
        if(form.contains("id")) {
            //CHECKING FOR MULTIPLE FORM SUBMISSION ENABLED

            String value = form.getOrDefault("allowmutliplesubmissions", "no");
            if (!value.equals("yes")) {

                final String registrantId = UserSession.getRegistrantId(context);
                String query = "eventid=? AND launcherid=? AND registrantid IS NULL";
                String[] param = new String[]{SessionManager.getInstance().getEventId(), launcherid};

                if (!StringUtils.isEmpty(registrantId)) {
                    query = "eventid=? AND launcherid=? AND registrantid=?";
                    param = new String[]{SessionManager.getInstance().getEventId(), launcherid, registrantId};
                }

                Record r1 = TapcrowdDatabase.queryFirstRow("formsubmissionV1", query, param);
                if (r1.contains("formid"))
                    alreadySubmitted = true;
            }
        }

        //FETCH FORM FROM API
        JSONObject jsonObject = fetchForm(context, new BasicNameValuePair("launcherid", launcherid));
        if(jsonObject == null){//REQUEST FAILED USE DATA FROM LOCALDB
            // Request failed, so the cached form is returned, with the flag added when a
            // submission was found above.
            formData = TapcrowdDatabase.queryFirstRowWithArg("forms", "launcherid", launcherid);
            if(alreadySubmitted){
                formData.values.put("KEY_ALREADY_SUBMITTED", "1");
            }
        }else {//REQUEST SUCCESS
            //PARSE AND SAVE FORM DATA
            if(parseFormResponse(jsonObject, launcherid, "")){//GET SAVED FORM FROM DB
                formData = TapcrowdDatabase.queryFirstRowWithArg("forms","launcherid",launcherid);
                if(alreadySubmitted){
                    formData.values.put("KEY_ALREADY_SUBMITTED", "1");
                }
            }
        }

        return formData;
    }

    private static SharedPreferences getPrefs(Context context){
        // The file name includes the current event id, so each event keeps separate sticky values.
        // For event "42" the name is "Form_" + prefsName + "_42". clearPrefs therefore clears only
        // the current event's file.
        return context.getSharedPreferences("Form_" + AppConfig2.prefsName + "_" + SessionManager.getInstance().getEventId(), Context.MODE_PRIVATE);
    }

    public void clearPrefs(Context context){
        // commit writes synchronously, so the values are gone when the method returns.
        getPrefs(context).edit().clear().commit();
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onEventReceived(String taskId, Object o) {

    }

    @Override
    public Object runTask(String taskId, Object context) {
        if(context instanceof Context){
            submitPendingForms((Context)context);
        }
        return null;
    }

    @Override
    public void onTaskResult(String s, Object o) {

    }

    @Override
    public void onTaskComplete(String s) {

    }

    /**
     * Stores one submission row. Its id is formId, an underscore and the current milliseconds; for
     * form "7" at 1234 ms it is "7_1234". Answers from all screens are merged into one array
     * stored as formData, which is written only when values is non-empty. launcherid,
     * linkedObjectId, submitId and the registrant id are stored only when non-empty. status
     * becomes the "submitted" flag that submitPendingForms reads.
     */
    public void saveSubmission(Context context, String formId, HashMap<Integer, JSONArray> values, String launcherid, String linkedObjectId, String submitId, String status, String anonymous){
        String submissionId = formId+"_"+System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", submissionId);
        contentValues.put("eventid", SessionManager.getInstance().getEventId());
        contentValues.put("deviceId", DeviceIds.getDeviceId(context));
        contentValues.put("formid", formId);
        contentValues.put("submitted",status);
        contentValues.put("anonymous", anonymous);

        if(values != null && !values.isEmpty()){
            JSONArray array = new JSONArray();
            int length;
            Set<Integer> screens = values.keySet();
            // HashMap key order is not guaranteed to follow screen numbers, so merged answers may
            // not be in screen order.
            for(Integer i : screens){
                JSONArray jsonArray = values.get(i);
                if(jsonArray != null) {
                    length = jsonArray.length();
                    if(length > 0){
                        for (int j=0;j<length;j++){
                            try {
                                // A non-object entry throws here and is skipped with a log, and
                                // the rest of the screen is still merged.
                                array.put(jsonArray.getJSONObject(j));
                            }catch (JSONException e){
                                AppConfig2.Logger.log("Form","Error while adding form data : "+e.getMessage());
                            }
                        }
                    }
                }
            }

            contentValues.put("formData", array.toString());
        }

        if(!StringUtils.isEmpty(launcherid))
            contentValues.put("launcherid", launcherid);

        if(!StringUtils.isEmpty(linkedObjectId))
            contentValues.put("linkedObjectId", linkedObjectId);

        if(!StringUtils.isEmpty(submitId))
            contentValues.put("submitId", submitId);

        String registrantid = UserSession.getRegistrantId(context);
        if(!StringUtils.isEmpty(registrantid))
            contentValues.put("registrantid", registrantid);

        // Updates the row if one with this form id and submission id already exists, and otherwise
        // inserts it.
        Record r3 = TapcrowdDatabase.queryFirstRow("formsubmissionV1", "formid=? AND id =?", new String[]{formId,submissionId});
        if(r3.contains("formid"))
            TapcrowdDatabase.updateRows("formsubmissionV1",contentValues,"formid=? AND id =?",new String[]{formId,submissionId});
        else
            TapcrowdDatabase.insertRow("formsubmissionV1",contentValues);
    }

    /**
     * Returns null without a request when formId is empty or values is null or empty. Otherwise it
     * merges all screens into one array, encodes flagged values, and returns submitForm's result:
     * a JSONObject or null.
     */
    public Object submitFormData(Context context, String formId, HashMap<Integer, JSONArray> values, String launcherid, String linkedObjectId, String anonymous){
        if(StringUtils.isEmpty(formId))
            return null;

        if(values == null || (values != null && values.isEmpty()))
            return null;

        JSONArray dataArray = new JSONArray();
        int length;
        Set<Integer> screenKeys = values.keySet();
        for(Integer i : screenKeys){
            JSONArray jsonArray = values.get(i);
            if(jsonArray != null) {
                length = jsonArray.length();
                if(length > 0){
                    for (int j=0;j<length;j++){
                        try {
                            // getJSONObject returns the object held in the caller's array, so the
                            // encoding below also changes the caller's values map. Because the
                            // flag is then removed, a repeat call does not encode the same value
                            // twice.
                            JSONObject jObj = jsonArray.getJSONObject(j);
                            // flagged fields are sent with an encoded value; flagged fields without a value are left out
                            if(jObj.optBoolean("KEY_FORM_ENCODE_FIELD_VALUE", false)){
                                String value = jObj.optString("value","");
                                if(StringUtils.isEmpty(value))
                                    continue;

                                value = ImageLoader.encode(value);
                                jObj.put("value", value);
                                // The flag is removed so it is not sent to the server with the
                                // field.
                                jObj.remove("KEY_FORM_ENCODE_FIELD_VALUE");
                            }
                            dataArray.put(jObj);
                        }catch (JSONException e){
                            AppConfig2.Logger.log("Form","Error while adding form data : "+e.getMessage());
                        }
                    }
                }
            }
        }

        return submitForm(context, SessionManager.getInstance().getEventId(), formId, dataArray, DeviceIds.getDeviceId(context), launcherid, linkedObjectId, anonymous);
    }

    /**
     * Posts the answers only when connected. Status "200" returns {"status":"1"} and, when "data"
     * holds a submit id, stores a new sent row with that id. Status "400" with the exact error
     * "Multiple submission not allowed." stores a sent row and returns status "0" with error
     * "Already Submitted". Every other case returns null. launcherid is not sent; it is only
     * stored with the local row.
     */
    private Object submitForm(Context context, String eventId, String formId, JSONArray jsonArray, String deviceId, String launcherid, String linkedObjectId, String anonymous){
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("deviceid", deviceId));
        params.add(new BasicNameValuePair("formid", formId));
        params.add(new BasicNameValuePair("fields", jsonArray.toString()));
        params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(context, SessionManager.getInstance().getEventId())));

        if(!StringUtils.isEmpty(linkedObjectId)){
            params.add(new BasicNameValuePair("linkedobjectid",linkedObjectId));
        }

        params.add(new BasicNameValuePair("anonymous", anonymous));

        String response = null;
        if(NetworkUtils.isConnected())
            response = ApiClient.request("form/submit", params, context);

        AppConfig2.Logger.log("Form","Submit form response : "+response);

        try {
            if(StringUtils.isEmpty(response))
                return null;

            JSONObject main = new JSONObject(response);
            String status = main.optString("status","");

            if(status.equals("200")){//submission success

                String submitId = main.optString("data");

                JSONObject jsonObject = new JSONObject();
                if(!StringUtils.isEmpty(submitId)){
                    // Passes null values, so this new row has no formData. Any pending row being
                    // resent is marked separately by submitPendingForms.
                    saveSubmission(context, formId, null, launcherid, linkedObjectId, submitId, "1", anonymous);
                }
                jsonObject.put("status", "1");

                return jsonObject;

            }else if(status.equals("400")){//bad request
                String error = main.optString("error","");
                if("Multiple submission not allowed.".equals(error)){
                    // The empty submitId is not stored, because saveSubmission skips empty values.
                    saveSubmission(context, formId, null, launcherid, linkedObjectId, "", "1", anonymous);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", "0");
                    jsonObject.put("error", "Already Submitted");
                    return jsonObject;
                }
            }
        }catch (Exception e){
            AppConfig2.Logger.log("Form","Error while submitting form : "+e.getMessage());
        }

        return null;
    }

    public void startSubmission(Context context){
        if(BackgroundTaskUtil.isRunning(taskId)){
            AppConfig2.Logger.log("Form", "Form submission is already in progress");
            return;
        }

        // Passes the application context rather than the one given, so the task keeps no reference
        // to a shorter-lived context such as an Activity.
        BackgroundTaskUtil.start(this,taskId,context.getApplicationContext());
    }

    /**
     * Resends every row whose submitted flag is "0", with no event filter, using the event id,
     * device id and answers stored on each row. Flagged values are encoded again, because stored
     * rows keep raw values. Rows that get a null result or any other reply keep "0".
     */
    private void submitPendingForms(Context context){
        List<Record> list = TapcrowdDatabase.queryListByColumn("formsubmissionV1", "submitted", "0");
        if(!(list == null || list.isEmpty())){
            for(Record r : list){

                final String eventId = r.get("eventid");
                final String deviceId = r.get("deviceId");
                final String formId = r.get("formid");
                final String anonymous = r.get("anonymous");

                JSONArray dataArray = null;
                try {
                    dataArray = new JSONArray(r.get("formData"));
                    int length = dataArray.length();
                    if(length > 0){
                        for (int j=0;j<length;j++){
                            try {
                                JSONObject jObj = dataArray.optJSONObject(j);
                                // Only the parsed copy is changed; the stored formData string
                                // stays raw. A flagged field with an empty value is left in the
                                // array as it is, flag included.
                                if (jObj != null && jObj.optBoolean("KEY_FORM_ENCODE_FIELD_VALUE", false)) {
                                    String value = jObj.optString("value","");
                                    if(StringUtils.isEmpty(value))
                                        continue;

                                    value = ImageLoader.encode(value);
                                    jObj.put("value", value);
                                    jObj.remove("KEY_FORM_ENCODE_FIELD_VALUE");
                                }
                            }catch (JSONException e){
                                AppConfig2.Logger.log("Form","Error while adding form data : "+e.getMessage());
                            }
                        }
                    }
                }catch (JSONException e){
                    AppConfig2.Logger.log("Form","Error while getting pending submission : "+e.getMessage());
                }

                final String linkedObjectId = r.get("linkedObjectId");
                // On success submitForm also inserts its own sent row. The pending row itself is
                // updated below by its stored id.
                Object result = submitForm(context, eventId, formId, dataArray, deviceId, r.get("launcherid"), linkedObjectId, anonymous);
                if(result != null && result instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject) result;
                    String status = jsonObject.optString("status","0");
                    // Status "1" or an already-submitted reply marks the row sent; any other result
                    // leaves it at "0" for the next run.
                    if(status.equals("1")){//submission success
                        // Only a real success is tracked. An already-submitted reply marks the row
                        // sent but sends no analytics event.
                        Tracker.Analytics.trackEvent("submittedform", "form", formId, new Pair<>("userid",UserSession.getUserId(TCApplication.getInstance().getApplicationContext())), new Pair<>("source","Network"));
                    }
                    if(status.equals("1") || "Already Submitted".equals(jsonObject.optString("error",""))){
                        String submissionId = r.get("id");
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("submitted", "1");
                        TapcrowdDatabase.updateRows("formsubmissionV1", contentValues, "id=?", new String[]{submissionId});
                    }
                }
            }
        }else
            AppConfig2.Logger.log("Form","No pending submission found");
    }

    /**
     * Counts rows still at "0" for the current event only, so rows from other events are not
     * included, although submitPendingForms resends them. Returns 0 when no event id is set.
     */
    public int countPending(){
        int count = 0;
        if(!StringUtils.isEmpty(SessionManager.getInstance().getEventId())) {
            final List<Record> recordList = TapcrowdDatabase.queryRowsWhere("formsubmissionV1", "submitted=? AND eventid=?", new String[]{"0", SessionManager.getInstance().getEventId()});
            count = recordList.size();
        }
        return count;
    }

    public String getStickyValue(Context context, String screenName){
        // Returns "" when no value was saved for this screen in the current event's file.
        return getPrefs(context).getString(stickyPrefix+screenName,"");
    }

    /**
     * Writes every entry through one editor and commits once. Each key gets stickyPrefix, so
     * getStickyValue finds it by the same unprefixed name.
     */
    public void saveStickyValues(Context context, HashMap<String, String> values){
        Set<String> keys = values.keySet();
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for(String key : keys){

            String value = values.get(key);

            editor.putString(stickyPrefix+key, value);
        }

        editor.commit();
    }
}
