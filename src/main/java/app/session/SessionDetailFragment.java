package app.session;

import account.UserSession;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.crowdcompass.eventapp.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionHelper;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.OptionDialog;
import data.DataSource;
import app.db.TapcrowdDatabase;
import java.util.ArrayList;
import java.util.List;
import app.locale.AppConfig;
import meeting.MeetingService;
import app.polls.PollsAdapter;
import app.polls.Reloadable;

public class SessionDetailFragment extends BaseFragment implements
    View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

  public SessionDetailFragment() { super(); }

  private Cell headerCell;
  LinearLayout actionsLayout;
  private ProgressDialog progressDialog;
  private boolean displayQuestions;
  private SessionHelper sessionHelper;
  private LoadTask loadTask;
  private String launcherId;
  private PollsAdapter pollsAdapter;
  private RecyclerView pollsList;
  private boolean isRegistered;
  private boolean pollsEnabled;
  private boolean isFavorite;
  private ImageView headerImage;
  private LinearLayout headerLayout;
  private boolean hasNotes;
  private boolean isMeeting;
  private TextView capacityText;
  private TextView capacityLabel;
  private int registeredCount;
  private int capacity;
  private LinearLayout capacityLayout;
  private String subtitle;
  private ProgressBar progressBar;
  private boolean isAttending;
  private boolean isFull;
  private Record conversation;
  private String roomId;
  private String roomName;
  DataSource dataSource;
  Cell footerCell;
  private volatile String sessionId;
  private volatile String eventId;
  Record session;
  View rootView;
  private final int requestCode = 5344;
  private final int permissionRequestCode = 498;
  private String regRoles = AppConstants.DEFAULT_REG_ROLES;
  private String titleText = "";
  private String descriptionText = "";
  private List<PollObject> polls = new ArrayList<>();
  private int colorRed = Color.rgb(231, 76, 60);
  private int colorOrange = Color.rgb(243, 156, 18);
  private int colorGreen = Color.rgb(46, 204, 113);
  private Handler confirmHandler =
      new Handler(
          new Handler.Callback() {
            public boolean handleMessage(Message msg) {
              if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
              Activity activity = getHostActivity();
              if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                  activity.finish();
                  handleIntent(intent);
                }
              }
              return true;
            }
          });

  private Handler handler =
      new Handler(
          new Handler.Callback() {
            public boolean handleMessage(Message msg) {
              ActionDialog.AlertButtonListener clickListener =
                  new ActionDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(View widget, ActionDialog dialog) {
                      dialog.dismiss();
                      confirmHandler.sendEmptyMessage(0);
                    }
                  };
              String message = msg.getData().getString("registrationErrorMessage");
              OptionDialog.showAlert(
                  getContext(),
                  false,
                  "",
                  message,
                  AppConfig.getRawString("general_alert_button_ok"),
                  clickListener);
              return false;
            }
          });

  // Refreshes the unread count when a broadcast arrives.
  private BroadcastReceiver unreadReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          findConversation();
          if (getSession(SessionDetailFragment.this) != null
              && getSession(SessionDetailFragment.this).has("unreadcount")) {
            SessionDetailFragment fragment = SessionDetailFragment.this;
            fragment.onSelectionChanged(
                Integer.parseInt(getSession(fragment).getStringOrDefault("unreadcount", "0")));
          }
        }
      };
  private boolean receiverRegistered = false;

  private void showMeetingConfirmation(final int action) {
    this.progressDialog = new ProgressDialog(getHostActivity());
    this.progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    MeetingService.respond(getHostActivity(),
        new MeetingService.Callback() {
          @Override
          public void onSuccess() {
            String status;
            if (action == R.id.accept) {
              status = "confirmed";
            } else {
              status = "declined";
            }

            // Store the updated status.
            ContentValues values = new ContentValues();
            values.put("meetingstatus", status);
            TapcrowdDatabase.updateRowsWhere(
                "persprog",
                values,
                "sessionid = " + getSessionId(SessionDetailFragment.this)
                    + " AND attendeeid = " + UserSession.getAttendeeId(getContext()));

            // Reload attendees.
            showAttendees();

            // Destroy the progress dialog.
            if (getProgressDialog(SessionDetailFragment.this) != null
                && getProgressDialog(SessionDetailFragment.this).isShowing()) {
              getProgressDialog(SessionDetailFragment.this).dismiss();
            }

            // Track.
            if (status.equalsIgnoreCase("confirmed")) {
              Tracker.Analytics.logEvent(
                  "acceptmeeting",
                  "session",
                  getSessionId(SessionDetailFragment.this));
            } else {
              Tracker.Analytics.logEvent(
                  "declinemeeting",
                  "session",
                  getSessionId(SessionDetailFragment.this));
            }

            rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
          }

          @Override
          public void onError(String error) {
            // Destroy the progress dialog.
            if (getProgressDialog(SessionDetailFragment.this) != null
                && getProgressDialog(SessionDetailFragment.this).isShowing()) {
              getProgressDialog(SessionDetailFragment.this).dismiss();
            }
            OptionDialog.showMessage(getHostActivity(), false, "", error);
          }
        },
        sessionId,
        action == R.id.accept);
  }

  /**
   * Sets up the question action
   *
   * @param styleAsAction - true to style as an agenda action, false for a regular action
   */
  private void setupQuestionAction(boolean styleAsAction) {
    if (session.has("allowQandA")) {
      String allowQandA = session.getString("allowQandA");
      if (allowQandA.equals("1")) {
        // read the roles of the local registrant
        Record user =
            TapcrowdDatabase.queryFirstRowWithArg(
                "registrant", "id", UserSession.getUserRecord(getHostActivity()).getString("id"));
        regRoles = user.getStringOrDefault("reg_roles", "");
        if (StringUtils.isEmpty(regRoles)) regRoles = AppConstants.DEFAULT_REG_ROLES;
        else {
          // just take the first role
          String[] tmp = regRoles.split(",");
          if (tmp != null) regRoles = tmp[0];
        }

        // a speaker keeps the role only for the sessions they speak at
        if (regRoles.equalsIgnoreCase(AppConstants.SPEAKER_ROLE)) {
          String id = UserSession.getRegistrantId(getHostActivity());
          // determine which speakers are part of this session
          String query =
              "SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session ON "
                  + "speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid = "
                  + session.getString("id")
                  + " AND speakers.registrantid= "
                  + id;
          List<Record> rs = TapcrowdDatabase.rawQueryAll(query);
          if (rs == null || rs.isEmpty()) {
            regRoles = AppConstants.DEFAULT_REG_ROLES;
          }
        }
        Record questionSettings =
            TapcrowdDatabase.queryFirstRowWithArg(
                "questionsettings", "eventid", session.getString("eventid"));

        final boolean anonymousAllowed =
            questionSettings
                .getStringWithFallback("allowanonymous", "0", false)
                .equalsIgnoreCase("1");
        boolean isHandled = false; // set when the registrant has a role other than the default
        if (AppConstants.DEFAULT_REG_ROLES.equals(regRoles)) {
          if (questionSettings.has("displayquestions")) {
            displayQuestions =
                questionSettings.getString("displayquestions").equalsIgnoreCase("1");
          }
        } else {
          isHandled = true;
        }
        // display with the launcher
        if (!displayQuestions && !isHandled) {
          Record record =
              TapcrowdDatabase.queryFirstRowWithArg("launchers", "moduletypeid", "102");
          View.OnClickListener clickListener =
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Tracker.Analytics.logEvent(
                      "askaquestion",
                      "session",
                      getSessionId(SessionDetailFragment.this));
                  Intent intent = new Intent();
                  intent.putExtra("sessionid", getSessionId(SessionDetailFragment.this));
                  intent.putExtra("eventid", session.getString("eventid"));
                  intent.putExtra("anonymous", anonymousAllowed);

                  Navigator.navigateTo(
                      getHostActivity(),
                      intent,
                      Navigator.ASK_QUESTION_ANONYMOUS,
                      session.getString("name"));
                }
              };
          if (styleAsAction) {
            Drawable icon =
                ViewStyler.getTintedIcon(
                    getHostActivity(),
                    R.drawable.icon_question_agenda,
                    AppConfig.getIntValue("actionImageOverlayColor"));
            ViewStyler.styleAgendaAction(
                    rootView, record.getString("title"), clickListener, icon)
                .setBackgroundDrawable(ViewStyler.getDefaultBackground());
          } else {
            Drawable icon =
                ViewStyler.getTintedIcon(
                    getHostActivity(),
                    R.drawable.icon_question,
                    AppConfig.getIntValue("actionImageOverlayColor"));
            ViewStyler.styleAction(rootView, record.getString("title"), clickListener, icon)
                .setBackgroundDrawable(ViewStyler.getDefaultBackground());
          }
        }
        // otherwise the question form is opened directly
        else {
          View.OnClickListener onClickListener =
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Tracker.Analytics.logEvent(
                      "askaquestion",
                      "session",
                      getSessionId(SessionDetailFragment.this));
                  Intent intent = new Intent();
                  intent.putExtra("sessionid", getSessionId(SessionDetailFragment.this));
                  intent.putExtra("eventid", session.getString("eventid"));
                  intent.putExtra("sessionname", session.getString("name"));
                  Navigator.navigateTo(
                      getHostActivity(),
                      intent,
                      Navigator.ASK_QUESTION,
                      session.getString("name"));
                }
              };
          String displayMessage = AppConfig.getRawString(AppConstants.QUESTION_LABEL_KEY);
          if (styleAsAction) {
            Drawable icon =
                ViewStyler.getTintedIcon(
                    getHostActivity(),
                    R.drawable.icon_question_agenda,
                    AppConfig.getIntValue("actionImageOverlayColor"));
            ViewStyler.styleAgendaAction(rootView, displayMessage, onClickListener, icon)
                .setBackgroundDrawable(ViewStyler.getDefaultBackground());
          } else {
            Drawable icon =
                ViewStyler.getTintedIcon(
                    getHostActivity(),
                    R.drawable.icon_question,
                    AppConfig.getIntValue("actionImageOverlayColor"));
            ViewStyler.styleAction(rootView, displayMessage, onClickListener, icon)
                .setBackgroundDrawable(ViewStyler.getDefaultBackground());
          }
        }
      }
    }
  }

}
