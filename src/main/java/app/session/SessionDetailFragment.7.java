package app.session;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import app.chat.PubNubManager;
import app.checkin2.CheckinHelper;
import app.agenda.sync.AgendaSyncService;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.polls.Reloadable;
import app.user.UserSession;
import app.viewmodel.SessionViewModel;
import com.crowdcompass.app.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.Gallery;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.modules.voting.PollObject;
import com.tapcrowd.app.utils.ActionUtils;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.ConfbagButton;
import com.tapcrowd.app.utils.DocumentUtils;
import com.tapcrowd.app.utils.EventConfig;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.FeatureUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LinkedObjectsHelper;
import com.tapcrowd.app.utils.LogUtils.Logger;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.PermissionUtils;
import com.tapcrowd.app.utils.RegistrationHelper;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ScreenTracker;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.ExpandableHtmlDescriptionView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one session's details: name, description, speakers, links, location, notes, chat, Q&A,
 * rating, calendar export, attachments, check-in and linked forms. It switches between an agenda
 * layout and a plain layout.
 */
public class SessionDetailFragment extends BaseFragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    //region Fields
    View rootView;

    private List<PollObject> polls;
    Cell calendarCell;
    private ConfbagButton callback;
    private String reviewEnabled;
    private String eventId;
    private boolean allowAnonymous;
    private boolean hasQuestions;
    LinearLayout contentLayout;
    private String ratingState;
    private String chatConversationId;
    private String pubnubChannelId;
    Record session;
    private String eventId2;
    private ImageView agendaIcon;
    private LinearLayout addToAgendaRow;
    private ProgressBar progressBar;
    private volatile String sessionId;
    private boolean agendaEnabled;
    private boolean isInAgenda;
    private volatile String launcherId;
    private String regRoles;

    SessionViewModel dataSource;

    private boolean isModuleAgenda;
    private Record chatStatus;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and kept in rootView. When the view is created again, the
        // else branch detaches rootView from its old parent, because a View can have only one
        // parent and the new ScrollView below would otherwise reject it.
        if (rootView == null) {
            sessionId = getArguments().getString("id");
            if (session == null) {
                session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);
                // A meeting always uses the plain layout, whatever agendaEnabled held before.
                if (session.getString("meeting", "0").equals("1")) {
                    agendaEnabled = false;
                }
            }
            dataSource = ViewModelProviders.of(this).get(SessionViewModel.class);

            if (agendaEnabled) {
                // The layout is inflated without a parent, so the root attributes of its layout
                // params are not applied.
                rootView = inflater.inflate(R.layout.layout_agenda_detail, null, false);
                agendaIcon = rootView.findViewById(R.id.iv_agenda);
                agendaIcon.setContentDescription(AppConfig.getRawString("general_label_add_agenda"));
                addToAgendaRow = rootView.findViewById(R.id.ll_add_to_agenda);
                progressBar = rootView.findViewById(R.id.pb_loading);
                // The agenda request is made only when online and when not opened from the agenda
                // module.
                if (NetworkUtils.isConnected() && isModuleAgenda == false) {
                    loadAgendaRequest(true, 100034);
                }
            } else {
                rootView = inflater.inflate(R.layout.sessiondetailrealty, null, false);
            }
            // The shared sessions query is narrowed to this session by swapping its top-level
            // filter for an id match. The replaced text must match the query exactly. If it does
            // not, the query runs unchanged and the first row it returns is taken as this session.
            eventId2 = AgendaSyncService.getSessionsQuery();
            if (eventId2.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
                eventId2 = eventId2.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)",
                        "sessions.id=" + sqlLiteral(sessionId));
            }
            if (agendaEnabled) {
                if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(eventId2)) {
                    final List<Record> records = TapcrowdDatabase.rawQueryAll(eventId2);
                    if (records.size() > 0) {
                        session = records.get(0);
                        // Values other than "0" or "1", or a null value, leave isInAgenda
                        // unchanged.
                        if (session.getString("ismyagenda") != null) {
                            if (session.getString("ismyagenda").equalsIgnoreCase("0")) {
                                isInAgenda = false;
                            } else if (session.getString("ismyagenda").equalsIgnoreCase("1")) {
                                isInAgenda = true;
                            }
                        }
                    }
                }
                // When the agenda cache is empty, the add-to-agenda star and row are hidden.
                if (AgendaCache.getInstance().isCacheEmpty()) {
                    agendaIcon.setVisibility(View.GONE);
                    addToAgendaRow.setVisibility(View.GONE);
                }
            } else {
                session = TapcrowdDatabase.queryFirstRowWithArg("sessions", "id", sessionId);

            }
            if (agendaEnabled) {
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
                // Outside the agenda layout, the launcher id comes from the agenda module of the
                // session's own event.
                launcherId = FeatureFlags.getLauncherIdFor(FeatureFlags.AGENDA_MODULE, session.getString("eventid"));
            }

            ScreenTracker.trackScreen(this, ScreenTracker.screenEvent("10", "detail", sessionId));

            // The saved id is used only when the arguments supplied none. In that case the session
            // is looked up again in the same two ways as above.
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
                Logger.log("Session", "Session not found : " + sessionId);
                return new View(getContext());
            }

            final Record registrant = TapcrowdDatabase.queryFirstRowWithArg(
                    "registrant", "id",
                    UserSession.getCurrentRegistrant(getHostActivity()).getString("id"));
            regRoles = registrant.getString("reg_roles");

            // Only the first role of a comma list is kept, so "speaker,attendee" becomes
            // "speaker". An empty string stays empty.
            if (regRoles == null) {
                regRoles = AppConstants.DEFAULT_REG_ROLES;
            } else {
                String[] temp = regRoles.split(",");
                if (temp != null)
                    regRoles = temp[0];
            }

            ViewStyler.setTextById(R.id.name, session.getString("name", ""), rootView);
            RegistrationHelper helper = new RegistrationHelper(getHostActivity(), rootView, RegistrationHelper.SessionType.session, sessionId, session.getString("eventid"));
            List<String> imageUrlList = new ArrayList<>();
            // The image list is filled here first, and the session's own image is appended after
            // it further down.
            bindSessionDetails(imageUrlList);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //region Description
            if (session.hasKey("description")) {
                final LinearLayout descriptionContainer = rootView.findViewById(R.id.container);
                ExpandableHtmlDescriptionView descriptionView = new ExpandableHtmlDescriptionView(getContext()
                        , session.getText("description"));
                descriptionContainer.addView(descriptionView);
            }
            //endregion
            boolean canSessionRate = false;
            boolean canSessionReview = false;
            // One rating or review cell is shown at most, and rating wins when both are allowed.
            // Each needs the event-level flag set to "1", the session-level flag set to "1", and
            // either a logged-in user or anonymous access. Meetings never get this cell.
            if (FeatureUtils.isFeatureEnabled(EventConfig.getInstance().getEventId(), "106") && session.getString("meeting", "0").equals("0")) {
                Record ratingNReviewRecord = TapcrowdDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid", EventConfig.getInstance().getEventId());
                //settings
                eventId = ratingNReviewRecord.getString("allowsessionratings", "0");
                String anonymous = ratingNReviewRecord.getString("anonymous", "0");
                reviewEnabled = ratingNReviewRecord.getString("allowsessionreviews", "0");

                //individual session
                canSessionRate = session.hasKey("allowSessionRating") && session.getString("allowSessionRating").equals("1");
                canSessionReview = session.hasKey("allowsessionreview") && session.getString("allowsessionreview").equals("1");
                if (canSessionRate && eventId.equals("1") && (UserSession.isLoggedIn(getContext()) || (anonymous.equals("1")))) {
                    View customRatingReviewLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
                    ViewStyler.attachCell(rootView, customRatingReviewLayout);
                    ViewStyler.styleCellGroup((ViewGroup) customRatingReviewLayout);
                    // The loader kind "1" means rating and "2" means review. ratingState records
                    // which one was started.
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
                setupPollList();
            }
            //endregion


            //region Speakers
            final List<Record> speakers = TapcrowdDatabase
                    .rawQueryAll("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == " + sqlLiteral(sessionId) + " ORDER BY name COLLATE NOCASE, firstname COLLATE NOCASE");
            if (speakers.size() > 0) {
                // Names are joined with ", " and no trailing separator. For example, three
                // speakers give "Ann Lee, Bo Kim, Cy Ng".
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
                        // A single speaker opens that speaker's detail directly, using the join's
                        // speakerid column. Several speakers open the speaker list instead, titled
                        // from the event's module-40 launcher.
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
                if (agendaEnabled) {
                    Drawable drawable = ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_speaker_agenda_detail, AppConfig.getIntValue("actionImageOverlayColor"));
                    contactCell = ViewStyler.addAgendaActionCell(rootView, speakerBuilder, speakersClick, drawable);
                } else {
                    Drawable drawable = ViewStyler.tintDrawable(getHostActivity(), R.drawable.icon_contact, AppConfig.getIntValue("actionImageOverlayColor"));
                    contactCell = ViewStyler.addActionCell(rootView, speakerBuilder, speakersClick, drawable);
                }
                contactCell.setBackgroundDrawable(ViewStyler.selectableBackground());
                contactCell.setLayoutParams(layoutParams);
                contactCell.setContentDescription(AppConfig.getRawString(AppConstants.SPEAKERS_LABEL) + " " + speakerBuilder);
            }

            //endregion

            //region Website
            if (session.hasKey("url")) {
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
            if (session.getString("meeting", "0").equals("1")) {
                locationName = session.getString("location");
            } else {
                locationName = session.getString("locationname");
            }
            // For a non-meeting, locationname is used. When it is missing, the layout decides: the
            // non-agenda layout falls back to location, and the agenda layout shows no location
            // cell at all.
            final String location = locationName == null && !agendaEnabled ? session.getString("location") : locationName;
            if (location != null) {
                OnClickListener floorplanClick = null;

                // Only a nonzero xpos makes the location cell open the floor plan; otherwise the
                // listener stays null. A non-numeric xpos throws NumberFormatException.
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

            ViewStyler.hideById(R.id.confbag, rootView);
            //region Notes
            OnClickListener notesClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the login-enabled and private modes, an invalid user session triggers
                    // refresh() instead of opening notes.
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

            if (agendaEnabled) {
                // The notes cell is gated by module 107 in the agenda layout and by module 10
                // otherwise. In both cases the title comes from module 35.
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
                callback = new ConfbagButton(this, rootView, ConfbagButton.ItemType.session, session.getString("id"), session.getString("eventid"), null);
                if (agendaEnabled) {
                    callback.applyAgendaStatus(launcherId);
                } else {
                    callback.applyStatus(launcherId);
                }
            }
            //endregion

            int quantity = Integer.parseInt(session.getString("maximumcapacity", "0"));
            if (quantity == 0 && !agendaEnabled) {
                helper.showFullStatus();
            }

            if (isChatEnabled() && session.getString("enablesessionchat", "0").equals("1") && session.getString("meeting", "0").equals("0")) {
                Cell chatCell =
                        ViewStyler.addChatCell(rootView, "Session Chat", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // The tap does nothing when no chat id is available.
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
                if (session.hasKey("sessionChatConversationId")) {
                    chatConversationId = session.getString("sessionChatConversationId", null);
                }
                if (session.hasKey("pubnubchannelid")) {
                    pubnubChannelId = session.getString("pubnubchannelid", null);
                }

                // A badge is shown and observed only when a conversation id exists and the chat
                // status carries an unread count.
                if (!TextUtils.isEmpty(chatConversationId)) {
                    getOrCreateConversation();
                    if (chatStatus != null && chatStatus.hasKey("unreadcount")) {
                        onSelectionChanged(Integer.parseInt(chatStatus.getString("unreadcount", "0")));
                        observeBadgeCount(chatCell);
                    }
                }
                if (!TextUtils.isEmpty(pubnubChannelId)) {
                    PubNubManager.subscribeChannel(getHostActivity(), pubnubChannelId);
                }

                chatCell.setBackgroundDrawable(ViewStyler.selectableBackground());

            }

            //region Q&A
            if (session.getString("meeting", "0").equals("0") && TapcrowdDatabase.countRowsFiltered("launchers", "eventid" + " == '" + session.getString("eventid") + "' AND moduletypeid", "61") > 0 && session.hasKey("allowQandA") && session.getString("allowQandA").equals("1")) {
                final Record record = TapcrowdDatabase.queryFirstRowWithArg("launchers", "eventid" + " == '" + session.getString("eventid") + "' AND moduletypeid", "61");
                OnClickListener qaClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A native launcher runs a speaker query for this session. Any other
                        // display type opens the launcher's mobile URL with this session appended
                        // as the data source parent.
                        if (record.getString("displaytype", "").equals("native")) {
                            String query = String.format("SELECT speakers.name FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid == %1$s", sqlLiteral(getSessionId(SessionDetailFragment.this)));

                            Intent intent = new Intent();
                            intent.putExtra("launcherid", record.getString("id"));
                            intent.putExtra("query", query);

                            Navigator.open(getHostActivity(), intent, Navigator.QUERY, record.getString("title"));
                        } else {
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
                final Record record = TapcrowdDatabase
                        .queryFirstRowWithArg("launchers",
                                "eventid" + " == '"
                                        + session.getString("eventid")
                                        + "' AND moduletypeid", "60");
                OnClickListener rateClick =
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A native rating launcher gets a query for this session's name.
                                // Otherwise the launcher URL is opened with rateobjectid set to
                                // this session.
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
                OnClickListener calendarClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add or remove state lives only in the cell's title text, so this
                        // handler reads the label to decide what to do. Changing those label
                        // strings changes the behaviour.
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
                        // A result of 0 is PERMISSION_GRANTED. Without calendar permission the tap
                        // only requests it, with request code 82, and nothing is added or removed.
                        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_CALENDAR) == 0) {
                            if (calendarCell.titleView.getText().toString().equalsIgnoreCase(AppConfig.getRawString("session_action_add_to_calendar"))) {
                                long id = ActionUtils.addEventToCalendar(getHostActivity(), session.getString("startdate"), session.getString("enddate"), session.getString("name", ""), speakerNames, finalLocation, false);
                                // A positive calendar event id is stored on the session row, and
                                // the label flips to remove. Later loads read that stored id to
                                // pick the initial label.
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
                                Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(getRegistrantId(SessionDetailFragment.this).toString()));
                                iNumRowsDeleted = cr.delete(eventUri, null, null);
                                // The local id is reset to "0" only when the provider actually
                                // deleted a row. A database failure after that is only logged, and
                                // the label has already been switched back.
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
                    // Only the agenda layout checks the stored calendar id. The other layout
                    // always starts with the add label, even when an export already exists.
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

            // Attachments are the confbag rows whose item table is session and whose table id is
            // this session.
            List<Record> attachments = TapcrowdDatabase
                    .queryListByColumn("confbag", "itemtable == 'session' AND tableid", sessionId);
            for (final Record document : attachments) {

                // The cell label is the value returned for the document link, and the same value
                // is used in the cell's accessibility text.
                String name = DocumentUtils.getDocumentUrl(document.getString("documentlink"));

                OnClickListener attachmentClick =
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Tracker.Analytics.track("opendocument",
                                        "session", getSessionId(SessionDetailFragment.this));

                                if (PermissionUtils.hasStoragePermission(getHostActivity())) {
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
            // The origin can be the session itself, its session group, or any of its tracks. The
            // GROUP BY on destinationitemid keeps a form linked through several of these origins
            // to a single row.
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

            if (agendaEnabled) {
                if (session.hasKey("imageurl")) {
                    ImageView speakerImage = rootView.findViewById(R.id.iv_session);
                    ImageLoader.loadImage(speakerImage, session.getString("imageurl"));
                    imageUrlList.add(session.getString("imageurl"));
                    String imageUrls = "";
                    // Each URL is followed by a comma, so a single image gives "u1," and the
                    // gallery opens at index 0.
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
                    // Without a session image, the detail area gets 20/40/20/20 dp margins, the
                    // add-to-agenda row gets 50 dp side and bottom margins, and the empty view is
                    // shown in the navbar colour.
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


            // Only non-meeting children are listed, ordered by start time and then name. Here the
            // code adds just the header and the container.
            final List<Record> subsession = TapcrowdDatabase.queryList("sessions", "meeting == '0' AND parentid", sessionId, "starttime, name COLLATE NOCASE");
            if (subsession.size() > 0) {
                ViewStyler.addSectionHeader(AppConfig.getRawString("session_header_subsessions"), rootView);
                contentLayout = ViewStyler.addSubsessionsContainer(rootView);
            }

            // A pending meeting invitation for this attendee shows the accept and decline buttons.
            // Their clicks go to this fragment's onClick.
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
        // A new ScrollView wraps rootView on every call. Fill-viewport is set only in the agenda
        // layout.
        ScrollView view = new ScrollView(getHostActivity());
        view.addView(rootView);
        if (agendaEnabled) {

            view.setFillViewport(true);
            // Opening a session in the agenda layout records it as recently viewed.
            AgendaSyncService.addRecentSession(session.getString("id"));

        }

        Tracker.Analytics.track("session", sessionId);

        return view;
    }

    /**
     * This wraps the value as a quoted SQL string literal and doubles any embedded quote, so 42
     * becomes '42' and O'Neil becomes 'O''Neil'. A null value becomes the four-letter string
     * 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


}
