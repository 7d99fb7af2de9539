/*
 * Shows one question from the local database, who asked it, the speaker it was asked to, and
 * either the stored answer or an input where that speaker can type one, and sends a new answer to
 * the server. The views are bound from the "question", "registrant" and "speakers" tables. When
 * the notification flag is set, the question is unanswered and the network is available, binding
 * waits until the request numbered 10033 returns. Both that request and the answer submission
 * (100014) put an AsyncInputOperations under the same bundle key; oplkjhyuikjyujn turns it into an
 * AsyncDataLoader, and pqwpoepqmxmcvnk dispatches each result by its number. The answered flag,
 * registrantRole (which bindQuestion may change) and submitItem together decide whether the submit
 * item shows and the input is enabled, while the submitting flag blocks repeat submissions until a
 * result arrives.
 */
package app.questions;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crowdcompass.app.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.RoundedImageView;

import db.AppDatabase;
import app.locale.AppConfig;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback interface is typed with Object, so each result arrives untyped and is cast or
 * checked with instanceof according to the request number it belongs to.
 */
public class AnswerFragment extends BaseFragment implements androidx.loader.app.begkelgelgbkewg_2.begkelgelgbkewg_3<Object> {

    private RoundedImageView attendeeImage;

    private TextView questionerName;

    private TextView questionerCompany;

    private TextView questionText;

    private TextView answerText;

    private EditText answerEdit;

    private TextView anonymousName;

    private TextView profileInitial;

    private RelativeLayout speakerAnswerLayout, answerInputLayout;

    private ImageView anonymousImage;

    private RoundedImageView speakerImage;

    private TextView speakerName, speakerCompany;

    private TextView speakerInitial, speakerNameCenter;

    private MenuItem submitItem;

    /**
     * registrantRole comes from the "registrant_role" bundle value and can be lowered to the
     * attendee role in bindQuestion. existingAnswer is only tested for null; the text that is
     * displayed is read again from the question record.
     */
    private String eventId, questionId, registrantRole, existingAnswer;

    /**
     * speaker is kept in a field because the speaker image error callback reads it after
     * bindQuestion has returned.
     */
    private Record speaker = null, question;

    /**
     * True when "question_isanswered" is present and is anything other than "0"; it stays false if
     * that value or the question is missing.
     */
    private boolean answered;

    private boolean fromNotification;


    /**
     * Set just before an answer is sent and cleared only by certain 100014 results, so taps on
     * submit in between are ignored.
     */
    private boolean submitting;

    /**
     * This Handler is built with the no-argument constructor, so it posts to the looper of the
     * thread that creates the fragment. Sending message 2 therefore runs onBackPressed on H() only
     * after the current result callback and its Snackbar call have finished.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    H().onBackPressed();
                    break;

            }
        }
    };

    /**
     * Kept so that the Snackbars shown from menu and result callbacks have a view to attach to.
     */
    private View rootView;

