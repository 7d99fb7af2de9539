/*
 * Shows a poll's questions one at a time, takes the user's chosen option for each and submits it
 * as a vote. Creating the view starts a loader with id 200002 that fetches the questions for the
 * poll id in the arguments. When they arrive, the first question after the last one marked
 * answered is shown. The vote button sends the selected answer through a second loader with id
 * 200003. On success the fragment moves to the next question, or after the last one it may show
 * the poll's message and then posts to the handler, which closes this screen and opens the results
 * when the poll allows it.
 */
package app.polls;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.material.snackbar.Snackbar;
import app.locale.AppConfig;
import app.questions.AsyncDataLoader;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.voting.Option;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.modules.voting.PollQuestionObject;
import com.tapcrowd.app.modules.voting.VotingRequestObject;
import com.tapcrowd.app.modules.voting.VotingResponseObject;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Strings;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, click listener and PollListener, so both network loads and
 * option selection report back into the shared fields below.
 */
public class PollQuestionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>,
        View.OnClickListener, PollListener {

    private TextView questionText, questionNumberText;
    private Button voteButton;
    private RecyclerView optionsRecycler;

    private ProgressBar progressBar;
    private RelativeLayout questionLayout;

    private TextView notAvailableText;

    /**
     * Rebuilt for every question that is shown, and nulled along with the views.
     */
    private VotingOptionAdapter adapter;
    /**
     * Parcelable poll from the arguments; its id, title, message and show-results flag are only
     * read after the last vote.
     */
    private PollObject poll;

    /**
     * Replaced by the loaded list; starts empty, so a vote is only possible once a question has
     * been shown.
     */
    private List<PollQuestionObject> questions = new ArrayList<>();

    /**
     * currentIndex is the zero-based position of the displayed question; questionCount is set only
     * when the loaded list is non-empty.
     */
    private int currentIndex = 0, questionCount;

    /**
     * selectedAnswerId stays null until an option is reported through onResult, and is cleared
     * after each non-final successful vote.
     */
    private String pollId, selectedAnswerId;

    /**
     * Nulled in onDestroyView; onLoadFinished uses null here to tell that the views are gone.
     */
    private View rootView;

    /**
     * Runs on the main looper, so returnResult happens in a later pass rather than inside the
     * dialog or loader callback that posts it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 2 is acted on; anything else is ignored.
            if (msg.what == 2) {
                returnResult();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "pollid" argument is read again in onCreateView, so both lifecycle steps see
        // the same value.
        pollId = getArguments().getString("pollid");
        Analytics.trackScreen(this, Analytics.buildScreenName("105", "detail", pollId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_poll_question, container, false);
        pollId = getArguments().getString("pollid");
        // returnResult dereferences this, so the "poll" argument must be present whenever the last
        // vote succeeds.
        poll = getArguments().getParcelable("poll");

        // bindViews must run first because styleViews starts the load, which touches
        // questionLayout and progressBar.
        bindViews();
        styleViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets late loader results be detected and skipped instead of
        // touching destroyed views.
        super.onDestroyView();
        questionText = null;
        questionNumberText = null;
        voteButton = null;
        optionsRecycler = null;

        progressBar = null;

        questionLayout = null;
        notAvailableText = null;

        adapter = null;
        rootView = null;
        baseView = null;
    }

    /**
     * Besides styling, this starts the question load, so it runs once per created view.
     */
    private void styleViews() {
        /**
         * Load poll questions using poll ID
         */
        loadQuestions(pollId);

        ViewStyler.applyTextStyle(questionText);
        ViewStyler.applyTextColor(R.id.tv_poll_question, AppConfig.getIntValue("textcolor"), rootView);
        ViewStyler.applyTextStyle(questionNumberText);
        ViewStyler.applyTextColor(R.id.tv_question_number, AppConfig.getIntValue("textcolor"), rootView);
        ViewStyler.applyTextColor(R.id.button_vote, AppConfig.getIntValue("textcolorButtons"), voteButton);
        voteButton.setOnClickListener(this);
        // Assumes the button background is a GradientDrawable; fill and a 1-pixel stroke get the
        // same configured colour, so the border blends in.
        GradientDrawable drawable = (GradientDrawable) voteButton.getBackground();
        int colour = AppConfig.getIntValue("buttonBackgroundColor");
        drawable.setColor(colour);
        drawable.setStroke(1, colour);
    }

    /**
     * Closes this screen first, then opens the results screen only when getShowResults equals "1",
     * ignoring case; otherwise the user just leaves the poll.
     */
    private void returnResult() {
        Navigator.close(this);
        Intent intent = new Intent();
        intent.putExtra("pollid", poll.getId());
        intent.putExtra("poll", poll);
        if (poll.getShowResults().equalsIgnoreCase("1")) {
            Navigator.openForResult(getActivity(), intent, Navigator.REQUEST_POLL, poll.getTitle());
        }
    }

    @Override
    public void onResult(String answer) {
        // Stores whatever answer id the option list reports; null clears the selection.
        selectedAnswerId = answer;
    }

    @Override
    public void onClick(View v) {
        // Without a selection a snackbar asks for one; with one, the network is checked before
        // anything is sent.
        if (v.getId() == R.id.button_vote) {
            if (selectedAnswerId == null) {
                Snackbar.make(rootView, AppConfig.getRawString(Strings.SELECT_ANSWER), Snackbar.LENGTH_LONG).show();
            } else {
                if (NetworkUtils.isOnline(getActivity())) {
                    // A negative index would fall back to the first question.
                    submitAnswer(questions.get(currentIndex >= 0 ? currentIndex : 0));
                } else {
                    Snackbar.make(rootView, AppConfig.getRawString(Strings.NO_NETWORK), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the poll questions
     */
    private void loadQuestions(String pollid) {
        // The spinner replaces the question until onLoadFinished handles loader 200002.
        questionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Set up post params for server
        List<ParcelableNameValuePair> params = new ArrayList<>();
        String eventId = SessionManager.getInstance().getEventId();
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("pollid", pollid));
        params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(getActivity(), SessionManager.getInstance().getEventId())));
        // The device's ANDROID_ID is sent as "udid", the same way submitAnswer does it.
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        params.add(new ParcelableNameValuePair("udid", androidId));

        VotingRequestObject requestObject = new VotingRequestObject(params, true);

        // The id 200002 given here matches the loader id, and onLoadFinished switches on that id
        // to tell a question fetch from a vote.
        AsyncInputOperations operations = new AsyncInputOperations(200002, requestObject);
        // sqlEscapeString wraps the id as a quoted SQL literal, so a poll id of 42 becomes '42';
        // String.valueOf turns a null id into the text "null".
        operations.setQuery("Select * from votingpollquestions where votingpollid = " + DatabaseUtils.sqlEscapeString(String.valueOf(pollid)));

        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", operations);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // restartLoader is used when a loader already exists so the new bundle takes effect,
            // since initLoader would reuse the old loader and its old arguments; forceLoad starts
            // the work at once.
            Loader attendeeLoader = activity.getSupportLoaderManager().getLoader(200002);
            if (attendeeLoader != null) {
                activity.getSupportLoaderManager()
                        .restartLoader(200002, bundle, this).forceLoad();
            } else {
                activity.getSupportLoaderManager()
                        .initLoader(200002, bundle, this).forceLoad();
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // With no arguments, the loader is built with a null operation.
        AsyncInputOperations voteObject = null;
        if (args != null) {
            voteObject = (AsyncInputOperations) args.getParcelable("votingRequestObject");
        }
        return new AsyncDataLoader<>(getActivity(), new PollFetcher(this), voteObject);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Results arriving after the view hierarchy is gone have nothing to update.
        if (rootView == null) {
            return;
        }
        switch (loader.getId()) {
            case 200002:
                // Whatever the outcome, the spinner is hidden; a null result leaves the empty
                // question layout visible.
                progressBar.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                if (data != null) {
                    VotingResponseObject response = (VotingResponseObject) data;
                    // Success needs a non-null status, no error and a status of "200" or
                    // "dbsuccess", both compared ignoring case.
                    if (response.getStatus() != null && response.getError() == null) {
                        if (response.getStatus().equalsIgnoreCase("200") || response.getStatus().equalsIgnoreCase("dbsuccess")) {

                            questions = (List<PollQuestionObject>) response.getData();
                            if (questions.size() > 0) {
                                questionCount = questions.size();
                                // Starts at the first question after the last answered one, so a
                                // partly finished poll resumes where it stopped.
                                currentIndex = findAnsweredIndex(questions);
                                showQuestion(questions, currentIndex, questionCount);
                            } else if (questions.size() == 0) {
                                // An empty list hides the question area and shows the
                                // not-available text instead.
                                questionLayout.setVisibility(View.GONE);
                                notAvailableText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Snackbar.make(rootView, AppConfig.getRawString(Strings.VOTE_FAILED), Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        // Only this branch, where there is a missing status or an error, also
                        // hides the vote button.
                        Snackbar.make(rootView, AppConfig.getRawString(Strings.VOTE_FAILED), Snackbar.LENGTH_LONG).show();
                        voteButton.setVisibility(View.GONE);
                    }
                }
                break;
            // Result of a vote sent by submitAnswer.
            case 200003:
                questionLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (data != null) {
                    VotingResponseObject votingResponseObject = (VotingResponseObject) data;
                    // Only status "200" counts as success here; a constant on the left means a
                    // null status is simply treated as failure.
                    if ("200".equalsIgnoreCase(votingResponseObject.getStatus())) {
                        // With 3 questions, currentIndex 2 is the last one, so the poll ends
                        // instead of advancing.
                        if (currentIndex == questionCount - 1) {
                            if (!StringUtils.isEmpty(poll.getMessage())) {
                                // The poll's message is shown in a dialog, and leaving happens
                                // only after Continue is pressed.
                                OptionDialog.show(getActivity(), false, "", poll.getMessage(), AppConfig.getRawString(Strings.CONTINUE), new ActionDialog.AlertButtonListener() {
                                    @Override
                                    public void onClick(View v, ActionDialog dialog) {
                                        dialog.dismiss();
                                        questionLayout.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        handler.sendEmptyMessage(2);
                                    }
                                });
                            } else {
                                questionLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // Moves to the next question and clears the selection so the previous
                            // answer cannot be resubmitted for it.
                            currentIndex++;
                            if (currentIndex < questionCount) {
                                showQuestion(questions, currentIndex, questionCount);
                            }
                            onResult(null);
                        }
                    } else {
                        // The server's error value is used as the key for the displayed string.
                        Snackbar.make(rootView, AppConfig.getRawString(votingResponseObject.getError()), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Submit the answer to server
     */
    private void submitAnswer(PollQuestionObject pollQuestionObject) {
        questionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        List<ParcelableNameValuePair> params = new ArrayList<>();
        String eventId = SessionManager.getInstance().getEventId();
        params.add(new ParcelableNameValuePair("eventid", eventId));
        // Unlike the fetch, this request has no local query set, only the vote parameters.
        params.add(new ParcelableNameValuePair("votingpollid", pollId));
        params.add(new ParcelableNameValuePair("votingpollquestionid", pollQuestionObject.getId()));
        params.add(new ParcelableNameValuePair("votingpollquestionanswerid", selectedAnswerId));
        params.add(new ParcelableNameValuePair("lang", DeviceIds.getLanguage(getActivity(), SessionManager.getInstance().getEventId())));
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        params.add(new ParcelableNameValuePair("udid", androidId));

        VotingRequestObject requestObject = new VotingRequestObject(params, true);

        AsyncInputOperations operations = new AsyncInputOperations(200003, requestObject);

        Bundle bundle = new Bundle();
        bundle.putParcelable("votingRequestObject", operations);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Loader attendeeLoader = activity.getSupportLoaderManager().getLoader(200003);
            if (attendeeLoader != null) {
                activity.getSupportLoaderManager()
                        .restartLoader(200003, bundle, this).forceLoad();
            } else {
                activity.getSupportLoaderManager()
                        .initLoader(200003, bundle, this).forceLoad();
            }
        }
    }

    /**
     * Shows the question at the given position
     */
    private void showQuestion(List<PollQuestionObject> questions, int index, int size) {

        // For index 1 of 5 this reads "2", the localized "of" text, then "5".
        questionNumberText.setText(index + 1 + " " + AppConfig.getRawString(Strings.OF) + " " + size);

        List<Option> options = new ArrayList<>();
        options = questions.get(index).getOptions();

        questionText.setText(questions.get(index).getText());

        // A fresh adapter gets this fragment as its PollListener, which is how selections reach
        // onResult.
        adapter = new VotingOptionAdapter(options, getActivity(), getActivity(), this);
        optionsRecycler.setAdapter(adapter);
        // Disabling nested scrolling lets the options scroll with the surrounding layout.
        optionsRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Returns the position after the last question whose answered flag is "1", ignoring case. For
     * flags [1,1,0] it returns 2, for [0,1,0] also 2, and for none answered 0. Each question's
     * answered value must be non-null.
     */
    private int findAnsweredIndex(List<PollQuestionObject> questions) {
        int index = 0;
        List<Option> ob = new ArrayList<>();
        for (PollQuestionObject questionObject : questions) {
            if (questionObject.getAnswered().equalsIgnoreCase("1"))
                index = questions.indexOf(questionObject) + 1;
        }
        // When every question is answered, the index equals the size, so the poll starts again at
        // the first question.
        if (index == questions.size()) index = 0;
        return index;
    }

    @Override
    public void onLoaderReset(Loader<Object> arg0) {}

    /**
     * Must run before any load, because loader results and styling rely on these fields being set.
     */
    private void bindViews() {
        questionText = (TextView) rootView.findViewById(R.id.tv_poll_question);
        questionNumberText = (TextView) rootView.findViewById(R.id.tv_question_number);
        voteButton = (Button) rootView.findViewById(R.id.button_vote);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        notAvailableText = (TextView) rootView.findViewById(R.id.tv_polls_not_available);
        questionLayout = (RelativeLayout) rootView.findViewById(R.id.rel_poll_question);
        optionsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view_options);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        optionsRecycler.setLayoutManager(manager);

        // The not-available text stays hidden until a load returns no questions.
        notAvailableText.setVisibility(View.GONE);
        notAvailableText.setText(AppConfig.getRawString(Strings.NOT_AVAILABLE));
        voteButton.setText(AppConfig.getRawString(Strings.VOTE));

    }

}
