package com.tapcrowd.app;

import android.app.Activity;
import android.app.Application;

import app.chat.PubNubManager;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.timezone.TzdbInitializer;
import session.UserSession;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;

import java.util.HashMap;
import java.util.Map;

/** The app: at start it opens the local database, the time-zone data and the app's appearance. */
public class TCApplication extends Application {

    private static TCApplication instance;
    /** The chat clients made so far, by server, event and user. */
    private static final Map<String, PubNub> pubNubs = new HashMap<>();
    /** The chat service: it hears every message that arrives on a client's channels. */
    private static final PubNubManager pubNubManager = new PubNubManager();

    public static TCApplication getInstance() {
        return instance;
    }

    public static TCApplication getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TapcrowdDatabase.verifyDatabase(this);
        TzdbInitializer.init(this);
        AppConfig.setAppIdPref(AppConfig2.appId);
        AppConfig.storeAppId(AppConfig2.appId);
    }

    /** The current event's chat client (see getPubNubForEvent). */
    public static PubNub getPubNub() {
        return getPubNubForEvent(SessionManager.getInstance().getEventId());
    }

    /**
     * The chat client of an event for the signed-in user, with the event's keys from its
     * messagingsettings row; null when the event has no chat keys or nobody is signed in. Its
     * server is the setting pubnub_origin (or the system property pubnub.origin).
     */
    public static synchronized PubNub getPubNubForEvent(String eventId) {
        Record settings = TapcrowdDatabase.queryFirstRowWithArg("messagingsettings", "eventid", eventId);
        String userId = UserSession.getUserId(instance);
        if (!settings.hasValue("subscribekey") || userId == null) {
            return null;
        }
        String origin = System.getProperty("pubnub.origin", instance.getString(R.string.pubnub_origin));
        String key = origin + "/" + eventId + "/" + userId;
        PubNub pubNub = pubNubs.get(key);
        if (pubNub == null) {
            PNConfiguration configuration = new PNConfiguration();
            configuration.setSubscribeKey(settings.get("subscribekey"));
            configuration.setPublishKey(settings.get("publishkey"));
            configuration.setUuid(userId);
            configuration.setOrigin(origin);
            configuration.setSecure(false);
            pubNub = new PubNub(configuration);
            pubNub.addListener(new SubscribeCallback() {
                @Override
                public void status(PubNub pubnub, PNStatus status) {
                }

                @Override
                public void message(PubNub pubnub, PNMessageResult message) {
                    pubNubManager.onMessageReceived(instance, message);
                }

                @Override
                public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                }

                @Override
                public void signal(PubNub pubnub, PNSignalResult signal) {
                }

                @Override
                public void user(PubNub pubnub, PNUserResult user) {
                }

                @Override
                public void space(PubNub pubnub, PNSpaceResult space) {
                }

                @Override
                public void membership(PubNub pubnub, PNMembershipResult membership) {
                }

                @Override
                public void messageAction(PubNub pubnub, PNMessageActionResult messageAction) {
                }
            });
            pubNubs.put(key, pubNub);
        }
        return pubNub;
    }

    /** Makes an event the current one and loads its texts and appearance. */
    public static void reloadEventConfig(Activity activity, String eventId) {
        SessionManager.getInstance().setEventId(eventId);
        AppConfig.trackEvent(AppConfig2.appId, eventId);
        AppConfig.recordEvent(AppConfig2.appId, eventId);
    }
}
