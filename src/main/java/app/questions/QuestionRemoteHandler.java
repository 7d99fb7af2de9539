package app.questions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.ApiClient;
import static com.tapcrowd.app.utils.AppConfig2.Logger;
import app.db.TapcrowdDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 10001 --> add question
// 10002 --> list all questions for speaker
// 10003 --> get questions from the server
// 10004 --> add like to question
// 10005 --> remove like of the user from the question
// 10006 --> add dislike to question
// 10007 --> remove the dislike of the user from the question
// 10008 --> mark question as answered
// 10009 --> approve question
// 10010 --> deny question
// 10011 --> send question to speaker
// 10012 --> show question on external screen
// 10013 --> delete question
// 100014 --> speaker answer a question
// 100015 --> query questions from the local database
// 10016 --> remove from external screen
// 100017 --> mark unanswered
// 100018 --> Pull question of speaker
// 10033 --> get questions from the server
public class QuestionRemoteHandler implements AsyncOperationCallback {
    private Context context ;
    public QuestionRemoteHandler(Context context){
           this.context = context ;
    }
    /**
     * The request is cast to `QuestionRequestObject` before the switch, so every code, even one
     * with no case, needs that request type or the cast throws. A code with no matching case
     * leaves result at null and returns it. Codes 10003 and 10033 share `getQuestions`, which
     * receives the whole `AsyncInputOperations` and casts again itself. Several handled codes have
     * six digits (100014, 100015, 100017, 100018), so callers must pass those exact values to
     * reach them.
     */
    @Override
    public Object execute(AsyncInputOperations asyncInputOperations) {
        Object result = null;
        QuestionRequestObject Qrequest = (QuestionRequestObject) asyncInputOperations.getRequest();

        switch (asyncInputOperations.getCode()){
            case 10001 :
                result = addQuestion(Qrequest) ;
                break;
            case 10002 :
                result = listSpeakerQuestions(Qrequest);
                break;
            case 10003:
            case 10033:
                result = getQuestions(asyncInputOperations);
                break;
            case 10004 :
                result = addLike(Qrequest) ;
                break;
            case 10005 :
                result = removeLike(Qrequest) ;
                break;
            case 10006 :
                result = addDislike(Qrequest) ;
                break;
            case 10007 :
                result = removeDislike(Qrequest) ;
                break;
            case 10008 :
                result = markAnswered(Qrequest);
                break ;
            case 100017 :
                result = markUnanswered(Qrequest);
                break ;
            case 10009 :
                result = approveQuestion(Qrequest);
                break;
            case 10010 :
                result = denyQuestion(Qrequest);
                break;
            case 10011 :
                result = sendToSpeaker(Qrequest);
                break;
            case 10012 :
                result = showOnExternalScreen(Qrequest);
                break ;
            case 10013 :
                result = deleteQuestion(Qrequest);
                break;
            case 10016 :
                result = removeFromExternalScreen(Qrequest);
                break;
            case 100014 :
                result = answerQuestion(Qrequest);
                break;
            case 100015 :
                result = queryQuestions(Qrequest);
                break;
            case 100018 :
                result = pullFromSpeaker(Qrequest);
                break;
        }
        return result ;
    }

