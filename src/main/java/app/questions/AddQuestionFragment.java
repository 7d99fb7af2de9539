/*
 * Runs the screen where a user writes a question, optionally picks a speaker and either posts
 * anonymously or gives a name and company, then sends it. onCreateView reads the arguments and the
 * login state, builds the views, and loads speakers, either one fixed speaker from the database or
 * a list through loader 10002. The send menu item validates the form, and sendQuestion turns the
 * form state into name/value parameters for loader 10001. onLoadFinished reads the JSON reply and,
 * on success, posts message 2 to the handler, which navigates back. The fields submitting,
 * anonymousChecked and askerFieldsVisible are shared between the click handlers, validation and
 * sendQuestion.
 */
package app.questions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.eventapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.KeyboardUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import static com.tapcrowd.app.utils.AppConfig2.Logger;
import com.tapcrowd.app.views.RoundedImageView;

import app.locale.AppConfig;
import app.db.TapcrowdDatabase;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks through onClick and the results of both of its loaders through the
 * LoaderCallbacks methods below.
 */
public class AddQuestionFragment extends BaseFragment implements OnClickListener, LoaderManager.LoaderCallbacks<Object> {

    private RelativeLayout attendeeDetailLayout;
    private RelativeLayout dataInputLayout, anonymousLayout;
    private TextView labelName, labelCompany;
    private EditText questionInput;
    private RelativeLayout showSpeakersLayout;
    private EditText nameInput, companyInput;
    private ImageView anonymousCheckbox, arrowDown;
    private TextView speakerNameText, questionerNameCenter;
    /**
     * Read from the "anonymous" argument. It controls whether the anonymous row is shown and gates
     * the second validation block.
     */
    private boolean anonymousAllowed = false;
    /**
     * Set to defaultSpeaker, to the first loaded row, to the placeholder row or to the user's pick
     * from the dialog. sendQuestion sends its id only when its joined name differs from the
     * placeholder text.
     */
    private Record selectedSpeaker;
    private String speakerId, eventId, sessionId;
    /**
     * Replaced by the loader result. When it holds more than one speaker, index 0 is the
     * placeholder record inserted in onLoadFinished.
     */
    private List<Record> speakers = new ArrayList<>();
    private Dialog speakerDialog;
    private View rootView;
    /**
     * Read once in onCreateView and not refreshed while the view lives.
     */
    private boolean loggedIn;
    /**
     * Set just before sendQuestion and cleared on every failure path of loader 10001. It stays
     * true on success because the screen then closes.
     */
    private boolean submitting;
    private boolean anonymousChecked;
    /**
     * Set only by updateAskerFields when the user is not logged in. It is true exactly when the
     * typed name and company are required and sent.
     */
    private boolean askerFieldsVisible;
    /**
     * Reset on each send tap, so at most one analytics event is sent per attempt.
     */
    private boolean analyticsSent;

    /**
     * Filled only when a speakerid argument is given.
     */
    private Record defaultSpeaker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the send item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 9000 is the one onOptionsItemSelected reacts to. SHOW_AS_ACTION_ALWAYS keeps the
        // send action in the bar instead of the overflow menu.
        menu.add(Menu.NONE, 9000, Menu.NONE, AppConfig.getRawString(AppConstants.MENU_SEND)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_question, null, false);

        // The caller must supply arguments; a missing bundle fails on the next line. Missing
        // string keys give null, and a missing "anonymous" gives false.
        Bundle args = this.getArguments();
        speakerId = args.getString("speakerid");
        eventId = args.getString("eventid");
        sessionId = args.getString("sessionid");
        anonymousAllowed = args.getBoolean("anonymous");

        // Must run before setupViews and loadSpeakers, since both branch on loggedIn.
        loggedIn = UserSession.isLoggedIn(getActivity());

        setupViews(rootView);
        // Runs after setupViews because it writes into the views that setupViews looks up.
        loadSpeakers();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so they do not outlive the destroyed view hierarchy.
        questionInput = null;
        companyInput = null;
        nameInput = null;

