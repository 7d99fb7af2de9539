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
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.dasdvswewpowieq_2;
import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.modules.agenda.AgendaManager;
import com.tapcrowd.app.utils.AgendaItem;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.SessionManager;
import db.AppDatabase;
import locale.AppConfig;
import app.ratingreview.RatingReviewService;
import user.UserSession;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.RatingBar;
import com.crowdcompass.app.R;
import com.tapcrowd.app.modules.agenda.AgendaRequestObject;
import com.tapcrowd.app.utils.AppConfig;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import loaders.AsyncLoader;
import locale.AppSettings;
import android.graphics.drawable.GradientDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.EventSettings;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.views.StatusLabelView;
import compat.ColorUtils;
import config.AppConfig;
import app.agenda.sync.AgendaSyncService;
import java.util.Arrays;
import java.util.LinkedList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import com.tapcrowd.app.utils.ImagePagerAdapter;
import com.tapcrowd.app.utils.RegistrationHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.tapcrowd.app.utils.AppSettings;
import data.DataHelper;
import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import app.chat.PubNubManager;
import app.checkin2.CheckinHelper;
import app.user.UserSession;
import app.viewmodel.SessionViewModel;
import com.tapcrowd.app.modules.Gallery;
import com.tapcrowd.app.utils.ActionUtils;
import com.tapcrowd.app.utils.ConfbagButton;
import com.tapcrowd.app.utils.DocumentUtils;
import com.tapcrowd.app.utils.EventConfig;
import com.tapcrowd.app.utils.FeatureUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LinkedObjectsHelper;
import com.tapcrowd.app.utils.LogUtils.Logger;
import com.tapcrowd.app.utils.PermissionUtils;
import com.tapcrowd.app.utils.ScreenTracker;
import com.tapcrowd.app.views.ExpandableHtmlDescriptionView;
import android.content.pm.PackageManager;
import android.provider.Settings;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.CalendarHelper;
import com.tapcrowd.app.utils.SessionCallback;
import auth.UserSession;
import loader.AsyncLoader;
import theme.ThemeConfig;
import java.util.Iterator;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.ShareUtils;
import com.tapcrowd.app.utils.RefreshCallback;
import com.tapcrowd.app.utils.CurrentEvent;
import com.tapcrowd.app.utils.LogUtils;
import app.polls.PollFetcher;
import async.OperationLoader;
import badge.BadgeDataSource;
import java.lang.ref.WeakReference;

/**
 * Shows the details of a session.
 */
