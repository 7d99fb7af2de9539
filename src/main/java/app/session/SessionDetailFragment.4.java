package app.session;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;

import com.crowdcompass.app.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.agenda.AgendaCache;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.EventSettings;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.TimeFormatter;
import com.tapcrowd.app.views.StatusLabelView;
import compat.ColorUtils;
import config.AppConfig;
import app.polls.Reloadable;
import app.agenda.sync.AgendaSyncService;
import user.UserSession;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that lists sessions; bindSession fills one SessionViewHolder from an agenda Record.
 */
public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, Reloadable {

    private String eventId;
    private LinearLayout container;

    private ImageView agendaIcon;

    /**
     * Every branch sets all the colours, icons and visibilities it controls, so the row's
     * appearance depends only on the record being bound. A "meeting" value of "1" marks a meeting
     * and anything else, including a missing key, is treated as a session.
     */
    private void bindSession(SessionViewHolder v, final Record item) {

        SessionViewHolder.getSessionName(v).setText(item.getString("name"));

        SessionViewHolder.getAgendaSession(v).setAlpha((float) 1.0);

        // Any non-null "premium" value counts as premium. "extraline" then decides between the
        // premium text colour and the normal one.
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
            SessionViewHolder.getPremiumExtraLine(v).setVisibility(View.GONE);
            // Non-premium rows are set back to a white background so that no premium colour
            // remains on the row.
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


        // Stored times may use "h" as the separator, so it is swapped for ":" before they are
        // formatted as HH:mm. A missing time becomes an empty string rather than null.
        SessionViewHolder.getDateAndTime(v).setText(StringUtils.formatRange(
                TimeFormatter.formatTime(getContextH(), item.getString("starttime", "").replace("h", ":"), "HH:mm"),
                "-",
                TimeFormatter.formatTime(getContextH(), item.getString("endtime", "").replace("h", ":"), "HH:mm"),
                DateFormatter.formatZone(EventSettings.getEventConfig().getTimeZone())));

        // Sessions read their place from "locationname" and meetings from "location". The location
        // row is hidden when the relevant key is absent.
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

        if (item.getString("speakernames") != null) {
            SessionViewHolder.getSpeakerRow(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getSpeakers(v).setText(item.getString("speakernames"));
        } else {
            SessionViewHolder.getSpeakerRow(v).setVisibility(View.GONE);
        }

        if (item.getString("meeting", "0").equals("0")) {
            // Premium and ismyagenda pick the star icon and its tint. An ismyagenda value other
            // than "1" or "0" falls through to the empty grey star.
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

            // The star is shown only when AgendaCache reports not logged in. The registration
            // block below can hide it again.
            if (AgendaCache.getInstance().isLoggedIn())
                SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
            else
                SessionViewHolder.getStarMyAgenda(v).setVisibility(View.VISIBLE);

            if (item.getString("registrationrequired").equalsIgnoreCase("1") && AgendaCache.getInstance().isRegistrationEnabled()) {
                if (!AgendaCache.getInstance().isLoggedIn()) {

                    SessionViewHolder.getRegistrationContainer(v).setVisibility(View.VISIBLE);
                    boolean isFull = item.getString("isfull").equalsIgnoreCase("1");
                    boolean isClosed = item.getString("isclosed").equalsIgnoreCase("1");
                    boolean isMyAgenda = item.getString("ismyagenda").equalsIgnoreCase("1");
                    // The container is cleared first so that it holds a single label. The priority
                    // is full, then closed, then registered, then registration required.
                    SessionViewHolder.getRegistrationContainer(v).removeAllViews();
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

                    // Whenever a registration label is shown, it takes the place of the star.
                    SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
                } else {
                    SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
                }
            } else {
                SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
            }
        } else {
            // Meetings show neither registration labels nor the star.
            SessionViewHolder.getRegistrationContainer(v).setVisibility(View.GONE);
            SessionViewHolder.getStarMyAgenda(v).setVisibility(View.GONE);
        }

        SessionViewHolder.getItemView(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both kinds of row open the same detail page. Meetings pass isFromAgendaMeeting,
                // and sessions also pass the raw ismyagenda string.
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

        // isMyAgenda is captured once at bind time. Adding a session writes "1" into item.values
        // but leaves this local unchanged, so the listener keeps the add path until the row is
        // bound again.
        if (item.getString("meeting", "0").equals("0")) {
            boolean isMyAgenda = item.getString("ismyagenda").equalsIgnoreCase("1");

            SessionViewHolder.getStarMyAgenda(v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    SessionDetailFragment.refreshSessionView(SessionDetailFragment.this);

                    String sessionDate = item.getString("date");
                    String startTime = item.getString("starttime");
                    String endTime = item.getString("endtime");

                    // Both times are normalised to the "h" separator before splitting, so "09:30"
                    // and "09h30" both give ["09", "30"], and index 1 is the minutes. A time with
                    // neither separator has no index 1 and throws here.
                    startTime = startTime.replace(":", "h");
                    String[] startString = startTime.split("h");

                    endTime = endTime.replace(":", "h");
                    String[] endString = endTime.split("h");

                    startTime = AgendaSyncService.formatTime(startTime, startString[1]);
                    endTime = AgendaSyncService.formatTime(endTime, endString[1]);
                    boolean isFull = item.getString("isfull").equalsIgnoreCase("1");


                    // When canEditAgenda is true, changes are saved locally without a network
                    // check. Otherwise the network, login state and a current user id are all
                    // required, and the add is sent through requestAddToAgenda.
                    if (AgendaCache.getInstance().canEditAgenda()) {

                        if (AgendaCache.getInstance().isLoggedIn()) {

                            // When AgendaCache reports logged in, the action is refused here and
                            // on the network path.
                            Snackbar.make(view, AppConfig.getRawString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();

                        }
                        else {
                            if (!isMyAgenda) {
                                // The conflict check is skipped when the cache reports offline. On
                                // a conflict, the confirmation dialog takes over and the record is
                                // left unmarked.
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

                                        // The flag is written into the record before saving and
                                        // before updateStarState, so both see the session as
                                        // already on the agenda.
                                        item.values.put("ismyagenda", "1");
                                        saveAgendaLocally(item, false);

                                        SessionDetailFragment.updateStarState(SessionDetailFragment.this, v, item);
                                    }
                                }
                            } else {
                                // Removal is never immediate; it goes through a confirmation
                                // dialog with the single record.
                                List<Record> myList = new ArrayList<>();
                                myList.add(item);
                                SessionDetailFragment.confirmRemoval(SessionDetailFragment.this, myList, true, AppConfig.getRawString("agenda_remove_alert_message"), true, v);
                            }
                        }
                    } else {
                        if (NetworkUtils.isNetworkAvailable(getContextH())) {

                            if (AgendaCache.getInstance().isLoggedIn()) {

                                Snackbar.make(view, AppConfig.getRawString("agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                                SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                            }
                            else {
                                // Without a current user that has an id, the fragment refreshes
                                // instead of changing the agenda.
                                if (UserSession.getCurrentUser(getContextH()) != null && UserSession.getCurrentUser(getContextH()).getString("id") != null) {

                                    if (!isMyAgenda) {
                                        if (!AgendaCache.getInstance().isOffline() && AgendaCache.getInstance().hasTimeConflict(sessionDate, startTime, endTime)) {
                                            List<Record> conflicts = AgendaCache.getInstance().getConflictingSessions(sessionDate, startTime, endTime);
                                            // confirm that user wants to override conflicting sessions
                                            SessionDetailFragment.confirmScheduleConflict(SessionDetailFragment.this, conflicts, false, AppConfig.getRawString("persprog_alert_message_already_scheduled_session_delete_prev"), item);
                                            // Unlike the local path, the network path calls
                                            // updateSessionState before each early return.
                                            SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                                            return;
                                        } else {
                                            if (isFull) {
                                                Snackbar.make(view, AppConfig.getRawString("session_label_full"), Snackbar.LENGTH_LONG).show();
                                                SessionDetailFragment.updateSessionState(SessionDetailFragment.this);
                                                return;
                                            } else {
                                                // The flag is set before the request so that
                                                // updateStarState shows the filled star straight
                                                // away.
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
                            // With no network, the star state is left unchanged and only the
                            // message is shown.
                            Snackbar.make(view, AppConfig.getRawString(AppConstants.NO_NETWORK_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // This only runs on paths that fall through. The early returns for conflict
                    // and full sessions skip both calls.
                    SessionDetailFragment.setReceiverRegistered(SessionDetailFragment.this, true);
                    SessionDetailFragment.setDisplayQuestions(SessionDetailFragment.this, true);
                }
            });
        }

        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so this is the natural
        // height before the fixed heights below are applied.
        SessionViewHolder.getAgendaSession(v).measure(0,0);
        int height = SessionViewHolder.getAgendaSession(v).getMeasuredHeight();

        // Track colors arrive as a comma-separated list; blank entries fall back to black.
        String trackColor = item.getString("trackscolor");
        String[] trackscolor = null;

        if (trackColor != null) {
            // String.split drops trailing empty entries, so "#FF0000," yields one colour. An empty
            // string yields a single blank entry, which shows one black circle. Entries are
            // trimmed, so "#FF0000, #00FF00" parses, but any non-blank entry that Color.parseColor
            // rejects throws IllegalArgumentException.
            trackscolor = trackColor.split(",");
        }

        List<String> trackList = new LinkedList<String>();
        if (trackscolor != null && trackscolor.length > 0)
            trackList = new LinkedList<String>(Arrays.asList(trackscolor));

        // Only a missing "trackscolor" key ends up here, and it shows a single grey circle.
        if (trackList.size() > 0) {
            int color = ColorUtils.getColor(getContextH(), R.color.black);
            // Only the first five colours are shown; entries past the fifth are ignored.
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
            SessionViewHolder.getTrackCircle1(v).setColor(ColorUtils.getColor(getContextH(), R.color.grey));
            SessionViewHolder.getTrackColor1(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getTrackColor2(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor3(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor4(v).setVisibility(View.GONE);
            SessionViewHolder.getTrackColor5(v).setVisibility(View.GONE);
        }

        // Only the first track circle's border layer is recoloured. The cast requires its drawable
        // to be a LayerDrawable that contains a track_border_circle GradientDrawable.
        LayerDrawable ld1 = (LayerDrawable) SessionViewHolder.getTrackColor1(v).getDrawable();
        GradientDrawable gd = (GradientDrawable) ld1.findDrawableByLayerId(R.id.track_border_circle);
        gd.setColor(ColorUtils.getColor(getContextH(), R.color.white));

        SessionViewHolder.getCircleContainer(v).measure(0, 0);
        int height2 = SessionViewHolder.getCircleContainer(v).getMeasuredHeight();
        // The taller of the session block and the circle column wins. For example, 80 and 60 give
        // 80, so the session height is 125 and the side line is 110.
        height2 = height > height2 ? height : height2;

        // The extra 45 and 30 pixels are added on top of the measured height, so the side line is
        // always 15 pixels shorter than the session block.
        SessionViewHolder.getAgendaSession(v).getLayoutParams().height = height2 + 45;
        SessionViewHolder.getSideLine(v).getLayoutParams().height = height2 + 30;

        SessionViewHolder.getSideLine(v).setBackground(DrawableUtils.createBackground(1724697804));
        SessionViewHolder.getSideLine(v).requestLayout();
        if (item.getString("meeting", "0").equals("1")) {
            SessionViewHolder.getMeetingImage(v).setVisibility(View.VISIBLE);
            SessionViewHolder.getMeetingImage(v).setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                            getContextH(),
                            R.drawable.icon_timeline_meeting,
                            AppConfig.getIntValue("actionImageOverlayColor")));
            // The meeting icon takes the place of the track circles.
            SessionViewHolder.getCircleContainer(v).setVisibility(View.GONE);
            SessionViewHolder.getMeetingImage(v).measure(0,0);
            int meetingHeight = SessionViewHolder.getMeetingImage(v).getMeasuredHeight();
            // For meetings the side line is recomputed from the session height and the meeting
            // icon height, replacing the value set above, because the circle column is hidden. For
            // example, 80 and 40 give a side line of 110.
            height = height > meetingHeight ? height : meetingHeight;
            SessionViewHolder.getSideLine(v).getLayoutParams().height = height + 30;
            SessionViewHolder.getSideLine(v).requestLayout();
        }else {
            SessionViewHolder.getMeetingImage(v).setVisibility(View.GONE);
            SessionViewHolder.getCircleContainer(v).setVisibility(View.VISIBLE);
        }
    }



}
