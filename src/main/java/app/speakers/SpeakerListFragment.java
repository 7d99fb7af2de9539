/*
 * Shows an Android list of speakers for the current event, or for one session when a session id is
 * passed. The list is read from the local database with hand-built SQL, split under letter section
 * headers, and ordered by either the name column or the firstname column. onActivityCreated reads
 * the arguments, decides whether the sort toggle is offered and loads every speaker. The options
 * menu adds one item per speaker category plus the sort toggle, and each choice reloads through
 * loadSpeakers, which keeps the chosen group in currentGroupId so a later sort toggle keeps the
 * filter. A tap on a row opens a rating or review screen when moduleTypeId is "106", a question or
 * detail screen in the ask-a-question flow, and the plain speaker detail screen otherwise.
 */
package app.speakers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.BaseFragment2;
import com.tapcrowd.app.modules.activityFeed1.ActivityFeedLauncher;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.AppConstants;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.DeviceIds;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ListItem;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SectionKeys;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.SortMenuHelper;
import app.locale.AppConfig;
import app.db.TapcrowdDatabase;
import app.ratingreview.RatingReviewService;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListFragment extends BaseFragment2 {

	private String sessionId;
	private String eventId;
	private SortMenuHelper menuHelper;
	/**
	 * Group id that loadSpeakers treats as "no category filter"; the sort toggle menu item is also
	 * added with item id 1.
	 */
	private final int allGroupId = 1;
	/**
	 * First questionsettings row for the event, loaded in onActivityCreated and read only in the
	 * ask-a-question branch of onListItemClick.
	 */
	private Record questionSettings;
	/**
	 * Inflated layout kept between onCreateView calls; onDestroyView clears it, so a fresh layout
	 * is inflated after the view is destroyed.
	 */
	View rootView;
	/**
	 * Set when onCreateView hands back an existing rootView, so onActivityCreated skips reloading
	 * the list.
	 */
	boolean viewReused;
	Bundle data;
	/**
	 * Cleared in onActivityCreated when speakers carry a manual order_value or none has a first
	 * name; onCreateOptionsMenu adds the sort item only while this is true.
	 */
	private boolean showSortMenu = true;
	/**
	 * Assigned only when the sort item is added to the menu, and retitled on each toggle.
	 */
	private MenuItem sortItem;

	private String moduleTypeId;
	private boolean fromAskQuestion = false;
    /**
     * Holds only the first entry of the registrant's comma-separated reg_roles, or the default
     * role when that column is null.
     */
    private String registrantRole = AppConstants.DEFAULT_ROLE;
	/**
	 * When true, queries order by the name column first, section letters come from name, and the
	 * layout bolds the last name; the sort menu item flips it.
	 */
	private boolean sortByFirstName = true;
	/**
	 * Last group passed to loadSpeakers, so toggling the sort reloads the same category.
	 */
	private int currentGroupId = allGroupId;

    /**
     * The login check and database count run on a new thread rather than the caller's thread; the
     * feed launcher starts only when the user is logged in and at least one matching launcher row
     * exists.
     */
    private void launchActivityFeedIfNeeded(){
        //Check if user is logged in and check if the event has feed module
        //In order to launch the activity feed alerts
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(UserSession.isLoggedIn(getContext())){
                    // The current event condition is folded into the column argument, so only
                    // launchers of this event whose moduletypeid matches "103" are counted.
                    int count = TapcrowdDatabase.countRowsFiltered("launchers",  "eventid== '"+SessionManager.getInstance().getEventId()+"' AND moduletypeid",  "103");
                    if(count > 0){
                        new ActivityFeedLauncher().launch(getContext());
                    }
                }
            }
        }).start();

    }
	
	/**
	 * Factory that passes the bundle through applyArguments; onActivityCreated later reads
	 * sessionid, eventid, moduletypeid and coming_from_askAQuestion from it.
	 */
	public static SpeakerListFragment newInstance(Bundle b) {
		SpeakerListFragment f = new SpeakerListFragment();
		f.applyArguments(b);
		return f;
	}
	
	
	/**
	 * Loads all the speakers
	 */
	public void loadAllSpeakers() {
		loadSpeakers(allGroupId);
	}
	
	/**
	 * Loads the speakers in a given group (can be all group).
	 * 
	 * @param groupid the group to load, or the all group
	 */
	public void loadSpeakers(int groupid) {
		// Stored before querying so onOptionsItemSelected can reload the same group after a sort
		// change.
		currentGroupId = groupid;
		
		String filter = "";
		
		// LIKE '%' matches every non-null id, so the same query templates work with no category.
		// For groupid 7 the filter becomes an IN subquery over groupitems rows with itemtable
		// 'speaker' and groupid '7'.
		if (groupid == allGroupId){
			filter = "speakers.id LIKE '%'";
		}else{
			filter = "speakers.id IN (SELECT itemid FROM groupitems WHERE itemtable == 'speaker' AND groupid == '"+groupid+"')";
		}
		
		
		// Check if there are speakers with pictures
		String imageCountQuery = "";
		List<Record> speakersWithImages;
		
		// With a session, speakers are counted through the speaker_session join; without one, they
		// are counted by event id.
		if (sessionId != null){
			imageCountQuery = "SELECT count(*) AS num FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid AND speaker_session.sessionid == '" + sessionId + "' WHERE speakers.imageurl IS NOT NULL AND speakers.imageurl != '' AND "+filter;
		}else{
			imageCountQuery = "SELECT count(*) AS num FROM speakers WHERE eventid == '" + eventId + "' AND imageurl IS NOT NULL AND imageurl != '' AND "+filter;
		}
		speakersWithImages = TapcrowdDatabase.rawQueryAll(imageCountQuery);
		
		boolean hasImages = true;
		if (speakersWithImages.size() > 0) {
			if (speakersWithImages.get(0).getString("num").equals("0")) {
				hasImages = false;
			}
		}
		
		// Secondary ordering that follows the manual order_value, with case ignored so "adams" and
		// "Adams" sort together.
		String sort = "";
		if (sortByFirstName) {
			sort = " speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE ";
		} else {
			sort = " speakers.firstname COLLATE NOCASE, speakers.name COLLATE NOCASE "; 
		}
		
		// Fetch the speakers belonging to the selected group
		List<Record> speakers;
		
		// Every variant returns one row per speaker: the LEFT OUTER JOIN keeps speakers that have
		// no tags, GROUP_CONCAT joins their tags with spaces, and GROUP BY collapses the joined
		// rows. Adding 0 to order_value makes the comparison numeric, so "10" ranks above "9"
		// under DESC.
		if("106".equals(moduleTypeId)) {
    		String ratingReviewQuery;
    	if(sessionId != null){
			//The speaker will be fetched only if allow speaker rating or allow speaker review is enabled
			//And only if the speaker is assigned to the session
			ratingReviewQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
    		+ "INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid AND speaker_session.sessionid == '%1$s' LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
    		+ "WHERE %2$s AND (allowspeakerrating == 1 OR allowspeakerreview == 1 ) "
			+ "GROUP BY speakers.id ORDER BY speakers.order_value +0 DESC, "+sort; 
    		// filter is passed as a format argument rather than written into the template, because
    		// its LIKE '%' would otherwise be read as a format specifier.
    		ratingReviewQuery = String.format(ratingReviewQuery, sessionId, filter);
    	}else{
			//The speaker will be fetched only if allow speaker rating or allow speaker review is enabled
    		ratingReviewQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
    		+ "LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
    		+ "WHERE speakers.eventid == '%1$s' AND %2$s AND (allowspeakerrating == 1 OR allowspeakerreview == 1 ) "
			+ "GROUP BY speakers.id ORDER BY order_value +0 DESC, "+sort;
    		ratingReviewQuery = String.format(ratingReviewQuery, eventId, filter);
    	}
    		speakers = TapcrowdDatabase.rawQueryAll(ratingReviewQuery);
    	}else {
    		String baseQuery;
    	if(sessionId != null){
			// The ask-a-question flow lists only speakers whose allowQandA is '1'.
			if (fromAskQuestion) {
				baseQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
						+ "INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid AND speaker_session.sessionid == '%1$s' LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
						+ "WHERE speakers.allowQandA == '1' AND %2$s "
						+ "GROUP BY speakers.id ORDER BY speakers.order_value +0 DESC, " + sort;
				baseQuery = String.format(baseQuery, sessionId, filter);

			} else {
				baseQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
        	 + "INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid AND speaker_session.sessionid == '%1$s' LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
			 + "WHERE %2$s "
			 + "GROUP BY speakers.id ORDER BY speakers.order_value +0 DESC, "+sort;
        	 baseQuery = String.format(baseQuery, sessionId, filter);
			}



    	}else{
    		if(fromAskQuestion){
				baseQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
						+ "LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
						+ "WHERE speakers.allowQandA == '1' AND speakers.eventid == '%1$s' AND %2$s "
						+ "GROUP BY speakers.id ORDER BY order_value +0 DESC, " + sort;
				baseQuery = String.format(baseQuery, eventId, filter);
			} else {
			baseQuery = "SELECT speakers.id, speakers.firstname, speakers.name, speakers.company, speakers.imageurl, speakers.order_value , GROUP_CONCAT(tagsv2.tag, ' ') AS tag FROM speakers "
        	 + "LEFT OUTER JOIN tagsv2 ON speakers.id == tagsv2.itemid AND tagsv2.itemtype == 'speaker' "
			 + "WHERE speakers.eventid == '%1$s' AND %2$s "
			 + "GROUP BY speakers.id ORDER BY order_value +0 DESC, "+sort;
			baseQuery = String.format(baseQuery, eventId, filter);
			}
		
    	}
		speakers = TapcrowdDatabase.rawQueryAll(baseQuery);
    	}

		
		// Build the item list to display
		List<Object> items = new ArrayList<Object>();
		// A header key is added whenever the key changes from the previous row, so each run of
		// equal first letters gets a single header. For the names Adams, allen and Baker, the list
		// becomes A, Adams, allen, B, Baker.
		String lastSectionId = "";
		// The ask-a-question list is flat and has no section headers.
		boolean addSectionHeaders = !fromAskQuestion;
		for (Record s : speakers) {
			// A speaker with an empty sort column falls under the key SectionKeys gives for a
			// single space.
			String sectionId = " ";
			if (sortByFirstName) {
				String name = s.getString("name");
				if (!StringUtils.isEmpty(name)) {
					sectionId = name.substring(0, 1).toUpperCase();
				}
			} else {
				String name = s.getString("firstname");
				if (!StringUtils.isEmpty(name)) {
					sectionId = name.substring(0, 1).toUpperCase();
				}
			}
			String firstSectionId = SectionKeys.keyFor(sectionId);
			if(addSectionHeaders) {
				if (!lastSectionId.equals(firstSectionId)) {
					items.add(firstSectionId);
					lastSectionId = firstSectionId;
				}
			}
              
            // The row is built from the same columns that were selected above: id, firstname,
            // name, company and imageurl.
            ListItem item = new ListItem(s.getString("id"),s.getString("firstname"),s.getString("name"),s.getString("company"),s.getString("imageurl"));
            item.fillFrom(s, "firstname", "name", "company");
            items.add(item);
		}
		
        DrawableUtils.getTintedDrawable(getHostContext(), R.drawable.l_def_bravano, AppConfig.getIntValue("placeholderOverlayColor"));
        
        
        
		// Header strings and ListItem rows share one list, and the adapter receives both.
		ListItem.PlaceAdapter adapter = new ListItem.PlaceAdapter(getHostContext(), items, 1);
        adapter.setRowHeight(100);
		
		// The cell layout matches the sort column, so the bold part of each name is the part the
		// list is ordered by.
		if (sortByFirstName) {
            adapter.setLayoutResource(R.layout.cell_tcobject_person_lastname_bold);
        } else {
        	adapter.setLayoutResource(R.layout.cell_tcobject_person_firstname_bold);
        }
         
        
        // Hands the adapter to the base fragment's list.
        showList(adapter);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	
    	if(savedInstanceState != null) {
    		if (eventId == null) {
	    		sessionId = savedInstanceState.getString("sessionid");
	    		eventId = savedInstanceState.getString("eventid");
    		}
    	}
    	
    	// Both checks use the SessionManager event id rather than the eventid argument, and they
    	// run before the arguments are read.
    	String unsorted = "SELECT count(id) AS c FROM speakers WHERE order_value != '0' AND eventid = '"+SessionManager.getInstance().getEventId()+"'";
    	String hasName = "SELECT count(id) AS c FROM speakers WHERE (firstname IS NULL OR firstname = '') AND eventid = '"+SessionManager.getInstance().getEventId()+"'";
    	
    	// A count query always returns one row, so get(0) is present even when the event has no
    	// speakers.
    	Record unsortedRecord = TapcrowdDatabase.rawQueryAll(unsorted).get(0);
    	Record nameRecord = TapcrowdDatabase.rawQueryAll(hasName).get(0);
    	int all = TapcrowdDatabase.countRowsFiltered("speakers", "eventid", SessionManager.getInstance().getEventId());
    	int noneNamed = Integer.parseInt(nameRecord.getString("c"));
    	// The sort item is hidden when any speaker has a non-zero order_value, or when no speaker
    	// has a first name. An event with no speakers gives all 0 and noneNamed 0, which are
    	// equal, so the sort item is hidden there as well.
    	if (Integer.parseInt(unsortedRecord.getString("c")) > 0 || all == noneNamed) {
    		showSortMenu = false;
    	}
    	
        // The session and event ids from the arguments replace any values restored from
        // savedInstanceState above.
        data = getArgs();
        sessionId = data.getString("sessionid");
        eventId = data.getString("eventid");
        moduleTypeId = data.getString("moduletypeid", "");
        fromAskQuestion = data.getBoolean("coming_from_askAQuestion");
        questionSettings = TapcrowdDatabase.queryFirstRowWithArg("questionsettings", "eventid", eventId);
        
        Record user = TapcrowdDatabase.queryFirstRowWithArg("registrant", "id", UserSession.getRegistrant(getHostContext()).getString("id"));
        registrantRole = user.getString("reg_roles");
        if(registrantRole == null){
            registrantRole = AppConstants.DEFAULT_ROLE;
        }else{
            // "speaker,attendee" becomes "speaker", and a value with no comma stays as it is.
            String []arr = registrantRole.split(",");
            if(arr != null){
                registrantRole = arr[0];
            }
        }
        
        Analytics.trackPage(this, Analytics.pageName("40", "list", null));
        
    	// A reused view already holds its list, so only the argument and role setup above is
    	// repeated.
    	if (viewReused) {
    		// view is reused, so we can skip loading all speakers
    		return;
    	}
    	
    	loadAllSpeakers();
    		}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The menu flag is set before the base onCreate runs.
		setHasMenu(true);
		super.onCreate(savedInstanceState);
        launchActivityFeedIfNeeded();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Categories are the groups whose parent group is named 'speakercategories', listed
		// alphabetically with case ignored.
		List<Record> groups = TapcrowdDatabase.rawQueryAll("SELECT id, name FROM groups WHERE parentid IN (SELECT id FROM groups WHERE name == 'speakercategories') ORDER BY name COLLATE NOCASE");
		
		if (groups.size() > 0) {
			for (int index = 0, max = groups.size(); index < max; index++) {
				// Each category's database id becomes its menu item id, and onOptionsItemSelected
				// passes that id back to loadSpeakers. The menu order is index + 1, so the sort
				// item at order 0 comes before every category.
				int groupId = Integer.parseInt(groups.get(index).getString("id"));
				MenuItem item = menu.add(Menu.NONE, groupId, index + 1, groups.get(index).getString("name"));
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}

        if (showSortMenu) {
        // The title shows the current sort setting, using the same text keys that
        // onOptionsItemSelected sets on each toggle.
        sortItem = menu.add(Menu.NONE, 1, 0, sortByFirstName ? AppConfig.getRawString("attendees_sort_firstname") : AppConfig.getRawString("attendees_sort_lastname"));
        sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        Drawable icon = DrawableUtils.getTintedDrawable(getHostContext(), R.drawable.icon_sort, AppConfig.getIntValue("navigationColor"));

        sortItem.setIcon(icon);
        }
            
		menuHelper = new SortMenuHelper(this);
		menuHelper.inflate(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		// A View can belong to only one parent, so a kept view is removed from its old container
		// before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.listview, container, false);
		} else {
			// the view is kept from an earlier call; detach it from its old parent before returning it again
			// only inflate if this view is not there yet!
			((ViewGroup)rootView.getParent()).removeView(rootView);
			viewReused = true;
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// References to the view, the list and the menu helper are dropped so none of them outlive
		// the destroyed view.
		rootView = null;
		listView = null;
		menuHelper = null;
	}
	
	/**
	 * Show the speaker details
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long rowId) {
		super.onListItemClick(l, v, position, rowId);
		
		// Header rows are plain strings, so only ListItem rows react to a tap.
		if (l.getAdapter().getItem(position) instanceof ListItem) {
			ListItem item = (ListItem) l.getAdapter().getItem(position);
                   if("106".equals(moduleTypeId)) {
                	   Record ratingnreviewsettings = TapcrowdDatabase.queryFirstRowWithArg("ratingsnreviewssettings", "eventid", SessionManager.getInstance().getEventId());
                	   
                	   String anonymous = ratingnreviewsettings.getString("anonymous","0");
                				
                				// Unless the event allows anonymous ratings, a user who is not
                				// signed in gets the login prompt and nothing opens.
                				if(anonymous.equals("0")&&!UserSession.isSignedIn()){
                					showLoginPrompt();
                					return;
                				}

                		Record speakerRecord = TapcrowdDatabase.queryFirstRowWithArg("speakers", "id", item.getId());
						boolean allowSpeakerRatings = speakerRecord.getString("allowspeakerrating", "0").equals("1");
						boolean allowSpeakerReviews = speakerRecord.getString("allowspeakerreview", "0").equals("1");
						String id = item.getId();
						String name = StringUtils.joinNames(speakerRecord.getString("firstname"), speakerRecord.getString("name"));
                		String imageurl = speakerRecord.getString("imageurl");
                		String company = speakerRecord.getString("company");
                		String location = speakerRecord.getString("function");

                		String showratings = ratingnreviewsettings.getString("showratings", "0");
                		String allowspeakerratings = ratingnreviewsettings.getString("allowspeakerratings", "0");
                		String allowspeakerreviews = ratingnreviewsettings.getString("allowspeakerreviews", "0");
                		String showreviews = ratingnreviewsettings.getString("showreviews", "0");
                		boolean showRatingsOrReviews = showreviews.equals("1") || showratings.equals("1");

                		String deviceId = DeviceIds.getDeviceId(getHostContext().getApplicationContext());
                		// An existing rating is first looked up by device. Failing that, any
                		// rating for this speaker counts when its own rating is not empty, "0.0"
                		// or "0", or its status is pending.
                		Record ratingRecord = TapcrowdDatabase.queryFirstRow("ratings", "ratingid=? AND deviceid=?", new String[]{id, deviceId});

						if (ratingRecord == null || !ratingRecord.hasValue("ratingid")){
							ratingRecord = TapcrowdDatabase.queryFirstRow("ratings", "ratingid=? AND ((ownrating IS NOT NULL AND ownrating !=? AND ownrating !=? AND ownrating !=? ) OR ratingstatus =?)", new String[]{id, "", "0.0", "0", "pending"});

						}
                		// A speaker that is already rated opens the results when ratings or
                		// reviews are shown; otherwise the already-rated message appears.
                		if (ratingRecord != null && ratingRecord.hasValue("ratingid")){
                			if (showRatingsOrReviews) {
                				RatingReviewService rateReviewService = new RatingReviewService();
								rateReviewService.openRatingResults(getHostContext(), "1", id, name, showratings.equals("1"), showreviews.equals("1"), imageurl, company, location, allowSpeakerRatings && allowspeakerratings.equals("1"), allowSpeakerReviews && allowspeakerreviews.equals("1"));
                			}else {
                	        	Toast.makeText(getContext(), AppConfig.getRawString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                			}
                			return;
                		}

						String registrantId = UserSession.getRegistrantId(getHostContext());
						Record reviewRecord;
						// A signed-in registrant's review is found by registrant id; without a
						// registrant id it is found by device.
						if (StringUtils.isEmpty(registrantId)) {
							reviewRecord = TapcrowdDatabase.queryFirstRow("reviews", "reviewid=? AND deviceid=?", new String[]{id, deviceId});

						}else {
							reviewRecord = TapcrowdDatabase.queryFirstRow("reviews", "reviewid=? AND registrantid=?", new String[]{id, registrantId});
						}
						if (reviewRecord != null && reviewRecord.hasValue("reviewid")){
                			if (showRatingsOrReviews) {
                				RatingReviewService rateReviewService = new RatingReviewService();
								rateReviewService.openRatingResults(getHostContext(), "1", id, name, showratings.equals("1"), showreviews.equals("1"), imageurl, company, location, allowSpeakerRatings && allowspeakerratings.equals("1"), allowSpeakerReviews && allowspeakerreviews.equals("1"));
                			}else {
                	        	Toast.makeText(getContext(), AppConfig.getRawString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                			}
                			return;
                		}

                		// Moderation and the feature status are read only for the review form
                		// below.
                		String moderation = ratingnreviewsettings.getString("speakermoderation", "0");

						String status = FeatureFlags.getFeatureValue("106", SessionManager.getInstance().getEventId());

						// The form opens when a speaker flag and the matching event setting both
						// allow rating, or both allow reviews. Anonymous reviewing also needs
						// reviews allowed and anonymous set to "1". With neither allowed, only the
						// results can open, and a tap does nothing when results are hidden too.
						if ((allowSpeakerRatings && allowspeakerratings.equals("1")) || (allowSpeakerReviews && allowspeakerreviews.equals("1"))) {
                			RatingReviewService rateReviewService = new RatingReviewService();
							rateReviewService.openReviewForm(getHostContext(), status, "1", id, imageurl, name, company, location, allowSpeakerRatings && allowspeakerratings.equals("1"), allowSpeakerReviews && allowspeakerreviews.equals("1"), allowspeakerreviews.equals("1") && allowSpeakerReviews&&anonymous.equals("1"), moderation.equals("1"), showRatingsOrReviews, showreviews.equals("1"), showratings.equals("1"));
                		}else {
                			if (showRatingsOrReviews) {
                				RatingReviewService rateReviewService = new RatingReviewService();
								rateReviewService.openRatingResults(getHostContext(), "1", id, name, showratings.equals("1"), showreviews.equals("1"), imageurl, company, location, allowSpeakerRatings && allowspeakerratings.equals("1"), allowSpeakerReviews && allowspeakerreviews.equals("1"));
                			}
                		}
        		} else if(fromAskQuestion){

        			// Without a displayquestions value in the question settings, a tap in this
        			// flow does nothing.
        			if(questionSettings != null && questionSettings.hasValue("displayquestions")) {

				Record speakerRecord = TapcrowdDatabase.queryFirstRowWithArg("speakers", "id", item.getId());
							String name = StringUtils.joinNames(speakerRecord.getString("firstname"), speakerRecord.getString("name"));

					// For the default role, displayquestions "1" opens the detail screen and any
					// other value opens the question screen with the anonymous flag. Every other
					// role always gets the detail screen.
					if (registrantRole.equalsIgnoreCase(AppConstants.DEFAULT_ROLE)) {

        					if (questionSettings.getString("displayquestions").equalsIgnoreCase("1")){
	        					Intent intent = new Intent();
	        	        		intent.putExtra("speakerid", item.getId());  
	        	        		intent.putExtra("eventid", this.eventId);
	        	        		intent.putExtra("speakername", name);
	        	        		Navigator.openScreen(getHostContext(), intent, Navigator.SCREEN_DETAIL, name);
        				} else {
        					boolean anonymousAllowed = questionSettings.getStringWithFlag("allowanonymous", "0",false).equalsIgnoreCase("1");
	        					Intent intent = new Intent();
	        	        		intent.putExtra("speakerid", item.getId());  
	        	        		intent.putExtra("eventid", this.eventId);
	        	        		intent.putExtra("speakername", name);
	        	        		intent.putExtra("anonymous",anonymousAllowed);
	        	        		Navigator.openScreen(getHostContext(), intent, Navigator.SCREEN_QUESTION, name);
        					}
        				}  else {
        					Intent intent = new Intent();
        	        		intent.putExtra("speakerid", item.getId());  
        	        		intent.putExtra("eventid", this.eventId);
        	        		intent.putExtra("speakername", name);
        	        		Navigator.openScreen(getHostContext(), intent, Navigator.SCREEN_DETAIL, name);
        				}
        			}
        		} else {
        			// Outside both special modes, the speaker id alone is passed to the detail
        			// screen.
        			Intent intent = new Intent();
        			intent.putExtra("id", item.getId());
        			Navigator.openScreen(getHostContext(), intent, Navigator.SCREEN_ID, AppConfig.getRawString("speaker_title_detail"));
        		}
    		
		}
	}
	
	/**
	 * Handles toggling the sort order and filtering the speakers by the selected category
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
						// Home and search reach the base handler without reloading the list.
						case android.R.id.home:
						case R.id.search:
							// ignore!
							break;


		case 1: {
			// Flips the sort, reloads the current group, and then retitles the menu item to match.
			sortByFirstName = sortByFirstName ? false : true;
				loadSpeakers(currentGroupId);
				
			if (sortByFirstName) {
				sortItem.setTitle(AppConfig.getRawString("attendees_sort_firstname"));
				} else {
					sortItem.setTitle(AppConfig.getRawString("attendees_sort_lastname"));
				}
			break;
		}
		default:
				// Any other item id is a category group id added in onCreateOptionsMenu.
				loadSpeakers(item.getItemId());
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
    	// Each time the fragment resumes, the launcher id from the arguments is tracked, or null
    	// when there is none.
    	super.onResume();
    	
    	// Track this launcher being opened
    	Tracker.analytics.track("launcher", getArgs().getString("launcherid",null));
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved so onActivityCreated can restore them when eventId has not been set yet.
    	outState.putString("sessionid", sessionId);
        outState.putString("eventid", eventId);
	}
}