    /**
     * Posts to question/add and returns the parsed `JSONObject` as it is, with no status or error
     * check and no local database write. The caller must inspect status and error itself. A null
     * return means the stream was missing or its body was not a JSON object.
     */
    private Object addQuestion(QuestionRequestObject Qrequest){

        Object result = null ;
        InputStream inputStream = ApiClient.request("question/add", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                return response;
            }
        }
        return result ;
    }

    /**
     * Posts a like to question/addlike. On success it takes the server's recounted like and
     * dislike totals and the local marker "like" for the question, and puts them both into the
     * returned `Record` and into the question row with that id. Example: data {questionid "42",
     * likecount "5", dislikecount "1"} gives a `Record` with id 42, like_count 5, dislike_count 1,
     * like_dislike like, and updates those three columns where id=42.
     */
    private Object addLike(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/addlike", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                // `optString` yields "" for a missing key. So a reply with no error field counts
                // as error-free, while a reply with no status field fails the "200" test below and
                // takes the error branch.
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");
                String questionId ="";
                String registrantId ="";
                String likeCount = "";
                String dislikeCount = "";
                String likeDislike = "like";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                // Both conditions are needed for success. A status other than "200", or status
                // "200" with non-empty error text, goes to the else branch and returns that error
                // text. The status comparison ignores case but not surrounding spaces.
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        // When data is absent or not an object, row and temp stay empty and
                        // questionId stays "". The update below still runs with those values, and
                        // an empty `Record` is returned as if successful.
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            registrantId = jsonObject.optString("registrant");
                            likeCount = jsonObject.optString("likecount");
                            dislikeCount = jsonObject.optString("dislikecount");

                            row.fields.put("id",questionId);
                            row.fields.put("like_count",likeCount);
                            row.fields.put("dislike_count",dislikeCount);
                            row.fields.put("like_dislike",likeDislike);

                            temp.put("like_dislike",likeDislike);
                            temp.put("like_count",likeCount);
                            temp.put("dislike_count",dislikeCount);
                        }

                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question ADD LIKE " + e.getMessage());
                    }
                    // The database write has its own try, so a failing update is logged without
                    // losing the `Record` already built. The caller receives that `Record` either
                    // way, meaning the returned values can differ from what is stored.
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question ADD LIKE " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question add like api status:" + apiStatus + "error: " + apiErrorStatus);
                    // Callers tell the three outcomes apart by type: a `String` here, a `Record`
                    // on success, and null when nothing readable came back. The string can be
                    // empty when status was not "200" and no error text was sent.
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Same flow as `addLike`, but posts to question/removelike and clears the user's vote. Counts
     * again come from the server rather than being decremented locally. The returned `Record`
     * holds like_dislike as null, while the stored column is set to the empty string.
     */
    private Object removeLike(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/removelike", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");
                String questionId ="";
                String registrantId ="";
                String likeCount = "";
                String dislikeCount = "";
                String likeDislike = null;
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            registrantId = jsonObject.optString("registrant");
                            likeCount = jsonObject.optString("likecount");
                            dislikeCount = jsonObject.optString("dislikecount");

                            row.fields.put("id",questionId);
                            row.fields.put("like_count",likeCount);
                            row.fields.put("dislike_count",dislikeCount);
                            row.fields.put("like_dislike",likeDislike);

                            // The stored value is "" rather than null, so later reads of this row
                            // through a `Record` find an empty string in like_dislike. The
                            // `Record` returned from this call holds null for the same field.
                            temp.put("like_dislike","");
                            temp.put("like_count",likeCount);
                            temp.put("dislike_count",dislikeCount);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question REMOVE LIKE " + e.getMessage());
                    }

                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question REMOVE LIKE " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code remove like api status:" + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Mirrors `addLike`, posting to question/adddislike and using the marker "dislike". The like
     * and dislike totals are replaced with the server's numbers, so after every successful vote
     * the local row shows the server's counts.
     */
    private Object addDislike(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/adddislike", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");
                String questionId ="";
                String registrantId ="";
                String likeCount = "";
                String dislikeCount = "";
                // This marker is written both to the `Record` and to the like_dislike column,
                // overwriting any earlier "like" for this question in the local row.
                String likeDislike = "dislike";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            registrantId = jsonObject.optString("registrant");
                            likeCount = jsonObject.optString("likecount");
                            dislikeCount = jsonObject.optString("dislikecount");

                            row.fields.put("id",questionId);
                            row.fields.put("like_count",likeCount);
                            row.fields.put("dislike_count",dislikeCount);
                            row.fields.put("like_dislike",likeDislike);

                            temp.put("like_dislike",likeDislike);
                            temp.put("like_count",likeCount);
                            temp.put("dislike_count",dislikeCount);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question ADD DISLIKE " + e.getMessage());
                    }

                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question ADD DISLIKE " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question dislike api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Mirrors `removeLike`, posting to question/removedislike. The server's counts replace the
     * local ones, the `Record`'s like_dislike is null, and the stored like_dislike column becomes
     * "".
     */
    private Object removeDislike(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/removedislike", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");
                String questionId ="";
                String registrantId ="";
                String likeCount = "";
                String dislikeCount = "";
                String likeDislike = null;
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            registrantId = jsonObject.optString("registrant");
                            likeCount = jsonObject.optString("likecount");
                            dislikeCount = jsonObject.optString("dislikecount");

                            row.fields.put("id",questionId);
                            row.fields.put("like_count",likeCount);
                            row.fields.put("dislike_count",dislikeCount);
                            row.fields.put("like_dislike",likeDislike);

                            temp.put("like_dislike","");
                            temp.put("like_count",likeCount);
                            temp.put("dislike_count",dislikeCount);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question REMOVE DISLIKE " + e.getMessage());
                    }

                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question REMOVE DISLIKE " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question remove dislike api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts to question/markanswered and copies the server's isanswered value into
     * question_isanswered, both in the `Record` and in the row whose id matches the returned
     * questionid. The value is kept exactly as the server sends it, as a string, with no
     * conversion to a boolean or number.
     */
    private Object markAnswered(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/markanswered", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String isAnswered=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                // On success the method returns row even if data was missing. In that case the
                // update runs with an empty temp and an id of "".
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            isAnswered = jsonObject.optString("isanswered");

                            row.fields.put("id",questionId);
                            row.fields.put("question_isanswered",isAnswered);
                            temp.put("question_isanswered",isAnswered);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question Mark Answered " + e.getMessage());
                    }

                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question MARK ANSWERED " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question mark answered api status:" + apiStatus + "error: " + apiErrorStatus);
                        return apiErrorStatus ;
                    }
                }
             }
        return result ;
    }

    /**
     * Same shape as `markAnswered`, posting to question/markunanswered. The flag stored is again
     * whatever isanswered the reply carries, not a constant chosen here, so the local value
     * follows the server.
     */
    private Object markUnanswered(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/markunanswered", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String isAnswered=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            isAnswered = jsonObject.optString("isanswered");

                            row.fields.put("id",questionId);
                            row.fields.put("question_isanswered",isAnswered);
                            temp.put("question_isanswered",isAnswered);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question UnAnswered url " + e.getMessage());
                    }

                    try{
                        // The update is skipped when temp is empty, which is the case when data
                        // was absent from the reply. This avoids a write keyed on an empty id,
                        // while the empty `Record` is still returned as success.
                        if(temp.keySet() != null && temp.keySet().size() > 0)
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question MARK UnAnswered " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code  question unAnswer api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts to question/approve and stores the server's questionstatus in question_questionstatus.
     * The approve, deny, send-to-speaker and pull-back handlers all write this one column, so
     * whichever of them succeeded last decides the locally stored status.
     */
    private Object approveQuestion(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/approve", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String questionStatus=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            // The status string comes from the reply, not from this method. The
                            // local table therefore mirrors the server's moderation state rather
                            // than assuming what an approval sets.
                            questionStatus = jsonObject.optString("questionstatus");

                            row.fields.put("id",questionId);
                            row.fields.put("question_questionstatus",questionStatus);
                            temp.put("question_questionstatus",questionStatus);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question Approved status " + e.getMessage());
                    }

                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question Approved status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question approved api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Same flow as `approveQuestion`, posting to question/deny. The column is again filled from
     * the reply's questionstatus, and a missing data object leaves both the `Record` and temp
     * empty.
     */
    private Object denyQuestion(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/deny", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String questionStatus=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            questionStatus = jsonObject.optString("questionstatus");

                            row.fields.put("id",questionId);
                            row.fields.put("question_questionstatus",questionStatus);
                            temp.put("question_questionstatus",questionStatus);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing Question deny status " + e.getMessage());
                    }
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question deny status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code question deny api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts to question/sendtospeaker and records the server's resulting questionstatus for the
     * question, in the returned `Record` and in the local row with the matching id.
     */
    private Object sendToSpeaker(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/sendtospeaker", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String questionStatus=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            questionStatus = jsonObject.optString("questionstatus");

                            row.fields.put("id",questionId);
                            row.fields.put("question_questionstatus",questionStatus);
                            temp.put("question_questionstatus",questionStatus);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing response Send to speaker " + e.getMessage());
                    }
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question Send to speaker status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code send to speaker api status: " + apiStatus + " error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts to question/showonexternalscreen. Unlike the status handlers, only the question id is
     * read from the reply, and the flag written is the constant "1" chosen here. Every success
     * reply that carries data marks the question as shown in both the `Record` and the local row.
     */
    private Object showOnExternalScreen(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/showonexternalscreen", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");

                            row.fields.put("id",questionId);
                            row.fields.put("question_showonexternalscreen","1");
                            temp.put("question_showonexternalscreen","1");
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing response Send to screen " + e.getMessage());
                    }
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question  Send to screen status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code Send to screen api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Counterpart of `showOnExternalScreen`, posting to question/removedfromexternalscreen and
     * writing the constant "0" into question_showonexternalscreen for the returned question id.
     */
    private Object removeFromExternalScreen(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/removedfromexternalscreen", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");

                            row.fields.put("id",questionId);
                            row.fields.put("question_showonexternalscreen","0");
                            temp.put("question_showonexternalscreen","0");
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing response remove from  screen " + e.getMessage());
                    }
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question  remove from  screen status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code remove question from screen api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts to question/delete and, on success, removes the local row whose id equals the returned
     * questionid. The returned `Record` holds only that id, so callers learn which question to
     * drop from their own lists.
     */
    private Object deleteQuestion(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/delete", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        // `getJSONObject` throws when data is missing or not an object, unlike the
                        // `optJSONObject` used by the other handlers. The catch logs the
                        // exception, questionId stays "", and that empty id is then passed to
                        // `deleteRows`.
                        JSONObject jsonObject = response.getJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");

                            row.fields.put("id",questionId);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing  response question delete " + e.getMessage());
                    }
                    try{
                        // `deleteRows` is keyed on the id column with the value from the reply, so
                        // a success reply naming a question not stored locally changes nothing in
                        // the table.
                        TapcrowdDatabase.deleteRows("question","id",questionId);
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question  delete " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code delete question api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Posts the speaker's answer to question/answer and stores the answer text, the answered flag
     * and the answer timestamp in both the returned `Record` and the local row with the matching
     * id.
     */
    private Object answerQuestion(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/answer", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String speakerAnswer="";
                String answeredTimeStamp = "";
                String isAnswered = "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            isAnswered = jsonObject.optString("isanswered");
                            // questionid and isanswered are read from the data object, but answer
                            // and answeredtimestamp are read from the top level of the response.
                            // If the server nests those two inside data, they come back as empty
                            // strings and overwrite the stored answer with "".
                            speakerAnswer = response.optString("answer");
                            answeredTimeStamp = response.optString("answeredtimestamp");

                            row.fields.put("id",questionId);
                            row.fields.put("question_answer",speakerAnswer);
                            row.fields.put("question_isanswered",isAnswered);
                            row.fields.put("question_answeredtimestamp",answeredTimeStamp);

                            temp.put("question_answer",speakerAnswer);
                            temp.put("question_isanswered",isAnswered);
                            temp.put("question_answeredtimestamp",answeredTimeStamp);

                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing send answer response " + e.getMessage());
                    }
                    try{
                        TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db send answer response " + e.getMessage());
                    }
                    return row;
                }
               else{
                    Logger.Companion.log("Ask a question","Error code send answer of question api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
         return result ;
    }

    /**
     * Runs the SQL text carried by the request against the local database with no bound arguments
     * and wraps each result row in a `Record`; no network call is made. The list is empty when the
     * query matches nothing or the database returns a null cursor.
     */
    private Object queryQuestions(QuestionRequestObject qRequestObject){

        ArrayList<Record> list = new ArrayList<>() ;
        Cursor c = TapcrowdDatabase.getDatabase().rawQuery(qRequestObject.getQuery(),null) ;
        if(c != null){
            // `moveToNext` on a fresh cursor moves to the first row, so an empty result skips the
            // loop. The do-while then reads the current row before advancing, which reads each row
            // exactly once.
            if(c.moveToNext()){
                do{
                    list.add(new Record(c)) ;
                }while (c.moveToNext());
            }
            // The cursor is closed only after every row has been copied into a `Record`, because
            // the `Record` constructor reads from the cursor while it is still open.
            c.close();
        }
        return list ;
    }

    /**
     * Runs the same local query as `queryQuestions`, gated by the questionsettings row for the
     * event held by `SessionManager`. When the settings turn asking off for speakers, the
     * request's SQL never runs.
     */
    private Object listSpeakerQuestions(QuestionRequestObject qRequestObject){
        ArrayList<Record> list = new ArrayList<>() ;
      Record re =   TapcrowdDatabase.queryFirstRowWithArg("questionsettings","eventid", SessionManager.getInstance().getEventId());
      // The default "0" applies when the column is absent, so missing settings allow the query.
      // Only the exact string "1" blocks it and returns the still-empty list.
      String disableQuestion = re.getString("disableaskaquestionforspeakers","0") ;
      if(disableQuestion.equals("1")){
          return list ;
      }

        Cursor c = TapcrowdDatabase.getDatabase().rawQuery(qRequestObject.getQuery(),null) ;
        if(c != null){
            if(c.moveToNext()){
                do{
                    list.add(new Record(c)) ;
                }while (c.moveToNext());
            }
            c.close();
        }
        return list ;
    }

    /**
     * Fetches questions from question/get. When the request asks for offset "0", it first clears
     * the stored questions of that session or speaker, so a first page replaces the old set
     * instead of merging with it. Questions and registrants from the reply are then saved, and the
     * request object itself is returned with its question list filled.
     */
    private Object getQuestions(AsyncInputOperations asyncInputOperations){
        List<Record> list = new ArrayList<>();
         QuestionRequestObject request = (QuestionRequestObject) asyncInputOperations.getRequest();
        InputStream inputStream = ApiClient.request("question/get", new ArrayList<ParcelableNameValuePair>(request.getParams()), request.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String sessionID = "" ;
                String speakerID = "";
                String offSet = "";
                // The scan stops at the first offset parameter, so sessionid or speakerid entries
                // placed after it are never seen. Example: params sessionid=7, offset=0,
                // speakerid=3 give sessionID "7", offSet "0" and speakerID "".
                for (ParcelableNameValuePair s: request.getParams()) {
                    if(s.getName().equalsIgnoreCase("sessionid")) sessionID = s.getValue();
                    if(s.getName().equalsIgnoreCase("speakerid"))speakerID = s.getValue();
                    if(s.getName().equalsIgnoreCase("offset")){offSet = s.getValue(); break;}
                }
                // Only an offset of exactly "0" clears rows. A missing offset leaves offSet as ""
                // and deletes nothing, and any later page such as offset 20 is added on top of
                // rows already stored.
                if(offSet.equalsIgnoreCase("0")){
                    // A non-empty session id takes priority. Otherwise rows are cleared by speaker
                    // id, even when that value is also empty.
                    if(sessionID.length() > 0){
                        try {
                            // The clearing runs before the status check below. With offset "0", a
                            // reply that reports an error still leaves those local rows removed,
                            // with nothing written in their place.
                            TapcrowdDatabase.deleteRows("question","question_sessionid",sessionID);
                        }catch (Exception e){
                            Logger.Companion.log("Ask a question remove session id ",e.getMessage());
                        }
                    }
                    else {
                        try {
                            TapcrowdDatabase.deleteRows("question","question_speakerid",speakerID);
                        }catch (Exception e){
                            Logger.Companion.log("Ask a question remove speaker id ",e.getMessage());
                        }
                    }
                }
                String status =  response.optString("status");
                String errorStatus =  response.optString("error");
                // As in the other handlers, success needs status "200" and an empty error string.
                // Otherwise the error text is returned in place of the request.
                if(status.equalsIgnoreCase("200") && errorStatus.equalsIgnoreCase("")){
                    try{
                        JSONObject responseData = response.optJSONObject("data");
                         // `parseQuestions` runs before the registrant lookup. If data is missing,
                         // `getJSONArray` throws on null and list stays empty. If only the
                         // registrant object is missing, the exception comes after list was
                         // assigned, so the parsed questions are still returned.
                         list = parseQuestions(responseData.getJSONArray("question"));
                        saveRegistrants(responseData.getJSONObject("registrant"));
                    }
                    catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing getQuestion api  data " + e.getMessage());
                    }

                    // The request object is the success result, carrying the parsed list. The list
                    // is empty when parsing failed, so an empty list alone does not mean the
                    // server had no questions.
                    request.setQuestions(list);
                    return request ;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code  get question api status: " + status + "error: " + errorStatus);
                     return errorStatus ;
                }
            }
            else return null ;
        }
        else return  null ;
    }

    /**
     * Writes each registrant from an object keyed by arbitrary field names, mapping the
     * registrant_* keys of every entry to columns of the registrant table. An existing row with
     * the same id is updated; otherwise a new row is inserted. All writes run inside one
     * transaction.
     */
    private void saveRegistrants(JSONObject jsonObject){
        // `keys()` is called before the transaction begins, so a null argument throws here with no
        // transaction left open. The caller's catch then handles it.
        Iterator<String> iterator =  jsonObject.keys();
         TapcrowdDatabase.beginTransaction();
        while (iterator.hasNext()) {
            try {
                String field = iterator.next().toString();
                // The cast throws `ClassCastException` when a value is not a JSON object. The
                // catch logs it and the loop moves to the next key, so one bad entry does not stop
                // the others.
                JSONObject registrant = (JSONObject) jsonObject.get(field);
                ContentValues values = new ContentValues();
                values.put("id", registrant.optString("registrant_id"));
                values.put("external_id", registrant.optString("registrant_external_id"));
                values.put("eventid", registrant.optString("registrant_eventid"));
                values.put("scancode", registrant.optString("registrant_scancode"));
                values.put("name", registrant.optString("registrant_name"));
                values.put("firstname", registrant.optString("registrant_firstname"));
                values.put("imageurl", registrant.optString("registrant_imageurl"));
                values.put("email", registrant.optString("registrant_email"));
                values.put("company", registrant.optString("registrant_company"));
                // `exists("id")` on the first matching row decides between update and insert. A
                // registrant with an empty registrant_id still goes through this check under the
                // id "".
                if(TapcrowdDatabase.queryFirstRowWithArg("registrant","id",registrant.optString("registrant_id")).exists("id")){
                    TapcrowdDatabase.updateRows("registrant",values,"id=?",new String[]{registrant.optString("registrant_id")});
                }
                else TapcrowdDatabase.insertRow("registrant", values);
            }catch (Exception e){
                Logger.Companion.log("Ask a question","Error while updating or inserting registrant data " + e.getMessage());
            }
        }
        // This line is reached after the loop even when some entries failed, because those
        // failures are caught inside it. The entries that were written are marked successful
        // together before `endTransaction` closes the transaction.
        TapcrowdDatabase.setTransactionSuccessful();
        TapcrowdDatabase.endTransaction();
    }

    /**
     * Posts to question/pullbackfromspeaker and stores the server's resulting questionstatus in
     * question_questionstatus. Like `markUnanswered`, it skips the database write when the reply
     * had no data.
     */
    private Object pullFromSpeaker(QuestionRequestObject Qrequest){
        Object result = null ;
        InputStream inputStream = ApiClient.request("question/pullbackfromspeaker", new ArrayList<ParcelableNameValuePair>(Qrequest.getParams()), Qrequest.getAuth());
        if (inputStream != null) {
            JSONObject response = readJson(inputStream);
            if (response != null) {
                String apiStatus =  response.optString("status");
                String apiErrorStatus = response.optString("error");

                String questionId ="";
                String questionStatus=  "";
                Record row = new Record();
                ContentValues temp = new ContentValues();
                if(apiStatus.equalsIgnoreCase("200") && apiErrorStatus.equalsIgnoreCase("")){
                    try {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject != null){
                            questionId = jsonObject.optString("questionid");
                            questionStatus = jsonObject.optString("questionstatus");

                            row.fields.put("id",questionId);
                            row.fields.put("question_questionstatus",questionStatus);
                            temp.put("question_questionstatus",questionStatus);
                        }
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while parsing response pull from speaker " + e.getMessage());
                    }
                    try{
                        if(temp.keySet() != null && temp.keySet().size() > 0)
                            TapcrowdDatabase.updateRows("question",temp,"id=?",new String[]{questionId});
                    }catch (Exception e){
                        Logger.Companion.log("Ask a question","Error while updating db Question pull from speaker status " + e.getMessage());
                    }
                    return row;
                }
                else{
                    Logger.Companion.log("Ask a question","Error code Pull from speaker api status: " + apiStatus + "error: " + apiErrorStatus);
                    return apiErrorStatus ;
                }
            }
        }
        return result ;
    }

    /**
     * Turns each question object in the array into a `Record` for the caller and a row given to
     * `replaceRow`, inside one transaction. Each field keeps its name in both, except
     * question_questionid and question_eventid, which become id and eventid. A null array gives
     * count 0, so an empty list is returned while the transaction is still opened and closed.
     */
    private List<Record> parseQuestions(JSONArray jsonArray) {
        List<Record> records = new ArrayList<>();
        TapcrowdDatabase.beginTransaction();
        int count = (jsonArray == null) ? 0 : jsonArray.length();
        for (int i = 0; i < count; i++) {
            try {
                // `getJSONObject` throws for an element that is not an object. The outer catch
                // logs it and the loop continues with the next index, so the remaining questions
                // are still processed.
                JSONObject iterator = jsonArray.getJSONObject(i);
                Record record = new Record();
                ContentValues temp = new ContentValues();
                try {
                    // `optString` turns a missing key into "", so temp gets a value for every
                    // listed column on every question. A field the server omits is written as an
                    // empty string rather than left unset.
                    temp.put("id",iterator.optString("question_questionid"));
                    record.fields.put("id",iterator.optString("question_questionid"));

                    temp.put("eventid",iterator.optString("question_eventid"));
                    record.fields.put("eventid",iterator.optString("question_eventid"));

                    temp.put("question_registrantid",iterator.optString("question_registrantid"));
                    record.fields.put("question_registrantid",iterator.optString("question_registrantid"));

                    temp.put("question_askedbyname",iterator.optString("question_askedbyname"));
                    record.fields.put("question_askedbyname",iterator.optString("question_askedbyname"));

                    temp.put("question_askedbycompany",iterator.optString("question_askedbycompany"));
                    record.fields.put("question_askedbycompany",iterator.optString("question_askedbycompany"));

                    temp.put("question_description",iterator.optString("question_description"));
                    record.fields.put("question_description",iterator.optString("question_description"));

                    temp.put("question_answer",iterator.optString("question_answer"));
                    record.fields.put("question_answer",iterator.optString("question_answer"));

                    temp.put("question_answeredtimestamp",iterator.optString("question_answeredtimestamp"));
                    record.fields.put("question_answeredtimestamp",iterator.optString("question_answeredtimestamp"));

                    temp.put("question_questionstatus",iterator.optString("question_questionstatus"));
                    record.fields.put("question_questionstatus",iterator.optString("question_questionstatus"));


                    temp.put("question_sessionid",iterator.optString("question_sessionid"));
                    record.fields.put("question_sessionid",iterator.optString("question_sessionid"));

                    temp.put("question_speakerid",iterator.optString("question_speakerid"));
                    record.fields.put("question_speakerid",iterator.optString("question_speakerid"));

                    temp.put("question_sortorder",iterator.optString("question_sortorder"));
                    record.fields.put("question_sortorder",iterator.optString("question_sortorder"));


                    temp.put("question_anonymous",iterator.optString("question_anonymous"));
                    record.fields.put("question_anonymous",iterator.optString("question_anonymous"));

                    temp.put("question_showonexternalscreen",iterator.optString("question_showonexternalscreen"));
                    record.fields.put("question_showonexternalscreen",iterator.optString("question_showonexternalscreen"));

                    temp.put("question_isanswered",iterator.optString("question_isanswered"));
                    record.fields.put("question_isanswered",iterator.optString("question_isanswered"));

                    temp.put("question_timestampcreated",iterator.optString("question_timestampcreated"));
                    record.fields.put("question_timestampcreated",iterator.optString("question_timestampcreated"));

                    temp.put("question_isdeleted",iterator.optString("question_isdeleted"));
                    record.fields.put("question_isdeleted",iterator.optString("question_isdeleted"));

                    temp.put("registrant_id",iterator.optString("registrant_id"));
                    record.fields.put("registrant_id",iterator.optString("registrant_id"));

                    temp.put("like_count",iterator.optString("like_count"));
                    record.fields.put("like_count",iterator.optString("like_count"));

                    temp.put("dislike_count",iterator.optString("dislike_count"));
                    record.fields.put("dislike_count",iterator.optString("dislike_count"));

                    temp.put("like_dislike",iterator.optString("like_dislike"));
                    record.fields.put("like_dislike",iterator.optString("like_dislike"));

                    // The `Record` is added before `replaceRow`, so a question whose database
                    // write fails is still returned to the caller even though it is not stored.
                    records.add(record);
                    TapcrowdDatabase.replaceRow("question",temp);

                }catch (Exception e){
                    Logger.Companion.log("Ask a question","Error while updating or inserting question table " + e.getMessage());
                }
            } catch (Exception e) {
                Logger.Companion.log("Ask a question","Error while updating or inserting question table " + e.getMessage());
            }
        }
        // Per-question failures are caught inside the loop, so the transaction is always marked
        // successful once the loop ends. The rows that were written are kept together.
        TapcrowdDatabase.setTransactionSuccessful();
        TapcrowdDatabase.endTransaction();

        return records;
    }

    /**
     * Reads the whole stream as UTF-8 text line by line and parses it as one JSON object. Lines
     * are joined without separators, so newline characters are dropped before parsing. Returns
     * null on a read or parse failure.
     */
    private JSONObject readJson(InputStream inputStream) {
        try {
            BufferedReader streamReader ;
            // `StandardCharsets` exists only from API level 19. Devices at 18 or below look up the
            // same UTF-8 charset by name, so both branches decode identically.
            if(Build.VERSION.SDK_INT > 18 ){
                 streamReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            }
            else {
                streamReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            }
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            // A body whose top level is an array or plain text throws `JSONException` here. It is
            // then logged and null is returned.
            return new JSONObject(responseStrBuilder.toString());
        } catch (IOException | JSONException e) {
            Logger.Companion.logMessage(e.getMessage());
        } finally {
            // The finally block closes the stream after success and after failure alike. Callers
            // get no usable stream back and must not read it again.
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.Companion.logMessage(e.getMessage());
            }
        }
        return null;
    }


}
