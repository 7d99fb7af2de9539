/*
 * Keeps speaker and session ratings and reviews in step between the rating web endpoints and two
 * local tables: ratings holds the per-item totals and this device's marker, and reviews holds one
 * row per reviewer. The public fetch methods post to the server when online and write each parsed
 * reply through the private upsert helpers. When the reply is missing, not status 200 or
 * unreadable, they return the cached rows instead. addRatingReview sends the user's own input to
 * the server, while storeRatingLocally writes it straight into both tables. Type "1" selects a
 * speaker id and "2" a session id, and any other type stops the request builders before the server
 * is called.
 */
package app.ratingreview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.db.TapcrowdDatabase;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.locale.AppConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import session.UserSession;

/**
 * Holds no state of its own; all state lives in the database tables and in the session and user
 * singletons it reads.
 */
public class RatingReviewService {

	/**
	 * Maps one server review entry onto reviews-table columns: the ratings object supplies the
	 * review and its ids, and the registrant object supplies the reviewer's details. Either object
	 * may be null, and its columns are then left out, but type is always set. optString yields an
	 * empty string for a missing key, so absent fields are stored as empty text rather than
	 * skipped.
	 */
	private ContentValues buildReviewValues(String type, JSONObject ratingObj, JSONObject registrantObj) {
		ContentValues values = new ContentValues();
		if (ratingObj != null) {
			values.put("reviewidentifier", ratingObj.optString("rr_id"));
			values.put("eventid", ratingObj.optString("rr_eventid"));
			values.put("reviewstatus", ratingObj.optString("rr_ratingreviewstatus"));
			values.put("registrantid", ratingObj.optString("rr_registrantid"));
			values.put("review", ratingObj.optString("rr_review"));
			values.put("score", ratingObj.optString("rr_score"));
			// Speaker reviews carry rr_speakerid and session reviews carry rr_sessionid; whichever
			// is present becomes reviewid, the item id that the rest of the class filters on.
			if (ratingObj.has("rr_speakerid")) {
				values.put("reviewid", ratingObj.optString("rr_speakerid"));
			} else {
				values.put("reviewid", ratingObj.optString("rr_sessionid"));
			}
			values.put("deviceid", ratingObj.optString("rr_udid"));
			values.put("rr_timestampcreated", ratingObj.optString("rr_timestampcreated"));
		}
		if (registrantObj != null) {
			values.put("registrantbarcode", registrantObj.optString("reg_barcode"));
			values.put("registrantcompany", registrantObj.optString("reg_company"));
			values.put("registrantcountry", registrantObj.optString("reg_country"));
			values.put("registrantemail", registrantObj.optString("reg_email"));
			values.put("registrantexternalid", registrantObj.optString("reg_external_id"));
			values.put("registrantfirstname", registrantObj.optString("reg_firstname"));
			values.put("registrantname", registrantObj.optString("reg_name"));
			values.put("registrantphonenum", registrantObj.optString("reg_phonenr"));
			values.put("registrantstatus", registrantObj.optString("reg_registrationstatus"));
			values.put("registrantscancode", registrantObj.optString("reg_scancode"));
			values.put("registrantimageurl", registrantObj.optString("reg_imageurl"));
		}
		values.put("type", type);
		return values;
	}

