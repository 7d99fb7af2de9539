package app.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import androidx.loader.app.LoaderManager;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.ViewStyler;
import app.locale.AppConfig;
import data.DataHelper;
import java.util.List;
import app.polls.PollsAdapter;
import app.polls.Reloadable;

public class SessionDetailFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object>, Reloadable {

    private static final String KEY_IS_FROM_AGENDA = "isFromAgenda";
    private static final String KEY_IS_FROM_AGENDA_MEETING = "isFromAgendaMeeting";
    private static final String KEY_MY_AGENDA = "myagenda";
    private static final String KEY_IS_MODULE_AGENDA = "isModuleAgenda";
    private static final String KEY_IS_CHILD_AGENDA = "isChildAgenda";

    Record session;
    private List<PollObject> polls;
    private PollsAdapter eventObserver;

    private volatile String sessionId;
    private String eventId;

    private String ratingState;

    private boolean isInAgenda;
    private String eventId2;

    private boolean agendaEnabled;
    private boolean isModuleAgenda;
    private boolean isChildAgenda;
    private BroadcastReceiver calendarReceiver;

    private boolean dataLoaded;
    private volatile String launcherId;
    private boolean allowAnonymous;
    private String reviewEnabled;
    private boolean hasQuestions;
    private Handler handler;

    private void promptRating(String sessionId_) {

        // Figure out which kind of rating the session allows.
        boolean sessionRating = false;
        // A missing key counts the same as a value other than "1".
        if (session.hasKey("allowSessionRating") && session.getValue("allowSessionRating").equals("1"))
            sessionRating = true;

        boolean sessionReview = false;
        if (session.hasKey("allowsessionreview") && session.getValue("allowsessionreview").equals("1"))
            sessionReview = true;

        // If the session rating settings are just off, then cancel out
        if (!(sessionRating && eventId.equals("1")) && !(sessionReview && reviewEnabled.equals("1"))) {
            return;
        }

        startLoader(ratingState, sessionId_);
    }

    static Handler getHandler(SessionDetailFragment a) {
        return a.handler;
    }

    static String getSessionId(SessionDetailFragment a) {
        return a.sessionId;
    }

    public void refreshPolls() {
        // Polls are reloaded only after the adapter exists.
        if (eventObserver != null) {
            polls = loadPolls();
            eventObserver.updatePolls(polls);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent rdata = data;
        // A 415 result without data is answered by building a link back to this session and
        // passing 415 to the host activity, which then finishes; with data present nothing is
        // forwarded.
        if (resultCode == 415) {
            if (rdata == null) {
                rdata = new Intent();
                rdata.putExtra("eventid", session.getValue("eventid"));
                // With launcherId "12" and sessionId "34" the link is
                // "/launcherId:12/detailId:34".
                rdata.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + sessionId);

                getActivity().setResult(415, rdata);
                getActivity().finish();
            }
        } else if (Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            String mKeyType = data.getStringExtra("KEY_TYPE");

            // Only a rating request continues to the session rating.
            if (StringUtils.isEmpty(mKeyType) || !"2".equals(mKeyType)) {
                return;
            }
            promptRating(sessionId);
        } else if (6989 == resultCode) {
            if (data == null || !data.hasExtra("AGENDA_KEY_REFRESH_DATA")) {
                return;
            }
            // This runs only when the refresh extra is present, and marks the data as loaded
            // before finishing with a result.
            dataLoaded = true;
            finishWithResult(true);
        }

        // For a data-less 415 the parent receives the newly built intent; in every other case it
        // receives the original data.
        super.onActivityResult(requestCode, resultCode, rdata);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowAnonymous = FeatureFlags.isEnabled("105") || FeatureFlags.isEnabled("110");
        Bundle args = getArguments();
        // Each argument is read only when its key is present; otherwise the field keeps its
        // default of false.
        if (args.containsKey(KEY_IS_FROM_AGENDA))
            agendaEnabled = args.getBoolean(KEY_IS_FROM_AGENDA);

        if (args.containsKey(KEY_IS_FROM_AGENDA_MEETING))
            hasQuestions = args.getBoolean(KEY_IS_FROM_AGENDA_MEETING);

        if (args.containsKey(KEY_IS_MODULE_AGENDA))
            isModuleAgenda = args.getBoolean(KEY_IS_MODULE_AGENDA);

        if (args.containsKey(KEY_MY_AGENDA)) {
            String s = getArguments().getString(KEY_MY_AGENDA);
            // Only "1" or "0" change isInAgenda; null or any other value leaves it as it was.
            if (s != null) {
                if (s.equalsIgnoreCase("1")) isInAgenda = true;
                else if (s.equalsIgnoreCase("0")) isInAgenda = false;
            }
        }

        if (args.containsKey(KEY_IS_CHILD_AGENDA))
            isChildAgenda = getArguments().getBoolean(KEY_IS_CHILD_AGENDA);

        setHasOptionsMenu(true);

        // The suffix is appended with no separator, so a package "a.b" gives
        // "a.bACTION_UPDATE_LAUNCHER".
        String action = getContext().getPackageName() + "ACTION_UPDATE_LAUNCHER";

        AppSettings.registerReceiver(getContext(), action, calendarReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (agendaEnabled) {
            if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(eventId2)) {
                final List<Record> records = DataHelper.rawQueryAll(eventId2);
                if (records.size() > 0) {
                    session = records.get(0);
                    if (session.getValue("ismyagenda") != null) {
                        if (session.getValue("ismyagenda").equalsIgnoreCase("0"))
                            isInAgenda = false;
                        else if (session.getValue("ismyagenda").equalsIgnoreCase("1"))
                            isInAgenda = true;
                    }
                }
            }
        } else
            session = DataHelper.queryFirstRowWithArg("sessions", "id", sessionId);

        // A missing "meeting" value counts as "0", so the share item appears unless the session is
        // marked as a meeting.
        if ((FeatureFlags.matchesFlag("10", session.getValue("eventid")) || FeatureFlags.matchesFlag("107", session.getValue("eventid"))) && session.getValueOrDefault("meeting", "0").equals("0")) {
            MenuItem ittem = menu.add(Menu.NONE, 498, Menu.NONE, AppConfig.getRawString("session_action_share"));
            ittem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ittem.setIcon(ViewStyler.tintDrawable(getActivity(), com.crowdcompass.appOgVXiMBaV6.R.drawable.icon_share, AppConfig.getIntValue("navigationColor")));
        }
    }
}
