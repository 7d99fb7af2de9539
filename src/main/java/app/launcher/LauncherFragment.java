/*
 * Shows a list of launcher records for one module type and id, read from the local database with
 * entries that are not visible removed. Each row shows an icon, a title and, for three module type
 * ids, a count badge. J0 sets the background and reads moduleType and moduleTypeId, which
 * loadItems then uses for its query. onCreateView builds or reuses the root view and an update
 * prompt that opens the app's store page. onActivityResult handles three result cases: closing the
 * host, starting login, or reloading after login.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment3;
import com.tapcrowd.app.loopdcontainer.LoopdSplashActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.AccessUtils;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class LauncherFragment extends BaseFragment3 {
	
	private String moduleType;
	private String moduleTypeId;
	private Button updateButton;
	private LinearLayout updateBox;
	private TextView updateText;
	private LauncherAdapter adapter;

	/**
	 * Loads the launcher items from the database into the listview.
	 */
	public void loadItems() {

		// The adapter is built only once, so later calls keep the first list even if the database
		// changes.
		if (adapter == null) {

			List<Record> items = TapcrowdDatabase.queryList(
				"launchers",
				moduleType,
				moduleTypeId,
				"order_value +0 DESC, id"
			);

			// Removal happens in a second pass because removing from items inside its own for-each
			// loop would throw ConcurrentModificationException.
			List<Record> itemsToRemove = new ArrayList<Record>();

			for (Record item : items) {
				if (!LauncherUtils.isVisible(item)) {
					itemsToRemove.add(item);
				}
			}

			for(Record recordToRemove: itemsToRemove){
				items.remove(recordToRemove);
			}

			adapter = new LauncherAdapter(H(), items);
			setListAdapter(adapter);
		}
	}
	
    @Override
    public void J0(android.os.Bundle savedInstanceState) {
    	super.J0(savedInstanceState);

    	// viewReused is set by onCreateView when the cached root view is reused. The background
    	// and module fields from the earlier pass are then kept.
    	if(viewReused) return;

        if (!StringUtils.isEmpty(AppConfig.getStringValue("iPhone5launcherBackground"))) {

            // The bitmap arrives later through the callback, so s0() is checked for null before
            // the background is set.
            ImageLoader.loadBitmap(AppConfig.getStringValue("iPhone5launcherBackground"), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap img) {
                    View v = s0();
                    if(v != null){
                        v.setBackgroundDrawable(new BitmapDrawable(img));
                    }
                }
            });

        } else {
            s0().setBackgroundColor(AppConfig.getIntValue("launcherBackgroundColor"));
        }

    	// loadItems builds its query from these two fields, so it needs them set before it runs.
    	moduleType = M().getString("type");
    	moduleTypeId = M().getString("typeid");    	
   	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Result 415 with no data returns moduleTypeId as "eventid" to the host and finishes it.
		// With data present, nothing is done.
		if(resultCode==415){    	
	    	if(data==null){
	    		// no result data: hand the event id back to the calling activity and close it
	    		Intent i = new Intent();
	    		i.putExtra("eventid", moduleTypeId);
	    		H().setResult(415, i);
	            H().finish();
	    	}
		}
		else if(246==resultCode){
			// Result 246 starts the login screen for a result with request code 0, marked as a
			// login from a module without restart.
			Intent i = Login.createIntent(H());
            i.putExtra("homebutton", com.tapcrowd.app.utils.AppSettings.getHomeButton());
            i.putExtra("loginFromModule", true);
            i.putExtra("restart", false);
            H().startActivityForResult(i, 0);
		}
		else if(Activity.RESULT_OK==resultCode && data != null && data.hasExtra("login") && data.hasExtra("passhash")){
			if(AppSettings.isContainerApp()){
				Intent i = new Intent(H(), LoopdSplashActivity.class);
	    		i.putExtra("eventid", data.getStringExtra("eventId"));
	    		startActivity(i);
			}
			Navigator.reload(this);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// reuse the cached root view when it already exists
    	if (NetworkUtils.isNull(rootView)) {
    		rootView = inflater.inflate(R.layout.listview, container, false);
		}
    	else {
			// A view can have only one parent, so the cached root is detached before the container
			// adds it again.
			viewReused = true;
			if (rootView.getParent() != null) {
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
		}

		// The update views are looked up and styled on every call, including when the root view is
		// reused.
		updateText = (TextView) rootView.findViewById(R.id.text_view_update_text);
		ViewStyler.styleText(updateText);
		updateText.setTextColor(AppConfig.getIntValue("textcolor"));
		updateText.setText(AppConfig.getRawString("update_app_label_update_available_android"));

		updateButton = (Button) rootView.findViewById(R.id.button_update_text);
		updateButton.setText(AppConfig.getRawString("update_app_action_update"));
		updateButton.setTextColor(AppConfig.getIntValue("textcolorButtons"));
		updateButton.setBackgroundColor(AppConfig.getIntValue("buttonBackgroundColor"));

		updateBox = (LinearLayout) rootView.findViewById(R.id.linear_update_box);

		if(AccessUtils.shouldShowUpdate(H())){
			updateBox.setVisibility(View.VISIBLE);
		} else {
			updateBox.setVisibility(View.GONE);
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The market URI opens the store app. If no activity handles it,
				// ActivityNotFoundException triggers the https store page for the same package.
				final String appPackageName = view.getContext().getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		C2();
	    return rootView;
    }

    @Override
    public void k1() {
        super.k1();

        // Each k1 call records the current event id, then refreshes the launcher through
        // BaseLauncher.
        Tracker.Analytics.track(
        	"event", 
        	SessionManager.getInstance().getEventId()
        );
        BaseLauncher.refresh(H());
	};			    
	
	@Override
	public void m1() {
		super.m1();
		loadItems();		
	};
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// position indexes the filtered list held by the adapter, so the clicked record matches
    	// the row shown.
    	Record item = (Record)l.getItemAtPosition(position);
    	
    	LauncherUtils.openModule(H(), item.get("id"));
	}
	    
	private class LauncherAdapter extends ArrayAdapter<Record> {
		
		private LayoutInflater inflater;

		public LauncherAdapter(Context context, List<Record> items) {
			// The resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Record item = getItem(position);
			
			View v = convertView;
		    if (v == null) {
		    	v = inflater.inflate(R.layout.cell_listlauncher, parent, false);
		    }
		    
		    ImageView image = (ImageView)v.findViewById(uk.co.chrisjenx.calligraphy.R.id.icon);
		    TextView text = (TextView)v.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
		    TextView number = (TextView)v.findViewById(R.id.numberLT);
		    
		    final ImageView _image = image;
		    ImageLoader.displayImage(_image, item.get("icon"));
		    
		    text.setText(item.get("title"));
		    _image.setContentDescription(item.get("title"));
		    // The badge is hidden on every bind so a recycled row does not keep an earlier count.
		    number.setVisibility(View.GONE);


			// For module type id "65", the badge adds the push count and, when a user id exists,
			// that user's message count. For example, 2 + 3 shows "5". A total of 0 keeps the
			// badge hidden.
			if (item.get("moduletypeid").equals("65")) {
				int total = TapcrowdDatabase.countRowsFiltered(
						"push",
						"read",
						"0");
				String userId = UserSession.getUserId(getContext());
				if (userId != null)
                    total += TapcrowdDatabase.countRowsFiltered(
                            "messages",
                            "deleted == '0' AND userid == '" + userId + "' AND read",
                            "0");

				if (total > 0) {
					number.setVisibility(View.VISIBLE);
					number.setText(String.valueOf(total));
					number.setContentDescription(total + " " + AppConfig.getRawString("general_label_notification"));
				}
			}

			// For "91", the badge adds push and unsynced lead counts, but it shows only when a
			// user id exists. The "101" check below runs only for rows that are not "91".
			if (item.get("moduletypeid").equals("91")) {
				int total = TapcrowdDatabase.countRowsFiltered(
						"push",
						"read",
						"0");
                String userId = UserSession.getUserId(getContext());
				if(userId != null){
					// Get all unsynced leads from database
					total += TapcrowdDatabase.countRowsFiltered(
							"leads"
							, "synced", "0");

					if (total > 0) {
						number.setVisibility(View.VISIBLE);
						number.setText(String.valueOf(total));
						number.setContentDescription(total + " " + AppConfig.getRawString("general_label_notification"));
					}
				}
			} else {
				if (item.get("moduletypeid").equals("101")) {
					// For "101", the badge text comes from LauncherUtils.getBadge and shows only
					// when it is non-empty.
					String notifications = LauncherUtils.getBadge(getContext(), item.get("moduletypeid"));
					if (!StringUtils.isEmpty(notifications)) {
						number.setVisibility(View.VISIBLE);
						number.setText(notifications);
						number.setContentDescription(notifications + " " + AppConfig.getRawString("general_label_notification"));
					}
				}
			}
		    
			// Text color and style are applied on each bind because recycled rows may come back
			// unstyled.
			text.setTextColor(AppConfig.getIntValue("launcherTextColor"));
			ViewStyler.styleText(text);
		    
		    return v;
		}
		
	}


}
