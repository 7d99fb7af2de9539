/*
 * Uploads form submissions that were queued in the local formsubmission table, one row at a time,
 * on a background thread. Each request carries the app id, form id, device id, the stored field
 * JSON and, when a user is logged in, the user id. A row with a lead code goes to the lead-form
 * endpoint and the others go to the plain submit endpoint. A row is deleted only after the server
 * reports success, so a failed row stays queued for a later run.
 */
package app.pellevo;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tapcrowd.app.utils.ApiClient;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Tracker;
import session.UserSession;
import app.db.TapcrowdDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmitThread extends Thread{
	
	private Context context;
	private Activity activity;
	public FormSubmitThread(Context context){
		this.context = context;
	}
	
	/**
	 * With this constructor, lead-form errors can be shown as toasts; the context-only constructor
	 * leaves activity null, so no error is shown.
	 */
	public FormSubmitThread(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	@Override
	public void run() {
		super.run();
		List<Record> records = TapcrowdDatabase.queryAllRows("formsubmission");
		for (Record record : records) {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("appid", AppConfig2.appId));
			data.add(new BasicNameValuePair("formid", record.getString("formid")));
			data.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(context)));
			data.add(new BasicNameValuePair("fields", record.getString("json")));
			if(UserSession.isLoggedIn(context)) data.add(new BasicNameValuePair("userid", UserSession.getUserId(context)));
			// A missing lead code reads as the default "", which sends the row to the plain submit
			// endpoint.
			String leadCode = record.getString("leadcode", "");
			if(!leadCode.equals("")){
				data.add(new BasicNameValuePair("leadcode", leadCode));
				final String response = ApiClient.request("leadform/submit", data, context);
				JSONObject json;
				try {
					json = new JSONObject(response);
					// Success means the status string "200". A reply without a status field throws
					// into the outer catch, and the row stays queued.
					if(json.getString("status").equals("200")){
						TapcrowdDatabase.deleteRows("formsubmission", "id",  record.getString("id"));
						Tracker.Analytics.trackEvent("submittedform", "form", record.getString("id"));
					} else {
						if(activity != null){
							try {
								// A toast has to be shown on the UI thread, so it is posted there
								// from this background thread.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
								});
							} catch (Exception nexeption){}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				String response = ApiClient.request("submitForm", data, context);				
				// An empty reply, or one starting with ERROR, ends the whole run, so the remaining
				// rows also wait for the next run.
				if(response.trim().startsWith("ERROR") || response.equals("")){
					return;
				}
				else{
					TapcrowdDatabase.deleteRows("formsubmission", "id",  record.getString("id"));
				}
			}
		}
	}
}