    /**
     * Looks up every view under root and applies the configured font, the "textcolor" value and
     * localized hints. It must run before bindQuestion, which writes to all of these fields
     * without null checks.
     */
    private void bindViews(View root) {
        attendeeImage = (RoundedImageView) root.findViewById(R.id.rounded_image_attendee);
        questionerName = (TextView) root.findViewById(R.id.tv_name_questioner);
        questionerCompany = (TextView) root.findViewById(R.id.tv_company_name_questioner);
        questionText = (TextView) root.findViewById(R.id.tv_question_to_speaker);
        answerText = (TextView) root.findViewById(R.id.tv_answer);
        answerEdit = (EditText) root.findViewById(R.id.edit_text_answer);
        anonymousName = (TextView) root.findViewById(R.id.tv_questioner_name_anonymous);
        profileInitial = (TextView) root.findViewById(R.id.tv_profile_initial);

        speakerAnswerLayout = (RelativeLayout) root.findViewById(R.id.rel_answer_from_speaker);
        answerInputLayout = (RelativeLayout) root.findViewById(R.id.rel_question_type_answer);

        speakerImage = (RoundedImageView) root.findViewById(R.id.rounded_image_speaker);
        speakerName = (TextView) root.findViewById(R.id.tv_name_speaker);
        speakerCompany = (TextView) root.findViewById(R.id.tv_company_name_speaker);
        speakerInitial = (TextView) root.findViewById(R.id.tv_profile_initial_speaker);
        speakerNameCenter = (TextView) root.findViewById(R.id.tv_speaker_name_center);
        anonymousImage = (ImageView) root.findViewById(R.id.image_view_anonymous);

        ViewStyler.applyDefaultFont(questionerName);
        ViewStyler.applyDefaultFont(questionText);
        ViewStyler.applyDefaultFont(answerText);
        ViewStyler.applyDefaultFont(answerEdit);
        ViewStyler.applyDefaultFont(anonymousName);
        ViewStyler.applyDefaultFont(speakerName);
        ViewStyler.applyDefaultFont(speakerNameCenter);

        ViewStyler.applyColor(R.id.tv_name_questioner, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_company_name_questioner, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_question_to_speaker, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_answer, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.edit_text_answer, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_name_speaker, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_company_name_speaker, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_questioner_name_anonymous, AppConfig.getIntValue("textcolor"), root);
        ViewStyler.applyColor(R.id.tv_speaker_name_center, AppConfig.getIntValue("textcolor"), root);

        answerEdit.setHint(AppConfig.getRawString(AppConstants.ANSWER_HINT));
        answerEdit.setContentDescription(AppConfig.getRawString(AppConstants.ANSWER_HINT));
        root.setBackgroundColor(Color.TRANSPARENT);


        // The two initial TextViews stand in for a profile picture when none loads, so they get
        // the same image label as the two image views.
        attendeeImage.setContentDescription(AppConfig.getRawString("general_label_image"));
        speakerImage.setContentDescription(AppConfig.getRawString("general_label_image"));
        profileInitial.setContentDescription(AppConfig.getRawString("general_label_image"));
        speakerInitial.setContentDescription(AppConfig.getRawString("general_label_image"));

    }

    /**
     * Does nothing while question is null. Otherwise it fills three areas in order: the questioner
     * block, the question text and the speaker block. It then picks between showing the answer and
     * showing the input, using answered, existingAnswer, registrantRole and submitItem. It can run
     * again when a 10033 result arrives, and each run sets every visibility it depends on.
     */
    private void bindQuestion() {
        if (question != null) {


            // The registrant row is looked up by "question_registrantid". Whether a row was found
            // is judged later by record.size() == 0, not by a null check.
            Record registrant = AppDatabase.queryFirstRowWithArg("registrant", "id", question.getString("question_registrantid"));

            // only the speaker the question was asked to may answer it
            if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)) {
                String speakerId = question.getString("question_speakerid");
                if (!StringUtils.isEmpty(speakerId)) {
                    Record mSpeaker = AppDatabase.queryFirstRowWithArg("speakers", "id", speakerId);
                    // When the current registrant id or the speaker's "registrantid" is missing,
                    // the role is left as given. Only two present ids that differ, compared
                    // ignoring case, lower the role to attendee.
                    if (StringUtils.isEmpty(UserSession.getRegistrantId(H())) || !mSpeaker.hasKey("registrantid")) {

                    } else if (!UserSession.getRegistrantId(H()).equalsIgnoreCase(mSpeaker.getString("registrantid"))) {
                        // This lowered role hides the submit item in S0 and disables the input
                        // further down in this method.
                        registrantRole = AppConstants.ROLE_ATTENDEE;
                    }
                }
            }

            // Only "1", in any case, marks the question anonymous; a missing value counts as "0".
            boolean anonymous = question.getStringOrDefault("question_anonymous", "0").equalsIgnoreCase("1");
            String askedByName = question.getString("question_askedbyname");
            String askedByCompany = question.getString("question_askedbycompany");