	/**
	 * Updates the ratings row for this event, type and item if one exists, else inserts one. The
	 * lookup places eventId and type straight into the selection text and binds only id. Callers
	 * treat a positive result as success. An update changes only the columns present in values, so
	 * the row keeps fields such as deviceid that a later call leaves out.
	 */
	private long upsertRating(String eventId, String type, String id, ContentValues values) {
		Record existing = TapcrowdDatabase.queryFirstRowWithArg("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);
		// A row counts as present only when the result carries a ratingid column.
		if (existing.has("ratingid")) {
			return TapcrowdDatabase.updateRows("ratings", values, "eventid=? AND ratingid=? AND type=?", new String[] { eventId, id, type });
		}
		return TapcrowdDatabase.insertRow("ratings", values);
	}

	/**
	 * Cached fallback for the review list; only rows whose status is 'approved' come back,
	 * matching what parseReviews returns from a live reply.
	 */
	private List<Record> loadCachedReviews(String eventId, String type, String id) {
		return TapcrowdDatabase.queryListByColumn("reviews", "eventid = " + eventId + " AND type = " + type + " AND reviewstatus = 'approved' AND reviewid", id);
	}

	/**
	 * Builds and posts the rating/reviews request. It returns null without any request when id is
	 * empty, type is not "1" or "2", or the device is offline, and callers read null as a cue to
	 * use the cache.
	 */
	private String fetchReviewResponse(Context context, String type, String id, String registrantId, String deviceId) {
		if (StringUtils.isEmpty(id)) return null;
		List<NameValuePair> param = new ArrayList<>();
		// type "1" is a speaker, "2" a session
		switch (type) {
			case "1":
				param.add(new BasicNameValuePair("speakerid", id));
				break;
			case "2":
				param.add(new BasicNameValuePair("sessionid", id));
				break;
			default:
				return null;
		}
		// The registrant id wins over the device id. When both are empty, as fetchReviews passes
		// them, neither is sent and the request is not narrowed to one reviewer.
		if (!StringUtils.isEmpty(registrantId)) {
			param.add(new BasicNameValuePair("registrantid", registrantId));
		} else if (!StringUtils.isEmpty(deviceId)) {
			param.add(new BasicNameValuePair("udid", deviceId));
		}
		param.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
		String response = null;
		if (NetworkUtils.isOnline()) {
			response = ApiClient.post("rating/reviews", param, context);
		}
		return response;
	}

	// Returns -1 when neither a registrant id nor a device id is known.
	private long saveReview(String eventId, String type, String registrantId, String deviceId, String id, ContentValues values) {
		// Picks the lookup key for the reviewer's row in three ways. Without a registrant and
		// without a server review identifier, it keys by device. Without a registrant but with an
		// identifier, it keys by device plus identifier. Otherwise it keys by registrant. The
		// update below reuses the same key, so the row found is the row changed, and a miss
		// inserts a new row.
		long insertedId = -1;
		if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(deviceId)) return insertedId;
		Record entry;
		if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(values.getAsString("reviewidentifier"))) {
			entry = TapcrowdDatabase.queryFirstRow("reviews", "eventid=? AND type=? AND deviceid=? AND reviewid=?", new String[] { eventId, type, deviceId, id });
		} else if (StringUtils.isEmpty(registrantId)) {
			entry = TapcrowdDatabase.queryFirstRow("reviews", "eventid=? AND type=? AND deviceid=? AND reviewid=? AND reviewidentifier=?", new String[] { eventId, type, deviceId, id, values.getAsString("reviewidentifier") });
		} else {
			entry = TapcrowdDatabase.queryFirstRow("reviews", "eventid=? AND type=? AND registrantid=? AND reviewid=?", new String[] { eventId, type, registrantId, id });
		}
		// The method returns the update or insert result; parseReviews and fetchReview keep the
		// values only when it is positive.
		if (entry.has("reviewid")) {
			if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(values.getAsString("reviewidentifier"))) {
				insertedId = TapcrowdDatabase.updateRows("reviews", values, "eventid=? AND reviewid=? AND type=? AND deviceid=?", new String[] { eventId, id, type, deviceId });
			} else if (StringUtils.isEmpty(registrantId)) {
				insertedId = TapcrowdDatabase.updateRows("reviews", values, "eventid=? AND reviewid=? AND type=? AND deviceid=? AND reviewidentifier=?", new String[] { eventId, id, type, deviceId, values.getAsString("reviewidentifier") });
			} else {
				insertedId = TapcrowdDatabase.updateRows("reviews", values, "eventid=? AND reviewid=? AND type=? AND registrantid=?", new String[] { eventId, id, type, registrantId });
			}
		} else {
			insertedId = TapcrowdDatabase.insertRow("reviews", values);
		}
		return insertedId;
	}

	/**
	 * Drops every cached review of the item in the event, whoever wrote it; parseReviews calls it
	 * when the server lists none.
	 */
	private void deleteReview(String eventId, String type, String id) {
		TapcrowdDatabase.deleteWhere("reviews", "eventid=? AND type=? AND reviewid=?", new String[] { eventId, type, id });
	}

	/**
	 * Saves each server review through saveReview, keyed by that entry's own registrant or device
	 * id, and returns only the saved entries whose status is approved. An empty or null array
	 * clears the item's cached reviews instead, using the session's event id rather than the
	 * eventId argument.
	 */
	private List<Record> parseReviews(JSONArray records, String eventId, String type, String id) {
		int length = records == null ? 0 : records.length();
		if (length <= 0) {
			deleteReview(SessionManager.getInstance().getEventId(), type, id);
			return Collections.emptyList();
		}
		List<Record> reviews = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			try {
				JSONObject reviewObject = records.optJSONObject(i);
				if (reviewObject != null) {
					JSONObject eachRating = reviewObject.optJSONObject("ratings");
					ContentValues values = buildReviewValues(type, eachRating, reviewObject.optJSONObject("registrant"));
					// An entry without a ratings object throws here. The catch below logs it and
					// the loop moves on, so one bad entry does not lose the others.
					long insertedId = saveReview(eventId, type, eachRating.optString("rr_registrantid"), eachRating.optString("rr_udid"), id, values);
					if (0 < insertedId) {
						Record entry = new Record();
						// Copies the values just written into a Record as strings, so the list
						// holds what was saved rather than a re-read row.
						for (String key : values.keySet()) {
							entry.values.put(key, values.getAsString(key));
						}
						String status = entry.getString("reviewstatus");
						// Reviews that are not approved are still cached but not returned. For
						// example, entries with statuses approved, pending and approved give a
						// two-item list.
						if (status.equalsIgnoreCase("approved")) {
							reviews.add(entry);
						}
					}
				}
			} catch (Exception e) {
				AppConfig2.Logger.log("TC : RatingReview", "Error while parsing review data : " + e.getMessage());
			}
		}
		return reviews;
	}

	/**
	 * Turns the rating/results payload into a ratings row for the item and returns it as a Record.
	 * It returns null when there is no data or the upsert does not report success.
	 */
	private Record parseRating(JSONObject ratingData, String type, String eventId, String id) {
		if (ratingData == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("ratingid", id);
		values.put("type", type);
		values.put("eventid", eventId);
		values.put("averagerating", ratingData.optString("averagerating"));
		values.put("numberofrates", ratingData.optString("numberofrates"));
		values.put("ownrating", ratingData.optString("ownrating"));
		values.put("rated_1", ratingData.optString("rated_1"));
		values.put("rated_2", ratingData.optString("rated_2"));
		values.put("rated_3", ratingData.optString("rated_3"));
		values.put("rated_4", ratingData.optString("rated_4"));
		values.put("rated_5", ratingData.optString("rated_5"));
		values.put("ratingstatus", ratingData.optString("ratingstatus"));

		long insertedId = upsertRating(eventId, type, id, values);
		if (0 < insertedId) {
			Record entry = new Record();
			for (String key : values.keySet()) {
				entry.values.put(key, values.getAsString(key));
			}
			// The server payload has no deviceid, so it is read back from the stored row, where
			// markRated left it. The caller can then tell whether this device has rated.
			Record current = loadRating(eventId, type, id);
			if (current != null && current.has("deviceid")) {
				entry.values.put("deviceid", current.getString("deviceid"));
			}
			return entry;
		}
		return null;
	}

	/**
	 * Marks the item as rated by this device by writing its device id to the ratings row. On an
	 * existing row only these four columns change, so the totals are kept.
	 */
	private void markRated(String id, String type, String eventId, String deviceId) {
		ContentValues values = new ContentValues();
		values.put("ratingid", id);
		values.put("type", type);
		values.put("eventid", eventId);
		values.put("deviceid", deviceId);
		upsertRating(eventId, type, id, values);
	}

	/**
	 * Posts the user's rating and/or review to rating/add. On status 200 it returns a Record with
	 * KEY_STATUS STATUS_SUCCESS. On a 400 'Already rated.' reply it returns STATUS_FAILED with
	 * ERROR_ALREADY_RATED. Any other reply, an empty id, an unknown type, an offline device or an
	 * unreadable body yields null.
	 */
	public Record addRatingReview(Context context, String type, final String id, boolean allowRating, boolean allowReview, boolean allowAnonymous, float ownRating, String ownReview, boolean isAnonymous) {
		AppConfig2.Logger.log("TC : RatingReview", "Adding rating/review for : " + type + " : " + id);
		if (StringUtils.isEmpty(id)) return null;
		List<NameValuePair> param = new ArrayList<>();
		switch (type) {
			case "1":
				param.add(new BasicNameValuePair("speakerid", id));
				break;
			case "2":
				param.add(new BasicNameValuePair("sessionid", id));
				break;
			default:
				return null;
		}
		param.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));
		String registrantId = UserSession.getRegistrantId(context);
		// Without a registrant the post is always anonymous. With one, it is anonymous only when
		// allowAnonymous and isAnonymous are both true, so allowAnonymous false sends anonymous 0
		// even if isAnonymous is true.
		if (StringUtils.isEmpty(registrantId)) {
			param.add(new BasicNameValuePair("anonymous", "1"));
		} else {
			param.add(new BasicNameValuePair("registrantid", registrantId));
			if (allowAnonymous) {
				if (isAnonymous) {
					param.add(new BasicNameValuePair("anonymous", "1"));
				} else {
					param.add(new BasicNameValuePair("anonymous", "0"));
				}
			} else {
				param.add(new BasicNameValuePair("anonymous", "0"));
			}
		}
		// A score is sent only when rating is allowed and the value is above zero, so 0 means no
		// rating was given; an empty review is likewise left out.
		if (allowRating && 0.0f < ownRating) {
			param.add(new BasicNameValuePair("score", String.valueOf(ownRating)));
		}
		if (allowReview && !StringUtils.isEmpty(ownReview)) {
			param.add(new BasicNameValuePair("review", StringUtils.clean(ownReview)));
		}

		// The device id is always sent, and it is also the value markRated stores below.
		String deviceId = DeviceIds.getDeviceId(context.getApplicationContext());
		param.add(new BasicNameValuePair("udid", deviceId));

		String response = null;
		if (NetworkUtils.isOnline()) {
			response = ApiClient.post("rating/add", param, context);
		}
		AppConfig2.Logger.log("TC : RatingReview", "Adding rating/review response : " + response);

		try {
			if (StringUtils.isEmpty(response)) return null;
			JSONObject responseObj = new JSONObject(response);
			String status = responseObj.optString("status", "");
			String error = responseObj.optString("error", "");
			if (status.equals("200")) {
				markRated(id, type, SessionManager.getInstance().getEventId(), deviceId);
				Record useful = new Record();
				useful.values.put("KEY_STATUS", "STATUS_SUCCESS");
				return useful;
			} else if (status.equals("400")) {
				// An 'Already rated.' reply still marks the item rated locally, so local state
				// matches the server's.
				if ("Already rated.".equals(error)) {
					markRated(id, type, SessionManager.getInstance().getEventId(), deviceId);
					Record useful = new Record();
					useful.values.put("KEY_STATUS", "STATUS_FAILED");
					useful.values.put("KEY_ERROR", "ERROR_ALREADY_RATED");
					return useful;
				}
			}
			return null;
		} catch (Exception e) {
			AppConfig2.Logger.log("TC : RatingReview", "Error while getting add rating/review data : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Opens the results screen. Each show flag is passed as the AND of its allow and show
	 * arguments, so a disabled feature stays hidden whatever showRating or showReview say.
	 */
	public void openRatingResults(FragmentActivity activity, String type, String id, String name, boolean allowRating, boolean allowReview, String imageUrl, String company, String function, boolean showRating, boolean showReview) {
		Intent intent = new Intent();
		intent.putExtra("KEY_TYPE", type);
		intent.putExtra("KEY_ID", id);
		intent.putExtra("KEY_IMAGE_URL", imageUrl);
		intent.putExtra("KEY_NAME", name);
		intent.putExtra("KEY_COMPANY", company);
		intent.putExtra("KEY_FUNCTION", function);
		intent.putExtra("KEY_SHOW_RATING", allowRating && showRating);
		intent.putExtra("KEY_SHOW_REVIEW", allowReview && showReview);
		Navigator.openScreen(activity, intent, Navigator.RESULTS, AppConfig.getRawString("rating_label_results"), Navigator.Target.Activity, true);
	}

	/**
	 * Asks rating/results for the item's totals, sending the registrant id when known plus the
	 * device id and event id. A 200 reply is stored and returned through parseRating, which may
	 * return null. An empty reply, any other status or a parse error returns the cached row from
	 * loadRating.
	 */
	public Record fetchRating(Context context, String type, String id) {
		AppConfig2.Logger.log("TC : RatingReview", "Getting rating for : " + type + " : " + id);
		if (StringUtils.isEmpty(id)) return null;
		List<NameValuePair> param = new ArrayList<>();
		switch (type) {
			case "1":
				param.add(new BasicNameValuePair("speakerid", id));
				break;
			case "2":
				param.add(new BasicNameValuePair("sessionid", id));
				break;
			default:
				return null;
		}

		String registrantId = UserSession.getRegistrantId(context);
		if (!StringUtils.isEmpty(registrantId)) {
			param.add(new BasicNameValuePair("registrantid", registrantId));
		}
		param.add(new BasicNameValuePair("udid", DeviceIds.getDeviceId(context.getApplicationContext())));
		param.add(new BasicNameValuePair("eventid", SessionManager.getInstance().getEventId()));

		String response = null;
		if (NetworkUtils.isOnline()) {
			response = ApiClient.post("rating/results", param, context);
		}
		AppConfig2.Logger.log("TC : RatingReview", "Rating response : " + response);
		try {
			if (StringUtils.isEmpty(response)) {
				return loadRating(SessionManager.getInstance().getEventId(), type, id);
			}
			JSONObject jObject = new JSONObject(response);
			String status = jObject.optString("status");
			if (status.equals("200")) {
				JSONObject ratingData = jObject.optJSONObject("data");
				return parseRating(ratingData, type, SessionManager.getInstance().getEventId(), id);
			}
		} catch (Exception e) {
			AppConfig2.Logger.log("TC : RatingReview", "Error while getting rating data : " + e.getMessage());
		}
		return loadRating(SessionManager.getInstance().getEventId(), type, id);
	}

	/**
	 * Opens the review form. The anonymous option is offered only when the caller shows the switch
	 * and the user session allows anonymity. showName travels as KEY_SHOW_DETAIL.
	 */
	public void openReviewForm(FragmentActivity activity, String screenLabel, String type, String id, String imageUrl, String name, String company, String function, boolean allowRating, boolean allowReview, boolean showAnonymousSwitch, boolean moderation, boolean showName, boolean showReview, boolean showRating) {
		boolean allowAnonymous = showAnonymousSwitch && UserSession.isAnonymousAllowed(activity.getApplicationContext());
		Intent intent = new Intent();
		intent.putExtra("KEY_TYPE", type);
		intent.putExtra("KEY_ID", id);
		intent.putExtra("KEY_IMAGE_URL", imageUrl);
		intent.putExtra("KEY_NAME", name);
		intent.putExtra("KEY_COMPANY", company);
		intent.putExtra("KEY_FUNCTION", function);
		intent.putExtra("KEY_ALLOW_RATING", allowRating);
		intent.putExtra("KEY_ALLOW_REVIEW", allowReview);
		intent.putExtra("KEY_ALLOW_ANONYMOUS", allowAnonymous);
		intent.putExtra("KEY_MODERATION", moderation);
		intent.putExtra("KEY_SHOW_DETAIL", showName);
		intent.putExtra("KEY_SHOW_REVIEW", showReview);
		intent.putExtra("KEY_SHOW_RATING", showRating);
		Navigator.openScreen(activity, intent, Navigator.REVIEW, screenLabel, Navigator.Target.Activity, true);
	}

	/**
	 * Loads all reviews of an item, passing empty ids so the request is not limited to the current
	 * user. It falls back to approved cached reviews when offline or when the reply is empty, not
	 * 200 or unreadable.
	 */
	public List<Record> fetchReviews(Context context, final String type, final String id) {
		AppConfig2.Logger.log("TC : RatingReview", "Getting review for : " + type + " : " + id);
		String response = fetchReviewResponse(context, type, id, "", "");
		AppConfig2.Logger.log("TC : RatingReview", "Review response : " + response);
		try {
			if (StringUtils.isEmpty(response)) {
				return loadCachedReviews(SessionManager.getInstance().getEventId(), type, id);
			}
			JSONObject jObject = new JSONObject(response);
			String status = jObject.optString("status");
			if (status.equals("200")) {
				JSONArray reviewDataArray = jObject.optJSONArray("data");
				return parseReviews(reviewDataArray, SessionManager.getInstance().getEventId(), type, id);
			}
		} catch (Exception e) {
			AppConfig2.Logger.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
		}
		return loadCachedReviews(SessionManager.getInstance().getEventId(), type, id);
	}

	/**
	 * Looks up the user's own cached review, keyed by registrant id when present and by device id
	 * otherwise. It returns null itself only when both ids are empty; otherwise it returns
	 * whatever queryFirstRow gives.
	 */
	public Record findReview(String eventId, String type, String id, String registrantId, String deviceId) {
		Record entry = null;
		if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(deviceId)) {
			AppConfig2.Logger.log("TC : RatingReview", "Error while getting review : RegistrantId & DeviceId is empty");
			return entry;
		}

		StringBuilder query = new StringBuilder();
		query.append("eventid=? AND type=? AND reviewid=?");
		String[] args = null;
		if (!StringUtils.isEmpty(registrantId)) {
			query.append(" AND registrantid=?");
			args = new String[] { eventId, type, id, registrantId };
		} else if (!StringUtils.isEmpty(deviceId)) {
			query.append(" AND deviceid=?");
			args = new String[] { eventId, type, id, deviceId };
		}

		entry = TapcrowdDatabase.queryFirstRow("reviews", query.toString(), args);
		return entry;
	}

	/**
	 * Updates the local aggregates and the user's review row at once, ahead of any server reply.
	 * On an existing row it bumps numberofrates and the bucket for the rounded rating, and takes
	 * the rating into averagerating.
	 */
	public void storeRatingLocally(Context context, String type, final String id, String eventId, float rating, String message) {
		ContentValues values = new ContentValues();
		values.put("ratingid", id);
		values.put("type", type);
		values.put("eventid", eventId);
		values.put("ownrating", rating);

		Record storedRating = TapcrowdDatabase.queryFirstRowWithArg("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);
		if (storedRating.has("ratingid")) {
			// Stored counts must parse with Integer.valueOf and the average with Float.valueOf,
			// which throw on any other text, and nothing in this method catches that.
			Integer numberofrates = Integer.valueOf(storedRating.getStringOrDefault("numberofrates", "0"));
			float average = Float.valueOf(storedRating.getStringOrDefault("averagerating", "0"));
			// Running mean: with an average of 4.0 over 3 rates and a new rating of 5, the result
			// is (4.0 * 3 + 5) / 4 = 4.25, and numberofrates becomes 4.
			values.put("averagerating", (average * numberofrates + rating) / (numberofrates + 1));
			numberofrates = numberofrates + 1;
			values.put("numberofrates", numberofrates);

			// The bucket is the rating rounded half up, so 2.5 lands in rated_3 and 4.4 in
			// rated_4. A result outside 1 to 5, such as 0 for a rating of 0.3, touches no bucket.
			int ownRating = Math.round(rating);
			switch (ownRating) {
				case 1:
					Integer rated1 = Integer.valueOf(storedRating.getStringOrDefault("rated_1", "0"));
					rated1 = rated1 + 1;
					values.put("rated_1", rated1);
					break;
				case 2:
					Integer rated2 = Integer.valueOf(storedRating.getStringOrDefault("rated_2", "0"));
					rated2 = rated2 + 1;
					values.put("rated_2", rated2);
					break;
				case 3:
					Integer rated3 = Integer.valueOf(storedRating.getStringOrDefault("rated_3", "0"));
					rated3 = rated3 + 1;
					values.put("rated_3", rated3);
					break;
				case 4:
					Integer rated4 = Integer.valueOf(storedRating.getStringOrDefault("rated_4", "0"));
					rated4 = rated4 + 1;
					values.put("rated_4", rated4);
					break;
				case 5:
					Integer rated5 = Integer.valueOf(storedRating.getStringOrDefault("rated_5", "0"));
					rated5 = rated5 + 1;
					values.put("rated_5", rated5);
					break;
			}
		} else {
			// First rating for the item: the count is 1, the rating itself is the average, and all
			// buckets are zeroed before one is set.
			values.put("numberofrates", 1);
			values.put("averagerating", rating);
			values.put("rated_1", 0);
			values.put("rated_2", 0);
			values.put("rated_3", 0);
			values.put("rated_4", 0);
			values.put("rated_5", 0);

			int ownRating = Math.round(rating);
			switch (ownRating) {
				case 1:
					values.put("rated_1", 1);
					break;
				case 2:
					values.put("rated_2", 1);
					break;
				case 3:
					values.put("rated_3", 1);
					break;
				case 4:
					values.put("rated_4", 1);
					break;
				case 5:
					values.put("rated_5", 1);
					break;
			}
		}

		// The totals are written before the identity check below, so they are updated even when no
		// registrant or device id is known and no review row follows.
		upsertRating(eventId, type, id, values);

		ContentValues reviewValues = new ContentValues();
		reviewValues.put("eventid", eventId);
		String registrantId = UserSession.getRegistrantId(context);
		// Unlike fetchReview, this method keeps the device id even when a registrant is known and
		// stores it in deviceid either way.
		String deviceId = DeviceIds.getDeviceId(context);
		if (!StringUtils.isEmpty(registrantId)) {
			reviewValues.put("registrantid", registrantId);
		}
		reviewValues.put("review", message);
		reviewValues.put("reviewid", id);
		reviewValues.put("deviceid", deviceId);
		reviewValues.put("type", type);

		if (StringUtils.isEmpty(registrantId) && StringUtils.isEmpty(deviceId)) return;

		Record entry;
		if (StringUtils.isEmpty(registrantId)) {
			entry = TapcrowdDatabase.queryFirstRow("reviews", "eventid=? AND type=? AND deviceid=? AND reviewid=?", new String[] { eventId, type, deviceId, id });
		} else {
			entry = TapcrowdDatabase.queryFirstRow("reviews", "eventid=? AND type=? AND registrantid=? AND reviewid=?", new String[] { eventId, type, registrantId, id });
		}

		// score goes only into a new review row; an existing row keeps its score, and only its
		// text and ids are rewritten.
		if (!entry.has("reviewid")) {
			reviewValues.put("score", rating);
		}

		saveReview(eventId, type, registrantId, deviceId, id, reviewValues);
	}

	/**
	 * Fetches the current user's own review, identifying the user by registrant id, or by device
	 * id only when there is no registrant id. Only the first entry of a 200 reply is used. Every
	 * other outcome, including an empty reply, no data or a failed save, returns the local row
	 * from findReview.
	 */
	public Record fetchReview(Context context, String type, final String id) {
		String registrantId = UserSession.getRegistrantId(context);
		String deviceId = "";
		if (StringUtils.isEmpty(registrantId)) {
			deviceId = DeviceIds.getDeviceId(context);
		}
		AppConfig2.Logger.log("TC : RatingReview", "Getting review for particular : " + type + " : " + id + registrantId + " : " + deviceId);
		String response = fetchReviewResponse(context, type, id, registrantId, deviceId);
		AppConfig2.Logger.log("TC : RatingReview", "Review response : " + response);
		try {
			if (StringUtils.isEmpty(response)) {
				return findReview(SessionManager.getInstance().getEventId(), type, id, registrantId, deviceId);
			}
			JSONObject jObject = new JSONObject(response);
			String status = jObject.optString("status");
			if (status.equals("200")) {
				JSONArray reviewDataArray = jObject.optJSONArray("data");
				if (reviewDataArray == null || reviewDataArray.length() == 0) return findReview(SessionManager.getInstance().getEventId(), type, id, registrantId, deviceId);
				JSONObject eachRating = reviewDataArray.optJSONObject(0);
				if (eachRating == null) return findReview(SessionManager.getInstance().getEventId(), type, id, registrantId, deviceId);
				ContentValues values = buildReviewValues(type, eachRating.optJSONObject("ratings"), eachRating.optJSONObject("registrant"));
				// The entry is saved under the current user's registrant and device ids, unlike
				// parseReviews, which keys each entry by the ids inside it.
				long insertedId = saveReview(SessionManager.getInstance().getEventId(), type, registrantId, deviceId, id, values);
				if (0 < insertedId) {
					Record entry = new Record();
					for (String key : values.keySet()) {
						entry.values.put(key, values.getAsString(key));
					}
					return entry;
				}
			}
		} catch (Exception e) {
			AppConfig2.Logger.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
		}
		return findReview(SessionManager.getInstance().getEventId(), type, id, registrantId, deviceId);
	}

	/**
	 * Reads the cached ratings row for the item; fetchRating uses it as its fallback, and
	 * parseRating uses it to recover the stored deviceid.
	 */
	public Record loadRating(String eventId, String type, String id) {
		return TapcrowdDatabase.queryFirstRowWithArg("ratings", "eventid = " + eventId + " AND type = " + type + " AND ratingid", id);
	}
}