public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {


  /**
   * The public no-argument constructor lets the platform re-create the fragment by reflection. All
   * per-session input therefore arrives through getArguments(), which onCreate and onCreateView
   * read.
   */
  public SessionDetailFragment() { super(); }

  /**
   * Fields from here down hold view references and per-screen state. They are filled while the
   * view is built and read later by click handlers, loader callbacks and lifecycle methods.
   */
  private Cell headerCell;
  LinearLayout actionsLayout;
  /**
   * The blocking dialog that showMeetingConfirmation creates. Both MeetingService callbacks
   * dismiss it through getProgressDialog.
   */
  private ProgressDialog progressDialog;
  /**
   * Starts false. setupQuestionAction sets it from the event's question settings, and the star
   * click handler in bindSession forces it to true through setDisplayQuestions.
   */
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
  /**
   * Volatile so that a write made on one thread is visible to reads from other threads, such as
   * callbacks and the background task.
   */
  private volatile String sessionId;
  private volatile String eventId;
  Record session;
  View rootView;
  /**
   * Has the same value as the menu item id handled by the first case of onOptionsItemSelected,
   * which opens the notes screen.
   */
  private final int requestCode = 5344;
  /**
   * Has the same value as the share menu item id that onCreateOptionsMenu adds and
   * onOptionsItemSelected dispatches to shareSession.
   */
  private final int permissionRequestCode = 498;
  /**
   * Starts as the default role. setupQuestionAction and onCreateView replace it with the
   * registrant's first role.
   */
  private String regRoles = AppConstants.DEFAULT_REG_ROLES;
  private String titleText = "";
  private String descriptionText = "";
  private List<PollObject> polls = new ArrayList<>();
  /**
   * These red, orange and green RGB triples match the ones SessionViewHolder uses for the
   * full/closed, registration-required and registered status labels.
   */
  private int colorRed = Color.rgb(231, 76, 60);
  private int colorOrange = Color.rgb(243, 156, 18);
  private int colorGreen = Color.rgb(46, 204, 113);
  /**
   * Any message, whatever its content, runs this callback. It dismisses a still-visible dialog,
   * finishes the host activity, then passes that activity's intent to handleIntent. Messages reach
   * it from the OK button of the alert that handler shows.
   */
  private Handler confirmHandler =
      new Handler(
          new Handler.Callback() {
            public boolean handleMessage(Message msg) {
              // The dialog is dismissed before the activity finishes so that its window is not
              // left attached to a finishing activity.
              if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
              // Without a host activity or an intent the callback does nothing, but it still
              // reports the message as handled.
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

  /**
   * Shows a non-cancelable alert whose text is the "registrationErrorMessage" string from the
   * message bundle. Pressing OK dismisses the alert and posts an empty message to confirmHandler,
   * which closes the screen.
   */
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
              // When the bundle has no such key the message is null, and the alert is shown with
              // no body text.
              String message = msg.getData().getString("registrationErrorMessage");
              OptionDialog.showAlert(
                  getContext(),
                  false,
                  "",
                  message,
                  AppConfig.getRawString("general_alert_button_ok"),
                  clickListener);
              // Returning false tells Handler that the callback did not fully handle the message,
              // so Handler's own handleMessage runs after it.
              return false;
            }
          });

  // Refreshes the unread count when a broadcast arrives.
  private BroadcastReceiver unreadReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Each broadcast re-reads the conversation row. When the session record carries an
          // "unreadcount", that number goes to onSelectionChanged and from there to the badge
          // LiveData; for example "3" becomes 3. A session with no such key leaves the badge
          // unchanged.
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

  /**
   * Sends the accept or decline answer for a meeting invite. A blocking progress dialog stays up
   * until one of the two callbacks dismisses it. In onClick only the accept button calls this
   * method; decline opens a separate screen instead.
   */
  private void showMeetingConfirmation(final int action) {
    this.progressDialog = new ProgressDialog(getHostActivity());
    this.progressDialog.setMessage(AppConfig.getRawString("general_alert_message_loading"));
    // The dialog cannot be cancelled, so the user has to wait for the network answer; both
    // callbacks dismiss it.
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    // The response is sent for the shown sessionId; the last argument is true only when the
    // clicked view was the accept button.
    MeetingService.respond(getHostActivity(),
        new MeetingService.Callback() {
          @Override
          public void onSuccess() {
            String status;
            // The stored status string is chosen from the same button id that decided the request
            // flag, so the local row matches what was sent.
            if (action == R.id.accept) {
              status = "confirmed";
            } else {
              status = "declined";
            }

            // Store the updated status.
            ContentValues values = new ContentValues();
            values.put("meetingstatus", status);
            // The update is limited to the persprog row that links this session to the signed-in
            // attendee, so other attendees keep their own meetingstatus.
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

            // After a successful answer the accept/decline row is hidden. onResume hides it too,
            // because the persprog row is no longer "awaiting response".
            rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
          }

          @Override
          public void onError(String error) {
            // Destroy the progress dialog.
            if (getProgressDialog(SessionDetailFragment.this) != null
                && getProgressDialog(SessionDetailFragment.this).isShowing()) {
              getProgressDialog(SessionDetailFragment.this).dismiss();
            }
            // The error text from the service is shown as it is, with no title.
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
    // Does nothing unless the session's allowQandA is exactly "1". It works out the registrant's
    // effective role, then chooses between two cells: one that opens the anonymous ask screen
    // titled by a launcher, and one that opens the ask-question form directly.
    if (session.has("allowQandA")) {
      String allowQandA = session.getString("allowQandA");
      if (allowQandA.equals("1")) {
        // read the roles of the local registrant
        Record user =
            TapcrowdDatabase.queryFirstRowWithArg(
                "registrant", "id", UserSession.getUserRecord(getHostActivity()).getString("id"));
        // A missing reg_roles value falls back to "", which the next line turns into the default
        // role.
        regRoles = user.getStringOrDefault("reg_roles", "");
        // Only the first comma-separated role is used; for example "a,b" becomes "a".
        if (StringUtils.isEmpty(regRoles)) regRoles = AppConstants.DEFAULT_REG_ROLES;
        else {
          // just take the first role
          String[] tmp = regRoles.split(",");
          if (tmp != null) regRoles = tmp[0];
        }

        // a speaker keeps the role only for the sessions they speak at
        if (regRoles.equalsIgnoreCase(AppConstants.SPEAKER_ROLE)) {
          // The speaker role is kept only when this registrant is a speaker on this very session;
          // otherwise the registrant is treated as having the default role.
          String id = UserSession.getRegistrantId(getHostActivity());
          // determine which speakers are part of this session
          String query =
              "SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session ON "
                  + "speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid = "
                  + session.getString("id")
                  + " AND speakers.registrantid= "
                  + id;
          // A null or empty result means no speakers row links this registrant to this session.
          List<Record> rs = TapcrowdDatabase.rawQueryAll(query);
          if (rs == null || rs.isEmpty()) {
            regRoles = AppConstants.DEFAULT_REG_ROLES;
          }
        }
        // Question settings are stored per event. The event id comes from the session record.
        Record questionSettings =
            TapcrowdDatabase.queryFirstRowWithArg(
                "questionsettings", "eventid", session.getString("eventid"));

        // "allowanonymous" must be "1" for anonymous questions to be offered; when it is missing,
        // "0" is used.
        final boolean anonymousAllowed =
            questionSettings
                .getStringWithFallback("allowanonymous", "0", false)
                .equalsIgnoreCase("1");
        boolean isHandled = false; // set when the registrant has a role other than the default
        // Only default-role users read the event's displayquestions flag. Any other role skips it
        // and sets isHandled, which always leads to the direct form below.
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
          // The launcher row found by module type "102" supplies only the title of this cell.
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
                  // Passes the event-level anonymous permission to the ask screen opened under
                  // ASK_QUESTION_ANONYMOUS.
                  intent.putExtra("anonymous", anonymousAllowed);

                  Navigator.navigateTo(
                      getHostActivity(),
                      intent,
                      Navigator.ASK_QUESTION_ANONYMOUS,
                      session.getString("name"));
                }
              };
          // styleAsAction picks the agenda-style cell with its agenda icon, or the regular action
          // cell with the regular icon. Both variants get the same default background.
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
          // Reached when displayQuestions is true or the role is not the default one. The form
          // receives the session id, event id and session name.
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
          // The label comes from the localized QUESTION_LABEL_KEY string rather than from a
          // launcher title.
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


    /**
     * A second group of state fields. These are used by the attendee, conversation, poll, rating
     * and agenda-toggle code below.
     */
    private ProgressBar progressBar;
    private LinearLayout pollsContainer;
    View rootView;
    AgendaItem session;
    private AgendaItem conversation;
    private String eventId;
    /**
     * Filled lazily from the session record or from the intent extra "id". getOrCreateConversation
     * and findConversation key the conversation row on it.
     */
    private String chatConversationId;
    private String pubnubChannelId;
    private volatile String sessionId;
    /**
     * "1" means the rating cell is shown and "2" means the review cell is shown. onCreateView sets
     * it; promptRating and showRatingDialog read it.
     */
    private String ratingState;
    /**
     * Becomes true once an agenda change has been reported through finishWithResult(true).
     * onBackPressed reports false only while it is still false.
     */
    private boolean dataLoaded;
    /**
     * True when the shown session is in the user's agenda. The star icon and the
     * register/unregister buttons are drawn from it, and saveAgendaLocally, removeFromAgenda and
     * onLoadFinished keep it current.
     */
    private boolean isInAgenda;
    /**
     * Holds at most one running rating/review fetch; startLoader cancels the previous one before
     * starting another.
     */
    private SessionDataTask loadTask;
    /**
     * The PollsAdapter behind the horizontal poll row. It is null until setupPollList runs, which
     * makes refreshPolls a no-op until then; onDestroy stops its timers.
     */
    private PollsAdapter eventObserver;
    private List<PollObject> polls;
    private RecyclerView pollList;
    /**
     * The attendee list cell from the last showAttendees call. It is kept so that the next call
     * can empty it.
     */
    private Cell attendeeCell;

    /**
     * Returns false for "" and for "0" in any case, and true for any other string; for example
     * "812" gives true. A null argument throws inside the try, is caught, and also gives false.
     */
    private boolean isFlagSet(String flag) {
        try {
            if (flag.isEmpty()) {
                return false;
            }
            return !flag.equalsIgnoreCase("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the meeting's attendees in one cell, one per line, each line starting with a status
     * icon. Nothing is added for non-meetings or when no attendee rows exist.
     */
    private void showAttendees() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        // Reads attendees joined with their persprog meetingstatus, sorted by first name and then
        // name.
        final List<AgendaItem> attendees = loadAttendees(sessionId);


        // Only records whose "meeting" is exactly "1" count as meetings; a missing value is
        // treated as "0".
        boolean b = session.getOrDefault("meeting", "0").equals("1");
        if (b) {
            if (attendees.size() > 0) {
                Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.meeting_accepted);
                // An ImageSpan draws its drawable at the drawable's bounds, so each icon is given
                // a 48 by 48 pixel box (3 * 16) before use.
                drawable1.setBounds(0, 0, 3 * 16, 3 * 16);
                Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.meeting_declined);
                drawable2.setBounds(0, 0, 3 * 16, 3 * 16);
                Drawable drawable3 = getContext().getResources().getDrawable(R.drawable.meeting_pending);
                drawable3.setBounds(0, 0, 3 * 16, 3 * 16);

                CharSequence text = "";
                for (int i = 0, il = attendees.size(); i < il; i++) {
                    AgendaItem attendee = attendees.get(i);

                    String name = StringUtils.fullName(attendee.get("firstname"), attendee.get("name"));

                    // Two leading spaces: the span covers only index 0, so the first space is
                    // replaced by the icon and the second separates the icon from the name.
                    SpannableString span2 = new SpannableString("  " + name);

                    // "confirmed" gets the accepted icon and "declined" the declined icon; any
                    // other status, including a missing one, gets the pending icon.
                    span2.setSpan(attendee.getOrDefault("meetingstatus", "").equals("confirmed") ? new ImageSpan(drawable1, ImageSpan.ALIGN_BOTTOM)
                            : attendee.getOrDefault("meetingstatus", "").equals("declined") ? new ImageSpan(drawable2, ImageSpan.ALIGN_BOTTOM)
                            : new ImageSpan(drawable3, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    // The first line replaces the empty start text; each later line is joined with
                    // "\n". For two attendees the result is icon, "Ann", a newline, icon, "Bo".
                    text = text.equals("") ? span2 : TextUtils.concat(text, "\n", span2);
                }

                // The previous cell is emptied before a new one is added, so repeated calls from
                // onResume or after a meeting answer do not leave stale attendee text on screen.
                if (null != attendeeCell)
                    attendeeCell.removeAllViews();

                // Tapping with exactly one attendee opens that attendee's detail. With more, it
                // opens the attendee list filtered by this session and event.
                attendeeCell = DrawableUtils.addCell(rootView, new SpannableString(text), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (attendees.size() == 1) {
                            Intent i = new Intent();
                            i.putExtra("id", attendees.get(0).get("id"));
                            Navigator.open(H(), i, Navigator.ATTENDEE_DETAIL, AppConfig.translate("attendee_title_detail"));
                        } else {
                            Intent i = new Intent();
                            i.putExtra("sessionid", getSessionId(SessionDetailFragment.this));
                            i.putExtra("eventid", session.get("eventid"));
                            Navigator.open(H(), i, Navigator.ATTENDEE_LIST, AppConfig.translate("attendee_title_detail"));
                        }
                    }
                }, 0, DrawableUtils.tintedDrawable(H(), R.drawable.icon_contact, AppConfig.getColor("actionImageOverlayColor")));

                // Each rebuild gets the default cell background and full width.
                attendeeCell.setBackgroundDrawable(DrawableUtils.cellBackground());
                attendeeCell.setLayoutParams(params);
            }
        }
    }

    /**
     * Reads the chat id from the intent extra "id" only the first time. After that, each call
     * re-reads the conversation row so the unread data is current.
     */
    private AgendaItem findConversation() {
        if (chatConversationId == null) {
            chatConversationId = H().getIntent().getStringExtra("id");
        }
        conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);
        return conversation;
    }

    /**
     * The id goes through sqlEscapeString, so it becomes a quoted SQL literal; for example 42
     * becomes '42'. The join keeps only attendees that have a persprog row for this session.
     */
    private List<AgendaItem> loadAttendees(final String id) {
        final String query = String.format("SELECT attendees.*, persprog.meetingstatus FROM attendees INNER JOIN persprog ON attendees.id == persprog.attendeeid WHERE persprog.sessionid == %1$s ORDER BY firstname, name", DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        return AppDatabase.queryList(query);
    }

    /**
     * returns conversation, eventually making a new one based on the ID
     */
    private AgendaItem getOrCreateConversation() {
        // A conversation already loaded is returned as it is, without touching the database.
        if (conversation == null) {
            if (chatConversationId == null) {
                chatConversationId = H().getIntent().getStringExtra("id");
            }

            conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);

            // When no row has this id, one is created from the chat id, the channel id and the
            // session's event and name, marked as a session conversation, and then read back. Both
            // ids should be set first; onCreateView sets them from the session before calling
            // this.
            if (!conversation.has("id")) {
                ContentValues values = new ContentValues();
                values.put("id", chatConversationId);
                values.put("pubnubchannelid", pubnubChannelId);
                values.put("eventid", session.get("eventid"));
                values.put("name", session.get("name"));
                values.put("is_session_conversation", true);

                AppDatabase.insert("conversation", values);

                conversation = AppDatabase.getFirst("conversation", "id", chatConversationId);
            }
        }
        return conversation;
    }

    /**
     * Re-reads the session row, replacing the session field, and returns its stored calendar event
     * id. It returns "" when no id is stored.
     */
    private String getExportedCalendarId() {
        session = AppDatabase.getFirst("sessions", "id", sessionId);
        String rtsvalue = "";
        try {
            rtsvalue = session.getOrDefault("exported_calendar_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtsvalue;
    }

    /**
     * Builds the poll row: a horizontal RecyclerView inside a new section, preceded by a 1dp
     * separator.
     */
    private void setupPollList() {
        polls = loadPolls();
        pollList = new RecyclerView(H());
        RecyclerView.LayoutParams lpms = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        pollList.setLayoutParams(lpms);
        // These margins belong to the params object attached just above, so they still take effect
        // at the next layout.
        lpms.setMargins(0, 0, 0, 12);
        pollList.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(H(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.B0(true);
        pollList.setLayoutManager(layoutManager);
        pollList.setPadding(8, 0, 8, 0);

        View separator = new View(H());
        // The separator is 1dp high with a 2dp bottom margin, converted to pixels by dpToPx.
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawableUtils.dpToPx(1));
        separatorParams.setMargins(0, 0, 0, DrawableUtils.dpToPx(2));
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.parseColor("#f4f6f8"));

        LinearLayout parentWrapper = DrawableUtils.addSection(rootView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(12, 6, 12, 6);
        parentWrapper.setLayoutParams(params);
        parentWrapper.addView(separator);
        parentWrapper.addView(pollList);

        // The adapter receives the poll list, this fragment, and the fixed arguments "10" and
        // true.
        eventObserver = new PollsAdapter(polls, this, H(), "10", true);
        dasdvswewpowieq_2 snapHelper = new dasdvswewpowieq_2();
        snapHelper.ergbrbfbfbbbbfb(pollList);
        // On every scroll and whenever scrolling becomes idle, the listener calls into the layout
        // manager. On scroll it also calls into getSpeakerLoader(...). The dragging state does
        // nothing.
        pollList.uropiwpdzxcmvxn(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).c1();
                getSpeakerLoader(SessionDetailFragment.this).xzasdfghjklpoiu();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).c1();
                }
            }
        });
        pollList.setAdapter(eventObserver);
    }

    /**
     * Selects the visible polls of this session in the current event, using bound ? parameters
     * rather than string concatenation.
     */
    private List<PollObject> loadPolls() {
        String query = "SELECT * FROM votingpolls WHERE sessionid = ? AND votingpolls.visible = 1 AND votingpolls.eventid == ?";
        Cursor cr = AppDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(sessionId), String.valueOf(SessionManager.getInstance().getEventId())});
        List<PollObject> polls = new ArrayList<PollObject>();
        // The cursor is turned into PollObject items first and closed right after, so the returned
        // list does not depend on the open cursor.
        polls = new PollObject().potwxcnzxcvbnmp(cr);
        cr.close();
        return polls;
    }

    /**
     * Cancels any fetch still running, then starts a new SessionDataTask. The state string picks
     * the fetch: startLoader("1", "42") fetches the rating of session 42, and "2" fetches its
     * review.
     */
    private void startLoader(final String state, final String id) {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new SessionDataTask(this, state);
        loadTask.execute(id);
    }

    /**
     * Undoes showProgress. The window touch block is cleared even when no progress bar exists.
     */
    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        H().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Adds or removes the shown session from the agenda when the star is tapped. It re-reads the
     * row, blocks input, then follows either the offline-agenda path or the online path.
     */
    private void toggleAgendaSession() {


        session = AppDatabase.getFirst("sessions", "id", sessionId);

        showProgress();

        final String day = session.get("date");
        final String startTime = session.get("starttime");
        final String endTime = session.get("endtime");
        // Only the value "1" counts as full.
        boolean isSessionFull = session.get("isfull").equalsIgnoreCase("1");

        // With an offline agenda the change is written locally or confirmed in a dialog; no
        // network check is made.
        if (AgendaManager.getInstance().isOfflineAgenda()) {
            if (AgendaManager.getInstance().isLocked()) {
                hideProgress();
                Toast.makeText(H(), AppConfig.translate("agenda_info_msg_not_allow_to_perform_this_action"),
                        Toast.LENGTH_LONG).show();
            } else {
                if (!isInAgenda) {
                    // When overlapping sessions are not allowed and this session's day and time
                    // overlap one already in the agenda, the user is asked to replace the
                    // overlapping ones. The method returns so the result is not reported yet.
                    if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance()
                            .hasOverlap(day, startTime, endTime)) {
                        List<AgendaItem> sessions = AgendaManager.getInstance()
                                .getOverlapping(day, startTime, endTime);
                        confirmRemoveSingle(sessions, true,
                                AppConfig.translate("persprog_alert_message_already_scheduled_session_delete_prev"),
                                session);
                        return;
                    }
                    if (isSessionFull) {
                        Toast.makeText(H(), AppConfig.translate("session_label_full"),
                                Toast.LENGTH_LONG).show();
                        hideProgress();
                        return;
                    }
                    AgendaManager.getInstance().hasOverlap(day, startTime, endTime);
                    // A free, non-full session is stored in the local myagenda table;
                    // saveAgendaLocally also updates the star and hides progress.
                    saveAgendaLocally(session, false);
                } else {
                    // A session already in the agenda is wrapped in a one-item list for the
                    // removal dialog. The markNotAgenda argument true makes the dialog delete the
                    // local row.
                    List<AgendaItem> sessions = new ArrayList<>();
                    sessions.add(session);
                    confirmRemoveFromAgenda(sessions, true,
                            AppConfig.translate("agenda_remove_alert_message"), false, null);
                }
            }
        } else {
            // Online agendas need a connection; without one, progress is hidden and a
            // no-connection toast is shown.
            if (NetworkUtils.isConnected(H())) {
                if (AgendaManager.getInstance().isLocked()) {
                    hideProgress();
                    Toast.makeText(H(), AppConfig.translate("agenda_info_msg_not_allow_to_perform_this_action"), Toast.LENGTH_LONG).show();
                } else {
                    // Without a signed-in user with an id, login is requested and the screen still
                    // reports a refresh result.
                    if (UserSession.getUser(H()) == null || UserSession.getUser(H()).get("id") == null) {
                        requestLogin();
                        hideProgress();
                        dataLoaded = true;
                        finishWithResult(true);
                        return;
                    }
                    if (!isInAgenda) {
                        if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance().hasOverlap(day, startTime, endTime)) {
                            List<AgendaItem> sessions = AgendaManager.getInstance().getOverlapping(day, startTime, endTime);
                            confirmRemoveSingle(sessions, false, AppConfig.translate("persprog_alert_message_already_scheduled_session_delete_prev"), session);
                            return;
                        }
                        if (isSessionFull) {
                            Toast.makeText(H(), AppConfig.translate("session_label_full"), Toast.LENGTH_LONG).show();
                            hideProgress();
                            return;
                        }
                        AgendaManager.getInstance().hasOverlap(day, startTime, endTime);
                        // The add goes to the server through loader 100020; onLoadFinished updates
                        // the star from the reply.
                        requestAddToAgenda(session);
                    } else {
                        List<AgendaItem> sessions = new ArrayList<>();
                        sessions.add(session);
                        confirmRemoveFromAgenda(sessions, false, AppConfig.translate("agenda_remove_alert_message"), false, null);
                    }
                }
            } else {
                hideProgress();
                Toast.makeText(H(), AppConfig.translate(AppConstants.NO_CONNECTION), Toast.LENGTH_LONG).show();
            }
        }
        // Every branch that does not return reports an agenda change, so the calling screen
        // refreshes its data.
        dataLoaded = true;
        finishWithResult(true);
    }

    /**
     * Opens the rating or review form, or a read-only overview, using event settings and
     * per-session flags. An event setting counts as on only when it is "1"; missing settings read
     * as "0".
     */
    private void showRatingDialog(AgendaItem ratingData) {
        Tracker.INSTANCE.trackEvent("sessionrating", "session", session.get("id"));
        AgendaItem settings = AppDatabase.getFirst("ratingsnreviewssettings", "eventid", SessionManager.getInstance().getEventId());
        String universalRatings = settings.getOrDefault("showratings", "0");
        String allowSessionRatings = settings.getOrDefault("allowsessionratings", "0");
        String allowSessionReviews = settings.getOrDefault("allowsessionreviews", "0");
        String universalReviews = settings.getOrDefault("showreviews", "0");
        String allowReviewVisibility = settings.getOrDefault("anonymous", "0");
        String sessionModeration = settings.getOrDefault("sessionmoderation", "0");
        String featureSet = FeatureFlags.get("106", SessionManager.getInstance().getEventId());
        boolean allowRatingsSession = session.getOrDefault("allowSessionRating", "0").equals("1");
        boolean allowReviewsSession = session.getOrDefault("allowsessionreview", "0").equals("1");
        // The full form is used when either the overall reviews or the overall ratings setting is
        // "1".
        boolean showFullForm = universalReviews.equals("1") || universalRatings.equals("1");

        // In rating mode the form opens only when nothing has been rated: no device id, no status,
        // and an own rating that is empty, "0" or "0.0". With ratingData null all three are empty,
        // so the form opens; an own rating of "4.0" falls through to the overview or the toast.
        if ("1".equals(ratingState)) {
            String deviceId = ratingData == null ? "" : ratingData.getOrDefault("deviceid", "");
            String owenRating = ratingData == null ? "" : ratingData.getOrDefault("ownrating", "");
            String ratingStatus = ratingData == null ? "" : ratingData.getOrDefault("ratingstatus", "");

            // nothing rated yet: open the rating form
            if (StringUtils.isEmpty(deviceId) && StringUtils.isEmpty(ratingStatus) && (StringUtils.isEmpty(owenRating) || "0.0".equals(owenRating) || "0".equals(owenRating))) {
                // A rating is allowed only when both the session flag and the event setting are
                // on. Reviews follow the same rule, and an anonymous review also needs the
                // "anonymous" setting.
                new RatingReviewService().showRatingForm(H(), featureSet, "2", sessionId, "", session.get("name"), "", "",
                        allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"),
                        allowReviewsSession && allowSessionReviews.equals("1") && allowReviewVisibility.equals("1"),
                        sessionModeration.equals("1"), showFullForm, universalReviews.equals("1"), universalRatings.equals("1"));
                return;
            }
        } else if ("2".equals(ratingState)) {
            // In review mode the form opens unless the fetched data already carries a "reviewid".
            boolean pendingReview = ratingData != null && ratingData.has("reviewid");
            if (!pendingReview) {
                new RatingReviewService().showRatingForm(H(), featureSet, "2", sessionId, "", session.get("name"), "", "",
                        allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"),
                        allowReviewsSession && allowSessionReviews.equals("1") && allowReviewVisibility.equals("1"),
                        sessionModeration.equals("1"), showFullForm, universalReviews.equals("1"), universalRatings.equals("1"));
                return;
            }
        }

        // For already rated or reviewed sessions, the overview is shown when full forms are on;
        // otherwise a short "already rated" toast is shown.
        if (showFullForm) {
            new RatingReviewService().showOverview(H(), "2", sessionId, session.get("name"), universalRatings.equals("1"), universalReviews.equals("1"),
                    "", "", "",
                    allowRatingsSession && allowSessionRatings.equals("1"), allowReviewsSession && allowSessionReviews.equals("1"));
        } else {
            Toast.makeText(H(), AppConfig.translate("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The container for registration status labels (R.id.tag_container). bindSessionDetails
     * assigns it; showRegistered and showRegistrationRequired rebuild its contents.
     */
    private LinearLayout pollLayout;


    /**
     * Chooses between the agenda layout and the classic layout across the whole screen.
     * onCreateView forces it to false for meetings.
     */
    private boolean agendaEnabled;


    /**
     * Asks the user to confirm before removing records from the agenda. On yes: markNotAgenda true
     * deletes each record's local myagenda row; false sends the record through addToAgenda, whose
     * loader result with ismyagenda "0" clears the star. toAgenda also marks each record
     * not-in-agenda and updates its row.
     */
    private void confirmRemoveFromAgenda(final List<Record> records, final boolean markNotAgenda, String alertText, final boolean toAgenda, final AgendaSelection agendaSelection) {
        ActionDialog.AlertButtonListener positiveButton = new ActionDialog.AlertButtonListener() {

            @Override
            public void onPositive(View v, ActionDialog d) {
                // Poll views are rebound only when isSpeakerOpen and isMeetingDeclined are both
                // true and the call did not come from a list row.
                if (isSpeakerOpen(SessionDetailFragment.this) && isMeetingDeclined(SessionDetailFragment.this) && !toAgenda)
                    bindPollViews(SessionDetailFragment.this, getTitleView(SessionDetailFragment.this), getSubtitleView(SessionDetailFragment.this), getPollLayout(SessionDetailFragment.this));

                // For the detail star the icon is reset to the empty grey star at once, before any
                // result arrives. The content description is reset in both cases.
                if(!toAgenda)
                    getAgendaStar(SessionDetailFragment.this).setImageDrawable(ViewStyler.tintedDrawable(getHostActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                getAgendaStar(SessionDetailFragment.this).setContentDescription(AppSettings.getRawString("general_label_add_agenda"));
                for(Record r : records){
                    if(markNotAgenda){
                        removeFromAgenda(r, null);
                    }
                    else{
                        addToAgenda(r, null);
                    }

                    if (toAgenda) {
                        r.values.put("ismyagenda", "0");
                        updateSessionRow(SessionDetailFragment.this, agendaSelection, r);

                    }
                }


                d.dismiss();
            }
        };

        // On no, the dialog closes and the session state is redrawn, because the caller may
        // already have changed the row or the star.
        ActionDialog.NegativeButtonListener negativeButton = new ActionDialog.NegativeButtonListener() {
            @Override
            public void onNegative(View v,
                                   ActionDialog d) {
                if (d != null) {
                    d.dismiss();
                    updateSessionState(SessionDetailFragment.this);
                }
            }
        };

        String yes = AppSettings.getRawString("general_alert_button_yes");
        String no = AppSettings.getRawString("general_alert_button_no");

        OptionDialog.show(getHostActivity(), false, alertText, "", yes, no, positiveButton, negativeButton);

    }

    /**
     * Confirms replacing agenda sessions that overlap recordToModify. Each listed record is marked
     * not-in-agenda; the offline path deletes it locally and saves recordToModify, and the online
     * path sends an add request for it with recordToModify as the target session. For example, B
     * overlapping A offline leads to removeFromAgenda(A, B), which deletes A and stores B.
     */
    private void confirmRemoveSingle(final List<Record> records, final boolean toAgenda, String alertText, final Record recordToModify) {
        ActionDialog.AlertButtonListener positiveButton = new ActionDialog.AlertButtonListener() {

            @Override
            public void onPositive(View v, ActionDialog d) {
                // The detail star is reset to empty before the loop, whichever path runs.
                getAgendaStar(SessionDetailFragment.this).setImageDrawable(ViewStyler.tintedDrawable(getHostActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                getAgendaStar(SessionDetailFragment.this).setContentDescription(AppSettings.getRawString("general_label_add_agenda"));
                for(Record r : records){
                    r.values.put("ismyagenda", "0");
                    if(toAgenda)
                        removeFromAgenda(r, recordToModify);
                    else
                        addToAgenda(r, recordToModify);

                    d.dismiss();
                }


            }
        };

        // As in confirmRemoveFromAgenda, "no" only closes the dialog and redraws the session
        // state.
        ActionDialog.NegativeButtonListener negativeButton = new ActionDialog.NegativeButtonListener() {
            @Override
            public void onNegative(View v,
                                   ActionDialog d) {
                if (d != null) {
                    d.dismiss();
                    updateSessionState(SessionDetailFragment.this);
                }
            }
        };

        String yes = AppSettings.getRawString("general_alert_button_yes");
        String no = AppSettings.getRawString("general_alert_button_no");

        OptionDialog.show(getHostActivity(), false, alertText, "", yes, no, positiveButton, negativeButton);

    }

    /**
     * Starts a background agenda request for the current event under the given loader id. Its
     * result arrives in onLoadFinished under that same id. Offline, no request is made.
     */
    private void loadAgendaRequest(boolean showProgress, int loaderId){
        if(showProgress) showProgress();
        if(NetworkUtils.isOnline(getHostActivity())){
            List<ParcelableNameValuePair> messageList = new ArrayList<ParcelableNameValuePair>();
            // The only request parameter is the event id.
            messageList.add(new ParcelableNameValuePair("eventid", AppConfig.getInstance().getEventId()));
            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(messageList, false);
            AsyncInputOperations aio = new AsyncInputOperations(loaderId, agendaRequestObject);
            Bundle bundle = new Bundle();
            // The operations object travels to onCreateLoader through the loader bundle under the
            // key "agendaRequestObject".
            bundle.putParcelable("agendaRequestObject", aio);
            // reuse the running loader if there is one, otherwise start a new one
            AsyncLoader backgroundRequest = (AsyncLoader) getHostActivity().pqwpoepqmxmcvnk()
                    .wergergesddfbwq(loaderId);
            if (backgroundRequest != null)
                getHostActivity().pqwpoepqmxmcvnk()
                        .kvnkasjvnaksdsj(loaderId, bundle, this)
                        .skjfnskeroirteq();
            else
                getHostActivity().pqwpoepqmxmcvnk()
                        .wergeegkjgrgern(loaderId, bundle, this)
                        .skjfnskeroirteq();
        }
    }

    /**
     * Reports the current agenda state to the caller: result code 6989 with the refresh flag and
     * isInAgenda, set both on the activity and through sendResult. onActivityResult handles the
     * same code when this screen receives it back.
     */
    private void deliverAgendaResult(boolean refreshData) {
        Intent intent = new Intent();
        intent.putExtra("AGENDA_KEY_REFRESH_DATA", refreshData);
        intent.putExtra("AGENDA_KEY_STATUS", isInAgenda);
        getHostActivity().setResult(6989, intent);
        sendResult(6989, intent);
    }

    // "1" shows the star rating block, "2" shows the review block
    private void bindRatingViews(String reviewType, Record record) {
        // Mode "1" shows the star-rating block and hides both review blocks. The record is stored
        // as the tag of the rating view, so a tap passes it to showRatingDialog through onClick.
        if ("1".equals(reviewType)) {
            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_rating).setOnClickListener(this);
            rootView.findViewById(R.id.view_rating).setTag(record);
            rootView.findViewById(R.id.view_rating_separator_top)
                    .setBackgroundColor(Color.parseColor("#f4f6f8"));
            // The rating bar's progress drawable is recoloured layer by layer, using the theme's
            // text and overlay colors.
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rb_speaker);
            LayerDrawable progressDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
            int numberOfLayers = progressDrawable.getNumberOfLayers();
            // textcolor also drives the dimmed color used for the description text.
            int textColor = AppSettings.getIntValue("textcolor");
            // the text color at half opacity
            int dimmedColor = Color.parseColor("#7F" + Integer.toHexString(textColor).substring(2));
            for (int i = 0; i < numberOfLayers; i++) {
                // Layer 2 takes the action overlay color. Layer 1 gets the fully transparent color
                // 0 with SRC_IN, which makes it invisible. Every other layer gets the half-opacity
                // text color.
                if (i == 2) {
                    progressDrawable.getDrawable(i)
                            .setColorFilter(AppSettings.getIntValue("actionImageOverlayColor"),
                            PorterDuff.Mode.SRC_ATOP);
                } else if (i == 1) {
                    progressDrawable.getDrawable(i).setColorFilter(0, PorterDuff.Mode.SRC_IN);
                } else {
                    progressDrawable.getDrawable(i).setColorFilter(dimmedColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            TextView ratingValue = (TextView) rootView.findViewById(R.id.tv_rating_value);
            ratingValue.setTextColor(textColor);
            TextView ratingDescription = (TextView) rootView.findViewById(R.id.tv_rating_description);
            ratingDescription.setTextColor(dimmedColor);
            rootView.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);
            // Whether overall ratings are shown comes from the event's settings; a missing value
            // counts as "1".
            boolean showRatings = AppDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid",
                    AppConfig.getInstance().getEventId()).getValue("showratings", "1")
                    .equals("1");
            String description = "";
            String averageRating;
            // A null record reads as no average, which leads to the "no rating yet" branch.
            if (record == null) {
                averageRating = "";
            } else {
                averageRating = record.getValue("averagerating", "0.0");
            }
            // An average of "", "0" or "0.0" means the session has no ratings yet.
            if (!StringUtils.isEmpty(averageRating) && !"0.0".equals(averageRating) && !"0".equals(averageRating)) {
                String deviceId = record == null ? "" : record.getValue("deviceid", "");
                String ownRating;
                if (record == null) {
                    ownRating = "";
                } else {
                    ownRating = record.getValue("ownrating", "");
                }
                String numberOfRates;
                if (record == null) {
                    numberOfRates = "";
                } else {
                    numberOfRates = record.getValue("numberofrates", "");
                }
                // The description follows a priority: first the user's own rating (with the count
                // when overall ratings show); then, with no device id, "not rated yet"; otherwise
                // only the count when overall ratings show. If none applies, the description stays
                // empty. Example: average "4.5", 12 rates, own "4" gives the "you rated" text
                // built from "12" and "4".
                if (!StringUtils.isEmpty(ownRating) && !"0.0".equals(ownRating) && !"0".equals(ownRating)) {
                    description = showRatings
                            ? String.format(AppSettings.getRawString("session_action_label_rate_you_rated_android"),
                            numberOfRates, ownRating)
                            : String.format(AppSettings.getRawString("rating_label_you_rated_android"), ownRating);
                } else if (StringUtils.isEmpty(deviceId)) {
                    description = showRatings
                            ? String.format(AppSettings.getRawString("session_action_label_rate_not_rated_yet_android"),
                            numberOfRates) : AppSettings.getRawString("rating_lable_you_not_rated_yet");
                } else if (showRatings) {
                    description = String.format(AppSettings.getRawString("rating_label_ratings_android"), numberOfRates);
                }
                // A value that does not parse as a number leaves the bar at 0.
                float average = 0.0F;
                try {
                    average = Float.valueOf(averageRating);
                } catch (NumberFormatException e) {
                    // not a number: keep 0
                }
                // With overall ratings shown, the bar and label show the average; otherwise they
                // show the user's own rating, for example "4".
                if (showRatings) {
                    ratingBar.setRating(average);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(averageRating);
                } else {
                    float own = 0.0F;
                    try {
                        own = Float.parseFloat(ownRating);
                    } catch (NumberFormatException e) {
                        // not rated yet: keep 0
                    }
                    ratingBar.setRating(own);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(ownRating);
                }
                ratingDescription.setText(description);
            } else {
                // With no ratings the bar is cleared and one of two "no rating" texts is chosen by
                // the same showRatings flag.
                ratingBar.setRating(0.0F);
                if (showRatings) {
                    ratingDescription.setText(AppSettings.getRawString("session_label_no_rating_yet"));
                } else {
                    ratingDescription.setText(AppSettings.getRawString("rating_lable_you_not_rated_yet"));
                }
            }
        } else if ("2".equals(reviewType)) {
            // Mode "2" shows the review row. The agenda layout and the classic layout each have
            // their own view, text and edit icon, and the unused pair is hidden.
            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_rating_separator_top)
                    .setBackgroundColor(Color.parseColor("#f4f6f8"));
            rootView.findViewById(R.id.view_rating).setVisibility(View.GONE);
            int overlayColor = AppSettings.getIntValue("actionImageOverlayColor");
            View reviewView;
            TextView reviewText;
            ImageView editIcon;
            Drawable icon;
            if (agendaEnabled) {
                rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
                reviewView = rootView.findViewById(R.id.view_review_agenda);
                reviewText = (TextView) rootView.findViewById(R.id.tv_review_agenda);
                editIcon = (ImageView) rootView.findViewById(R.id.iv_edit_agenda);
                icon = ViewStyler.tintedDrawable(getContext(),
                        R.drawable.icon_notes_agenda, overlayColor);
            } else {
                rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
                reviewView = rootView.findViewById(R.id.view_review);
                reviewText = (TextView) rootView.findViewById(R.id.tv_review);
                editIcon = (ImageView) rootView.findViewById(R.id.iv_edit);
                icon = ViewStyler.tintedDrawable(getContext(), R.drawable.icon_notes_nav,
                        overlayColor);
            }
            // The record is stored as the tag so that onClick can pass it to showRatingDialog.
            reviewView.setVisibility(View.VISIBLE);
            reviewView.setTag(record);
            reviewView.setOnClickListener(this);
            reviewText.setTextColor(AppSettings.getIntValue("textcolor"));
            reviewText.setText(AppSettings.getRawString("rating_cell_label_review"));
            editIcon.setImageDrawable(icon);
        }
    }

    /**
     * Shows the progress bar and blocks touches on the whole window while it is visible. The
     * existing comment gives the flag's value; it is the same FLAG_NOT_TOUCHABLE that hideProgress
     * clears.
     */
    private void showProgress() {
        View progress = progressBar;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            // 16 = FLAG_NOT_TOUCHABLE: block touches while loading
            getHostActivity().getWindow().setFlags(16, 16);
        } else {
            // When no progress bar exists, touches are unblocked instead, so the screen cannot
            // stay frozen without a visible spinner.
            getHostActivity().getWindow().clearFlags(16);
        }
    }


    /**
     * Both fields belong to the agenda layout. agendaIcon is the star found at R.id.iv_agenda in
     * onCreateView; its clicks reach onClick and then toggleAgendaSession.
     */
    private LinearLayout container;

    private ImageView agendaIcon;

    /**
     * Fills one subsession row of the agenda layout from a session record. It sets colors and
     * icons by premium state, the time range, the location, the speakers, the star, the
     * registration labels, the track color dots, the row height, and the click handlers.
     */
    private void bindSession(SessionViewHolder v, final Record item) {

        SessionViewHolder.getSessionName(v).setText(item.getString("name"));

        // Alpha is reset to fully opaque on every bind.
        SessionViewHolder.getAgendaSession(v).setAlpha((float) 1.0);

        // A non-null "premium" value marks a premium row. With an extra line the premium text
        // color and the "1" icon variants are used; without one, the regular text color is used on
        // the premium background.
        if (item.getString("premium") != null) {

            SessionViewHolder.getAgendaSession(v).setBackgroundColor(AppConfig.getIntValue("premiumCellBgColor"));
            if (item.getString("extraline") != null) {
                SessionViewHolder.getPremiumExtraLine(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getPremiumExtraLine(v).setText(item.getString("extraline"));
                SessionViewHolder.getSessionName(v).setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                SessionViewHolder.getPremiumExtraLine(v).setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                SessionViewHolder.getDateAndTime(v).setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                SessionViewHolder.getLocation(v).setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                SessionViewHolder.getSpeakers(v).setTextColor(AppConfig.getIntValue("premiumCellTextColor"));
                SessionViewHolder.getSpeakerImage(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_inline_speaker1,
                                AppConfig.getIntValue("premiumCellTextColor")));

                SessionViewHolder.getLocationImage(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_location_agenda1,
                                AppConfig.getIntValue("premiumCellTextColor")));

            } else {
                SessionViewHolder.getPremiumExtraLine(v).setVisibility(View.GONE);
                SessionViewHolder.getSessionName(v).setTextColor(AppConfig.getIntValue("textcolor"));
                SessionViewHolder.getPremiumExtraLine(v).setTextColor(AppConfig.getIntValue("textcolor"));
                SessionViewHolder.getDateAndTime(v).setTextColor(AppConfig.getIntValue("textcolor"));
                SessionViewHolder.getLocation(v).setTextColor(AppConfig.getIntValue("textcolor"));
                SessionViewHolder.getSpeakers(v).setTextColor(AppConfig.getIntValue("textcolor"));
                SessionViewHolder.getSpeakerImage(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_inline_speaker,
                                AppConfig.getIntValue("textcolor")));

                SessionViewHolder.getLocationImage(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_location_agenda,
                                AppConfig.getIntValue("textcolor")));

            }
        } else {
            // Non-premium rows get a white background and the "2" icon variants.
            SessionViewHolder.getPremiumExtraLine(v).setVisibility(View.GONE);
            SessionViewHolder.getAgendaSession(v).setBackgroundColor(ColorUtils.getColor(getContextH(), R.color.white));
            SessionViewHolder.getSessionName(v).setTextColor(AppConfig.getIntValue("textcolor"));
            SessionViewHolder.getPremiumExtraLine(v).setTextColor(AppConfig.getIntValue("textcolor"));
            SessionViewHolder.getDateAndTime(v).setTextColor(AppConfig.getIntValue("textcolor"));
            SessionViewHolder.getLocation(v).setTextColor(AppConfig.getIntValue("textcolor"));
            SessionViewHolder.getSpeakers(v).setTextColor(AppConfig.getIntValue("textcolor"));
            SessionViewHolder.getSpeakerImage(v).setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                            getContextH(),
                            R.drawable.icon_inline_speaker2,
                            AppConfig.getIntValue("textcolor")));

            SessionViewHolder.getLocationImage(v).setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                            getContextH(),
                            R.drawable.icon_location_agenda2,
                            AppConfig.getIntValue("textcolor")));

        }


        // Times stored with "h" are turned into "HH:mm" input first; for example "09h30" and
        // "11h00" become "09:30" and "11:00". They are formatted, joined with "-" and followed by
        // the event's time zone label.
        SessionViewHolder.getDateAndTime(v).setText(StringUtils.formatRange(
                TimeFormatter.formatTime(getContextH(), item.getString("starttime", "").replace("h", ":"), "HH:mm"),
                "-",
                TimeFormatter.formatTime(getContextH(), item.getString("endtime", "").replace("h", ":"), "HH:mm"),
                DateFormatter.formatZone(EventSettings.getEventConfig().getTimeZone())));

        // Meetings show their free-text "location"; regular sessions show "locationname". The row
        // is hidden when the chosen key is absent.
        if (item.getString("meeting", "0").equals("0")) {
            if (item.hasKey("locationname")) {
                v.showLocation(item.getString("locationname") );
            } else {
                v.hideLocation();
            }
        } else {
            if (item.hasKey("location")) {
                v.showLocation(item.getString("location"));
            } else {
                v.hideLocation();
            }
        }

        // The speaker row appears only when the record has precomputed "speakernames".
        if (item.getString("speakernames") != null) {
            SessionViewHolder.getSpeakerRow(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getSpeakers(v).setText(item.getString("speakernames"));
        } else {
            SessionViewHolder.getSpeakerRow(v).setVisibility(View.GONE);
        }

        // For non-meetings the star is drawn from premium and ismyagenda. A filled star means the
        // session is in the agenda; premium rows use the premium text color, and other rows use
        // the overlay color. Meetings never show a star.
        if (item.getString("meeting", "0").equals("0")) {
            if (item.getString("premium") != null && item.getString("ismyagenda").equalsIgnoreCase("1")) {

                SessionViewHolder.getStarMyAgenda(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_star_agenda_filled1,
                                AppConfig.getIntValue("premiumCellTextColor")));
                SessionViewHolder.getStarMyAgenda(v).setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));

            } else if (item.getString("premium") != null && item.getString("ismyagenda").equalsIgnoreCase("0")) {

                SessionViewHolder.getStarMyAgenda(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_star_agenda,
                                ColorUtils.getColor(getContextH(), R.color.dark_grey)));
                SessionViewHolder.getStarMyAgenda(v).setContentDescription(AppConfig.getRawString("general_label_add_agenda"));

            } else if (item.getString("premium") == null && item.getString("ismyagenda").equalsIgnoreCase("1")) {

                SessionViewHolder.getStarMyAgenda(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_star_agenda_filled,
                                AppConfig.getIntValue("actionImageOverlayColor")));
                SessionViewHolder.getStarMyAgenda(v).setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));

            } else if (item.getString("premium") == null && item.getString("ismyagenda").equalsIgnoreCase("0")) {

                SessionViewHolder.getStarMyAgenda(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_star_agenda,
                                ColorUtils.getColor(getContextH(), R.color.dark_grey)));

                SessionViewHolder.getStarMyAgenda(v).setContentDescription(AppConfig.getRawString("general_label_add_agenda"));

            } else {
                SessionViewHolder.getStarMyAgenda(v).setImageDrawable(
                        DrawableUtils.getTintedDrawable(
                                getContextH(),
                                R.drawable.icon_star_agenda,
                                ColorUtils.getColor(getContextH(), R.color.dark_grey)));

                SessionViewHolder.getStarMyAgenda(v).setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
            }
        }else {
            SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
        }

        if (item.getString("meeting", "0").equals("0")) {

            // The star is hidden when the agenda cache reports isLoggedIn() and shown otherwise.
            // The registration code below may hide it again.
            if (AgendaCache.getInstance().isLoggedIn())
                SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
            else
                SessionViewHolder.getStarMyAgenda(v).setVisibility(View.VISIBLE);

            // Registration labels appear only when the session requires registration, registration
            // is enabled, and isLoggedIn() is false.
            if (item.getString("registrationrequired").equalsIgnoreCase("1") && AgendaCache.getInstance().isRegistrationEnabled()) {
                if (!AgendaCache.getInstance().isLoggedIn()) {

                    SessionViewHolder.getRegistrationContainer(v).setVisibility(View.VISIBLE);
                    boolean isFull = item.getString("isfull").equalsIgnoreCase("1");
                    boolean isClosed = item.getString("isclosed").equalsIgnoreCase("1");
                    boolean isMyAgenda = item.getString("ismyagenda").equalsIgnoreCase("1");
                    SessionViewHolder.getRegistrationContainer(v).removeAllViews();
                    // Exactly one label is shown, by priority: full, then closed, then registered
                    // (in the agenda), then registration required. For example, a full session
                    // already in the agenda shows only "full".
                    if (isFull) {
                        SessionViewHolder.getRegistrationContainer(v).addView(new StatusLabelView(getContextH(), v.sessionLabelFull, v.fullStatusCode, v.fullColor));
                    }else {
                        if (isClosed) {
                            SessionViewHolder.getRegistrationContainer(v).addView(new StatusLabelView(getContextH(), v.closedLabel, v.closedStatusCode, v.closedColor));
                        } else {
                            if (isMyAgenda) {
                                SessionViewHolder.getRegistrationContainer(v).addView(new StatusLabelView(getContextH(), v.registeredLabel, v.registeredStatusCode, v.registeredColor));
                            } else if (!isClosed && !isFull && !isMyAgenda) {
                                SessionViewHolder.getRegistrationContainer(v).addView(new StatusLabelView(getContextH(), v.registrationRequiredLabel, v.registrationRequiredStatusCode, v.registrationRequiredColor));
                            } else {
                                SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
                            }
                        }
                    }

                    // While a registration label is visible the star stays hidden, so both do not
                    // appear together.
                    SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
                } else {
                    SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
                }
            } else {
                SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
            }
        } else {
            SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
            SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
        }

        // A tap on the row opens the session detail. Meetings add isFromAgendaMeeting; other
        // sessions add isFromAgenda, isChildAgenda and their myagenda value, the same keys
        // onCreate reads.
        SessionViewHolder.getItemView(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getString("meeting", "0").equals("1")) {

                    Intent intent = new Intent();
                    intent.putExtra("id", item.getString("id"));
                    intent.putExtra("isFromAgendaMeeting", true);

                    Navigator.open(
                            getContextH(),
                            intent,
                            Navigator.PAGE_TYPE,
                            AppConfig.getRawString("session_title_detail"),
                            Navigator.Target.Activity, false);
                } else {

                    Intent intent = new Intent();
                    intent.putExtra("id", item.getString("id"));
                    intent.putExtra("isFromAgenda", true);
                    intent.putExtra("isChildAgenda", true);
                    intent.putExtra("myagenda",item.getString("ismyagenda"));
                    Navigator.open(
                            getContextH(),
                            intent,
                            Navigator.PAGE_TYPE,
                            AppConfig.getRawString("session_title_detail"),
                            Navigator.Target.Activity, false);

                }
            }
        });

        if (item.getString("meeting", "0").equals("0")) {
            // isMyAgenda is captured when the row is bound. A later star click on this row uses
            // this captured value until the row is bound again.
            boolean isMyAgenda = item.getString("ismyagenda").equalsIgnoreCase("1");

            SessionViewHolder.getStarMyAgenda(v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The star click first calls refreshSessionView, then reads the row's date and
                    // times.
                    SessionDetailFragment.refreshSessionView(SessionDetailFragment.this);

                    String sessionDate = item.getString("date");
                    String startTime = item.getString("starttime");
                    String endTime = item.getString("endtime");

                    // Both times are brought to the "h" form and split to obtain the minutes; for
                    // example "9:05" becomes "9h05" with parts "9" and "05". The minutes part goes
                    // to AgendaSyncService.formatTime along with the whole time.
                    startTime = startTime.replace(":", "h");
                    String[] startString = startTime.split("h");

                    endTime = endTime.replace(":", "h");
                    String[] endString = endTime.split("h");

                    startTime = AgendaSyncService.formatTime(startTime, startString[1]);
                    endTime = AgendaSyncService.formatTime(endTime, endString[1]);
                    boolean isFull = item.getString("isfull").equalsIgnoreCase("1");


                    // When the agenda can be edited locally, changes are written to the local
                    // table with no network check.
                    if (AgendaCache.getInstance().canEditAgenda()) {

                        if (AgendaCache.getInstance().isLoggedIn()) {

                            Snackbar.make(view, AppConfig.getRawString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();

                        }
                        else {
                            if (!isMyAgenda) {
                                // With a time conflict in an online agenda, the user is asked to
                                // replace the conflicting sessions first, and nothing is saved
                                // now.
                                if (!AgendaCache.getInstance().isOffline() && AgendaCache.getInstance().hasTimeConflict(sessionDate, startTime, endTime)) {
                                    List<Record> conflicts = AgendaCache.getInstance().getConflictingSessions(sessionDate, startTime, endTime);
                                    // confirm that user wants to override conflicting sessions
                                    SessionDetailFragment.confirmScheduleConflict(SessionDetailFragment.this, conflicts, true, AppConfig.getRawString("persprog_alert_message_already_scheduled_session_delete_prev"), item);
                                    return;
                                } else {
                                    if (isFull) {
                                        Snackbar.make(view, AppConfig.getRawString("session_label_full"), Snackbar.LENGTH_LONG).show();
                                        return;
                                    } else {

                                        // The record is marked as in the agenda before it is
                                        // saved, so updateStarState draws a filled star.
                                        item.values.put("ismyagenda", "1");
                                        saveAgendaLocally(item, false);

                                        SessionDetailFragment.updateStarState(SessionDetailFragment.this, v, item);
                                    }
                                }
                            } else {
                                // A session already in the agenda goes to the removal dialog as a
                                // one-item list, with this row's view holder passed along.
                                List<Record> myList = new ArrayList<>();
                                myList.add(item);
                                SessionDetailFragment.confirmRemoval(SessionDetailFragment.this, myList, true, AppConfig.getRawString("agenda_remove_alert_message"), true, v);
                            }
                        }
                    } else {
                        // The server path needs a network connection; without one only a snackbar
                        // is shown.
                        if (NetworkUtils.isNetworkAvailable(getContextH())) {

                            if (AgendaCache.getInstance().isLoggedIn()) {

                                Snackbar.make(view, AppConfig.getRawString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                                SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                            }
                            else {
                                // A current user with an id is required; otherwise the screen
                                // refreshes and the row state is redrawn.
                                if (UserSession.getCurrentUser(getContextH()) != null && UserSession.getCurrentUser(getContextH()).getString("id") != null) {

                                    if (!isMyAgenda) {
                                        if (!AgendaCache.getInstance().isOffline() && AgendaCache.getInstance().hasTimeConflict(sessionDate, startTime, endTime)) {
                                            List<Record> conflicts = AgendaCache.getInstance().getConflictingSessions(sessionDate, startTime, endTime);
                                            // confirm that user wants to override conflicting sessions
                                            SessionDetailFragment.confirmScheduleConflict(SessionDetailFragment.this, conflicts, false, AppConfig.getRawString("persprog_alert_message_already_scheduled_session_delete_prev"), item);
                                            SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                                            return;
                                        } else {
                                            if (isFull) {
                                                Snackbar.make(view, AppConfig.getRawString("session_label_full"), Snackbar.LENGTH_LONG).show();
                                                SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                                                return;
                                            } else {
                                                // The record is marked and the star filled at once,
                                                // and the server add follows through loader 100020.
                                                item.values.put("ismyagenda", "1");
                                                requestAddToAgenda(item);
                                                SessionDetailFragment.updateStarState(SessionDetailFragment.this, v, item);
                                            }
                                        }
                                    } else {
                                        List<Record> myList = new ArrayList<>();
                                        myList.add(item);
                                        SessionDetailFragment.confirmRemoval(SessionDetailFragment.this, myList, false, AppConfig.getRawString("agenda_remove_alert_message"), true, v);
                                    }
                                } else {
                                    refresh();
                                    SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                                }
                            }
                        } else {
                            Snackbar.make(view, AppConfig.getRawString(AppConstants.NO_NETWORK_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // Every click path that does not return ends by setting both the
                    // receiver-registered flag and the display-questions flag to true.
                    SessionDetailFragment.setReceiverRegistered(SessionDetailFragment.this, true);
                    SessionDetailFragment.setDisplayQuestions(SessionDetailFragment.this, true);
                }
            });
        }

        // A measure spec of 0 is UNSPECIFIED, so the measured height is the row's natural content
        // height.
        SessionViewHolder.getAgendaSession(v).measure(0,0);
        int height = SessionViewHolder.getAgendaSession(v).getMeasuredHeight();

        // Track colors arrive as a comma-separated list; blank entries fall back to black.
        String trackColor = item.getString("trackscolor");
        String[] trackscolor = null;

        // The field holds comma-separated colors. For example "#ff0000, ,#00ff00" gives three
        // entries; the blank middle entry is drawn black and the others are trimmed and parsed.
        if (trackColor != null) {
            trackscolor = trackColor.split(",");
        }

        List<String> trackList = new LinkedList<String>();
        if (trackscolor != null && trackscolor.length > 0)
            trackList = new LinkedList<String>(Arrays.asList(trackscolor));

        if (trackList.size() > 0) {
            int color = ColorUtils.getColor(getContextH(), R.color.black);
            // At most five dots exist, so with seven colors only the first five are used. With
            // fewer colors, the unused dots are hidden.
            if (trackList.size() >= 5) {
                SessionViewHolder.getTrackCircle1(v).setColor(StringUtils.isBlank(trackList.get(0)) ?
                        color :
                        Color.parseColor(trackList.get(0).trim()));
                SessionViewHolder.getTrackCircle2(v).setColor(StringUtils.isBlank(trackList.get(1)) ?
                        color :
                        Color.parseColor(trackList.get(1).trim()));
                SessionViewHolder.getTrackCircle3(v).setColor(StringUtils.isBlank(trackList.get(2)) ?
                        color :
                        Color.parseColor(trackList.get(2).trim()));
                SessionViewHolder.getTrackCircle4(v).setColor(StringUtils.isBlank(trackList.get(3)) ?
                        color :
                        Color.parseColor(trackList.get(3).trim()));
                SessionViewHolder.getTrackCircle5(v).setColor(StringUtils.isBlank(trackList.get(4)) ?
                        color :
                        Color.parseColor(trackList.get(4).trim()));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor5(v).setVisibility(View.VISIBLE);
                
            } else if (trackList.size() == 4) {
                SessionViewHolder.getTrackCircle1(v).setColor(StringUtils.isBlank(trackList.get(0)) ?
                        color :
                        Color.parseColor(trackList.get(0).trim()));
                SessionViewHolder.getTrackCircle2(v).setColor(StringUtils.isBlank(trackList.get(1)) ?
                        color :
                        Color.parseColor(trackList.get(1).trim()));
                SessionViewHolder.getTrackCircle3(v).setColor(StringUtils.isBlank(trackList.get(2)) ?
                        color :
                        Color.parseColor(trackList.get(2).trim()));
                SessionViewHolder.getTrackCircle4(v).setColor(StringUtils.isBlank(trackList.get(3)) ?
                        color :
                        Color.parseColor(trackList.get(3).trim()));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
            } else if (trackList.size() == 3) {
                SessionViewHolder.getTrackCircle1(v).setColor(StringUtils.isBlank(trackList.get(0)) ?
                        color :
                        Color.parseColor(trackList.get(0).trim()));
                SessionViewHolder.getTrackCircle2(v).setColor(StringUtils.isBlank(trackList.get(1)) ?
                        color :
                        Color.parseColor(trackList.get(1).trim()));
                SessionViewHolder.getTrackCircle3(v).setColor(StringUtils.isBlank(trackList.get(2)) ?
                        color :
                        Color.parseColor(trackList.get(2).trim()));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
            } else if (trackList.size() == 2) {
                SessionViewHolder.getTrackCircle1(v).setColor(StringUtils.isBlank(trackList.get(0)) ?
                        color :
                        Color.parseColor(trackList.get(0).trim()));
                SessionViewHolder.getTrackCircle2(v).setColor(StringUtils.isBlank(trackList.get(1)) ?
                        color :
                        Color.parseColor(trackList.get(1).trim()));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
            } else if (trackList.size() == 1) {
                SessionViewHolder.getTrackCircle1(v).setColor(StringUtils.isBlank(trackList.get(0)) ?
                        color :
                        Color.parseColor(trackList.get(0).trim()));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
            } else {
                SessionViewHolder.getTrackCircle1(v).setColor(ColorUtils.getColor(getContextH(), R.color.grey));
                SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
                SessionViewHolder.getTrackColor2(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor3(v).setVisibility(View.GONE);
                SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
            }
        }
        else {
            // Without track colors a single grey dot is shown.
            SessionViewHolder.getTrackCircle1(v).setColor(ColorUtils.getColor(getContextH(), R.color.grey));
            SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getTrackColor2(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor3(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
        }

        // Only the first dot's border layer (track_border_circle) is set to white.
        LayerDrawable ld1 = (LayerDrawable) SessionViewHolder.getTrackColor1(v).getDrawable();
        GradientDrawable gd = (GradientDrawable) ld1.findDrawableByLayerId(R.id.track_border_circle);
        gd.setColor(ColorUtils.getColor(getContextH(), R.color.white));

        SessionViewHolder.getCircleContainer(v).measure(0, 0);
        int height2 = SessionViewHolder.getCircleContainer(v).getMeasuredHeight();
        height2 = height > height2 ? height : height2;

        SessionViewHolder.getAgendaSession(v).getLayoutParams().height = height2 + 45;
        SessionViewHolder.getSideLine(v).getLayoutParams().height = height2 + 30;

        // The side line gets a background built from the fixed color integer given to
        // createBackground.
        SessionViewHolder.getSideLine(v).setBackground(DrawableUtils.createBackground(1724697804));
        SessionViewHolder.getSideLine(v).requestLayout();
        // Meetings swap the track dots for a tinted meeting icon, and size the side line from the
        // row height or the icon height, whichever is taller.
        if (item.getString("meeting", "0").equals("1")) {
            SessionViewHolder.getMeetingImage(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getMeetingImage(v).setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                            getContextH(),
                            R.drawable.icon_timeline_meeting,
                            AppConfig.getIntValue("actionImageOverlayColor")));
            SessionViewHolder.getCircleContainer(v).setVisibility(View.GONE);
            SessionViewHolder.getMeetingImage(v).measure(0,0);
            int meetingHeight = SessionViewHolder.getMeetingImage(v).getMeasuredHeight();
            height = height > meetingHeight ? height : meetingHeight;
            SessionViewHolder.getSideLine(v).getLayoutParams().height = height + 30;
            SessionViewHolder.getSideLine(v).requestLayout();
        }else {
            SessionViewHolder.getMeetingImage(v).setVisibility(View.GONE);
            SessionViewHolder.getCircleContainer(v).setVisibility(View.VISIBLE);
        }
    }


    /**
     * A third group of fields, used by the registration and header code in bindSessionDetails and
     * by the agenda callbacks.
     */
    Record session;
    private Record extraRecord;

    /**
     * Despite their names, bindSessionDetails stores the titleBackgroundColor theme value in
     * titleBackColor and the titleFontColor theme value in attendeeCount. The classic layout's
     * buttons and labels use both.
     */
    private int titleBackColor, attendeeCount;
    /**
     * The color given to "full" status labels by showRegistered and onLoadFinished.
     */
    private int fullLabelColor;
    private int orangeColor;
    private int greenColor;
    private boolean isInAgenda, agendaEnabled;
    private ProgressDialog progressDialog;
    private LinearLayout agendaContainer;
    /**
     * True when the session requires registration and the cached agenda is enabled. In that case
     * agenda changes update the register/unregister buttons instead of the star.
     */
    private boolean compactMode;
    /**
     * Set to the register button and the unregister button by bindSessionDetails.
     */
    private TextView titleView;
    private TextView declineView;

    static ImageView getAgendaIcon(SessionDetailFragment fragment) {
        return fragment.agendaIcon;
    }

    static Record getExtraRecord(SessionDetailFragment fragment) {
        return fragment.extraRecord;
    }

    static String getChatConversationId(SessionDetailFragment fragment) {
        return fragment.chatConversationId;
    }

    /**
     * Used by the MeetingService callbacks to reach the dialog created in showMeetingConfirmation.
     */
    static ProgressDialog getProgressDialog(SessionDetailFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Chat counts as enabled when feature "101" is on and at least one messagingsettings row for
     * the session's event has enablechat '1'. The filter string ends in "eventid" and the event id
     * is supplied as its match value.
     */
    private boolean isChatEnabled() {
        return FeatureFlags.isEnabled("101") &&
                TapcrowdDatabase.countRowsFiltered("messagingsettings", "enablechat = '1' AND eventid", session.getValue("eventid")) > 0;
    }

    /**
     * Shows the register button and hides the unregister button. The container is emptied first,
     * so child 0 is then null and exactly one orange "registration required" label is added.
     */
    private void showRegistrationRequired(TextView button, TextView unregispterButton, LinearLayout pollLayout) {
        button.setVisibility(View.VISIBLE);
        unregispterButton.setVisibility(View.GONE);

        pollLayout.removeAllViews();
        TextView poll = (TextView) pollLayout.getChildAt(0);
        if (poll == null) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registrationrequired"), orangeColor, orangeColor, true));
        } else if (AppConfig.getRawString("session_label_registered").equalsIgnoreCase(poll.getText().toString())) {
            poll.setText(AppConfig.getRawString("session_label_registrationrequired"));
        } else if (!AppConfig.getRawString("session_label_registrationrequired").equalsIgnoreCase(poll.getText().toString())) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registrationrequired"), orangeColor, orangeColor, true));
        }
    }

    /**
     * Hides the first button and shows the second; callers pass the register button, then the
     * unregister button. With isFull, the container ends as a full label followed by a registered
     * label; otherwise it holds the registered label alone.
     */
    private void showRegistered(TextView makeVisible, TextView makeInvisible, LinearLayout pollLayout, boolean isFull) {
        makeVisible.setVisibility(View.GONE);
        makeInvisible.setVisibility(View.VISIBLE);

        pollLayout.removeAllViews();
        if (isFull) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_full"), fullLabelColor, fullLabelColor, true));
        }
        TextView poll = (TextView) pollLayout.getChildAt(0);
        if (poll == null) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registered"), greenColor, greenColor, true));
        } else if (poll.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registrationrequired"))) {
            poll.setText(AppConfig.getRawString("session_label_registered"));
        } else if (!poll.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registered"))) {
            pollLayout.addView(new StatusLabelView(H(), AppConfig.getRawString("session_label_registered"), greenColor, greenColor, true));
        }
    }

    /**
     * Binds the top of the screen: the registration controls, the image pager (classic layout
     * only), the date and time lines, and the header colors. The images list is filled here, and
     * onCreateView uses it again for the gallery.
     */
    private void bindSessionDetails(List<String> images) {
        final RegistrationHelper registrationHelper = new RegistrationHelper(H(), rootView, RegistrationHelper.SessionType.session, sessionId, session.getValue("eventid"));
        // Registration is relevant only when the session needs it and the cached agenda is
        // enabled.
        boolean status = session.getValueOrDefault("registrationrequired", "").equals("1") && AgendaCache.getInstance().isAgendaEnabled();
        compactMode = status;
        // registration controls only when registration is required and either allowed or the agenda layout is used
        if (!(registrationHelper.canRegister() && status || agendaEnabled && status)) {
            // The controls stay hidden unless registration is relevant and either the helper
            // allows registering or the agenda layout is in use. For example, with the classic
            // layout and canRegister false, both containers are hidden.
            rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
        } else {
            final Context context = getContext();
            // Each layout has its own container and button ids; only the matching container is
            // shown.
            RelativeLayout registrationContainer = (RelativeLayout) rootView.findViewById(agendaEnabled ? R.id.session_registration_container : R.id.session_registration_container_prev);
            if (agendaEnabled) {
                rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            }
            registrationContainer.setVisibility(View.VISIBLE);
            // The shared tag container receives every status label added below.
            pollLayout = (LinearLayout) rootView.findViewById(R.id.tag_container);
            final Button btnRegister = (Button) rootView.findViewById(agendaEnabled ? R.id.session_register_button : R.id.session_register_button_prev);
            final Button btnUnregister = (Button) rootView.findViewById(agendaEnabled ? R.id.session_unregister_button : R.id.session_unregister_button_prev);
            titleView = btnRegister;
            declineView = btnUnregister;
            if (agendaEnabled) {
                // Gravity value 1 is CENTER_HORIZONTAL, so in the agenda layout the buttons and
                // labels are centered.
                registrationContainer.setGravity(1);
                pollLayout.setGravity(1);
            }
            // attendeeCount receives the title font color here and is later used as a background.
            attendeeCount = AppConfig.getIntValue("titleFontColor");
            titleBackColor = AppConfig.getIntValue("titleBackgroundColor");
            // The agenda layout uses rounded, theme-colored backgrounds with bold text. The
            // classic layout below uses the title colors reversed: background-colored text on a
            // font-colored background.
            if (agendaEnabled) {
                GradientDrawable registerBackground = (GradientDrawable) btnRegister.getBackground();
                GradientDrawable unregisterBackground = (GradientDrawable) btnUnregister.getBackground();
                btnRegister.setTextColor(AppConfig.getIntValue("textcolorButtons"));
                registerBackground.setColor(AppConfig.getIntValue("buttonBackgroundColor"));
                btnUnregister.setTextColor(AppConfig.getIntValue("textcolorButtons"));
                unregisterBackground.setColor(AppConfig.getIntValue("buttonBackgroundColor"));
                btnRegister.setTypeface(null, Typeface.BOLD);
                btnUnregister.setTypeface(null, Typeface.BOLD);
            } else {
                btnRegister.setTextColor(titleBackColor);
                btnUnregister.setTextColor(titleBackColor);
                btnRegister.setBackgroundColor(attendeeCount);
                btnUnregister.setBackgroundColor(attendeeCount);
            }
            // Any persprog row for this session counts as registered here, whichever attendee it
            // belongs to.
            boolean persprog = TapcrowdDatabase.countRowsFiltered("persprog", "sessionid", sessionId) > 0;
            boolean isClosed = session.getValueOrDefault("isclosed", "").equals("1");
            boolean isFull = session.getValueOrDefault("isfull", "").equals("1");
            btnRegister.setText(AppConfig.getRawString("session_action_register"));
            btnUnregister.setText(AppConfig.getRawString("session_action_unregister"));
            final Button fbtnRegister = btnRegister;
            btnRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When isSpeakerOpen(...) is true, register shows the polls instead. Otherwise
                    // it needs a connection and passes confirmHandler and the sync handler to the
                    // helper, along with the loading dialog.
                    if (isSpeakerOpen(SessionDetailFragment.this)) {
                        showPolls(SessionDetailFragment.this);
                    } else if (NetworkUtils.isConnected(getContext())) {
                        loadingDialog.show();
                        registrationHelper.register(fbtnRegister, getConfirmHandler(SessionDetailFragment.this), getSyncHandler(SessionDetailFragment.this), loadingDialog);
                    } else {
                        Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            final Button fbtnUnRegister = btnUnregister;
            btnUnregister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSpeakerOpen(SessionDetailFragment.this))
                        showPolls(SessionDetailFragment.this);
                    else if (NetworkUtils.isConnected(getContext())) {
                        loadingDialog.show();
                        registrationHelper.unregister(fbtnUnRegister, getConfirmHandler(SessionDetailFragment.this), getSyncHandler(SessionDetailFragment.this), loadingDialog);
                    } else {
                        Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // In the agenda layout the star and its container give way to these buttons.
            if (agendaEnabled) {
                this.agendaIcon.setVisibility(View.GONE);
                this.agendaContainer.setVisibility(View.GONE);
                // This full label is added before the in-agenda check; showRegistered then empties
                // the container and, for a full session, adds the full label again before the
                // registered one.
                if (isFull) {
                    this.pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_full"), this.fullLabelColor, this.fullLabelColor, true));
                }
                if (isInAgenda) {
                    showRegistered(btnRegister, btnUnregister, pollLayout, isFull);
                } else {
                    // A session that is both full and closed shows neither button.
                    if (isFull && isClosed) {
                        btnUnregister.setVisibility(View.GONE);
                        btnRegister.setVisibility(View.GONE);
                    }
                    // An open session shows register with the orange label. For full or closed
                    // sessions, register is hidden and unregister is shown only for a session
                    // already in the agenda.
                    if (!isFull && !isClosed) {
                        showRegistrationRequired(btnRegister, btnUnregister, pollLayout);
                    } else {
                        if (isFull) {
                            if (isInAgenda)
                                btnUnregister.setVisibility(View.VISIBLE);
                            else
                                btnUnregister.setVisibility(View.GONE);
                        }
                        btnRegister.setVisibility(View.GONE);
                    }
                }
                // When the cached agenda is hidden, the buttons and all labels disappear.
                if(AgendaCache.getInstance().isAgendaHidden()){
                    btnUnregister.setVisibility(View.GONE);
                    btnRegister.setVisibility(View.GONE);
                    pollLayout.setVisibility(View.GONE);
                }
            } else {
                // The classic layout lists full and closed labels, then either "registered" with
                // an unregister button, no buttons for full or closed sessions, or a register
                // button with "registration required". For example, full and registered shows
                // "Full", "Registered" and unregister.
                if (isFull) {
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_full"), attendeeCount, titleBackColor));
                }
                if (isClosed) {
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_closed"), attendeeCount, titleBackColor));
                }
                if (persprog) {
                    btnRegister.setVisibility(View.GONE);
                    btnUnregister.setVisibility(View.VISIBLE);
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_registered"), attendeeCount, titleBackColor));
                } else if (isFull || isClosed) {
                    btnRegister.setVisibility(View.GONE);
                    btnUnregister.setVisibility(View.GONE);
                } else {
                    btnRegister.setVisibility(View.VISIBLE);
                    btnUnregister.setVisibility(View.GONE);
                    pollLayout.addView(new StatusLabelView(context, AppConfig.getRawString("session_label_registrationrequired"), attendeeCount, titleBackColor));
                }
            }
        }
        LinearLayout sessionHeader;
        ViewPager viewpager = (ViewPager) rootView.findViewById(R.id.viewerpager);

        // Only the classic layout shows a pager. The session image comes first, followed by
        // gallery images stored as metavalues of type image for this session.
        if (session.hasValue("imageurl") && !agendaEnabled) {
            images.add(session.getValue("imageurl"));
            // Single quotes in the id are doubled inside the quoted literal; for example o'b
            // becomes 'o''b'.
            List<Record> gallery = TapcrowdDatabase.rawQueryAll("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'session' AND parentId == '" + String.valueOf(sessionId).replace("'", "''") + "'");
            for (Record record : gallery) {
                images.add(record.getValue("value"));
            }

            if (!agendaEnabled)
                viewpager.setAdapter(new ImagePagerAdapter(H(), images, (LinearLayout) rootView.findViewById(R.id.pager), ImageView.ScaleType.FIT_CENTER));
        }

        // The pager is hidden when no images were collected or the agenda layout is used.
        if (images.size() == 0 || agendaEnabled)
            viewpager.setVisibility(View.GONE);


        // "00/00/0000" marks a missing date. Dates are read as dd/MM/yyyy in English, and a parse
        // failure falls back to the current date.
        if (session.hasValue("date") && !session.getValueOrDefault("date", "00/00/0000").equals("00/00/0000")) {
            Date parsedDate;
            try {
                parsedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(session.getValue("date"));
            } catch (ParseException e) {
                parsedDate = new Date();
                e.printStackTrace();
            }
            ViewStyler.setText(R.id.date, TimeFormatter.formatDate(H(), parsedDate), rootView);
        }

        // A start or end of "1970-01-01 01:00:00", or the missing-date marker, hides both the date
        // line and the time line.
        if (session.getValueOrDefault("startdate", "").equals("1970-01-01 01:00:00")
                || session.getValueOrDefault("enddate", "").equals("1970-01-01 01:00:00")
                || session.getValueOrDefault("date", "00/00/0000").equals("00/00/0000")) {
            ViewStyler.hide(uk.co.chrisjenx.calligraphy.R.id.time, rootView);
            ViewStyler.hide(R.id.date, rootView);
        } else {
            // The time line is "start - end zone", with "h" replaced by ":" before each time is
            // formatted; for example "10h00" and "11h30" are formatted from "10:00" and "11:30".
            ViewStyler.setText(uk.co.chrisjenx.calligraphy.R.id.time, TimeFormatter.formatTime(H(), session.getValueOrDefault("starttime", "").replace("h", ":"), "HH:mm") + " - " + TimeFormatter.formatTime(H(), session.getValueOrDefault("endtime", "").replace("h", ":"), "HH:mm") + " " + DateFormatter.format(SessionManager.getInstance().getTimeZoneId()), rootView);
        }

        sessionHeader = (LinearLayout) rootView.findViewById(R.id.header);

        // The agenda header is white with text-colored labels: the name centered at 18sp, the date
        // right-aligned and the time left-aligned at 13sp, each with 16 pixels of inner padding.
        if (agendaEnabled) {
            TextView sessionName = (TextView) rootView.findViewById(R.id.name);
            sessionName.setTextColor(AppConfig.getIntValue("textcolor"));
            TextView sessionDate = (TextView) rootView.findViewById(R.id.date);
            sessionDate.setTextColor(AppConfig.getIntValue("textcolor"));
            TextView sessionTime = (TextView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.time);
            sessionTime.setTextColor(AppConfig.getIntValue("textcolor"));
            sessionHeader.setBackgroundColor(ColorUtils.getColor(H(), R.color.white));
            sessionName.setTextSize(18);
            sessionName.setGravity(Gravity.CENTER);
            sessionDate.setPadding(0, 0, 16, 0);
            sessionTime.setPadding(16, 0, 0, 0);
            sessionDate.setGravity(Gravity.END);
            sessionTime.setGravity(Gravity.START);
            sessionDate.setTextSize(13);
            sessionTime.setTextSize(13);
            // The star reflects isInAgenda; a tap reaches onClick and from there
            // toggleAgendaSession.
            if (isInAgenda) {
                this.agendaIcon.setImageDrawable(ViewStyler.tintDrawable(H(), R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
                this.agendaIcon.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
            } else {
                this.agendaIcon.setImageDrawable(ViewStyler.tintDrawable(H(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                this.agendaIcon.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
            }
            this.agendaIcon.setOnClickListener(this);
        } else {
            ((TextView) rootView.findViewById(R.id.name)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) rootView.findViewById(R.id.date)).setTextColor(AppConfig.getIntValue("titleFontColor"));
            ((TextView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.time)).setTextColor(AppConfig.getIntValue("titleFontColor"));

            // The classic header uses the theme's title background and title font colors.
            sessionHeader.setBackgroundColor(AppConfig.getIntValue("titleBackgroundColor"));
        }
    }


    /**
     * Argument keys read in onCreate. bindSession writes the same keys as extras when a subsession
     * row is opened.
     */
    private static final String KEY_IS_FROM_AGENDA = "isFromAgenda";
    private static final String KEY_IS_FROM_AGENDA_MEETING = "isFromAgendaMeeting";
    private static final String KEY_MY_AGENDA = "myagenda";
    private static final String KEY_IS_MODULE_AGENDA = "isModuleAgenda";
    private static final String KEY_IS_CHILD_AGENDA = "isChildAgenda";


    /**
     * Despite its name, this holds SQL: the agenda sessions query with its top-level filter
     * replaced by a match on this session id. onCreateOptionsMenu and the 100034 loader result run
     * it again to reload the session.
     */
    private String eventId2;

    /**
     * When true, onCreateView skips the initial agenda request.
     */
    private boolean isModuleAgenda;
    private boolean isChildAgenda;
    /**
     * Registered in onCreate for the package-based update action and unregistered in onDestroy.
     */
    private BroadcastReceiver calendarReceiver;

    /**
     * The launcher id used in the deep link built by onActivityResult and in the confbag status.
     */
    private volatile String launcherId;
    /**
     * True when feature "105" or "110" is enabled. It decides whether the poll row is built and
     * whether polls are fetched on resume.
     */
    private boolean allowAnonymous;
    /**
     * The event's allowsessionreviews setting, read in onCreateView.
     */
    private String reviewEnabled;
    /**
     * Despite its name, this holds the isFromAgendaMeeting argument. When true, onCreateView adds
     * no check-in cell.
     */
    private boolean hasQuestions;
    private Handler handler;

    /**
     * Starts the rating or review fetch in the current ratingState, but only if the session and
     * event still allow it. Here eventId holds the event's allowsessionratings value and
     * reviewEnabled its allowsessionreviews value, both read in onCreateView's rating block, which
     * must have run first.
     */
    private void promptRating(String sessionId_) {

        // Figure out which kind of rating the session allows.
        boolean sessionRating = false;
        // Both session flags count only when present and exactly "1".
        if (session.hasKey("allowSessionRating") && session.getValue("allowSessionRating").equals("1"))
            sessionRating = true;

        boolean sessionReview = false;
        if (session.hasKey("allowsessionreview") && session.getValue("allowsessionreview").equals("1"))
            sessionReview = true;

        // If the session rating settings are just off, then cancel out
        if (!(sessionRating && eventId.equals("1")) && !(sessionReview && reviewEnabled.equals("1"))) {
            // For example, rating allowed on the session with eventId "1" continues; with both
            // kinds off the method returns without fetching.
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

    /**
     * Does nothing until setupPollList has created the adapter. Otherwise it reloads the visible
     * polls and hands them to the adapter.
     */
    public void refreshPolls() {
        if (eventObserver != null) {
            polls = loadPolls();
            eventObserver.updatePolls(polls);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // rdata starts as the received intent and is replaced only in the 415 branch, so the super
        // call below receives whichever intent applies.
        Intent rdata = data;
        // For 415 with no data, a deep link "/launcherId:<id>/detailId:<sessionId>" is built, for
        // example "/launcherId:7/detailId:42", and passed up while this activity finishes with the
        // same code.
        if (resultCode == 415) {
            if (rdata == null) {
                rdata = new Intent();
                rdata.putExtra("eventid", session.getValue("eventid"));
                rdata.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + sessionId);

                getActivity().setResult(415, rdata);
                getActivity().finish();
            }
        } else if (Activity.RESULT_OK == resultCode) {
            // An OK result continues only when KEY_TYPE is "2", and then starts the rating flow.
            // The early returns on this path skip the super call.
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
            // A 6989 result that carries the refresh key is passed on to this screen's caller as a
            // refresh result.
            if (data == null || !data.hasExtra("AGENDA_KEY_REFRESH_DATA")) {
                return;
            }
            dataLoaded = true;
            finishWithResult(true);
        }

        // Reached for any other code, for a 415 result, and for OK or 6989 results that pass their
        // checks.
        super.onActivityResult(requestCode, resultCode, rdata);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must not be null here, because its keys are read without a null check.
        super.onCreate(savedInstanceState);
        // Polls are allowed when either of the two features is enabled.
        allowAnonymous = FeatureFlags.isEnabled("105") || FeatureFlags.isEnabled("110");
        Bundle args = getArguments();
        if (args.containsKey(KEY_IS_FROM_AGENDA))
            agendaEnabled = args.getBoolean(KEY_IS_FROM_AGENDA);

        if (args.containsKey(KEY_IS_FROM_AGENDA_MEETING))
            hasQuestions = args.getBoolean(KEY_IS_FROM_AGENDA_MEETING);

        if (args.containsKey(KEY_IS_MODULE_AGENDA))
            isModuleAgenda = args.getBoolean(KEY_IS_MODULE_AGENDA);

        if (args.containsKey(KEY_MY_AGENDA)) {
            String s = getArguments().getString(KEY_MY_AGENDA);
            if (s != null) {
                // Only "1" or "0" (any case) changes isInAgenda; any other myagenda value keeps
                // false.
                if (s.equalsIgnoreCase("1")) isInAgenda = true;
                else if (s.equalsIgnoreCase("0")) isInAgenda = false;
            }
        }

        if (args.containsKey(KEY_IS_CHILD_AGENDA))
            isChildAgenda = getArguments().getBoolean(KEY_IS_CHILD_AGENDA);

        // Needed so that onCreateOptionsMenu is called and the share item can be added.
        setHasOptionsMenu(true);

        // The package name and the action suffix are joined with no separator; for example
        // "org.sample" gives "org.sampleACTION_UPDATE_LAUNCHER".
        String action = getContext().getPackageName() + "ACTION_UPDATE_LAUNCHER";

        AppSettings.registerReceiver(getContext(), action, calendarReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reloads the session before deciding on the menu, so the share item reflects the current
        // row.
        super.onCreateOptionsMenu(menu, inflater);
        if (agendaEnabled) {
            if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(eventId2)) {
                // The agenda layout runs the stored per-session query; its ismyagenda value of "0"
                // or "1" also refreshes isInAgenda.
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

        // The share item appears only for non-meetings whose event matches feature "10" or "107".
        // Its id 498 is dispatched to shareSession in onOptionsItemSelected.
        if ((FeatureFlags.matchesFlag("10", session.getValue("eventid")) || FeatureFlags.matchesFlag("107", session.getValue("eventid"))) && session.getValueOrDefault("meeting", "0").equals("0")) {
            MenuItem ittem = menu.add(Menu.NONE, 498, Menu.NONE, AppConfig.getRawString("session_action_share"));
            ittem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ittem.setIcon(ViewStyler.tintDrawable(getActivity(), com.crowdcompass.appOgVXiMBaV6.R.drawable.icon_share, AppConfig.getIntValue("navigationColor")));
        }
    }


    //region Fields

    Cell calendarCell;
    /**
     * Created in onCreateView when the session allows adding to the confbag, and cleared in
     * onDestroyView.
     */
    private ConfbagButton callback;
    LinearLayout contentLayout;
    /**
     * The add-to-agenda row of the agenda layout. It is hidden with the star when the agenda cache
     * is empty, and given new margins when the session has no image.
     */
    private LinearLayout addToAgendaRow;
    /**
     * The registrant's first role, or the default role when none is stored.
     */
    private String regRoles;

    SessionViewModel dataSource;

    private Record chatStatus;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView builds everything only while rootView is null. onDestroyView clears it, so
        // a new view is built after the old one is destroyed; otherwise the kept view is detached
        // at the end of this method.
        if (rootView == null) {
            // The session id comes from the "id" argument; a saved state is consulted below only
            // when that is missing.
            sessionId = getArguments().getString("id");
            if (session == null) {
                session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);
                // Meetings always use the classic layout, whatever the arguments say.
                if (session.getString("meeting", "0").equals("1")) {
                    agendaEnabled = false;
                }
            }
            // The view model is scoped to this fragment and provides the badge count LiveData that
            // observeBadgeCount and onSelectionChanged use.
            dataSource = ViewModelProviders.of(this).get(SessionViewModel.class);

            if (agendaEnabled) {
                // The agenda layout brings the star, the add row and the progress bar; the classic
                // layout has none of them, so those fields stay null.
                rootView = inflater.inflate(R.layout.layout_agenda_detail, null, false);
                agendaIcon = rootView.findViewById(R.id.iv_agenda);
                agendaIcon.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
                addToAgendaRow = rootView.findViewById(R.id.ll_add_to_agenda);
                progressBar = rootView.findViewById(R.id.pb_loading);
                // Online, and unless this is the agenda module, the agenda is synced first under
                // loader 100034. Its result re-reads the session and binds the details again.
                if (NetworkUtils.isConnected() && isModuleAgenda == false) {
                    loadAgendaRequest(true, 100034);
                }
            } else {
                rootView = inflater.inflate(R.layout.sessiondetailrealty, null, false);
            }
            // The top-level filter in the shared sessions query is replaced by a match on this id.
            // For example "(sessions.parentid = 0 OR sessions.parentid IS NULL)" becomes
            // "sessions.id='42'". If the query lacks that exact text, it is kept as it is.
            eventId2 = AgendaSyncService.getSessionsQuery();
            if (eventId2.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
                eventId2 = eventId2.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)",
                        "sessions.id=" + sqlLiteral(sessionId));
            }
            if (agendaEnabled) {
                if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(eventId2)) {
                    // In the agenda layout the first row of that query becomes the session. Its
                    // ismyagenda value, "0" or "1", overrides the argument's value.
                    final List<Record> records = TapcrowdDatabase.rawQueryAll(eventId2);
                    if (records.size() > 0) {
                        session = records.get(0);
                        if (session.getString("ismyagenda") != null) {
                            if (session.getString("ismyagenda").equalsIgnoreCase("0")) {
                                isInAgenda = false;
                            } else if (session.getString("ismyagenda").equalsIgnoreCase("1")) {
                                isInAgenda = true;
                            }
                        }
                    }
                }
                // With an empty agenda cache the star and the add row are hidden.
                if (AgendaCache.getInstance().isCacheEmpty()) {
                    agendaIcon.setVisibility(View.GONE);
                    addToAgendaRow.setVisibility(View.GONE);
                }
            } else {
                session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);

            }
            if (agendaEnabled) {
                // The agenda layout takes the launcher of feature "107" for the current event; the
                // classic layout takes the agenda module launcher of the session's event.
                launcherId = FeatureFlags.getLauncherId("107",
                        EventConfig.getInstance().getEventId());
                if (isInAgenda) {
                    agendaIcon.setImageDrawable(ViewStyler.tintDrawable(getHostActivity(),
                            R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
                    agendaIcon.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
                } else {
                    agendaIcon.setImageDrawable(ViewStyler.tintDrawable(getHostActivity(),
                            R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                    agendaIcon.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
                }
            } else {
                launcherId = FeatureFlags.getLauncherIdFor(FeatureFlags.AGENDA_MODULE, session.getString("eventid"));
            }

            ScreenTracker.trackScreen(this, ScreenTracker.screenEvent("10", "detail", sessionId));

            // After a restart without an "id" argument, the id saved by onSaveInstanceState is
            // used, and the session is loaded again the same way as above.
            if (savedInstanceState != null) {
                if (sessionId == null) {
                    sessionId = savedInstanceState.getString("id");
                    if (agendaEnabled) {
                        if (!StringUtils.isEmpty(sessionId)) {
                            eventId2 = AgendaSyncService.getSessionsQuery();
                            if (eventId2.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
                                eventId2 = eventId2.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)",
                                        "sessions.id=" + sqlLiteral(sessionId));
                            }
                            final List<Record> records = TapcrowdDatabase.rawQueryAll(eventId2);
                            if (records.size() > 0) {
                                session = records.get(0);


                                if (session.getString("ismyagenda") != null) {
                                    if (session.getString("ismyagenda").equalsIgnoreCase("0")) {
                                        isInAgenda = false;
                                    } else if (session.getString("ismyagenda").equalsIgnoreCase("1")) {
                                        isInAgenda = true;

                                    }

                                }
                            }
                        }
                    } else {
                        session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);

                    }
                }
            }
            //check for session object.
            if (!session.hasKey("id")) {
                // A session with no id gets an empty placeholder view; onViewCreated then
                // navigates back.
                Logger.log("Session", "Session not found : " + sessionId);
                return new View(getContext());
            }

            // Only the first comma-separated role is kept; for example "a,b" becomes "a", and a
            // missing value becomes the default role.
            final Record registrant = TapcrowdDatabase.queryFirstRowWithArg(
                    "registrant", "id",
                    UserSession.getCurrentRegistrant(getHostActivity()).getString("id"));
            regRoles = registrant.getString("reg_roles");

            if (regRoles == null) {
                regRoles = AppConstants.DEFAULT_REG_ROLES;
            } else {
                String[] temp = regRoles.split(",");
                if (temp != null)
                    regRoles = temp[0];
            }

            ViewStyler.setTextById(R.id.name, session.getString("name", ""), rootView);
            // This helper is used only to show the full status below when the capacity is 0.
            RegistrationHelper helper = new RegistrationHelper(getHostActivity(), rootView, RegistrationHelper.SessionType.session, sessionId, session.getString("eventid"));
            List<String> imageUrlList = new ArrayList<>();
            // bindSessionDetails fills imageUrlList in the classic layout; the agenda gallery
            // below adds to the same list.
            bindSessionDetails(imageUrlList);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //region Description
            if (session.hasKey("description")) {
                // The description goes into an expandable HTML view inside the main container.
                final LinearLayout descriptionContainer = rootView.findViewById(R.id.container);
                ExpandableHtmlDescriptionView descriptionView = new ExpandableHtmlDescriptionView(getContext()
                        , session.getText("description"));
                descriptionContainer.addView(descriptionView);
            }
            //endregion
            boolean canSessionRate = false;
            boolean canSessionReview = false;
            // The rating/review cell is considered only when feature "106" is enabled and the
            // session is not a meeting. The settings read here feed promptRating and
            // showRatingDialog later.
            if (FeatureUtils.isFeatureEnabled(EventConfig.getInstance().getEventId(), "106") && session.getString("meeting", "0").equals("0")) {
                Record ratingNReviewRecord = TapcrowdDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid", EventConfig.getInstance().getEventId());
                //settings
                eventId = ratingNReviewRecord.getString("allowsessionratings", "0");
                // The "anonymous" setting lets users who are not logged in rate or review.
                String anonymous = ratingNReviewRecord.getString("anonymous", "0");
                reviewEnabled = ratingNReviewRecord.getString("allowsessionreviews", "0");

                //individual session
                canSessionRate = session.hasKey("allowSessionRating") && session.getString("allowSessionRating").equals("1");
                canSessionReview = session.hasKey("allowsessionreview") && session.getString("allowsessionreview").equals("1");
                // Rating wins over review. Each needs the session flag, the event setting, and
                // either a logged-in user or anonymous use. ratingState is assigned after the
                // fetch starts, but the task carries its own copy of the mode.
                if (canSessionRate && eventId.equals("1") && (UserSession.isLoggedIn(getContext()) || (anonymous.equals("1")))) {
                    View customRatingReviewLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
                    ViewStyler.attachCell(rootView, customRatingReviewLayout);
                    ViewStyler.styleCellGroup((ViewGroup) customRatingReviewLayout);
                    startLoader("1", sessionId);
                    ratingState = "1";
                } else if (canSessionReview && reviewEnabled.equals("1") && (UserSession.isLoggedIn(getContext()) || anonymous.equals("1"))) {
                    View customRatingReviewLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
                    ViewStyler.attachCell(rootView, customRatingReviewLayout);
                    ViewStyler.styleCellGroup((ViewGroup) customRatingReviewLayout);
                    startLoader("2", sessionId);
                    ratingState = "2";
                }

            }

            //region Polls
            if (allowAnonymous) {
                // The poll row is built only when anonymous polls are allowed.
                setupPollList();
            }
            //endregion


            //region Speakers
            final List<Record> speakers = TapcrowdDatabase
                    .rawQueryAll("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == " + sqlLiteral(sessionId) + " ORDER BY name COLLATE NOCASE, firstname COLLATE NOCASE");
            // The names are joined with ", "; for example Ann Lee and Bo Kim give "Ann Lee, Bo
            // Kim". The list comes sorted by name and then first name, ignoring case.
            if (speakers.size() > 0) {
                int limit = speakers.size();
                String speakerBuilder = "";
                for (int i = 0; i < limit; i++) {
                    speakerBuilder = speakerBuilder + StringUtils.getFullName(speakers.get(i).getString("firstname"), speakers.get(i).getString("name"));
                    if (i != limit - 1) {
                        speakerBuilder += ", ";
                    }
                }

                OnClickListener speakersClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single speaker opens its detail by speakerid. Several open the speaker
                        // list for this session, titled from the event's launcher with module type
                        // "40". Both pass isFromAgenda when isSpeakerOpen(...) is true.
                        if (speakers.size() == 1) {
                            Intent speakerDetail = new Intent();
                            speakerDetail.putExtra("id", speakers.get(0).getString("speakerid"));
                            if (isSpeakerOpen(SessionDetailFragment.this)) {
                                speakerDetail.putExtra("isFromAgenda", true);
                            }
                            Navigator.open(getHostActivity(), speakerDetail, Navigator.SPEAKER_DETAIL, AppConfig.getRawString("speaker_title_detail"));
                        } else {
                            Record launcherRecord = TapcrowdDatabase.queryFirstRow("launchers",
                                    "moduletypeid =? AND eventid =?", new String[]{"40", EventConfig.getInstance().getEventId()});
                            String title = launcherRecord.getString("title");
                            Intent intent = new Intent();
                            intent.putExtra("sessionid", getSessionId(SessionDetailFragment.this));
                            intent.putExtra("eventid", session.getString("eventid"));
                            if (isSpeakerOpen(SessionDetailFragment.this)) {
                                intent.putExtra("isFromAgenda", true);
                            }
                            Navigator.open(getHostActivity(), intent, Navigator.SPEAKER_LIST, title);
                        }

                        Tracker.Analytics.track("speakersfromsession", "session", getSessionId(SessionDetailFragment.this));
                    }
                };

                View contactCell;
                // The same click handler goes into an agenda-style cell or a classic cell with the
                // matching icon.
                if (agendaEnabled) {
                    Drawable drawable = ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_speaker_agenda_detail, AppConfig.getIntValue("actionImageOverlayColor"));
                    contactCell = ViewStyler.addAgendaActionCell(rootView, speakerBuilder, speakersClick, drawable);
                } else {
                    Drawable drawable = ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_contact, AppConfig.getIntValue("actionImageOverlayColor"));
                    contactCell = ViewStyler.addActionCell(rootView, speakerBuilder, speakersClick, drawable);
                }
                contactCell.setBackgroundDrawable(ViewStyler.selectableBackground());
                contactCell.setLayoutParams(layoutParams);
                // Screen readers hear the localized speakers label followed by the joined names.
                contactCell.setContentDescription(AppConfig.getRawString(AppConstants.SPEAKERS_LABEL) + " " + speakerBuilder);
            }

            //endregion

            //region Website
            if (session.hasKey("url")) {
                // Opens the session URL in the in-app website screen and logs the URL with the
                // session id.
                OnClickListener webClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url", session.getString("url"));
                        Navigator.open(getHostActivity(), intent, Navigator.WEBSITE, session.getString("name"));
                        Tracker.Analytics.track("website", "session", getSessionId(SessionDetailFragment.this), session.getString("url"));
                    }
                };

                View cellWebsite;

                if (agendaEnabled) {
                    cellWebsite = ViewStyler.addAgendaActionCell(rootView,
                            AppConfig.getRawString("session_action_website"), webClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_website,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                } else {
                    cellWebsite = ViewStyler.addActionCell(rootView,
                            AppConfig.getRawString("session_action_website"), webClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_website,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                }
                cellWebsite.setBackgroundDrawable(ViewStyler.selectableBackground());
                cellWebsite.setLayoutParams(layoutParams);
            }
            //endregion

            //Location
            String locationName;
            // Meetings take "location" and sessions "locationname". In the classic layout a
            // missing locationname falls back to "location"; in the agenda layout it leaves no
            // location cell.
            if (session.getString("meeting", "0").equals("1")) {
                locationName = session.getString("location");
            } else {
                locationName = session.getString("locationname");
            }
            final String location = locationName == null && !agendaEnabled ? session.getString("location") : locationName;
            if (location != null) {
                OnClickListener floorplanClick = null;

                // The floor plan link exists only when xpos parses to a non-zero number. Otherwise
                // the cell is added with a null listener.
                if (session.hasKey("xpos") && Float.parseFloat(session.getString("xpos")) != 0) {
                    floorplanClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("eventid", session.getString("eventid"));
                            intent.putExtra("mapid", session.getString("mapid"));
                            intent.putExtra("sessionid", session.getString("id"));
                            Navigator.open(getHostActivity(), intent, Navigator.FLOOR_PLAN, location);
                            Tracker.Analytics.track("showonfloorplan", "session", getSessionId(SessionDetailFragment.this));
                        }
                    };
                }
                View cellFloorplan;
                if (agendaEnabled) {
                    cellFloorplan = ViewStyler.addAgendaActionCell(rootView,
                            location, floorplanClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_floorplan,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                } else {
                    cellFloorplan = ViewStyler.addActionCell(rootView,
                            location, floorplanClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_floorplan,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                }
                cellFloorplan.setBackgroundDrawable(ViewStyler.selectableBackground());
                cellFloorplan.setContentDescription(AppConfig.getRawString("meetingrequest_label_location") + " " + location);
            }

            // The confbag view from the layout is always hidden; the ConfbagButton below handles
            // adding to the confbag instead.
            ViewStyler.hideById(R.id.confbag, rootView);
            //region Notes
            OnClickListener notesClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When login is enabled or private and the user session is not valid,
                    // refresh() runs instead of opening the notes.
                    if (Boolean.valueOf(UserSession.getLoginMode(getHostActivity()).equals("loginenabled") || UserSession.getLoginMode(getHostActivity()).equals("private")) && !UserSession.isSessionValid()) {
                        refresh();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("type", "sessions");
                        intent.putExtra("typeid", getSessionId(SessionDetailFragment.this));
                        intent.putExtra("eventid", session.getString("eventid"));
                        intent.putExtra("displayTitle", session.getString("name"));
                        Navigator.open(getHostActivity(), intent, Navigator.NOTES, session.getString("name", ""));
                        Tracker.Analytics.track("notes", "session", getSessionId(SessionDetailFragment.this));
                    }
                }
            };

            // The agenda layout shows notes when module "107" is enabled, the classic layout when
            // module "10" is; both use the title of module "35".
            if (agendaEnabled) {
                if (FeatureFlags.isModuleEnabled("107")) {
                    View cellNotes = ViewStyler.addAgendaActionCell(rootView,
                            FeatureFlags.getModuleTitle("35", session.getString("eventid")), notesClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_notes_agenda,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                    cellNotes.setBackgroundDrawable(ViewStyler.selectableBackground());
                }
            } else {
                if (FeatureFlags.isModuleEnabled("10")) {
                    View cellNotes = ViewStyler.addActionCell(rootView,
                            FeatureFlags.getModuleTitle("35", session.getString("eventid")), notesClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_notes_agenda,
                                    AppConfig.getIntValue("actionImageOverlayColor")));

                    cellNotes.setBackgroundDrawable(ViewStyler.selectableBackground());
                }

            }
            //endregion

            //region Confbag
            if (session.getString("allowAddToConfbag", "0").equals("1")) {
                // The button is created only when allowAddToConfbag is "1", and shows the agenda
                // or classic status using launcherId.
                callback = new ConfbagButton(this, rootView, ConfbagButton.ItemType.session, session.getString("id"), session.getString("eventid"), null);
                if (agendaEnabled) {
                    callback.applyAgendaStatus(launcherId);
                } else {
                    callback.applyStatus(launcherId);
                }
            }
            //endregion

            int quantity = Integer.parseInt(session.getString("maximumcapacity", "0"));
            // A maximumcapacity of 0, which is also the value used when the key is missing, shows
            // the full status in the classic layout.
            if (quantity == 0 && !agendaEnabled) {
                helper.showFullStatus();
            }

            if (isChatEnabled() && session.getString("enablesessionchat", "0").equals("1") && session.getString("meeting", "0").equals("0")) {
                // The chat cell needs chat enabled for the event, session chat set to "1", and a
                // non-meeting. A tap with a chat id clears the badge to 0 before opening the chat.
                Cell chatCell =
                        ViewStyler.addChatCell(rootView, "Session Chat", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                if (!TextUtils.isEmpty(getChatId(SessionDetailFragment.this))) {
                                    intent.putExtra("id", getChatId(SessionDetailFragment.this));
                                    Class<?> c = SessionDetailFragment.class;
                                    intent.putExtra("FROM", c.getSimpleName());
                                    //clear badge count
                                    onSelectionChanged(0);
                                    Navigator.open(getHostActivity(), intent, Navigator.CHAT, session.getString("name"));
                                }
                            }
                        }, ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_chat_contact_detail, AppConfig.getIntValue("actionImageOverlayColor")), null);
                // The chat and channel ids come from the session. getOrCreateConversation relies
                // on them to find or insert the conversation row.
                if (session.hasKey("sessionChatConversationId")) {
                    chatConversationId = session.getString("sessionChatConversationId", null);
                }
                if (session.hasKey("pubnubchannelid")) {
                    pubnubChannelId = session.getString("pubnubchannelid", null);
                }

                if (!TextUtils.isEmpty(chatConversationId)) {
                    getOrCreateConversation();
                    // The badge is seeded and then observed only when chatStatus carries an
                    // unreadcount.
                    if (chatStatus != null && chatStatus.hasKey("unreadcount")) {
                        onSelectionChanged(Integer.parseInt(chatStatus.getString("unreadcount", "0")));
                        observeBadgeCount(chatCell);
                    }
                }
                // The host activity subscribes to the session's chat channel whenever a channel id
                // exists.
                if (!TextUtils.isEmpty(pubnubChannelId)) {
                    PubNubManager.subscribeChannel(getHostActivity(), pubnubChannelId);
                }

                chatCell.setBackgroundDrawable(ViewStyler.selectableBackground());

            }

            //region Q&A
            if (session.getString("meeting", "0").equals("0") && TapcrowdDatabase.countRowsFiltered("launchers", "eventid" + " == '" + session.getString("eventid") + "' AND moduletypeid", "61") > 0 && session.hasKey("allowQandA") && session.getString("allowQandA").equals("1")) {
                // The Q&A cell uses the event's launcher with module type "61". A native display
                // type opens a query screen with speaker-name SQL for this session; any other type
                // opens the launcher's mobile URL with speaker data-source parameters.
                final Record record = TapcrowdDatabase.queryFirstRowWithArg("launchers", "eventid" + " == '" + session.getString("eventid") + "' AND moduletypeid", "61");
                OnClickListener qaClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (record.getString("displaytype", "").equals("native")) {
                            String query = String.format("SELECT speakers.name FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid == %1$s", sqlLiteral(getSessionId(SessionDetailFragment.this)));

                            Intent intent = new Intent();
                            intent.putExtra("launcherid", record.getString("id"));
                            intent.putExtra("query", query);

                            Navigator.open(getHostActivity(), intent, Navigator.QUERY, record.getString("title"));
                        } else {
                            // For example session 42 gives
                            // "<mobileurl>&datasource=speaker&datasourceparent=session&datasourceparentid=42".
                            String url = record.getString("mobileurl", "") + "&datasource=speaker&datasourceparent=session&datasourceparentid=" + getSessionId(SessionDetailFragment.this);
                            ActionUtils.openUrl(SessionDetailFragment.this, url);
                        }
                    }
                };

                View questionCell;
                if (agendaEnabled) {
                    questionCell = ViewStyler.addAgendaActionCell(rootView,
                            record.getString("title", ""), qaClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_question,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                } else {
                    questionCell = ViewStyler.addActionCell(rootView,
                            record.getString("title", ""), qaClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_question,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                }

                questionCell.setBackgroundDrawable(ViewStyler.selectableBackground());
            }
            //endregion


            if (session.getString("meeting", "0").equals("0")
                    && TapcrowdDatabase.countRowsFiltered("launchers",
                    "eventid" + " == '" + session.getString("eventid")
                            + "' AND moduletypeid", "102") > 0) {
                // The ask-a-question cell appears only for non-meetings whose event has a launcher
                // with module type "102".
                setupQuestionAction(agendaEnabled);
            }

            //region Rating
            if (session.getString("meeting", "0").equals("0") && TapcrowdDatabase
                    .countRowsFiltered("launchers",
                            "eventid" + " == '"
                                    + session.getString("eventid")
                                    + "' AND moduletypeid", "60") > 0
                    && session.hasKey("allowSessionRating")
                    && session.getString("allowSessionRating").equals("1")) {
                // The rating cell uses the launcher with module type "60" and requires the
                // session's allowSessionRating to be "1". Native launchers get a query for the
                // session name, for example "SELECT name FROM sessions WHERE id == '42'"; other
                // launchers open a URL with rateobject=session and the id.
                final Record record = TapcrowdDatabase
                        .queryFirstRowWithArg("launchers",
                                "eventid" + " == '"
                                        + session.getString("eventid")
                                        + "' AND moduletypeid", "60");
                OnClickListener rateClick =
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (record.getString("displaytype", "")
                                        .equals("native")) {
                                    final String query =
                                            String.format("SELECT name FROM sessions WHERE id == %1$s",
                                                    sqlLiteral(getSessionId(SessionDetailFragment.this)));

                                    Intent intent = new Intent();
                                    intent.putExtra("launcherid", record.getString("id"));
                                    intent.putExtra("query", query);

                                    Navigator.open(getHostActivity(), intent, Navigator.QUERY,
                                            record.getString("title"));
                                } else {
                                    TapcrowdDatabase.open("app");
                                    String url =
                                            record.getString("mobileurl", "")
                                                    + "&rateobject=session&rateobjectid="
                                                    + getSessionId(SessionDetailFragment.this);
                                    ActionUtils.openUrl(SessionDetailFragment.this, url);
                                }

                                Tracker.Analytics.track("sessionrating", "session",
                                        session.getString("id"));
                            }
                        };

                View ratingCell = null;
                if (agendaEnabled) {
                    ratingCell = ViewStyler.addAgendaActionCell(rootView,
                            record.getString("title", ""), rateClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_rating,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                } else {
                    ratingCell = ViewStyler.addActionCell(rootView,
                            record.getString("title", ""), rateClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_rating,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                }

                ratingCell.setBackgroundDrawable(ViewStyler.selectableBackground());
            }
            //endregion

            if (getResources().getBoolean(R.bool.allow_add_to_calendar)) {
                final String finalLocation = location;
                // The calendar cell's title text decides whether a tap adds or removes. For
                // meetings, speaker names go one per line into the event description.
                OnClickListener calendarClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendarCell = (Cell) v;
                        String speakerNames = "";
                        if (session.getString("meeting", "0").equals("1")) {
                            final List<Record> speakers = (List<Record>) loadSpeakers(SessionDetailFragment.this, SessionDetailFragment.getSessionId(SessionDetailFragment.this));
                            for (int i = 0; i < speakers.size(); i++) {
                                Record speaker = speakers.get(i);
                                speakerNames += speaker.getString("firstname") + " " + speaker.getString("name") + "\n";
                            }
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Tracker.Analytics.track("addtocalendar", "session", session.getString("id", ""));
                        // A result of 0 means PERMISSION_GRANTED. Without the permission, request
                        // code 82 is used, and onRequestPermissionsResult repeats the add or
                        // remove once it is granted.
                        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_CALENDAR) == 0) {
                            if (calendarCell.titleView.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_action_add_to_calendar"))) {
                                // A returned id above 0 is stored in the session row and the title
                                // switches to "remove". Any other id leaves the row and the title
                                // unchanged.
                                long id = ActionUtils.addEventToCalendar(getHostActivity(), session.getString("startdate"), session.getString("enddate"), session.getString("name", ""), speakerNames, finalLocation, false);
                                if (id > 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("exported_calendar_id", String.valueOf(id));
                                    TapcrowdDatabase.updateRowsWhere("sessions", values,
                                            "id" + " = " + sqlLiteral(getSessionId(SessionDetailFragment.this)));
                                    calendarCell.titleView.setText(AppConfig.getRawString("session_action_remove_from_calendar"));
                                }
                            } else if (calendarCell.titleView.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_action_remove_from_calendar"))) {
                                ContentResolver cr = getHostActivity().getContentResolver();
                                int iNumRowsDeleted = 0;
                                // Removal parses the stored id and deletes that calendar event.
                                // Only when a row was deleted does the title switch back and the
                                // stored id become "0".
                                Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(getExportedCalendarId()));
                                iNumRowsDeleted = cr.delete(eventUri, null, null);
                                if (iNumRowsDeleted > 0) {
                                    calendarCell.titleView.setText(AppConfig.getRawString("session_action_add_to_calendar"));
                                    try {
                                        ContentValues values = new ContentValues();
                                        values.put("exported_calendar_id", "0");
                                        TapcrowdDatabase.updateRowsWhere("sessions", values,
                                                "id" + " = " + sqlLiteral(getSessionId(SessionDetailFragment.this)));
                                    } catch (Exception e) {
                                        Logger.log("REMOVE CALENDAR EVENT ID LOCALLY", "Error while updating db For calendar event " + e.getMessage());
                                    }
                                }

                            }
                        } else {
                            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_CALENDAR}, 82);
                        }


                    }
                };
                View calendarCell = null;
                if (agendaEnabled) {
                    // In the agenda layout the starting title follows the stored id: "" or "0"
                    // gives "add", anything else gives "remove". The classic layout always starts
                    // at "add".
                    if (isFlagSet(getExportedCalendarId())) {
                        calendarCell = ViewStyler.addAgendaActionCell(rootView,
                                AppConfig.getRawString("session_action_remove_from_calendar"),
                                calendarClick,
                                ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_agenda,
                                        AppConfig.getIntValue("actionImageOverlayColor")));
                    } else {
                        calendarCell = ViewStyler.addAgendaActionCell(rootView,
                                AppConfig.getRawString("session_action_add_to_calendar"),
                                calendarClick,
                                ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_agenda,
                                        AppConfig.getIntValue("actionImageOverlayColor")));
                    }

                } else {
                    calendarCell = ViewStyler.addActionCell(rootView,
                            AppConfig.getRawString("session_action_add_to_calendar"),
                            calendarClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_agenda,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                }

                calendarCell.setBackgroundDrawable(ViewStyler.selectableBackground());
            }

            // One cell is added per confbag document attached to this session.
            List<Record> attachments = TapcrowdDatabase
                    .queryListByColumn("confbag", "itemtable == 'session' AND tableid", sessionId);
            for (final Record document : attachments) {

                String name = DocumentUtils.getDocumentUrl(document.getString("documentlink"));

                OnClickListener attachmentClick =
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Tracker.Analytics.track("opendocument",
                                        "session", getSessionId(SessionDetailFragment.this));

                                // Without storage permission the document link is queued under
                                // request code 80 and the permission is requested; with it, the
                                // document opens at once.
                                if (!PermissionUtils.hasStoragePermission(getHostActivity())) {
                                    pendingRequests.add(
                                            new PendingRequest(80,
                                                    document.getString("documentlink")));
                                    PermissionUtils.requestStoragePermission(getHostActivity(),
                                            80);
                                } else {
                                    ActionUtils.openDocument(getHostActivity(),
                                            document.getString("documentlink"));
                                }

                            }
                        };
                View attachmentCell = null;
                if (agendaEnabled) {
                    attachmentCell = ViewStyler.addAgendaActionCell(rootView,
                            name, attachmentClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_attachment,
                                    AppConfig.getIntValue("actionImageOverlayColor")));

                } else {
                    attachmentCell = ViewStyler.addActionCell(rootView,
                            name, attachmentClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_attachment,
                                    AppConfig.getIntValue("actionImageOverlayColor")));

                }

                attachmentCell.setBackgroundDrawable(ViewStyler.selectableBackground());
                attachmentCell.setContentDescription(AppConfig.getRawString("general_label_document") + " " + name);
            }

            //region Check-in
            if (!hasQuestions) {
                // The check-in cell goes into the main container. It is skipped when hasQuestions
                // (the meeting argument) is true.
                ViewGroup group = rootView.findViewById(R.id.container);
                String eventId = this.session.getString("eventid");
                String sessionIds = this.sessionId;
                FragmentActivity activity = getHostActivity();
                boolean agenda = this.agendaEnabled;
                CheckinHelper.addCheckinCell(group, eventId, sessionIds, activity, agenda, false, agenda);
            }
            //endregion

            //region Extra Fields
            ViewStyler.setupSessionExtras(this, "session", sessionId, rootView, agendaEnabled);
            //endregion

            //region LinkedObjects
            LinkedObjectsHelper.bindLinkedItem(this, rootView, "session", session.getString("id"));

            // - forms and questions
            StringBuilder query = new StringBuilder();
            // Finds linked active, non-deleted forms whose origin is this session, its session
            // group when it has one, or any of its tracks. Grouping by destination lists each form
            // once.
            query.append("select linkedobject.*,forms.title from linkedobject join forms ON (linkedobject.destinationitemid = forms.id AND forms.isactive = '1' AND forms.isdeleted = '0') where linkedobject.originitemid = " + sqlLiteral(session.getString("id")));

            if (session.hasKey("sessiongroupid")) {
                query.append(" OR linkedobject.originitemid = " + sqlLiteral(session.getString("sessiongroupid")));
            }

            query.append(" OR linkedobject.originitemid IN (select sessiontracks.trackid from sessiontracks where sessiontracks.sessionid = " + sqlLiteral(session.getString("id")) + ")");
            query.append(" group by linkedobject.destinationitemid");

            List<Record> linkedObjects = TapcrowdDatabase.rawQueryAll(query.toString());

            if (linkedObjects != null && !linkedObjects.isEmpty()) {
                LinkedObjectsHelper.bindLinkedObjects(this, rootView, linkedObjects, agendaEnabled);
            }

            // In the agenda layout a session image is loaded into the header and offered as a
            // gallery cell. Because bindSessionDetails added nothing for this layout, the URL list
            // is just this image, joined with a trailing comma, for example "url,".
            if (agendaEnabled) {
                if (session.hasKey("imageurl")) {
                    ImageView speakerImage = rootView.findViewById(R.id.iv_session);
                    ImageLoader.loadImage(speakerImage, session.getString("imageurl"));
                    imageUrlList.add(session.getString("imageurl"));
                    String imageUrls = "";
                    for (String str : imageUrlList) {
                        imageUrls = imageUrls + str + ",";
                    }
                    final String imageUrlsJoined = imageUrls;
                    OnClickListener galleryClick = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tracker.Analytics.track("photos", "session", session.getString("id"));
                            Intent imagesIntent = new Intent(getHostActivity(), Gallery.class);
                            imagesIntent.putExtra("local", false);
                            imagesIntent.putExtra("urls", imageUrlsJoined);
                            imagesIntent.putExtra("index", 0);
                            getHostActivity().startActivity(imagesIntent);
                        }
                    };
                    ViewStyler.addAgendaActionCell(rootView, AppConfig.getRawString("info_action_images"), galleryClick,
                            ViewStyler.tintDrawable(getHostActivity(), R.drawable.ic_camera,
                                    AppConfig.getIntValue("actionImageOverlayColor")));
                } else {
                    // Without an image, the detail block gets 20/40/20/20dp margins and the add
                    // row 50/0/50/50dp, and an empty view in the navbar color is shown.
                    CoordinatorLayout.LayoutParams scrollViewParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    scrollViewParams.setMargins(AgendaSyncService.dpToPx(20), AgendaSyncService.dpToPx(40), AgendaSyncService.dpToPx(20), AgendaSyncService.dpToPx(20));

                    LinearLayout layout = rootView.findViewById(R.id.ll_detail);
                    layout.setLayoutParams(scrollViewParams);
                    CoordinatorLayout.LayoutParams addAgendaParams = (CoordinatorLayout.LayoutParams) addToAgendaRow.getLayoutParams();
                    addAgendaParams.setMargins(AgendaSyncService.dpToPx(50) ,
                            AgendaSyncService.dpToPx(0), AgendaSyncService.dpToPx(50), AgendaSyncService.dpToPx(50));

                    View emptyView = rootView.findViewById(R.id.empty_view);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setBackgroundColor(AppConfig.getIntValue("navbarColor"));
                }
            }


            // Subsessions are non-meeting children ordered by start time and name. Only the header
            // and the empty container are added here; onResume fills the container.
            final List<Record> subsession = TapcrowdDatabase.queryList("sessions", "meeting == '0' AND parentid", sessionId, "starttime, name COLLATE NOCASE");
            if (subsession.size() > 0) {
                ViewStyler.addSectionHeader(AppConfig.getRawString("session_header_subsessions"), rootView);
                contentLayout = ViewStyler.addSubsessionsContainer(rootView);
            }

            // A persprog row "awaiting response" for this session and attendee shows the
            // accept/decline buttons. onResume repeats this check with localized labels.
            final Record record = TapcrowdDatabase.queryFirstRowWithArg("persprog", "meetingstatus == 'awaiting response' AND sessionid == " + sqlLiteral(sessionId) + " AND attendeeid", UserSession.getAttendeeId(getHostActivity()));
            if (record.hasKey("sessionid")) {
                rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accept).setOnClickListener(this);
                rootView.findViewById(R.id.decline).setOnClickListener(this);
            }
            //endregion
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // A View can have only one parent; the kept rootView was detached above so it can be added
        // to this new ScrollView.
        ScrollView view = new ScrollView(getHostActivity());
        view.addView(rootView);
        // The agenda layout fills the viewport and records this session as a recent one.
        if (agendaEnabled) {

            view.setFillViewport(true);
            AgendaSyncService.addRecentSession(session.getString("id"));

        }

        Tracker.Analytics.track("session", sessionId);

        return view;
    }

    /**
     * Turns any value into a quoted SQL string literal: "42" gives '42', o'b gives 'o''b', and
     * null gives 'null' because String.valueOf prints it that way.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


	private TextView titleView, declineView;
	private boolean isInAgenda, compactMode;
	private LinearLayout detailsLayout, pollLayout;
	private SessionCallback callback;
	private LoadSessionTask loadTask;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a pending rating/review fetch and the poll adapter's refresh timer and callbacks,
		// then unregisters the receiver registered in onCreate.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (eventObserver != null) {
			eventObserver.removeRefreshCallbacks();
			eventObserver.cancelRefreshTimer();
		}

		eventObserver = null;

		AppSettings.unregisterReceiver(getContext(), calendarReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pollList = null;
		// Clearing rootView makes the next onCreateView build the whole screen again instead of
		// reusing views from the destroyed hierarchy.
		rootView = null;
		contentLayout = null;
		callback = null;
		progressDialog = null;
		attendeeCell = null;
		emptyView = null;
	}

	/**
	 * Stores one session in the local myagenda table under this device's ANDROID_ID, updating the
	 * row when one exists for that session and inserting otherwise. If the session is the one
	 * shown in the agenda layout, the registered state or the filled star is drawn and isInAgenda
	 * becomes true.
	 */
	public void saveAgendaLocally(Object object, boolean flag) {

		String androidId = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Record obj = (Record) object;
		String sesid = obj.getString("id");

		ContentValues values = new ContentValues();
		values.put("sessionid", obj.getString("id"));
		values.put("eventid", AppConfig.getInstance().getEventId());
		values.put("registrantid", androidId);

		try {
			Record recordMyAgendaAlreadyStored = TapcrowdDatabase.queryFirstRowWithArg(
					"myagenda",
					"sessionid",
					sesid);

			// An existing row is detected by its "id" column; updateRows then rewrites every row
			// with this session id.
			if (recordMyAgendaAlreadyStored.containsKey("id")) {
				TapcrowdDatabase.updateRows("myagenda", values, "sessionid=?",
						new String[]{ sesid });
			} else {
				TapcrowdDatabase.insertRow("myagenda", values);
			}

			// The UI is touched only for the shown session, so saving a replacement from a
			// conflict swap leaves this screen's star alone.
			if (agendaEnabled && sesid.equalsIgnoreCase(sessionId)) {
				if (compactMode) {
					showRegistered(titleView, declineView, pollLayout, false);
				} else {

					agendaIcon.setImageDrawable(ViewStyler.getTintedDrawable(
							hostActivity(),
							R.drawable.ic_star_filled,
							ThemeConfig.getIntValue("actionImageOverlayColor")));

					agendaIcon.setContentDescription(ThemeConfig.getRawString("general_label_remove_agenda"));
				}
				isInAgenda = true;
			}

		} catch (Exception e) {
			// Database errors are logged and not rethrown; the finally block still hides progress.
			AppConfig2.Logger.error("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());
		} finally {
			hideProgress();
		}

	}

	// Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The notes item needs a logged-in user and starts the notes screen for a result; the
		// share item goes to shareSession. Both fall through to the super call.
		switch (item.getItemId()) {
			case 5344:
				if (UserSession.isLoggedIn()) {
					Intent intent1 = new Intent();
					intent1.putExtra("type", "sessions");
					intent1.putExtra("typeid", sessionId);
					intent1.putExtra("eventid", session.getString("eventid"));
					intent1.putExtra("displayTitle", session.getString("name"));
					Navigator.startActivityForResult(hostActivity(), intent1, Navigator.REQUEST_NOTES, session.getString(
							"name", ""));
					Tracker.Analytics.trackEvent("notes", "session", sessionId);
				} else {
					promptLogin();
				}
				break;

			case 498:
				shareSession();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void requestAddToAgenda(Object obj) {

		Record sessionObj = (Record) obj;

		List<ParcelableNameValuePair> result = new ArrayList<>();
		// The event comes from the shown session, while the session id comes from the given
		// record, which may be another row.
		result.add(new ParcelableNameValuePair("eventid", session.getString("eventid")));
		result.add(new ParcelableNameValuePair("sessionid", sessionObj.getString("id")));

		AgendaRequestObject requestObject = new AgendaRequestObject(result, false);

		// Loader id 100020 routes the reply to the add/remove branch of onLoadFinished.
		AsyncInputOperations operations = new AsyncInputOperations(100020, requestObject);
		Bundle args = new Bundle();
		args.putParcelable("agendaRequestObject", operations);

		AsyncLoader asyncLoader = (AsyncLoader) hostActivity().getSupportLoaderManager().getLoader(
				100020);
		// initLoader on an existing id reuses that loader and its old arguments, so restartLoader
		// is used to pass the new request. forceLoad then starts the work at once.
		if (asyncLoader != null) {
			hostActivity().getSupportLoaderManager().restartLoader(100020, args, this).forceLoad();
		} else {
			hostActivity().getSupportLoaderManager().initLoader(100020, args, this).forceLoad();
		}

	}

	/**
	 * Builds one subsession row for the classic layout: title, time range, speakers, and optional
	 * registration tags. A tap opens that session's detail for a result.
	 */
	public View createSessionCell(final Record s) {
		View v = LayoutInflater.from(hostActivity()).inflate(R.layout.cell_session, null);

		final int colorInt = ThemeConfig.getIntValue("textcolor");

		v.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#22222222"));
		v.findViewById(R.id.sep).setVisibility(View.VISIBLE);

		final TextView title = (TextView) v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
		final TextView starttime = (TextView) v.findViewById(R.id.sub1);
		final TextView speakers = (TextView) v.findViewById(R.id.sub2);

		title.setTextColor(colorInt);
		starttime.setTextColor(colorInt);
		speakers.setTextColor(colorInt);

		String speaker = "";

		// Speakers are read with the id quoted and single quotes doubled, ordered by name.
		List<Record> oal = TapcrowdDatabase.rawQueryAll("SELECT * FROM speakers INNER JOIN speaker_session ON speakers" +
				".id == speaker_session.speakerid WHERE speaker_session.sessionid == '"
				+ String.valueOf(s.getString("id")).replace("'", "''") + "' ORDER" +
				" BY name;");

		if (oal.size() > 0) {

			int length = oal.size();
			for (int i = 0; i < length; i++) {
				speaker += StringUtils.join(oal.get(i).getString("firstname"), oal.get(i).getString("name"));
				if (i != length - 1) {
					speaker += ", ";
				}
			}
		}

		if (speaker.equals("")) {
			speaker = "";
		}

		// The time range uses "h"-to-":" converted times, the event's zone label, and "-" between
		// the two times.
		final String dateString = StringUtils.join(
				TimeFormatter.format(hostActivity(), s.getString(
						"starttime", "").replace("h", ":"), "HH:mm"), "-", TimeFormatter.format(hostActivity(), s.getString(
				"endtime", "").replace(
				"h", ":"), "HH:mm"), DateFormatter.forEvent(AppConfig.getInstance().getEventId()));

		title.setText(s.getString("name"));
		starttime.setText(dateString);
		speakers.setText(speaker);
		// The speakers line is hidden when no speakers were found.
		speakers.setVisibility(speaker.length() == 0 ? View.GONE : View.VISIBLE);

		// Registration tags, only when feature "43" is enabled for the event
		if (FeatureFlags.isEnabled(AppConfig.getInstance().getEventId(), "43")) {

			// Tags need feature "43" for the event; a row counts as requiring registration only
			// when the agenda cache also reports the user as registered.
			boolean requiresRegistration = s.getString("registrationrequired", "").equals("1");
			requiresRegistration = requiresRegistration && AgendaCache.getInstance().isRegistered();

			final LinearLayout tagContainer = (LinearLayout) v.findViewById(R.id.tag_container);

			final Context context = getContext();

			final String fullStatus = ThemeConfig.getRawString("session_label_full");
			int fullStatusColor = Color.rgb(231, 76, 60);
			final String closedStatus = ThemeConfig.getRawString("session_label_closed");
			final int closedStatusColor = Color.rgb(231, 76, 60);
			final String registrationStatus = ThemeConfig.getRawString("session_label_registrationrequired");
			final int registrationColor = Color.rgb(243, 156, 18);
			final String registeredStatus = ThemeConfig.getRawString("session_label_registered");
			final int registeredColor = Color.rgb(46, 204, 113);

			if (requiresRegistration) {

				tagContainer.setVisibility(View.VISIBLE);

				// Any persprog row for the session counts as registered.
				int hasRegistrations = TapcrowdDatabase.countRowsFiltered("persprog", "sessionid", s.getString("id", ""));

				boolean registered = hasRegistrations > 0;
				boolean isClosed = s.getString("isclosed").equals("1");
				boolean isFull = s.getString("isfull").equals("1");

				// Full and closed tags come first, then either "registered" or, for open sessions
				// only, "registration required". For example, full and not registered shows only
				// "full".
				if (isFull) {
					tagContainer.addView(new StatusLabelView(context, fullStatus, Color.WHITE, fullStatusColor));
				}

				if (isClosed) {
					tagContainer.addView(new StatusLabelView(context, closedStatus, Color.WHITE, closedStatusColor));
				}

				if (registered) {
					tagContainer.addView(new StatusLabelView(context, registeredStatus, Color.WHITE, registeredColor));
				} else if (!isFull && !isClosed) {
					tagContainer.addView(new StatusLabelView(context, registrationStatus, Color.WHITE, registrationColor));
				}

			} else {
				//If not requiring registration..
				//maybe some child sessions require registration

				String where = "registrationrequired = 1 AND parentid";
				// A parent that needs no registration still gets a "registration required" tag
				// when one of its children needs it and the registered user's agenda is not
				// synced.
				int registrationSessions = TapcrowdDatabase.countRowsFiltered("sessions", where, s.getString("id", ""));

				if (registrationSessions > 0) {

					boolean registered = AgendaCache.getInstance().isRegistered();

					if (registered && !AgendaCache.getInstance().isSynced()) {

						tagContainer.setVisibility(View.VISIBLE);
						tagContainer.addView(new StatusLabelView(context, registrationStatus, Color.WHITE, registrationColor));
					}
				}
			}
		}

		v.setBackgroundDrawable(ViewStyler.getCellBackground());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("id", s.getString("id"));

				Navigator.startActivityForResult(hostActivity(), intent, Navigator.REQUEST_DETAIL, ThemeConfig.getRawString("session_title_detail"));
			}
		});

		// Premium rows replace the cell background with the premium color.
		if (s.getString("premium") != null) {

			v.setBackgroundColor(ThemeConfig.getIntValue("premiumCellBgColor"));
		}

		return v;
	}

	// Calendar
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Request code 80 shows queued messages; 82 repeats the calendar action once write access
		// is granted.
		String message = "";

		switch (requestCode) {

			case 80:

				// Matching entries are removed through the iterator, which avoids a
				// ConcurrentModificationException while looping. Each message is shown once and
				// then reset.
				for (Iterator<PendingMessage> iterator = pendingMessages.iterator(); iterator.hasNext(); ) {
					PendingMessage pendingMessage = iterator.next();
					if (pendingMessage.getRequestCode() == requestCode) {
						message = pendingMessage.getMessage();
						iterator.remove();
					}

					if (!StringUtils.isEmpty(message)) {
						CalendarHelper.showMessage(hostActivity(), message);
						message = "";
					}
				}

				break;
			case 82:

				// Runs only when the first permission in the result was granted; calendarCell must
				// have been set by the calendar click that asked for it.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					String tempPersonsString = "";
					long calendarEventID = -1;

					List<Record> listPersons = null;

					// For meetings the attendee names, one per line, become the event description.
					if (session.getString("meeting", "0").equals("1")) {

						listPersons = loadAttendees(sessionId);

						if (!listPersons.isEmpty()) {
							int sizeList = listPersons.size();
							for (int i = 0; i < sizeList; i++) {
								tempPersonsString += listPersons.get(i).getString("firstname") + " " + listPersons.get(i)
										.getString("name") + "\n";
							}
						}
					}

					// The location uses the same rule as the calendar cell: "location" for
					// meetings, "locationname" otherwise, with a fallback to "location" in the
					// classic layout only.
					String locString = session.getString(
							session.getString("meeting", "0").equals("1") ? "location" : "locationname");

					if (locString == null) {
						if (!agendaEnabled) {
							locString = session.getString("location");
						}
					}

					String CAL_EVENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(CAL_EVENT_TIME_FORMAT, Locale.ENGLISH);

					Tracker.Analytics.trackEvent("addtocalendar", "session", session.getString("id", ""));

					if (calendarCell.textView.getText().toString().equalsIgnoreCase(ThemeConfig.getRawString(
							"session_action_add_to_calendar"))) {

						// The new event id is stored as the cell's tag, and the title switches to
						// "remove" only for an id above 0.
						calendarEventID = CalendarHelper.addEvent(hostActivity(), session.getString(
								"startdate"), session.getString("enddate"), session.getString("name", ""), tempPersonsString,
								locString, false);

						calendarCell.setTag(String.valueOf(calendarEventID));
						if (calendarEventID > 0) {
							calendarCell.textView.setText(ThemeConfig.getRawString("session_action_remove_from_calendar"));
						}
					} else {
						if (calendarCell.textView.getText().toString().equalsIgnoreCase(ThemeConfig.getRawString(
								"session_action_remove_from_calendar"))) {

							// Removal deletes the event whose id is stored on the session row and
							// switches the title back to "add".
							Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(
									getExportedCalendarId().toString()));
							hostActivity().getContentResolver().delete(deleteUri, null, null);
							calendarCell.textView.setText(ThemeConfig.getRawString("session_action_add_to_calendar"));
						}
					}

				}

				break;
		}
	}

	public void loadAgenda() {

		// A sync is requested only when online, the agenda is not yet synced, registration
		// sessions exist, and the user is registered. It sends the event id and the app id under
		// loader 100032.
		if (NetworkUtils.isOnline(hostActivity())) {

			if (!AgendaCache.getInstance().isSynced()) {

				boolean synced = AgendaSyncService.hasRegistrationSessions();

				if (synced && AgendaCache.getInstance().isRegistered()) {

					List<ParcelableNameValuePair> result = new ArrayList<>();
					result.add(new ParcelableNameValuePair("eventid", AppConfig.getInstance().getEventId()));
					result.add(new ParcelableNameValuePair("appid", com.tapcrowd.app.utils.AppConfig2.appId));

					AgendaRequestObject requestObject = new AgendaRequestObject(result, false);

					AsyncInputOperations operations = new AsyncInputOperations(100032, requestObject);
					Bundle args = new Bundle();
					args.putParcelable("agendaRequestObject", operations);

					AsyncLoader asyncLoader = (AsyncLoader) hostActivity().getSupportLoaderManager().getLoader(
							100032);
					// As in requestAddToAgenda, restartLoader replaces the arguments of an
					// existing loader, which initLoader would keep.
					if (asyncLoader != null) {
						hostActivity().getSupportLoaderManager().restartLoader(100032, args, this).forceLoad();
					} else {
						hostActivity().getSupportLoaderManager().initLoader(100032, args, this).forceLoad();
					}
				}

			}
		}
	}


	/**
	 * iv_agenda, ll_Poll, mTitle and mDeclineReason are the star, the label container and the two
	 * registration buttons. onLoadFinished and removeFromAgenda update them after agenda results.
	 */
	private ImageView iv_agenda;
	private LinearLayout ll_Poll;
    private TextView mTitle, mDeclineReason;


	/**
	 * A copy of sessionId taken in onResume. The loader results, removeFromAgenda and
	 * onSaveInstanceState compare against or save this copy.
	 */
	private volatile String _sessionId;
	private RefreshCallback callback;


	BadgeDataSource dataSource;

	@Override
	public void onResume() {
		super.onResume();
		// The copy is taken first, because the code below and later loader callbacks key on it.
		_sessionId = sessionId;
		// The attendee list is refreshed on every resume, so status changes made elsewhere show
		// up.
		showAttendees();


		// Redone on each resume: an invite still "awaiting response" shows localized
		// accept/decline buttons; otherwise they are hidden.
		Record awaiting= TapcrowdDatabase.queryFirstRowWithArg("persprog","meetingstatus == 'awaiting response' AND sessionid == "+sqlLiteral(this._sessionId)+" AND attendeeid",UserSession.getAttendeeId(getHostActivity()));

		if(awaiting.hasValue("sessionid")){
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);

			TextView accept= (TextView) rootView.findViewById(R.id.accept);
			EmptyStateUtils.setLocalizedText(accept,"inbox_action_accept");
			accept.setOnClickListener(this);
			TextView decline= (TextView) rootView.findViewById(R.id.decline);
			EmptyStateUtils.setLocalizedText(decline,"inbox_action_decline");
			decline.setOnClickListener(this);
		}else{
			rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
		}


		List<Record> records=new ArrayList<>();

		// The ORDER BY is appended before the filter swap. Here the top-level filter becomes "
		// sessions.parentid='42'", selecting the children of this session rather than the session
		// itself.
		String query = AgendaSyncService.getSessionsQuery();

		query += "  ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";

		if(query.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")){
			String replace = " sessions.parentid="+ sqlLiteral(_sessionId);
			query = query.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", replace);
		}
		if(agendaEnabled){
			records = TapcrowdDatabase.rawQueryAll(query);
		}else {
			// The classic query left-joins premium rows, so "premium" is non-null only for premium
			// sessions; bindSession and createSessionCell test exactly that.
			records = TapcrowdDatabase.rawQueryAll("Select sessions.*,premium.tableId AS premium from sessions LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session'"+

					"  where meeting == '0' "+" AND sessions.parentid="+ sqlLiteral(_sessionId) +

					" ORDER BY  starttime, name COLLATE NOCASE");

		}

		// contentLayout exists only when onCreateView found subsessions. The rows are cleared and
		// rebuilt on each resume.
		if(contentLayout != null){
			contentLayout.removeAllViews();

			for(Record record : records){

                if( !agendaEnabled ){
                    contentLayout.addView(createSessionCell(record));
                }else{

                    View v = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(layoutParams1);
                    // Rows nested in the detail hide their side line, though bindSession still
                    // sizes it.
                    v.findViewById(R.id.side_line).setVisibility(View.GONE);

                    contentLayout.addView(v);
                    // Each agenda row gets a fresh view holder, which styles its views before
                    // binding.
                    bindSession(new SessionViewHolder(v), record);

                }

			}

		}


		if(callback != null){
			callback.onRefresh();
		}

		// Polls are fetched again on resume only when allowed and connected.
		if(allowAnonymous && NetworkUtils.isConnected(getHostActivity())){
			PollFetcher fetcher = new PollFetcher(this);
			fetcher.fetch();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The id is saved under "id", the key onCreateView reads back when the arguments carry
		// none.
		outState.putString("id", _sessionId);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Pairs with the placeholder view from onCreateView: a session without an id leaves the
		// screen.
		if(!session.hasValue("id")){
			Navigator.goBack(this);
		}

	}

	@Override
	public void onClick(View v) {

		// Rating and review views carry their record as the tag set in bindRatingViews. The star
		// toggles the agenda, accept sends the meeting answer, and decline opens a separate screen
		// for a result with the session id and name.
		switch(v.getId()){

			case R.id.view_rating:
			case R.id.view_review:
			case R.id.view_review_agenda:
				showRatingDialog((Record) v.getTag());
				break;

			case R.id.iv_agenda:

				toggleAgendaSession();
				break;

			case R.id.accept:
				showMeetingConfirmation(v.getId());

				break;
			case R.id.decline:

				Intent intent= new Intent();
				intent.putExtra("id",session.getString("id"));
				Navigator.startForResult(getHostActivity(),intent, Navigator
						.DECLINE_REQUEST_CODE,session.getString
						("name"));
				break;

			default:
				break;
		}
	}


	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		// Every loader id gets the same loader type running an AgendaSyncService; the request
		// comes from the bundle, and a missing bundle gives a null request.
		AsyncInputOperations asyncInputOperations = null;
		if(bundle!=null)
			asyncInputOperations = (AsyncInputOperations) bundle.getParcelable("agendaRequestObject");
		return new OperationLoader<>(getHostActivity(), new AgendaSyncService(getHostActivity()), asyncInputOperations);
	}


	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {

		// 100020 and 100021 are add/remove replies, 100032 is the registration sync, and 100034 is
		// the initial agenda sync started in onCreateView.
		switch (loader.getId()) {

			case 100020:
			case 100021:

				// A null reply hides progress and shows a generic error toast.
				if(data==null){
					// No result: something went wrong
					hideProgress();
					Toast.makeText(getContext(), AppConfig.getRawString("general_alert_message_something_wrong"),Toast.LENGTH_SHORT).show();
					return;
				}

				Record rec = (Record) data;

				hideProgress();

				// A reply with both "message" and "errormessage" is a failure, and its message is
				// always shown as a toast.
				if(rec.getString("message")!=null &&rec.getString("errormessage")!=null)
				{
					// A "maximum capacity" message marks the session full in the local row,
					// reloads it, shows a single full label, and hides both registration buttons.
					if(rec.getString("message").contains("maximum capacity")){
						ContentValues cv= new ContentValues();
						cv.put("isfull","1");
						TapcrowdDatabase.updateRowsWhere("sessions",cv,"id = "
								+sqlLiteral(_sessionId)+" AND eventid = "+ sqlLiteral(CurrentEvent.instance().getEventId()));
						session= TapcrowdDatabase.queryFirstRowWithArg("sessions","id",_sessionId);
						ll_Poll.removeAllViews();
						ll_Poll.addView(new StatusLabelView(getHostActivity(),AppConfig.getRawString("session_label_full"),fullLabelColor,fullLabelColor,true));
						mTitle.setVisibility(View.GONE);
						mDeclineReason.setVisibility(View.GONE);
					}
					Toast.makeText(getHostActivity(),rec.getString("message"),Toast.LENGTH_SHORT).show();

				}else{
					// Server respond with myagenda 1 or 0
					if(rec.getString("id") != null){
						// ismyagenda "1" or "0" updates the star and isInAgenda only when the
						// reply's id is the shown session. In compact mode the registration
						// buttons are redrawn instead.
						String ismyagenda = rec.getString("ismyagenda");
						if (ismyagenda.equalsIgnoreCase("1")) {
							if(agendaEnabled) {
								if (compactMode) {
									if(rec.getString("id").equalsIgnoreCase(_sessionId)){
										showRegistered(mTitle, mDeclineReason, ll_Poll, false);
									}
								}
							}

							if(rec.getString("id").equalsIgnoreCase(_sessionId)){
								iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
								isInAgenda = true;
								iv_agenda.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
							}

						}else if (ismyagenda.equalsIgnoreCase("0")) {
							if(agendaEnabled) {
								if (compactMode) {
									if(rec.getString("id").equalsIgnoreCase(_sessionId)){
										showRegistrationRequired(mTitle, mDeclineReason, ll_Poll);

										// When the shown session is removed while marked full, the
										// local row's isfull is reset to "0" and the session is
										// reloaded.
										boolean isfull = session.getString("isfull").equalsIgnoreCase("1");

										if(isfull) {
											ContentValues cv = new ContentValues();
											cv.put("isfull", "0");
											TapcrowdDatabase.updateRowsWhere("sessions", cv, "id = "
													+ sqlLiteral(_sessionId) + " AND eventid = " + sqlLiteral(CurrentEvent.instance().getEventId()));
											session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", _sessionId);
										}

									}
								}
							}

							if(rec.getString("id").equalsIgnoreCase(_sessionId)){
								iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
								isInAgenda = false;
								iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
							}

							// A 100021 reply that names sessionIdToAdd triggers a follow-up add
							// request for that id.
							if(rec.getString("sessionIdToAdd") != null && loader.getId() == 100021){
								Record toAdd = new Record();
								toAdd.fields.put("id", rec.getString("sessionIdToAdd"));
								this.requestAddToAgenda(toAdd);
							}
						}

						// Every successful reply with an id ends with loadAgenda, which may run
						// the 100032 sync.
						loadAgenda();
					}else{
						// A reply without an id shows its errormessage, if any, in a snackbar.
						hideProgress();
						if(rec.hasValue("errormessage"))
							Snackbar.make(rootView, rec.getString("errormessage"), Snackbar.LENGTH_LONG).show();
					}

				}
				break;
			case 100032:
				// After the sync the session is re-read. If it is now full and the first label
				// reads "registered", the registered state is redrawn with the full label.
				Record poll= TapcrowdDatabase.queryFirstRowWithArg("sessions","id",_sessionId);
				session= poll;
				if(session.getString("isfull").equalsIgnoreCase("1")){
					//check if user was already booked
					if(((TextView)ll_Poll.getChildAt(0))!=null &&((TextView)ll_Poll.getChildAt(0)).getText()!=null&&((TextView)ll_Poll.getChildAt(0)).getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_label_registered"))) {
						showRegistered(mTitle, mDeclineReason, ll_Poll, true);
					}
				}
				break;

			case 100034:

				// Progress is hidden only when a progress bar exists.
				if(progressBar!=null)
					hideProgress();

				// The stored per-session query reloads the session, and ismyagenda "0" or "1"
				// updates isInAgenda.
				if(!StringUtils.isEmpty(this.eventId2)){
					List<Record> rows = TapcrowdDatabase.rawQueryAll(this.eventId2);
					if(rows.size()>0)
					{
						session = rows.get(0);
						if(session.getString("ismyagenda")!=null){
							if (session.getString("ismyagenda").equalsIgnoreCase("0")) {
								isInAgenda = false;
							} else if (session.getString("ismyagenda").equalsIgnoreCase("1")){
								isInAgenda = true;
							}
						}
					}
				}
				if(agendaEnabled) {

					// In the agenda layout, the launcher id is rebuilt for feature "107" and the
					// star is redrawn from isInAgenda.
					launcherId = FeatureFlags.buildLauncherId("107", CurrentEvent.instance().getEventId());

					if (isInAgenda) {

						iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_filled, AppConfig.getIntValue("actionImageOverlayColor")));
						iv_agenda.setContentDescription(AppConfig.getRawString("general_label_remove_agenda"));
					} else {

						iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
						iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
					}


				}
				// The details are bound again with a fresh, empty image list.
				bindSessionDetails(new ArrayList<>());
				break;

		}
	}

	public void observeBadgeCount(Cell cell) {
		// Observing with the view lifecycle owner removes the observer when the view is destroyed.
		dataSource.getCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer badgeCount) {
				Record sessionR = getSessionRecord(SessionDetailFragment.this);
				if( sessionR != null){
					// Counts from 1 to 9 are shown as they are, for example 3 as "3"; larger
					// counts show "9+", for example 12; zero or less hides the badge. Nothing
					// changes while getSessionRecord(...) returns null.
					if (badgeCount > 0) {
						cell.badgeView.setVisibility(View.VISIBLE);

						if (badgeCount <= 9) {
							cell.badgeView.setText(badgeCount.toString());
						} else {
							cell.badgeView.setText("9+");
						}

					} else {
						cell.badgeView.setVisibility(View.GONE);
					}
				}

			}
		});
	}


	@Override
	public boolean onBackPressed() {
		// If no agenda change was reported, a "no refresh" result is sent before the normal back
		// handling.
		if(!dataLoaded){
			finishWithResult(false);
		}
		return super.onBackPressed();
	}


	public void shareSession(){
		String sessionName = session.getString("name");

		// The subject is the event name and the text the session name. ShareUtils.share receives
		// the session name and the localized share title.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CurrentEvent.instance().getEventName(getHostActivity()));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, sessionName);
		ShareUtils.share(getHostActivity(), sessionName, null,AppConfig.getRawString("session_action_share"));

		// The share is logged with the session id, or "" when it has none.
		Tracker.Analytics.trackEvent("share", "session", session.getStringOrDefault("id", ""));


	}


	/**
	 * Removes from myagenda table and updates the agenda icon (star) from content area
	 */
	public void removeFromAgenda(Object toUnbook, Object toAdd){
		// Deletes the session's myagenda rows locally and logs any database error. For the session
		// shown in the agenda layout it draws either the registration-required state or the empty
		// star, and sets isInAgenda to false.
		Record toUnbook2 = (Record)toUnbook;
		Record toAdd2 = (Record)toAdd;
		String sessionId = toUnbook2.getString("id");

		ContentValues cv = new ContentValues();
		cv.put("sessionid", toUnbook2.getString("id"));
		cv.put("eventid", CurrentEvent.instance().getEventId());

		try{
			TapcrowdDatabase.deleteRows("myagenda", "sessionid", sessionId);
		}catch(Exception e){
			LogUtils.Logger.error("REMOVE AGENDA LOCALLY","Error while updating db MY AGENDA REMOVE LOCALLY "+e.getMessage());
		}

		if(agendaEnabled) {
			if (sessionId.equalsIgnoreCase(_sessionId)) {
				if (compactMode) {
					showRegistrationRequired(mTitle, mDeclineReason, ll_Poll);
				} else {
					iv_agenda.setImageDrawable(ViewStyler.getTintedDrawable(getHostActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
					iv_agenda.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
				}
				isInAgenda = false;
			}

		}

		// When a replacement is given, it is marked and saved locally right after the removal,
		// completing an offline conflict swap.
		if (toAdd != null) {
			toAdd2.fields.put("ismyagenda", "1");
			this.saveAgendaLocally(toAdd2, true);
		}

		// Progress is hidden on every path, including after the optional save, which also hides
		// it.
		hideProgress();

	}

	/**
	 * Requests adding the session to the agenda through the agenda loader
	 */
	public void addToAgenda(Object toAdd, Object toRemove){
		// Sends an add request under loader 100021; the event comes from the shown session and the
		// session id from the record.
		Record toAdd2 = (Record)toAdd;
		Record toRemove2 = (Record)toRemove;
		List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
		params.add(new ParcelableNameValuePair("eventid", session.getString("eventid")));
		params.add(new ParcelableNameValuePair("sessionid", toAdd2.getString("id")));

		AgendaRequestObject agendaRequestObjects = new AgendaRequestObject(params,false);
		// With a record to remove, its id is set as the request's target session. A 100021 reply
		// may then name a sessionIdToAdd for onLoadFinished to request next.
		if (toRemove != null) {
			agendaRequestObjects.setTargetSessionId(toRemove2.getString("id"));
		}

		AsyncInputOperations operations = new AsyncInputOperations(100021, agendaRequestObjects);
		Bundle args = new Bundle();
		args.putParcelable("agendaRequestObject", operations);

		// An existing loader is restarted so the new request replaces the old arguments.
		if(getHostActivity().getSupportLoaderManager().getLoader(100021) != null){
			getHostActivity().getSupportLoaderManager().restartLoader(100021, args, this).forceLoad();
		}else{
			getHostActivity().getSupportLoaderManager().initLoader(100021, args, this).forceLoad();
		}

	}


	public void	onSelectionChanged(Integer position){
		// Null and negative values are ignored, 0 hides the badge through the observer, and any
		// positive count is shown.
		if(position != null && position >-1 ){
			dataSource.getCount().setValue(position);
		}
	}


    /**
     * Holds the views of one agenda_recycle_view row for bindSession. It also holds the text and
     * colors of the four status labels, read as v.<field> when labels are built.
     */
    class SessionViewHolder {
        private View itemView;
        private TextView sessionName;
        private TextView premiumExtraLine;
        private TextView dateAndTime;
        private TextView location;
        private TextView speakers;
        private ImageView meetingImage;
        private ImageView locationImage;
        private ImageView speakerImage;
        private ImageView starMyAgenda;
        private ImageView trackColor1;
        private ImageView trackColor2;
        private ImageView trackColor3;
        private ImageView trackColor4;
        private ImageView trackColor5;
        private GradientDrawable trackCircle1;
        private GradientDrawable trackCircle2;
        private GradientDrawable trackCircle3;
        private GradientDrawable trackCircle4;
        private GradientDrawable trackCircle5;
        private LinearLayout agendaSession;
        private RelativeLayout locationRow;
        private RelativeLayout speakerRow;
        private LinearLayout tagContainer;
        private LinearLayout circleContainer;
        private View sideLine;

        //session tags

        String sessionLabelFull = AppConfig.getRawString("session_label_full");
        /**
         * Each status code is -1 and is passed to StatusLabelView along with the label and its
         * color.
         */
        int fullStatusCode = -1;
        int fullColor = Color.rgb(231, 76, 60);
        String closedLabel = AppConfig.getRawString("session_label_closed");
        int closedStatusCode = -1;
        int closedColor =  Color.rgb(231, 76, 60);
        String registrationRequiredLabel = AppConfig.getRawString("session_label_registrationrequired");
        int registrationRequiredStatusCode = -1;
        int registrationRequiredColor = Color.rgb(243, 156, 18);
        String registeredLabel = AppConfig.getRawString("session_label_registered");
        int registeredStatusCode = -1;
        int registeredColor = Color.rgb(46, 204, 113);


        /**
         * Looks up every row view once, applies the text style and theme color, and takes the
         * track_circle layer of each of the five dot drawables so bindSession can recolor them.
         */
        public SessionViewHolder(View rowView) {

            this.itemView = rowView;

            //assign views
            sessionName = (TextView) rowView.findViewById(R.id.tv_session_name);
            premiumExtraLine = (TextView) rowView.findViewById(R.id.tv_session_premium_extra_line);
            dateAndTime = (TextView) rowView.findViewById(R.id.tv_session_date_and_time);
            location = (TextView) rowView.findViewById(R.id.tv_session_location);
            speakers = (TextView) rowView.findViewById(R.id.tv_session_speakers);
            starMyAgenda = (ImageView) rowView.findViewById(R.id.image_view_star_my_agenda);
            trackColor1 = (ImageView) rowView.findViewById(R.id.track_color1);
            trackColor2 = (ImageView) rowView.findViewById(R.id.track_color2);
            trackColor3 = (ImageView) rowView.findViewById(R.id.track_color3);
            trackColor4 = (ImageView) rowView.findViewById(R.id.track_color4);
            trackColor5 = (ImageView) rowView.findViewById(R.id.track_color5);
            agendaSession = (LinearLayout) rowView.findViewById(R.id.linear_agenda_session);
            locationRow = (RelativeLayout) rowView.findViewById(R.id.rel_session_location);
            speakerRow = (RelativeLayout) rowView.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) rowView.findViewById(R.id.tag_container);
            circleContainer = (LinearLayout) rowView.findViewById(R.id.linear_circle);
            sideLine = rowView.findViewById(R.id.side_line);
            meetingImage = (ImageView) rowView.findViewById(R.id.meeting_image);
            speakerImage = (ImageView) rowView.findViewById(R.id.iv_session_speaker);
            locationImage = (ImageView) rowView.findViewById(R.id.iv_session_location);

            //style textviews
            ViewStyler.styleText(sessionName);
            ViewStyler.applyTextColor(R.id.tv_session_name, AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(premiumExtraLine);
            ViewStyler.applyTextColor(R.id.tv_session_premium_extra_line,  AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(dateAndTime);
            ViewStyler.applyTextColor(R.id.tv_session_date_and_time, AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(location);
            ViewStyler.applyTextColor(R.id.tv_session_location,  AppConfig.getIntValue("textcolor"), rowView);
            ViewStyler.styleText(speakers);
            ViewStyler.applyTextColor(R.id.tv_session_speakers, AppConfig.getIntValue("textcolor"), rowView);

            //setup drawables
            LayerDrawable layerDrawable1 = (LayerDrawable) trackColor1.getDrawable();
            // Each dot's drawable must be a LayerDrawable with a GradientDrawable layer whose id
            // is track_circle, or these casts fail.
            LayerDrawable layerDrawable2 = (LayerDrawable) trackColor2.getDrawable();
            LayerDrawable layerDrawable3 = (LayerDrawable) trackColor3.getDrawable();
            LayerDrawable layerDrawable4 = (LayerDrawable) trackColor4.getDrawable();
            LayerDrawable layerDrawable5 = (LayerDrawable) trackColor5.getDrawable();

            trackCircle1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) layerDrawable3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) layerDrawable4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) layerDrawable5.findDrawableByLayerId(R.id.track_circle);

        }


        /**
         * The location row is hidden as a whole, icon included.
         */
        public void hideLocation(){
          locationRow.setVisibility(View.GONE);
        };
        /**
         * The row is made visible before its text is set, so an earlier hide is undone.
         */
        public void showLocation(String locationString){

            locationRow.setVisibility(View.VISIBLE);
            location.setText(locationString);
        };

    }

    // Holds the fragment through a weak reference
    private static final class SessionDataTask extends AsyncTask<String, Void, Record> {

        /**
         * The task keeps the fragment only weakly, so a running fetch does not keep a destroyed
         * fragment in memory.
         */
        private WeakReference<SessionDetailFragment> fragmentRef;
        private String mode;

        /**
         * The mode is copied in, so later changes to ratingState do not affect a fetch already
         * running.
         */
        public SessionDataTask(SessionDetailFragment fragment, String _mode) {
            fragmentRef = new WeakReference<SessionDetailFragment>(fragment);
            mode = _mode;
        }

        @Override
        protected Record doInBackground(String... params) {
            Record value = null;
            // The result stays null when the fragment is gone, the id is empty, or the mode is
            // neither "1" (rating) nor "2" (review). Both fetches use the application context and
            // the fixed type "2".
            if (fragmentRef.get() != null && !StringUtils.isEmpty(params[0])) {
                switch (mode) {
                    case "1": {
                        value = new RatingReviewService().fetchRating(fragmentRef.get().getContext().getApplicationContext(), "2", params[0]);
                        break;
                    }
                    case "2": {
                        value = new RatingReviewService().fetchReview(fragmentRef.get().getContext().getApplicationContext(), "2", params[0]);
                        break;
                    }
                }
            }
            return value;


        }


        @Override
        protected void onPostExecute(Record value) {
            super.onPostExecute(value);

            // If the fragment was collected, the result is dropped. Otherwise applyRatingResult
            // receives it with this task's mode, even when the result is null.
            if (fragmentRef.get() == null) return;
            applyRatingResult(fragmentRef.get(), mode, value);

        }

    }


}