            if (anonymous) {
                questionerName.setVisibility(View.GONE);
                questionerCompany.setVisibility(View.GONE);
                anonymousName.setVisibility(View.VISIBLE);
                anonymousName.setText(AppConfig.getRawString(AppConstants.ANONYMOUS_NAME_KEY));

                //hide the default profile image
                attendeeImage.setVisibility(View.GONE);
                anonymousImage.setVisibility(View.VISIBLE);
                profileInitial.setVisibility(View.GONE);
            } else {
                // No registrant row was found, so the free-text "question_askedbyname" and
                // "question_askedbycompany" values are used. If those are also absent, the
                // anonymous label is shown instead.
                if (registrant.record.size() == 0) {
                    if (askedByName != null) {
                        questionerName.setText(askedByName);

                        if (askedByCompany != null) {
                            questionerCompany.setText(askedByCompany);
                        }

                        attendeeImage.setVisibility(View.GONE);
                        anonymousImage.setVisibility(View.VISIBLE);

                    } else {
                        questionerName.setVisibility(View.GONE);
                        questionerCompany.setVisibility(View.GONE);
                        anonymousName.setVisibility(View.VISIBLE);
                        anonymousName.setText(AppConfig.getRawString(AppConstants.ANONYMOUS_NAME_KEY));

                        //hide the default profile image
                        attendeeImage.setVisibility(View.GONE);
                        anonymousImage.setVisibility(View.VISIBLE);
                        profileInitial.setVisibility(View.GONE);
                    }
                } else {

                    // With an image URL, the picture is tried first and the initials view only
                    // appears if loading fails. Without one, the initials view is shown at once.
                    if (registrant.hasKey("imageurl")) {
                        attendeeImage.setVisibility(View.VISIBLE);
                        profileInitial.setVisibility(View.GONE);
                        ImageLoader.Callback cb = new ImageLoader.Callback() {

                            @Override
                            public void onSuccess() {

                            }

                            // The null checks let an error that arrives after W0 has cleared the
                            // views do nothing.
                            @Override
                            public void onError() {
                                if (attendeeImage != null && profileInitial != null) {
                                    attendeeImage.setVisibility(View.GONE);
                                    profileInitial.setVisibility(View.VISIBLE);
                                    profileInitial.setText(DisplayUtils.capitalize(registrant.getString("firstname")) + DisplayUtils.capitalize(registrant.getString("name")));
                                }
                            }
                        };
                        ImageLoader.loadImage(registrant.getString("imageurl"), attendeeImage, cb);
                    } else {
                        attendeeImage.setVisibility(View.GONE);
                        profileInitial.setVisibility(View.VISIBLE);
                        profileInitial.setText(DisplayUtils.capitalize(registrant.getString("firstname")) + DisplayUtils.capitalize(registrant.getString("name")));
                    }

                    String attendeeName;
                    String attendeeFirstName = registrant.getStringOrDefault("firstname", "");
                    String attendeeLastName = registrant.getStringOrDefault("name", "");
                    // The space is always added, so the result is never empty. With both fields
                    // missing it is " ", which trims to length 0 and falls through to the
                    // anonymous label below.
                    attendeeName = attendeeFirstName + " " + attendeeLastName;
                    if (attendeeName != null) {
                        if (attendeeName.trim().length() > 0) {
                            questionerName.setVisibility(View.VISIBLE);
                            questionerCompany.setVisibility(View.VISIBLE);
                            questionerName.setText(attendeeName);
                            anonymousName.setVisibility(View.GONE);

                            // Without a company, the name moves into anonymousName and the
                            // two-line name and company views are hidden, so no blank company line
                            // is shown.
                            if (registrant.hasKey("company")) {
                                questionerCompany.setText(registrant.getString("company"));
                            } else {
                                questionerName.setVisibility(View.GONE);
                                questionerCompany.setVisibility(View.GONE);
                                anonymousName.setVisibility(View.VISIBLE);
                                anonymousName.setText(attendeeName);

                            }
                        } else {
                            questionerName.setVisibility(View.GONE);
                            questionerCompany.setVisibility(View.GONE);
                            anonymousName.setVisibility(View.VISIBLE);
                            anonymousName.setText(AppConfig.getRawString(AppConstants.ANONYMOUS_NAME_KEY));

                            //hide the default profile image
                            attendeeImage.setVisibility(View.GONE);
                            anonymousImage.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            // The decoded HTML text is both shown and passed to linkifyText, so links inside the
            // description become clickable and are drawn in blue.
            String qDescriptionRaw = StringUtils.decodeHtml(question.getString("question_description"));
            questionText.setText(qDescriptionRaw);
            ViewStyler.linkifyText(questionText, qDescriptionRaw);
            questionText.setLinkTextColor(Color.BLUE);


            // Unlike the role check above, this only tests speakerId for null, so an empty id
            // still triggers a speaker query.
            String speakerId = question.getString("question_speakerid");
            if (speakerId != null) {
                speaker = AppDatabase.queryFirstRowWithArg("speakers", "id", speakerId);
                if (speaker.hasKey("imageurl")) {
                    speakerImage.setVisibility(View.VISIBLE);
                    speakerInitial.setVisibility(View.GONE);
                    ImageLoader.Callback cb = new ImageLoader.Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Same guard as the attendee callback: after W0 the view fields are
                            // null and the fallback is skipped.
                            if (speakerImage != null && speakerInitial != null) {
                                speakerImage.setVisibility(View.GONE);
                                speakerInitial.setVisibility(View.VISIBLE);
                                String speakername = StringUtils.joinNames(speaker.getString("firstname"), speaker.getString("name"));
                                speakerInitial.setText(DisplayUtils.capitalize(speakername));
                            }
                        }
                    };
                    ImageLoader.loadImage(speaker.getString("imageurl"), speakerImage, cb);
                } else {
                    speakerImage.setVisibility(View.GONE);

                    speakerInitial.setVisibility(View.VISIBLE);
                    String speakername = StringUtils.joinNames(speaker.getString("firstname"), speaker.getString("name"));
                    speakerInitial.setText(DisplayUtils.capitalize(speakername));

                }
                // This local String hides the speakerName TextView field, which is why the view is
                // reached through this.speakerName in this block.
                String speakerName = StringUtils.joinNames(speaker.getString("firstname"), speaker.getString("name"));
                if (speakerName != null) {
                    if (speakerName.trim().length() > 0) {
                        this.speakerName.setVisibility(View.VISIBLE);
                        speakerCompany.setVisibility(View.VISIBLE);
                        this.speakerName.setText(speakerName);

                        // Mirrors the attendee layout: without a company, the name is moved to the
                        // centered view and the name and company pair is hidden.
                        if (speaker.hasKey("company")) {
                            speakerCompany.setText(speaker.getString("company"));
                        } else {
                            this.speakerName.setVisibility(View.GONE);
                            speakerCompany.setVisibility(View.GONE);
                            speakerNameCenter.setVisibility(View.VISIBLE);
                            speakerNameCenter.setText(speakerName);

                        }
                    } else {
                        // A blank speaker name shows the anonymous label and the anonymous
                        // drawable instead of any loaded picture.
                        this.speakerName.setVisibility(View.GONE);
                        speakerCompany.setVisibility(View.GONE);
                        speakerNameCenter.setVisibility(View.VISIBLE);
                        speakerNameCenter.setText(AppConfig.getRawString(AppConstants.ANONYMOUS_NAME_KEY));

                        speakerImage.setImageResource(R.drawable.profile_anonymous);
                    }
                }
            }

            // The input starts disabled on every bind. It is enabled again only when the menu is
            // built for an unanswered question and a speaker role, or below for that case when
            // binding runs after the menu is built.
            answerEdit.setEnabled(false);
            if (answered) {
                speakerAnswerLayout.setVisibility(View.VISIBLE);
                answerInputLayout.setVisibility(View.GONE);
                // The question is marked answered but has no answer text, so the input area is
                // reused as a read-only placeholder with the no-answer hint. Removing the key
                // listener as well as disabling the field stops any later setEnabled(true) from
                // making it editable.
                if (existingAnswer == null) {

                    speakerAnswerLayout.setVisibility(View.GONE);
                    answerInputLayout.setVisibility(View.VISIBLE);

                    answerEdit.setHint(AppConfig.getRawString(AppConstants.NO_ANSWER_HINT));

                    answerEdit.setEnabled(false);
                    answerEdit.setKeyListener(null);

                } else {
                    // The displayed text is read again from "question_answer" rather than taken
                    // from existingAnswer; both come from the same column.
                    answerText.setText(StringUtils.decodeHtml(question.getString("question_answer")));

                }
            } else {
                speakerAnswerLayout.setVisibility(View.GONE);
                answerInputLayout.setVisibility(View.VISIBLE);
                answerEdit.setHint(AppConfig.getRawString(AppConstants.ANSWER_HINT));
                answerEdit.setContentDescription(AppConfig.getRawString(AppConstants.ANSWER_HINT));

                // The hint is cleared for a speaker, who types the answer here. The field is
                // enabled only once submitItem exists, so it is never editable while there is no
                // submit action to send its text.
                if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)) {
                    answerEdit.setHint("");
                    answerEdit.setContentDescription("");
                    if (submitItem != null) {
                        answerEdit.setEnabled(true);
                    }
                } else {
                    // Anyone who is not a speaker sees the input as read-only, with the answer
                    // hint kept as a label.
                    answerEdit.setEnabled(false);
                    answerEdit.setKeyListener(null);

                }

            }

        }
    }

    /**
     * Builds the answer request for the current question and hands it, numbered 100014, to the
     * loader chain on H(). The reply comes back through pqwpoepqmxmcvnk. It needs question to be
     * non-null, because the question id is read from it.
     */
    private void submitAnswer(String answer) {

        // One timestamp string is passed to computeHash and also sent as "currenttimestamp", so
        // the hash and the sent time always come from the same value.
        String currentTimestamp = TimeUtils.currentTimestamp();
        List<ParcelableNameValuePair> valuePairs = new ArrayList<ParcelableNameValuePair>();
        valuePairs.add(new ParcelableNameValuePair("eventid", eventId));
        valuePairs.add(new ParcelableNameValuePair("questionid", question.getString("id")));
        valuePairs.add(new ParcelableNameValuePair("answer", StringUtils.escapeValue(answer)));
        valuePairs.add(new ParcelableNameValuePair("login", UserSession.getLogin(getContext())));
        valuePairs.add(new ParcelableNameValuePair("hashversion", "2"));
        valuePairs.add(new ParcelableNameValuePair("hash", UserSession.computeHash(getContext(), currentTimestamp)));
        valuePairs.add(new ParcelableNameValuePair("currenttimestamp", currentTimestamp));

        // The second argument is true here and false in loadQuestion; the two requests differ only
        // in this flag, their pairs and their number.
        QuestionRequestObject questionObj = new QuestionRequestObject(valuePairs, true);

        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100014, questionObj);
        Bundle bundle = new Bundle();

        bundle.putParcelable("addQuestionRequestObject", asyncInputOperations);

        // The number 100014 given here matches the one inside AsyncInputOperations and the case in
        // pqwpoepqmxmcvnk that handles the reply.
        H().pqwpoepqmxmcvnk().wergeegkjgrgern(100014,
                bundle, this).skjfnskeroirteq();

    }

    /**
     * Requests the question with number 10033, identified by question id, event id and device
     * udid. If wergergesddfbwq(10033) returns non-null, the request goes through kvnkasjvnaksdsj;
     * otherwise it goes through wergeegkjgrgern. Either way the result reaches case 10033, which
     * rebinds the views.
     */
    private void loadQuestion(String quid) {
        List<ParcelableNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new ParcelableNameValuePair("qId", quid));
        nameValuePairList.add(new ParcelableNameValuePair("eventid", eventId));
        nameValuePairList.add(new ParcelableNameValuePair("udid", DeviceIds.getUdid(getContext())));
        nameValuePairList.add(new ParcelableNameValuePair("viewtype", AppConstants.VIEW_TYPE));

        QuestionRequestObject questionReq = new QuestionRequestObject(nameValuePairList, false);

        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(10033, questionReq);
        Bundle bundle = new Bundle();

        bundle.putParcelable("addQuestionRequestObject", asyncInputOperations);

        if (H().pqwpoepqmxmcvnk().wergergesddfbwq(10033) != null) {
            H().pqwpoepqmxmcvnk().kvnkasjvnaksdsj(10033,
                    bundle, this).skjfnskeroirteq();
        } else {
            H().pqwpoepqmxmcvnk().wergeegkjgrgern(10033,
                    bundle, this).skjfnskeroirteq();
        }
    }

    /**
     * Reports a screen view built from "102", "detail" and questionId. questionId is assigned in
     * T0, so it is null in the name if this runs first.
     */
    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        Analytics.trackView(this, Analytics.buildScreenName("102", "detail", questionId));

    }

    @Override
    public void P0(Bundle savedInstanceState) {
        super.P0(savedInstanceState);
        Z1(true);
    }

    /**
     * Adds submit item 9012 (the id d1 listens for), always shown in the bar but hidden by
     * default. It becomes visible, and the input is enabled, only for an unanswered question and
     * the speaker role. answered and registrantRole are read as they stand at this moment,
     * including any change bindQuestion has already made.
     */
    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        submitItem = menu.add(Menu.NONE, 9012, 0, AppConfig.getRawString(AppConstants.MENU_SUBMIT));
        submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        submitItem.setVisible(false);

        if (answered) {
            submitItem.setVisible(false);

        } else if (registrantRole.equalsIgnoreCase(AppConstants.ROLE_SPEAKER)) {
            // This enables answerEdit directly, so answerEdit must already be bound by bindViews.
            submitItem.setVisible(true);
            answerEdit.setEnabled(true);
        }


        super.S0(menu, inflater);
    }

    /**
     * Inflates the layout without a parent and reads the question id, event id, role and the
     * "FROM_NOIFICATION" flag from the Bundle returned by M(). It loads the question row and works
     * out answered, so that bindViews and either bindQuestion or loadQuestion run with that state
     * set.
     */
    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answer, null, false);
        Bundle bundle = M();
        questionId = bundle.getString("questionid");
        eventId = bundle.getString("eventid");
        registrantRole = bundle.getString("registrant_role");
        question = AppDatabase.queryFirstRowWithArg("question", "id", questionId);
        fromNotification = bundle.getBoolean("FROM_NOIFICATION");

        // Example: a "question_isanswered" value of "1" or "yes" sets answered to true, while "0"
        // or a missing column leaves it false.
        if (question != null) {
            String questionAnswered = question.getString("question_isanswered");
            existingAnswer = question.getString("question_answer");
            if (questionAnswered != null) {
                answered = !questionAnswered.equalsIgnoreCase("0");
            }
        }

        bindViews(rootView);
        // Only an unanswered question opened with the notification flag is requested again over
        // the network, and binding then waits for the 10033 result. Offline, or in every other
        // case, the local row is bound at once.
        if (!answered && fromNotification) {
            if (NetworkUtils.isNetworkAvailable()) {
                loadQuestion(questionId);
            } else {
                bindQuestion();
            }
        } else {
            bindQuestion();
        }


        return rootView;
    }


    /**
     * Clears every view field, submitItem and rootView. The null checks in the image callbacks
     * depend on this, so a late image error after this point changes nothing.
     */
    @Override
    public void W0() {
        super.W0();
        anonymousImage = null;
        answerEdit = null;
        speakerAnswerLayout = null;
        answerInputLayout = null;
        attendeeImage = null;
        speakerImage = null;
        submitItem = null;
        speakerNameCenter = null;
        answerText = null;
        questionerCompany = null;
        questionerName = null;
        speakerCompany = null;
        speakerName = null;
        questionText = null;
        profileInitial = null;
        speakerInitial = null;

        rootView = null;
    }


    /**
     * Handles submit item 9012 and then always returns whatever super.d1 returns.
     */
    @Override
    public boolean d1(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 9012:
                // While a submission is pending, further taps do nothing and show no message.
                if (!submitting) {
                    if (NetworkUtils.isOnline(H())) {
                        // The text is trimmed before the check, so an answer of only spaces counts
                        // as empty and is not sent.
                        String answer = answerEdit.getText().toString().trim();
                        if (answer.length() > 0) {
                            // The flag is set before the request starts, so a second tap during
                            // sending is ignored. It stays set until case 100014 clears it.
                            submitting = true;
                            submitAnswer(answer);
                        } else {
                            // This message constant is passed as it stands, while the offline
                            // message below goes through AppConfig.getRawString.
                            Snackbar.make(rootView, AppConstants.EMPTY_ANSWER_MESSAGE, Snackbar.LENGTH_LONG).show();

                        }
                    } else {

                        Snackbar.make(rootView, AppConfig.getRawString(AppConstants.NO_CONNECTION_MESSAGE), Snackbar.LENGTH_LONG).show();

                    }
                }
                break;
        }

        return super.d1(item);
    }


    @Override
    public void n(tgfvfftgtyyhjhn.ergbrbfbfbbbbfb_2<Object> loader) {
        // Do nothing

    }


    /**
     * Serves both request numbers. Each request stored its AsyncInputOperations under
     * "addQuestionRequestObject", and a null bundle yields a loader built with null operations.
     */
    @Override
    public tgfvfftgtyyhjhn.ergbrbfbfbbbbfb_2<Object> oplkjhyuikjyujn(int id, Bundle bundle) {

        AsyncInputOperations operations = null;
        if (bundle != null) {
            operations = bundle.getParcelable("addQuestionRequestObject");
        }
        return new AsyncDataLoader<Object>(H(), new QuestionRemoteHandler(H()), operations);
    }


    /**
     * Receives results for both requests, told apart by the value of wpeoijqpwdvdfbq compared with
     * 10033 and 100014.
     */
    @Override
    public void pqwpoepqmxmcvnk(tgfvfftgtyyhjhn.ergbrbfbfbbbbfb_2<Object> loader, Object data) {
        int id = loader.wpeoijqpwdvdfbq();
        switch (id) {
            case 10033:
                // A non-null result triggers a new read of the question row from the database
                // instead of a read from data, and answered and existingAnswer are updated from
                // that row before rebinding.
                if (data != null) {
                    QuestionRequestObject questionRequest = (QuestionRequestObject) data;
                    question = AppDatabase.queryFirstRowWithArg("question", "id", questionId);
                    if (question != null) {
                        String questionAnswered = question.getString("question_isanswered");
                        existingAnswer = question.getString("question_answer");
                        if (questionAnswered != null) {
                            answered = !questionAnswered.equalsIgnoreCase("0");
                        }

                    }
                }
                // When the result was null, the row is still read from the database so that
                // bindQuestion has something to show.
                if (question == null) {
                    question = AppDatabase.queryFirstRowWithArg("question", "id", questionId);

                }
                bindQuestion();
                break;

            // This is the reply to submitAnswer. It is acted on only when it is a Record for the
            // same question id, compared ignoring case, or a String message.
            case 100014:
                if (data != null) {
                    if (data instanceof Record) {
                        Record rec = (Record) data;
                        if (rec.getString("id") != null && rec.getString("id").equalsIgnoreCase(question.getString("id"))) {

                            // An answered record means the question already has an answer. The
                            // screen shows the message and leaves through message 2 while
                            // submitting stays true, so no further submit is possible before it
                            // closes.
                            if (rec.getString("question_isanswered").equalsIgnoreCase("1")) {
                                Snackbar.make(rootView, AppConfig.getRawString(AppConstants.ALREADY_ANSWERED_MESSAGE), Snackbar.LENGTH_LONG).show();
                                handler.sendEmptyMessage(2);
                            } else {
                                // An unanswered reply clears the flag so the speaker can submit
                                // again.
                                submitting = false;
                            }

                        }
                    } else if (data instanceof String) {
                        // A String result is shown to the user as it is, and submitting is cleared
                        // so the answer can be sent again.
                        Snackbar.make(rootView, (String) data, Snackbar.LENGTH_LONG).show();

                        submitting = false;
                    }


                }
                break;
        }


    }

}
