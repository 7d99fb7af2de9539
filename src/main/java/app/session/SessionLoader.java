package app.session;

import app.db.TapcrowdDatabase;
import app.sessiondata.SessionData;

import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.SessionManager;

/** Reads what the user's session allows from the current event's profile settings. */
public final class SessionLoader {

    /** The profile is read-only where the event's myprofilesettings row has readonly "1". */
    public static SessionData load(AppConfig2 config) {
        String eventId = SessionManager.getInstance().getEventId();
        return new SessionData("1".equals(TapcrowdDatabase.queryFirstRowWithArg("myprofilesettings", "eventid", eventId).get("readonly")));
    }
}