        anonymousCheckbox = null;
        arrowDown = null;
        attendeeDetailLayout = null;
        showSpeakersLayout = null;
        anonymousLayout = null;
        dataInputLayout = null;

        labelCompany = null;
        labelName = null;

        speakerNameText = null;
        questionerNameCenter = null;

        // The dialog is dismissed so it does not stay on screen after the view it updates is gone.
        if (speakerDialog != null) {
            speakerDialog.dismiss();
        }
        speakerDialog = null;
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 9000) {
            // While a send is pending, further taps are ignored.
            if (!submitting) {
                analyticsSent = false;

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    String question = questionInput.getText().toString().trim();
                    // Applies when the user is not logged in and not anonymous, so name and
                    // company are both required. Example: name "Ann" with an empty company shows
                    // ERROR_COMPANY_REQUIRED and nothing is sent.
                    if (askerFieldsVisible) {
                        if (nameInput.getText().toString().trim().length() == 0 && companyInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_ASKER_DETAILS_REQUIRED), Snackbar.LENGTH_LONG).show();
                            // Returning here keeps the form open without starting the loader.
                            return super.onOptionsItemSelected(item);
                        } else if (nameInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_NAME_REQUIRED), Snackbar.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        } else if (companyInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_COMPANY_REQUIRED), Snackbar.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        }
                    }

                    // Covers a non-anonymous post where anonymity is offered and the name/company
                    // form is shown. It uses its own message when both fields are empty.
                    if (!anonymousChecked) {
                        if (anonymousAllowed) {
                            if (dataInputLayout.getVisibility() == View.VISIBLE) {
                                if (nameInput.getText().toString().trim().length() == 0 && companyInput.getText().toString().trim().length() == 0) {
                                    Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_NAME_OR_COMPANY), Snackbar.LENGTH_LONG).show();
                                    return super.onOptionsItemSelected(item);
                                } else if (nameInput.getText().toString().trim().length() == 0) {
                                    Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_NAME_REQUIRED), Snackbar.LENGTH_LONG).show();
                                    return super.onOptionsItemSelected(item);
                                } else if (companyInput.getText().toString().trim().length() == 0) {
                                    Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_COMPANY_REQUIRED), Snackbar.LENGTH_LONG).show();
                                    return super.onOptionsItemSelected(item);
                                }
                            }
                        }
                    }

                    // The question is trimmed first, so input made only of spaces counts as empty.
                    if (question.length() > 0) {
                        submitting = true;
                        sendQuestion(question);
                    } else {
                        Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_QUESTION_EMPTY),Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Sending is refused without a network, and submitting stays false so the user
                    // can retry.
                    Snackbar.make(rootView,AppConfig.getRawString(AppConstants.ERROR_NOT_CONNECTED), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On API 24 and later the flagged fromHtml overload is used with legacy mode; older
        // versions only have the one-argument form. The cast requires the host activity to be a
        // TCActivity.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            //noinspection deprecation
            ((TCActivity) getActivity()).getHeaderView().setText(Html.fromHtml(getHtmlContent()));
        } else {
            ((TCActivity) getActivity()).getHeaderView().setText(Html.fromHtml(getHtmlContent(), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * Looks up every view, applies the configured text style, colour and labels, and fills the
     * logged-in user's card. It must run before updateAskerFields and loadSpeakers.
     */
    private void setupViews(View view){

        final RoundedImageView attendeeImage = (RoundedImageView) view.findViewById(R.id.rounded_image_attendee);
        attendeeImage.setContentDescription("general_label_image");

        TextView attendeeName = (TextView) view.findViewById(R.id.tv_name_attendee);
        TextView attendeeCompany = (TextView) view.findViewById(R.id.tv_company_name_attendee);
        nameInput = (EditText) view.findViewById(R.id.et_name_attendee);
        companyInput = (EditText) view.findViewById(R.id.et_company_attendee);
        anonymousCheckbox = (ImageView) view.findViewById(R.id.image_button_checked_anonymous);
        arrowDown = (ImageView) view.findViewById(R.id.iv_arrow_down);
        speakerNameText = (TextView) view.findViewById(R.id.tv_speaker_name);
        dataInputLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_data_input);
        attendeeDetailLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_detail);
        final TextView initialsView = (TextView) view.findViewById(R.id.tv_profile_initial);
        anonymousLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_anonynmous);

        //Text Views
        labelName = (TextView) view.findViewById(R.id.tv_label_name);
        labelCompany = (TextView) view.findViewById(R.id.tv_label_company);
        TextView speakerLabel = (TextView) view.findViewById(R.id.tv_speaker);
        TextView postAnonymouslyLabel = (TextView) view.findViewById(R.id.tv_post_question_anonymously);

        questionInput = (EditText) view.findViewById(R.id.tv_question);

        showSpeakersLayout = (RelativeLayout) view.findViewById(R.id.rel_show_speakers);
        questionerNameCenter  = (TextView) view.findViewById(R.id.tv_questioner_name_center);

        // Applies the shared text style to each label and input before the colour override below.
        ViewStyler.styleText(attendeeName);
        ViewStyler.styleText(attendeeCompany);
        ViewStyler.styleText(nameInput);
        ViewStyler.styleText(companyInput);
        ViewStyler.styleText(speakerNameText);
        ViewStyler.styleText(labelName);
        ViewStyler.styleText(labelCompany);
        ViewStyler.styleText(speakerLabel);
        ViewStyler.styleText(postAnonymouslyLabel);
        ViewStyler.styleText(questionInput);
        ViewStyler.styleText(questionerNameCenter);

        // Apply the configured text color to text views
        ViewStyler.applyColor(R.id.tv_name_attendee, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_company_name_attendee, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.et_name_attendee, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.et_company_attendee, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_speaker_name, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_label_name, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_label_company, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_post_question_anonymously, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_question, AppConfig.getIntValue("textcolor"), view);
        ViewStyler.applyColor(R.id.tv_questioner_name_center, AppConfig.getIntValue("textcolor"), view);

        // Labels come from the configured string table. updateAskerFields may replace the name and
        // company labels later.
        labelName.setText(AppConfig.getRawString(AppConstants.LABEL_NAME));
        labelCompany.setText(AppConfig.getRawString(AppConstants.LABEL_COMPANY));
        speakerLabel.setText(AppConfig.getRawString(AppConstants.SPEAKER_LABEL));
        postAnonymouslyLabel.setText(AppConfig.getRawString(AppConstants.POST_ANONYMOUSLY));
        questionInput.setHint(AppConfig.getRawString(AppConstants.QUESTION_HINT));

        view.setBackgroundColor(Color.TRANSPARENT);

        // Both views share this fragment as their listener, and onClick tells them apart by id.
        anonymousCheckbox.setOnClickListener(this);
        arrowDown.setOnClickListener(this);

        arrowDown.setContentDescription("general_action_filter");

        // For a logged-in user the card shows the profile image, or initials from getInitial of
        // "firstname" and "name" when there is no image URL or loading fails.
        if (loggedIn) {
            final Record user = UserSession.getCurrentUser(getActivity());
            if (user.hasKey("imageurl")) {
                // Only failure is handled: the image is hidden and the initials view takes its
                // place.
                ImageLoader.LoadCallback callback = new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoadStarted() {  }

                    @Override
                    public void onLoadFailed() {
                        attendeeImage.setVisibility(View.GONE);
                        TextView initialsView = (TextView) view.findViewById(R.id.tv_profile_initial);
                        initialsView.setVisibility(View.VISIBLE);
                        initialsView.setText(DisplayUtils.getInitial(user.getString("firstname")) + DisplayUtils.getInitial(user.getString("name")));
                    }
                };
                ImageLoader.load(user.getString("imageurl"), attendeeImage, callback);

            } else {
                attendeeImage.setVisibility(View.GONE);
                TextView profileInitial = (TextView) view.findViewById(R.id.tv_profile_initial);
                profileInitial.setVisibility(View.VISIBLE);
                profileInitial.setText(DisplayUtils.getInitial(user.getString("firstname")) + DisplayUtils.getInitial(user.getString("name")));
            }
            attendeeName.setText(user.getString("firstname", "")+ " "+ user.getString("name", ""));

            // The space is always added, so name is never empty. The trim test catches both parts
            // being empty: "" + " " + "" gives " ", which trims to length 0 and leaves the card as
            // it is.
            String name = user.getString("firstname", "") + " " + user.getString("name", "");
            if(name != null && name.trim().length() > 0) {
                attendeeName.setVisibility(View.VISIBLE);
                attendeeCompany.setVisibility(View.VISIBLE);
                attendeeName.setText(name);
                questionerNameCenter.setVisibility(View.GONE);

                // With a company, name and company are shown on two lines. Without one, only the
                // name is shown in the centred view.
                if (user.hasKey("company")) {
                    attendeeCompany.setText(user.getString("company"));
                } else {
                    attendeeName.setVisibility(View.GONE);
                    attendeeCompany.setVisibility(View.GONE);
                    questionerNameCenter.setVisibility(View.VISIBLE);
                    questionerNameCenter.setText(name);
                }
            }
        }
    }

    /**
     * Sets the initial field visibility, then either fixes the speaker from the argument or starts
     * the list query.
     */
    private void loadSpeakers() {
        updateAskerFields();

        // A given speakerid fixes the speaker. The arrow is hidden so the list cannot open, and no
        // loader runs.
        if (speakerId != null) {
            //Retrieve the speaker record from the database

            defaultSpeaker = TapcrowdDatabase.queryFirstRowWithArg("speakers", "id", speakerId);
            selectedSpeaker = defaultSpeaker;
            speakerNameText.setText(StringUtils.joinName(defaultSpeaker.getString("firstname"), defaultSpeaker.getString("name")));
            arrowDown.setVisibility(View.GONE);
        } else {
            String query;
            // With a session, only that session's Q&A-enabled speakers are listed, sorted
            // case-insensitively by surname then first name. Otherwise all Q&A-enabled speakers of
            // the event are listed in no set order.
            if (sessionId != null) {
                query = " SELECT speakers.firstname, speakers.name , speakers.id FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speakers.allowQandA = 1 AND speaker_session.sessionid = " + sessionId + " ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE";
            } else {
                query = "Select firstname,name,id FROM speakers where speakers.allowQandA = 1 AND eventid= " + eventId;
            }

            // The query travels in a parcelable under the key that onCreateLoader reads back. Id
            // 10002 routes the result to the speaker branch of onLoadFinished.
            QuestionRequestObject questionRequestObject = new QuestionRequestObject(query);
            AsyncInputOperations loadSpeakersRequest = new AsyncInputOperations(10002, questionRequestObject);
            Bundle bundle = new Bundle();
            bundle.putParcelable("addQuestionRequestObject", loadSpeakersRequest);

            // forceLoad starts the load right away. The activity's LoaderManager is used, so ids
            // 10001 and 10002 share the activity's loader namespace.
            getActivity().getSupportLoaderManager().initLoader(10002, bundle, this).forceLoad();
        }
    }

    /**
     * Message 2 is the only one handled and leads to goBack. onLoadFinished posts it so the
     * navigation happens in a later message rather than inside the loader callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what  == 2) {
                goBack();
            }
        }
    };

    /**
     * Requires the fragment to still be attached. The activity's back handling closes this screen.
     */
    private void goBack() {
        Activity a = getActivity();
        a.onBackPressed();
    }

    /**
     * Builds the request parameters from the form and the session, then starts or restarts loader
     * 10001.
     */
    private void sendQuestion(String question){

        // The keyboard is hidden before sending so it does not stay up once the screen closes.
        KeyboardUtils.hideKeyboard();

        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid",eventId));
        // A session question is tracked under "session". The speaker event below is then skipped
        // because analyticsSent is already true.
        if(sessionId != null) {
            params.add(new ParcelableNameValuePair("sessionid",sessionId));

            if(!analyticsSent) {
                Tracker.analytics.sendEvent("addquestion", "session", sessionId);
                analyticsSent = true;
            }
        }

        // The speaker's joined name is compared, ignoring case, with the placeholder text. A match
        // means nothing was chosen, so no speakerid is sent.
        if (selectedSpeaker != null) {
            String name = StringUtils.joinName(selectedSpeaker.getString("firstname"), selectedSpeaker.getString("name"));

            boolean speakerSelected = !(name.equalsIgnoreCase(AppConfig.getRawString(AppConstants.SPEAKER_PLACEHOLDER)));
            if (speakerSelected) {
                params.add(new ParcelableNameValuePair("speakerid", selectedSpeaker.getString("id")));

                if(sessionId == null && !analyticsSent) {
                    Tracker.analytics.sendEvent("addquestion", "speaker", selectedSpeaker.getString("id"));
                    analyticsSent = true;
                }
            }
        }
        // The question text is sanitized before it is added as "description".
        params.add(new ParcelableNameValuePair("description",StringUtils.sanitize(question)));
        String anonymous ;
        // Sent as the string "1" or "0".
        if (anonymousChecked) {
            anonymous = "1";
        } else {
            anonymous = "0";
        }
        params.add(new ParcelableNameValuePair("anonymous",anonymous));

        // The session is reloaded before the current user is read, so registrant details reflect
        // the stored state.
        UserSession.load(getContext());
        Record currentUser = UserSession.getCurrentUser(getActivity());

        // A named post sends only the registrant id. An anonymous post also sends the profile name
        // and company as askbyname and askbycompany, when a user id exists.
        if (!anonymousChecked) {
            if(currentUser != null && !StringUtils.isEmpty(currentUser.getString("id"))) {
                params.add(new ParcelableNameValuePair("registrant", currentUser.getString("id")));
            }
        } else {
            if (currentUser != null && !StringUtils.isEmpty(currentUser.getString("id"))) {
                params.add(new ParcelableNameValuePair("registrant", currentUser.getString("id")));
                params.add(new ParcelableNameValuePair("askbyname", currentUser.getString("name")));
                params.add(new ParcelableNameValuePair("askbycompany", currentUser.getString("company")));
            }
        }

        // Typed name and company are added, trimmed, only when the input form is in required mode.
        if (askerFieldsVisible) {
            if (nameInput.getText() != null && !StringUtils.isEmpty(nameInput.getText().toString())) {
                params.add(new ParcelableNameValuePair("askbyname", nameInput.getText().toString().trim()));
            }
            if (companyInput.getText() != null && !StringUtils.isEmpty(companyInput.getText().toString())) {
                params.add(new ParcelableNameValuePair("askbycompany", companyInput.getText().toString().trim()));
            }
        }

        // This parameter list replaces the SQL query used for loader 10002.
        QuestionRequestObject questionRequestObject = new QuestionRequestObject(params, false);
        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(10001, questionRequestObject);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", asyncInputOperations);

        // If loader 10001 already exists from an earlier try, restartLoader is needed so the new
        // bundle is used; initLoader would reuse the old loader and its old parameters.
        Loader loaderFound = (Loader) getActivity().getSupportLoaderManager().getLoader(10001);
        if(loaderFound != null) {

            getActivity().getSupportLoaderManager().restartLoader(10001, bundle,this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(10001, bundle,this).forceLoad();
        }

    }

    /**
     * Shows the name/company form when not logged in, or the profile card when logged in, and
     * shows the anonymous row only when allowed. While not logged in, an anonymous post switches
     * the labels to the "asked by" wording and makes the fields optional.
     */
    private void updateAskerFields() {
        if (!loggedIn) {
            attendeeDetailLayout.setVisibility(View.GONE);
            dataInputLayout.setVisibility(View.VISIBLE);

            if (!anonymousChecked) {
                labelName.setText(AppConfig.getRawString(AppConstants.LABEL_NAME));
                labelCompany.setText(AppConfig.getRawString(AppConstants.LABEL_COMPANY));
                askerFieldsVisible = true;
            } else {
                labelName.setText(AppConfig.getRawString(AppConstants.ASKED_BY_NAME_LABEL));
                labelCompany.setText(AppConfig.getRawString(AppConstants.ASKED_BY_COMPANY_LABEL));
                askerFieldsVisible = false;
            }

        } else {
            attendeeDetailLayout.setVisibility(View.VISIBLE);
            dataInputLayout.setVisibility(View.GONE);
        }

        if (!anonymousAllowed) {
            anonymousLayout.setVisibility(View.GONE);
        } else {
            anonymousLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new dialog is built on each open. It is kept in a field so a row click and onDestroyView
     * can dismiss it.
     */
    private void showSpeakerList() {
        speakerDialog = new Dialog(getActivity());
        speakerDialog.setTitle(AppConfig.getRawString(AppConstants.SPEAKER_LIST_TITLE));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_speaker_list, null, false);

        speakerDialog.setContentView(layout);
        speakerDialog.setCancelable(true);

        RecyclerView recyclerViewSpeakers = (RecyclerView) speakerDialog.findViewById(R.id.recycle_view_speakers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewSpeakers.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewSpeakers.getContext(), layoutManager.getOrientation());
        // A 2 by 2 rectangle in the "cellSeparator" colour serves as the divider between rows.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(2, 2);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(AppConfig.getIntValue("cellSeparator"));
        dividerItemDecoration.setDrawable(drawable);
        recyclerViewSpeakers.addItemDecoration(dividerItemDecoration);

        // The adapter shares the fragment's current list, so row 0 is the placeholder whenever it
        // was inserted.
        SpeakerListAdapter speakerListAdapter = new SpeakerListAdapter(speakers);
        recyclerViewSpeakers.setAdapter(speakerListAdapter);

        speakerDialog.show();
    }

    /**
     * Shows one row per speaker record. Clicking a row sets the fragment's selectedSpeaker and
     * closes the dialog.
     */
    private class SpeakerListAdapter extends  RecyclerView.Adapter<SpeakerListAdapter.SpeakerViewHolder>{

        private List<Record> speakers;

        SpeakerListAdapter(List<Record> speakers){
            this.speakers = speakers;
        }

        @Override
        public void onBindViewHolder(SpeakerViewHolder holder, int position) {
            Record speaker = speakers.get(position);
            String name = StringUtils.joinName(speaker.getString("firstname") , speaker.getString("name"));
            // fromHtml decodes any markup or entities in the stored names before formatName is
            // applied.
            String humanName = DisplayUtils.formatName(Html.fromHtml(name).toString());
            holder.nameText.setText(humanName);
        }

        @Override
        public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_speaker_list_item, parent,false);
            SpeakerViewHolder speakerViewHolder = new SpeakerViewHolder(view);

            return speakerViewHolder;
        }

        @Override
        public int getItemCount() {
            return speakers.size();
        }

        class SpeakerViewHolder extends  RecyclerView.ViewHolder{

            private TextView nameText;

            SpeakerViewHolder(View holderView){
               super(holderView);
                holderView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is looked up in the fragment's list, the same list the
                        // adapter was given. Picking the placeholder row shows the placeholder
                        // again, and sendQuestion then omits speakerid.
                        selectedSpeaker = AddQuestionFragment.this.speakers.get(getAdapterPosition());
                        speakerNameText.setText(StringUtils.joinName(selectedSpeaker.getString("firstname"), selectedSpeaker.getString("name")));
                        speakerDialog.dismiss();
                    }
                });
                nameText = (TextView) holderView.findViewById(R.id.text_view_speaker_name);

                ViewStyler.styleText(nameText);
                ViewStyler.applyColor(R.id.text_view_speaker_name, AppConfig.getIntValue("textcolor"), holderView);
                holderView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Handles the anonymous checkbox and the speaker arrow. Both are registered in setupViews.
        switch(view.getId()) {
            case R.id.image_button_checked_anonymous:
                // Each tap flips the flag and its checkbox image, then reruns updateAskerFields so
                // the labels and required fields follow.
                if (!anonymousChecked) {
                    anonymousChecked = true;
                    anonymousCheckbox.setImageResource(R.drawable.checkbox_checked);
                    updateAskerFields();
                } else {
                    anonymousChecked = false;
                    anonymousCheckbox.setImageResource(R.drawable.checkbox_unchecked);
                    updateAskerFields();
                }
                break;
            case R.id.iv_arrow_down:
                // The dialog opens only for a list with more than one row. Example: two loaded
                // speakers become three rows with the placeholder, and the dialog opens.
                if (speakers.size() > 1) { showSpeakerList();}
                break;
        }
    }

    /*
	 ** ******************************************************************
	 ** Loader Implementation
	 ** *******************************************************************
	 */

    @Override
    public Loader<Object> onCreateLoader(int loaderId, Bundle bundle) {
        // The bundle carries the AsyncInputOperations built by loadSpeakers or sendQuestion.
        // QuestionRemoteHandler serves both loader ids.
        AsyncInputOperations asyncInputOperations = null;
        if (bundle != null) {
            asyncInputOperations = bundle.getParcelable("addQuestionRequestObject");
        }

        return new AsyncDataLoader<>(getActivity(), new QuestionRemoteHandler(getActivity()), asyncInputOperations);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Id 10001 is the question send and id 10002 is the speaker list.
        int loaderId = loader.getId();
        switch (loaderId) {
            case 10001:
                if (data != null) {
                    // The reply is expected to be a JSONObject with "status" and "error" keys.
                    JSONObject responseObj = (JSONObject) data;

                    String err = "";
                    String status = "";
                    try {
                        status = responseObj.getString("status");
                        err = responseObj.getString("error");
                    } catch (JSONException e) {
                        submitting = false;
                        Logger.log("TC : ADD_QUESTION","Error while parsing response of send question ");
                    }

                    // Example: status "200" with error "" succeeds. Status "200" with any error
                    // text, or any other status, shows err and lets the user retry.
                    boolean success = status.equalsIgnoreCase("200") && err.equalsIgnoreCase("");
                    if (success) {
                        handler.sendEmptyMessage(2);
                    } else {
                        submitting = false;
                        Snackbar.make(rootView,err, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // A null result clears submitting without showing a message.
                    submitting = false;
                }
                break;
            case 10002:
                if (data != null) {

                    // The loader returns the rows as an ArrayList of Record.
                    speakers = (ArrayList<Record>)data;

                    // With no speakers the whole speaker row is hidden. With one speaker the arrow
                    // is hidden, since there is nothing to choose.
                    if (speakers.size() == 0) {
                        showSpeakersLayout.setVisibility(View.GONE);
                    }else if (speakers.size() == 1) {

                        arrowDown.setVisibility(View.GONE);
                    }

                    // The first speaker is preselected. With two or more, the placeholder is shown
                    // and selected instead, so no speakerid is sent unless the user picks one.
                    if (speakers.size() > 0) {
                        selectedSpeaker = speakers.get(0);

                        String name = StringUtils.joinName(selectedSpeaker.getString("firstname"), selectedSpeaker.getString("name"));
                        speakerNameText.setText(name);

                        if (speakers.size() > 1) {
                            // Show the placeholder instead of a speaker
                            speakerNameText.setText(AppConfig.getRawString(AppConstants.SPEAKER_PLACEHOLDER));

                            // Add a placeholder entry at the top of the list
                            Record dummyRecord = new Record();
                            // The placeholder record holds only "name", set to the placeholder
                            // text, which sendQuestion matches to leave out speakerid.
                            dummyRecord.values.put("name", AppConfig.getRawString(AppConstants.SPEAKER_PLACEHOLDER));
                            speakers.add(0, dummyRecord);

                            // Update the selected speaker
                            selectedSpeaker = speakers.get(0);
                        }
                    }
                }
                break;

        }
    }

}
