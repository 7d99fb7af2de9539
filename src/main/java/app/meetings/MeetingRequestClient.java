package app.meetings;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.tapcrowd.app.utils.ApiRequest;

import org.json.JSONObject;

import session.UserSession;

/** Sends the user's meeting requests, and answers to invitations, to the event API. */
public final class MeetingRequestClient {

    /** Hears on the main thread whether the server took the request, or its error text. */
    public interface Callback {
        void onSuccess();

        void onError(String message);
    }

    /** Invites the attendees (their ids, comma-separated) to a meeting; times as "yyyy-MM-dd HH:mm:ss". */
    public static void sendRequest(Activity activity, Callback callback, String eventId, String title, String message,
                                   String start, String end, String location, String inviteeIds) {
        send(activity, new ApiRequest(activity, "meeting/add").addParam("eventid", eventId).addParam("title", title)
                .addParam("message", message).addParam("startdate", start).addParam("enddate", end)
                .addParam("location", location).addParam("invitees", inviteeIds), callback);
    }

    /** Accepts or declines the user's invitation to a meeting, with a comment for its organizer. */
    public static void declineMeeting(FragmentActivity activity, Callback callback, String meetingId, boolean accept, String comment) {
        send(activity, new ApiRequest(activity, "meeting/respond").addParam("meetingid", meetingId)
                .addParam("accept", accept ? "1" : "0").addParam("comment", comment), callback);
    }

    private static void send(Context context, ApiRequest request, final Callback callback) {
        request.addParam("userid", UserSession.getUserId(context)).setCallback(new ApiRequest.Callback() {
            @Override
            protected void onResponse(JSONObject response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.onError(errorMsg);
            }
        }).execute();
    }
}
