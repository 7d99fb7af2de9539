/*
 * Sends locally stored check-in and check-out rows to the server and copies the server's answer
 * into the local database. checkIn, sync and deleteCheckIn create CheckInThread or DeleteThread
 * objects. These read a "checkins" row, post it, and pass the outcome to SuccessHandler or
 * ErrorHandler, which notify the callback and start a CheckinCountTask. Background calls use
 * start(); the synchronous sync path calls run() directly on the caller's thread. The static
 * checkinType is reloaded from the event's check-in settings on every performCheckIn call.
 */
package app.checkin2;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.db.TapcrowdDatabase;
import session.UserSession;

import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.DataCache;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInManager {
	
	/**
	 * Default mode, overwritten by each performCheckIn call and read later in that same call to
	 * decide where a returned registrant is cached.
	 */
	private static String checkinType = "fastscan";
	private static Record checkinSettings;
	
	static void syncAll(Context context) {
		CheckInManager.syncUnsynced(context);
	}
	
	/**
	 * Returns at once; the request runs on a new thread and reaches the listener through handlers
	 * bound to this caller's looper.
	 */
	public static void checkIn(Context context, String checkinId, CheckinManager.CheckinCallback listener) {
		CheckInThread checkinThread = new CheckInThread(context, checkinId, listener);
		checkinThread.start();
	}
	
	/**
	 * Returns null when the row is already synced or the response is empty; otherwise returns a
	 * bundle with id and scancode, plus a status and either the alreadycheckedin flag or an error.
	 */
	public static Bundle performCheckIn(Context context, String checkinId, Record record) throws JSONException {
			
		if(record.optString("synced", "").equals("1")) {
			return null;
		}
		
		// The stored time is epoch milliseconds held as text; a non-numeric value throws, and the
		// thread's catch block handles it like any other failure.
		final long time = Long.valueOf(
				record.getString(
				"time"));
		
		checkinSettings = TapcrowdDatabase.queryFirstRowWithArg(
				"checkinsettings", 
				"eventid", 
				SessionManager.getInstance().getEventId());
		checkinType = checkinSettings.optString("checkintype", "fastscan");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"scancode", 
				record.getString(
				"scancode")));
		nameValuePairs.add(new BasicNameValuePair(
				"parenttype", 
				record.getString(
				"parenttype")));
		nameValuePairs.add(new BasicNameValuePair(
				"parentid", 
				record.getString(
				"parentid")));
		nameValuePairs.add(new BasicNameValuePair(
				"timestamp", 
				DateFormatter.format(
						new Date(time), 
						"yyyy-MM-dd HH:mm:ss")));
		
		// Only an exact "checkin" keeps the check-in path, so "checkin" posts to
		// checkin/checkinRegistrant while "" or any other value posts to
		// checkin/checkoutRegistrant.
		String action = "checkin";
		if(!record.optString(
				"action", 
				"")
				.equals("checkin")) 
			action = "checkout";
		
		if(action.equals("checkin"))
			action = "checkinRegistrant";
		else
			action = "checkoutRegistrant";
		
		String response = ApiClient.post(
				"checkin/" + action, 
				nameValuePairs, 
				context);
		
		if(StringUtils.isEmpty(response))
			return null;
		
		JSONObject obj = new JSONObject(response);
		Bundle b = new Bundle();
		b.putString("id", checkinId);
		
		// A status other than "200" or "400" leaves the bundle without a status, and CheckInThread
		// then drops it without calling the listener.
		if(obj.getString("status").equals("200")) {
			JSONObject data = obj.getJSONObject("data");
			if(data.has("registrant")) {
				JSONObject registrant = data.getJSONObject("registrant");
				if(registrant.has("id"))
					registrant.getString("id");
				// The comparison ignores case; in "scanwithdetailpages" mode the registrant goes
				// to the temporary "tmp_registrant" object instead of the registrant store.
				if (!checkinType.equalsIgnoreCase("scanwithdetailpages"))
					DataCache.saveRegistrant(registrant);
				else
					DataCache.saveObject("tmp_registrant", registrant);
			}
			
			if(data.has("registranteseatingdata")) {
				// These column names supply the arguments for the where clause, so rows match on
				// registrant, table and seat together.
				String[] uniqueArr = {"registrantid", "tableid", "seatnumber"};
				DataCache.saveArrayUnique("registranteseatingdata", data.getJSONArray("registranteseatingdata"), "registrantid =? AND tableid =? AND seatnumber=?", uniqueArr);
			}
			
			if(data.has("metavalues")){
				DataCache.saveArray(
						"registrantmetavalue", 
						data.getJSONArray("metavalues"));
			}
			
			if(data.has("categories")){
				String[] uniqueArr = {"registrantid", "categoryid"};
				DataCache.saveArrayUnique(
						"registrantcategory", 
						data.getJSONArray("categories"), 
						"registrantid =? AND categoryid =?", 
						uniqueArr);
			}
			
			if(data.has("checkin")) {

				JSONObject checkin = data.getJSONObject("checkin");
				// The server's id is kept as server_id, which DeleteThread later sends, and id is
				// reset to the local checkinId so the row keeps the key the app uses.
				checkin.put("server_id",checkin.getString("id"));
				checkin.put("id", checkinId);
				checkin.put("action", "checkin");
				checkin.put("ischeckin", "1");
				checkin.put("synced", "1");
				// A missing alreadycheckedin value reads as 0 and gives false.
				b.putBoolean("alreadycheckedin", checkin.optInt("alreadycheckedin",0)==1); 
				DataCache.saveObject("checkins", checkin);
			}
			
			if(data.has("checkout")) {
				JSONObject checkout = data.getJSONObject("checkout");
				checkout.put("server_id",checkout.getString("id"));
				checkout.put("id", checkinId);
				checkout.put("action", "checkout");
				checkout.put("ischeckin", "0");
				checkout.put("synced", "1");
				DataCache.saveObject("checkins", checkout);
			}
			
			b.putString(
					"status", 
					"200");
			b.putString(
					"scancode", 
					record.getString(
					"scancode"));
		} else if(obj.getString("status").equals("400")){
			b.putString(
					"status", 
					"400");
			b.putString(
					"error", 
					obj.getString("error"));
			//delete checkin after sync response with status = 400
			TapcrowdDatabase.deleteRows("checkins","id", checkinId);
		}
		
		// Set after the status branches so the bundle carries the scancode even when the status is
		// unrecognised.
		b.putString("scancode", 
			record.getString(
			"scancode"));
		
		return b;
	}
	
	/**
	 * Rows with synced "0" and deleted "0" are resent as check-ins, and the other unsynced rows go
	 * to the delete endpoint. Because run() is called directly, the requests finish one after
	 * another on this thread with no listener attached.
	 */
	private static void syncUnsynced(Context context) {
		List<Record> list = TapcrowdDatabase.queryListByColumn(
				"checkins", 
				"synced", 
				"0");
		for(Record a:list) {
			if(a.getString(
					"deleted").equals("0")) {
				CheckInThread checkinThread = new CheckInThread(context, a.getString(
						"id"),null);
				checkinThread.run();
			} else {
				DeleteThread deleteThread = new DeleteThread(context, a.getString(
						"id"));
				deleteThread.run();
			}
		}
	}

	/**
	 * With synchron true the caller blocks until every unsynced row is handled; with false the
	 * same work runs on a SyncThread.
	 */
	public static void sync(Context context,boolean synchron) {
		if(synchron) {
			syncUnsynced(context);
		} else {
			SyncThread syncThread = new SyncThread(context);
			syncThread.start();
		}
	}
	
	public static void deleteCheckIn(Context context, String checkinId) {
		DeleteThread deleteThread = new DeleteThread(context, checkinId);
		deleteThread.start();
	}
	
	public static void checkoutAll(Context context, String parentType, String parentId) {
		
		// Unlike performCheckIn, this stamp is the current moment rather than a stored time.
		long time = new Date().getTime();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(
				"parenttype", 
				parentType));
		nameValuePairs.add(new BasicNameValuePair(
				"parentid", 
				parentId));
		nameValuePairs.add(new BasicNameValuePair(
				"timestamp", 
				DateFormatter.format(new Date(time), "yyyy-MM-dd HH:mm:ss")));
		
		String response = ApiClient.post("checkin/checkoutAllRegistrants", nameValuePairs, context);
		try {
			JSONObject obj = new JSONObject(response);
			if(obj.getString("status").equals("200")) {
				// Every matching unsynced checkout row is marked synced.
				String query = "SELECT id FROM checkins WHERE " +
						"parenttype == '%1$s' AND " +
						"parentid == '%2$s' AND " +
						"deleted == '0' AND " +
						"synced == '0' AND action == 'checkout'";
				// escapeSql doubles the quotes before the values enter the quoted literals, so a
				// parentid of a'b becomes 'a''b'.
				query = String.format(query, escapeSql(parentType), escapeSql(parentId));
				
				List<Record> list = TapcrowdDatabase.rawQueryAll(query);

				// Each matching row is updated by its own id.
				for(Record a:list) {
					ContentValues values = new ContentValues();
					values.put("synced","1");
					TapcrowdDatabase.updateRowsWhere("checkins", values, "id == '"+a.getString(
							"id")+"'");
				}
			}
			
		} catch(Exception e) {
			// A null or malformed response ends up here and leaves the local rows unchanged.
			AppConfig2.Logger.error("CheckIn", "Error while performing checkout all operation : " + e.getMessage());
		}
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private static class CheckInThread extends Thread {
		
		private Context context;
		private String checkinId;
		private CheckinManager.CheckinCallback listener;
		private SuccessHandler successHandler;
		private ErrorHandler errorHandler;
		
		public CheckInThread(Context context, String checkinId, CheckinManager.CheckinCallback listener) {
			this.context = context;
			this.checkinId = checkinId;
			this.listener = listener;
			// A Handler built without an explicit looper needs one on the constructing thread, so
			// one is prepared here if the caller has none; both handlers then deliver to this
			// thread.
			if(Looper.myLooper() == null ) {
				Looper.prepare();
			}
			successHandler = new SuccessHandler(context, this.listener);
			errorHandler = new ErrorHandler(context, this.listener);
		}
		
		@Override
		public void run() {
			super.run();
			
			// When no user is logged in, nothing is sent and no callback fires.
			if(!UserSession.isLoggedIn(context))
				return;
			
			final Record record = TapcrowdDatabase.queryFirstRowWithArg(
					"checkins", 
					"id", 
					checkinId);
			
			try {
				final Bundle b = CheckInManager.performCheckIn(context, checkinId, record);
				// A null bundle or an empty status ends the thread without notifying anyone.
				if(b == null) return;
				final Message message = new Message();
				String status = b.getString("status", "");
				if(StringUtils.isEmpty(status)) {
					return;
				}
				
				if("200".equals(status)) {
					message.setData(b);
					successHandler.sendMessage(message);
				} else if("400".equals(status)) {
					message.setData(b);
					errorHandler.sendMessage(message);
				}
			} catch(Exception e) {
				
				// when connected the failure is reported, otherwise the check-in is kept as offline
				if(NetworkUtils.isConnected()) {
					final Message message = new Message();
					final Bundle b = new Bundle();
					
					b.putString(
							"id", 
							checkinId);
					b.putBoolean(
							"offline", 
							true);
					b.putString(
							"scancode", 
							record.getString(
							"scancode"));
					// The exception's localized message becomes the error text passed to onDenied.
					b.putString(
							"error", 
							e.getLocalizedMessage());
					
					message.setData(b);
					errorHandler.sendMessage(message);
				} else {
					// Without a connection, the listener gets onResult with alreadycheckedin
					// false. Nothing here marks the row synced, so a later sync pass sends it
					// again.
					Message message = new Message();
					Bundle b = new Bundle();
					b.putString(
							"id", 
							checkinId);
					b.putBoolean(
							"offline", 
							true);
					b.putString(
							"scancode", 
							record.getString(
							"scancode"));
					
					message.setData(b);
					successHandler.sendMessage(message);
				}
				
			}
		}
		
	}
	
	private static class DeleteThread extends Thread {
		
		private Context context;
		private String checkinId;
		
		public DeleteThread(Context context, String checkinId) {
			this.context = context;
			this.checkinId = checkinId;
		}
		
		@Override
		public void run() {
			super.run();
			
			Record a = TapcrowdDatabase.queryFirstRowWithArg(
					"checkins", 
					"id", 
					checkinId);
			// A row already marked synced gets no delete request.
			if(a.optString("synced", "").equals("1"))
				return;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"attendeeid", 
					a.getString(
					"attendeeid")));
			// The server identifies the check-in by server_id, the id saved when the server
			// accepted it, not by the local id.
			nameValuePairs.add(new BasicNameValuePair(
					"id", 
					a.getString(
					"server_id")));
			
			String result = ApiClient.post(
					"checkin/delete", 
					nameValuePairs, 
					context);
			try {
				JSONObject obj = new JSONObject(result);
				// The local row is removed only on a 200 reply; otherwise it stays unsynced and
				// the next sync pass retries the delete.
				if(obj.getString("status").equals("200")) {
					TapcrowdDatabase.deleteRows(
							"checkins"
							, "id"
							, checkinId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private static class SyncThread extends Thread {
		
		private Context context;
		
		public SyncThread(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			CheckInManager.syncAll(context);
		}
		
	}
	
	/**
	 * Runs on the looper of the thread that built the CheckInThread. It turns a bundle into
	 * onResult and then starts a CheckinCountTask whenever a context is set, even when there is no
	 * listener.
	 */
	private static class SuccessHandler extends Handler {
		
		Context context;
		CheckinManager.CheckinCallback listener;
		
		public SuccessHandler(Context context, CheckinManager.CheckinCallback listener) {
			this.context = context;
			this.listener = listener;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null && listener != null) {
				Bundle b = msg.getData();
				if(b != null) {
					listener.onResult(
							b.getString("scancode"),
							b.getBoolean("alreadycheckedin", false));
				}
			}
			if(context != null) {
				CheckinCountTask task = new CheckinCountTask(
						context);
				task.execute();
			}
		}
		
	}
	
	/**
	 * Mirrors SuccessHandler but calls onDenied with id, scancode and error, then starts a
	 * CheckinCountTask in the same way.
	 */
	private static class ErrorHandler extends Handler {
		
		Context context;
		CheckinManager.CheckinCallback listener;
		
		public ErrorHandler(Context context, CheckinManager.CheckinCallback listener) {
			this.context = context;
			this.listener = listener;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null && listener != null) {
				Bundle b = msg.getData();
				if(b != null) {
					listener.onDenied(
							b.getString("id"), 
							b.getString("scancode"), 
							b.getString("error"));
				}
			}
			if(context != null) {
				CheckinCountTask task = new CheckinCountTask(
						context);
				task.execute();
			}
		}
		
	}	

}
