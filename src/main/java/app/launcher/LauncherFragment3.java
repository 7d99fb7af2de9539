/*
 * Shows launcher entries from the "launchers" table as swipeable pages of three-column grids,
 * hiding records that LauncherUtils.isVisible rejects. T0 measures the free screen height to set
 * rowCount, and setupPager, run from k1, counts the visible records, opens the module directly
 * when only one is visible, and otherwise builds LauncherPagerAdapter and the page markers. Each
 * page is filled by loadItems with its slice of rowCount * 3 items and wrapped in a
 * LauncherGridAdapter kept by position. When updateReceiver gets a broadcast, refreshItemIcon uses
 * those kept adapters to refresh badges; the receiver is registered in P0 and unregistered in U0.
 */
package app.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.checkin2.CheckinHelper;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import session.UserSession;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.loopdcontainer.LoopdSplashActivity;
import com.tapcrowd.app.modules.launcher.BaseLauncher;
import com.tapcrowd.app.modules.launcher.Login;
import com.tapcrowd.app.utils.AccessUtils;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppSettings;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.LauncherItem;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.LinkResolver;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LauncherFragment3 extends BaseFragment{
	/**
	 * Id of the settings entry added in S0 and matched in d1.
	 */
	private final int settingsMenuId = 416;
	private ViewPager pager;
	private LauncherPagerAdapter pagerAdapter;
	/**
	 * Rows per page; loadItems and setupPager both take rowCount * 3 as the page size, so T0 must
	 * set it before pages are counted or filled.
	 */
	private int rowCount = 3;
	/**
	 * Both are read from the arguments in setupPager and stay null until it first runs; typeId is
	 * also sent as "eventid" by K0 and d1 and handed to CheckinHelper.
	 */
	private String moduleType, typeId;
	private TextView updateText;
	private Button updateButton;
	private LinearLayout updateBox;
	/**
	 * Passes the broadcast's "MODULE_TYPE_ID" extra on to refreshItemIcon.
	 */
	private BroadcastReceiver updateReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			String typeId = data.getStringExtra("MODULE_TYPE_ID");
			refreshItemIcon(typeId);
		}
	};

	@SuppressWarnings({ "deprecation", "unchecked" })
	private List<LauncherItem> loadItems(int page,String moduleType, String typeId){
		List<LauncherItem> l = new ArrayList<LauncherItem>();

		// Same table, filter and order as the query in setupPager, so the page count and these
		// slices agree.
		List<Record> launchers = TapcrowdDatabase.queryList("launchers", moduleType,typeId,"order_value +0 DESC, id");
		// Hidden records are gathered first and removed afterwards, because removing them inside
		// the for-each would throw ConcurrentModificationException.
		List<Record> temp = new ArrayList<Record>();
		for(Record r : launchers){
			if (!LauncherUtils.isVisible(r)){
				temp.add(r);
			}
		}
		for(Record r : temp){
			launchers.remove(r);
		}

		// each page holds rowCount rows of three items
		for(int i = page * (rowCount * 3); i < launchers.size(); i++){
			// Stops at the first index of the next page.
			if (i >= (page + 1) * (rowCount * 3)){
				break;
			}else{
				Record r = launchers.get(i);
				String badge = LauncherUtils.getBadge(getContext(), r.get("moduletypeid"));
				LauncherItem m = new LauncherItem(r.get("id"), r.get("title"), r.get("icon"), badge, r.get("moduletypeid"));
				l.add(m);
			}
		}
		return l;
	}

	private void setupPager(){
		// Does nothing when H() returns null; the rest runs on the UI thread.
		Activity f = H();
		if (null != f){
			f.runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					View v = s0();
					Bundle args = LauncherFragment3.this.M();

					moduleType = args.getString("type");
					typeId = args.getString("typeid");
					// Get the view from viewpager.xml
					if(v != null){
						ImageView bgView = (ImageView)v.findViewById(R.id.bg);
						// With no background image set, a plain colour is used; otherwise the
						// image loads asynchronously.
						if (StringUtils.isEmpty(AppConfig.getStringValue("iPhone5launcherBackground"))){
							bgView.setBackgroundColor(AppConfig.getIntValue("launcherBackgroundColor"));
						}else{
							ImageLoader.loadBitmap(AppConfig.getStringValue("iPhone5launcherBackground"), new ImageLoader.BitmapCallback() {
								@Override
								public void onBitmapLoaded(Bitmap bitmap) {
									// The view is looked up again when the bitmap arrives, so a
									// view that is gone by then is skipped.
									View v = s0();
									if(v != null){
										ImageView bgView = (ImageView)v.findViewById(R.id.bg);
										if(bgView != null){
											bgView.setImageBitmap(bitmap);
										}
									}
								}
							});
						}
					}
					// Starts from the filtered row count and takes one off per hidden record,
					// leaving the visible count as a double so the division below keeps its
					// fraction.
					double c = TapcrowdDatabase.countRowsFiltered("launchers", moduleType, typeId);
					List<Record> l = TapcrowdDatabase.queryList("launchers", moduleType, typeId,"order_value +0 DESC, id");
					for(Record r : l){
						if (!LauncherUtils.isVisible(r)){
							c--;
						}
					}

					//#####  If there is just 1 module , launch that one
					if (c == 1){
						for(Record r : l){
							if (LauncherUtils.isVisible(r)){
								LauncherUtils.openModule(H(), r.get("id"));
							}
						}
						Navigator.close(LauncherFragment3.this);
						return;
					}

					// round the page count up when there is a remainder
					double pageCount = c/(double)(rowCount * 3);
					String str = ""+ pageCount;
					String[] vars = str.split("\\.");
					int no = (int) pageCount;
					long h = Long.parseLong(vars[1]);
					if(h > 0){
						no = no + 1;
					}

					// setupPager runs on every k1 call. The checks keep the adapter, page
					// listener and markers from being built twice for the same view. A later
					// change in the visible count does not rebuild them.
					if(v != null && (pagerAdapter == null || pager != v.findViewById(R.id.viewerpager))){
						pagerAdapter = new LauncherPagerAdapter(no,H(),moduleType,typeId);
						pager = (ViewPager) v.findViewById(R.id.viewerpager);
						pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								View v = s0();
								if(v != null){
									LinearLayout l = (LinearLayout)v.findViewById(R.id.pager);
									// Marker i belongs to page i; only the selected page's marker
									// gets the active drawable.
									for(int i = 0; i<l.getChildCount(); i++){
										((ImageView)l.getChildAt(i)).setBackgroundDrawable(j0().getDrawable(i==position?R.drawable.viewpager_marker_active:R.drawable.viewpager_marker_inactive));
									}
								}
							}
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}});
						pager.setAdapter(pagerAdapter);
						LinearLayout markers = (LinearLayout)v.findViewById(R.id.pager);
						// Cleared first so a rebuild doesn't add a second row of markers; a single
						// page shows none.
						markers.removeAllViews();
						if(no > 1) {
							// Both marker drawables are tinted with the launcher text colour
							// before any marker uses them.
							ViewStyler.tintDrawable(H(), R.drawable.viewpager_marker_active, AppConfig.getIntValue("launcherTextColor"));
							ViewStyler.tintDrawable(H(), R.drawable.viewpager_marker_inactive, AppConfig.getIntValue("launcherTextColor"));
							for(int i = 0; i<no; i++){
								ImageView img = new ImageView(H());
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.leftMargin = 4;
								params.rightMargin = 4;
								img.setLayoutParams(params);
								img.setBackgroundDrawable(j0().getDrawable(i==0?R.drawable.viewpager_marker_active:R.drawable.viewpager_marker_inactive));
								markers.addView(img);
							}
						}
					}
				}
			});}
	}

	/**
	 * Refreshes the launcher item of the given module type after an update broadcast.
	 * 
	 * @param typeId   module type id
	 */
	@SuppressWarnings("unchecked")
	private void refreshItemIcon(String typeId) {
		// Before setupPager has built the adapter there is nothing to refresh.
		if (pagerAdapter == null) {
			return;
		}
		synchronized(pagerAdapter) {
			if (StringUtils.isEmpty(typeId)) {
				return;
			}
			// Only module type ids 101, 65 and 91 are refreshed; any other id is ignored.
			if ("101".equals(typeId) || "65".equals(typeId) || "91".equals(typeId)) {						
				if (pagerAdapter.getGridAdapters().isEmpty()) {
					return;
				}
				Collection<LauncherGridAdapter> values = pagerAdapter.getGridAdapters().values();
				boolean itemFound = false;
				if(values != null) {
					BaseAdapter adapter;
					// HashMap order is unspecified, so when several pages hold the same type id,
					// the first one met here is the only one updated; the search stops after one
					// match and notifies just that page's adapter.
					for(Iterator<LauncherGridAdapter>itr = values.iterator(); itr.hasNext(); ) {	
						adapter = (BaseAdapter)itr.next();							
						int count = adapter.getCount();						
						if (count <= 0) {
							continue;
						}
						LauncherItem item;						
						for (int i = 0; i < count; i++) {
							item = (LauncherItem)adapter.getItem(i);
							if (typeId.equals(item.getModuleTypeId())) {
								item.setBadge(LauncherUtils.getBadge(getContext(), item.getModuleTypeId()));							
								itemFound = true;
								break;
							}
						}
						if (itemFound) {
							adapter.notifyDataSetChanged();
							break;
						}
					}				
				}												
			}
		}
	}


	//////////////////////// GridView Adapter For Launcher that manages the items (name / image)

	private class LauncherGridAdapter extends ArrayAdapter<LauncherItem>{
		/**
		 * One adapter per page, holding the list that loadItems returned for it.
		 */
		Context context;

		public LauncherGridAdapter(Context context, List<LauncherItem> listData) {
			super(context,0, listData);
			this.context = context;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the given cell view when there is one and fills every field on each call, so
			// nothing from an earlier item is left behind.
			LayoutInflater inflater = LayoutInflater.from(context);

			final LauncherItem item = getItem(position);

			if (view == null) {
				view = inflater.inflate(R.layout.cell_launcher, parent, false);
			}

			ImageView icon = (ImageView)view.findViewById(uk.co.chrisjenx.calligraphy.R.id.icon);

			// A null or empty icon URL falls back to the bundled icon drawable.
			if((item.getIconUrl() != null) && (!item.getIconUrl().equals(""))){
				ImageLoader.displayImage(icon, item.getIconUrl());
			}else{
				icon.setImageResource(R.drawable.icon);
			}

			TextView nb = (TextView)view.findViewById(R.id.number);
			String c = item.getBadge();
			// A null badge hides the counter; otherwise its content description joins the badge
			// with the notification label.
			if (c != null){
				nb.setText(""+ c);
				nb.setVisibility(View.VISIBLE);
				nb.setContentDescription(c +" "+ AppConfig.getRawString("general_label_notification"));
			}else{
				nb.setVisibility(View.GONE);
			}

			TextView textView = (TextView)view.findViewById(uk.co.chrisjenx.calligraphy.R.id.text);
			textView.setText(item.getTitle());
			textView.setTextColor(AppConfig.getIntValue("launcherTextColor"));
			icon.setContentDescription(item.getTitle());

			//item click listener
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(UserSession.requiresLogin(H(), item.getId())) {
							UserSession.showLogin(H(), LauncherFragment3.this, item.getId(), item.getTitle());
							return;
						}							
						LauncherUtils.openModule(H(), item.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return view;
		}
	}


	/**
	 * Page count is fixed when setupPager builds it. ViewPager asks for pages as they are needed,
	 * and each call builds a new grid adapter for that position.
	 */
	public class LauncherPagerAdapter extends PagerAdapter{

		private Context context;
		String moduleType,typeId;
		private int pageCount;
		private LauncherGridAdapter currentGridAdapter;
		/**
		 * Grid adapters by page position. instantiateItem replaces the entry for its position and
		 * destroyItem leaves it, so refreshItemIcon can still reach pages no longer on screen.
		 */
		private HashMap<Integer, LauncherGridAdapter> gridAdapters = new HashMap<Integer, LauncherGridAdapter>();

		public LauncherPagerAdapter(int no, Context c, String moduleType, String typeId) {
			this.pageCount = no;
			this.context = c;
			this.moduleType = moduleType;
			this.typeId = typeId;
		}

		@Override
		public void startUpdate(View v) {
		}

		@Override
		public Object instantiateItem(View v, int pos) {
			ViewPager pager = (ViewPager)v;
			View view = LayoutInflater.from(context).inflate(R.layout.tclauncher,pager, false);
			// Queries the database again for this page each time the page is built.
			List<LauncherItem> data = loadItems(pos, moduleType, typeId);
			currentGridAdapter = new LauncherGridAdapter(context, data);
			gridAdapters.put(pos,  currentGridAdapter);
			((GridView)view.findViewById(R.id.grid)).setAdapter(currentGridAdapter);
			pager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View v, int pos, Object o) {
			((ViewPager)v).removeView((View)o);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Each page object is its own view.
			return v == ((View)o);
		}

		@Override
		public void finishUpdate(View v) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept across recreation.
			return null;
		}

		public HashMap<Integer, LauncherGridAdapter> getGridAdapters() {
			return gridAdapters;
		}

	}

	@Override
	public void K0(int request, int response, Intent data) {
		super.K0(request, response, data);
		// A 415 result without data is passed up with typeId as "eventid" and the activity
		// finished.
		if(response == 415){
			if(data == null){
				Intent resultData = new Intent();
				resultData.putExtra("eventid", typeId);
				H().setResult(415, resultData);
				H().finish();
			}
		}else{
			// 246 opens the login screen from a module, without restart, with request code 0.
			if(246 == response){
				Intent i = Login.createIntent(H());
				i.putExtra("homebutton", AppSettings.getHomeButton());
				i.putExtra("loginFromModule", true);
				i.putExtra("restart", false);
				H().startActivityForResult(i, 0);
				return;
			}
			// Login module
			if(Activity.RESULT_OK == response
					&& data != null && data.hasExtra("login") && data.hasExtra("passhash")){
				if(AppSettings.isContainerApp()){
					Intent i = new Intent(H(), LoopdSplashActivity.class);
					i.putExtra("eventid", data.getStringExtra("eventId"));
					k2(i);
				}
				Navigator.close(this);
			}
		}
	}

	@Override
	public void P0(Bundle b) {
		super.P0(b);
		Z1(true);
		// Action is the package name followed by "ACTION_UPDATE_LAUNCHER"; the same receiver is
		// unregistered in U0.
		AppSettings.registerReceiver(getContext(), getContext().getPackageName() + "ACTION_UPDATE_LAUNCHER",updateReceiver);
	}

	@Override
	public void S0(Menu menu, MenuInflater inflater) {
		// The check-in entry is shown unless the event's disableeventcheckin holds something other
		// than "0"; a missing value counts as "0". The settings entry is always added.
		if (TapcrowdDatabase.queryFirstRowWithArg("checkinsettings", "eventid", SessionManager.getInstance().getEventId())
				.getOrDefault("disableeventcheckin", "0").equals("0")){
			CheckinHelper.addCheckinMenuItem(menu, inflater, typeId, null, H());
		}
		menu.add(0, settingsMenuId, 0, AppConfig.getRawString("settings_title_page"));
		super.S0(menu, inflater);
	}

	@Override
	public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		m = inflater.inflate(R.layout.viewpager, container, false);
		TapcrowdDatabase.getInstance(H());
		// Free height is the screen height, less 56dp when the event has ads and less the theme's
		// action bar height, or 48dp when that is missing or zero. At density 3 a 1920px screen
		// with ads leaves 1920 - 168 - 168 = 1584px.
		int height = H().getWindowManager().getDefaultDisplay().getHeight();
		if (TapcrowdDatabase.countRowsFiltered("ad", "eventid", SessionManager.getInstance().getEventId()) > 0){
			int adHeight = DisplayUtils.dpToPx(56, H());
			height = height - adHeight;
		}
		int actionbarHeight;
		TypedValue tv = new TypedValue();
		if (H().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, H().getResources().getDisplayMetrics());
		}else{
			actionbarHeight = 0;
		}
		if (actionbarHeight == 0){
			actionbarHeight = DisplayUtils.dpToPx(48, H());
		}

		height = height - actionbarHeight;
		// number of launcher rows that fit on the screen
		int launcherHeight = DisplayUtils.dpToPx(120, H());
		rowCount = 0;
		// The test is strict, so leftover space exactly one row high gets no row. For example,
		// 1584px left with 360px rows (120dp at density 3) gives 4 rows and 144px unused. A very
		// short screen still gets one row, as pages of no rows can't be counted.
		while(height > launcherHeight){
			height = height - launcherHeight;
			rowCount ++;
		}
		rowCount = Math.max(rowCount, 1);

		//##### Link to module
		if (!(H() instanceof BaseLauncher)){
			Bundle b = M();
			if (b.containsKey("linktomodule")){
				String id = b.getString("linktomodule");
				Navigator.Link link = LinkResolver.resolve(H(), id);
				if (link != null){
					Navigator.navigate(H(), link.intent, link.target, link.title);
				}
			}
		}

		updateText = (TextView) m.findViewById(R.id.text_view_update_text);
		ViewStyler.styleText(updateText);
		updateText.setTextColor(AppConfig.getIntValue("textcolor"));
		updateText.setText(AppConfig.getRawString("update_app_label_update_available_android"));

		updateButton = (Button) m.findViewById(R.id.button_update_text);
		updateButton.setText(AppConfig.getRawString("update_app_action_update"));
		updateButton.setTextColor(AppConfig.getIntValue("textcolorButtons"));
		updateButton.setBackgroundColor(AppConfig.getIntValue("buttonBackgroundColor"));
		updateBox = (LinearLayout) m.findViewById(R.id.linear_update_box);
		// The update box is shown or hidden once here, as AccessUtils decides.
		if( AccessUtils.shouldShowUpdate(H())) {
			updateBox.setVisibility(View.VISIBLE);
		}
		else {
			updateBox.setVisibility(View.GONE);
		}
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String applicationPackage = v.getContext().getPackageName();
				try {
					// Check if the Google play application exists... if not, open the market page in a browser
					LauncherFragment3.this.k2(new Intent(
							Intent.ACTION_VIEW, Uri.parse("market://details?id="+applicationPackage)));
				} catch (ActivityNotFoundException anfe) {
					// Only ActivityNotFoundException leads to the web store page.
					LauncherFragment3.this.k2(new Intent(
							Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+applicationPackage)));
				}
			}
		});


		u2();


		return m;
	}

	@Override
	public void U0() {
		super.U0();
		AppSettings.unregisterReceiver(getContext(), updateReceiver);
	}

	@Override
	public boolean d1(MenuItem item) {
		// Settings opens with typeId as "eventid"; any other item goes to CheckinHelper and then
		// to the superclass.
		if (item.getItemId() == settingsMenuId){
			Intent data = new Intent();
			data.putExtra("eventid", typeId);
			Navigator.navigate(H(), data, Navigator.SETTINGS, AppConfig.getRawString("settings_title_page"));
			return true;
		}

		CheckinHelper.handleMenuItemClick(item, typeId, null, H());
		return super.d1(item);
	}

	@Override
	public void k1() {
		super.k1();

		// Each call records the page and screen, then rebuilds or keeps the pager, then calls
		// BaseLauncher.refresh.
		Analytics.INSTANCE.trackPage("event", SessionManager.getInstance().getEventId());
		Tracker.trackScreen(this, "");

		setupPager();

		BaseLauncher.refresh(H());

	}
}
