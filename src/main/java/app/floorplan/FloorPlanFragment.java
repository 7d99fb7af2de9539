/*
 * Shows an event floor plan image with tappable markers, markers for chosen category groups, and
 * an indoor route between two picked exhibitors. J0 reads the map record, prepares the icons and
 * starts both the image load and the routing-path load. onBitmapLoaded then derives mapScale,
 * starts marker loading and applies any exhibitor, session or group arguments. Navigation from
 * arguments waits until both the image and the paths are ready. Every marker view keeps its marker
 * in its tag and is repositioned from the shared imageMatrix whenever the view's transform
 * changes, while f1 and k1 drop and reload the image at the current zoom level unless skipRefresh
 * is set.
 */
package app.floorplan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.TCActivity;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.DrawableUtils;
import com.tapcrowd.app.utils.LauncherUtils;
import com.tapcrowd.app.utils.EmptyStateUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.DisplayUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.views.PathDrawer;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.OptionDialog;
import com.tapcrowd.app.views.imageviewtouch.ImageViewTouch;
import com.tapcrowd.app.views.imageviewtouch.ImageViewTouchBase;

import app.db.Database;
import app.graphics.BitmapDrawableWrapper;
import app.locale.ActionBarStyler;
import app.locale.AppConfig;

import java.util.ArrayList;
import java.util.List;

import app.floorplan2.ExhibitorMarker;
import app.floorplan2.FloorplanMarker;
import app.floorplan2.IndoorRouter;
import app.floorplan2.IndoorRouter.RoutingPoint;
import app.floorplan2.MapLinkMarker;
import app.floorplan2.MapMarkerLoader;
import app.floorplan2.NextFloorMarker;
import app.floorplan2.SessionMarker;
import app.floorplan2.SubfloorplanMarker;
import app.floorplan2.ValueLabel;

/**
 * The fragment is itself the image, matrix, zoom, click and path-loaded listener, so every
 * callback works on the same fields declared below.
 */
public class FloorPlanFragment extends BaseFragment implements ImageLoader.Callback, ImageViewTouchBase.OnMatrixChangedListener, View.OnClickListener, IndoorRouter.PathsLoadedListener, ImageViewTouchBase.OnZoomChangedListener {

    private ImageViewTouch floorPlanView;
    /**
     * The last known image-to-screen transform, used to place every marker and the path drawer. It
     * is lazily read from the view by getMatrixValue and is not overwritten while
     * initialZoomPending is set.
     */
    private Matrix imageMatrix;
    private PathDrawer pathDrawer;
    private ViewGroup markersContainer, groupContainer, routeAContainer, routeBContainer;
    /**
     * Icons prepared once in J0: the marker and both pins are fitted into a 20×30 dp box and the
     * arrow into a 40×40 dp box.
     */
    private Bitmap markerBitmap, pinABitmap, pinBBitmap, arrowBitmap;
    private View routePicker;
    private TextView startText, endText;

    private IndoorRouter routeCalculator;
    private FloorplanMarker startMarker, endMarker;
    /**
     * The routing points nearest to the picked start and end exhibitors; navigateRoute refuses to
     * compute a route unless both are set.
     */
    private RoutingPoint startNode, endNode;
    /**
     * The picked exhibitor ids, passed on when the route continues on another map and sent to
     * tracking.
     */
    private String startId, endId;

    private Record currentMapRecord;
    /**
     * skipRefresh is set while the exhibitor picker is open so the image is not dropped and
     * reloaded around it. navigateOnLoad is set when the route comes from arguments, so
     * navigateRoute does not offer to switch maps again.
     */
    private boolean skipRefresh, lowMemoryDevice, navigateOnLoad;
    /**
     * Map-record height divided by the loaded bitmap height. It stays -1 until the first image
     * loads, and onPathsLoaded checks that value to tell whether the image is ready.
     */
    private float mapScale = -1;
    /**
     * True from f1 until loadFloorPlan delivers a new bitmap; while it is set, matrix changes are
     * ignored so imageMatrix keeps the transform to restore.
     */
    private boolean initialZoomPending;
    private ValueLabel currentZoomLevel;
    private List<Record> exhibitorList;
    private String eventId, mapId;
    /**
     * Index 0 is always the base image at value 1; the entries after it come from the "mapv2"
     * rows, with values of zoomlevel/100.
     */
    private ArrayList<ValueLabel> zoomLevels;
    /**
     * The group ids whose markers and map-link counts are shown, or null when no filter is active;
     * MapLinkMarker taps receive them.
     */
    private ArrayList<String> selectedGroupIds;
    /**
     * Starts empty and is replaced by the list from MapMarkerLoader; taps look for the nearest
     * entry here.
     */
    private ArrayList<FloorplanMarker> markerList;
    private final int requestCodeMap = 103, requestCodeFrom = 101, requestCodeTo = 102;

    public FloorPlanFragment() {
        markerList = new ArrayList<FloorplanMarker>();
        zoomLevels = new ArrayList<ValueLabel>();
    }

    /**
     * The image bound in pixels used instead of the screen-derived size on devices that
     * isLowMemoryDevice reports as low memory.
     */
    private int fallbackImageSize = 600;

    @Override
    public void J0(Bundle savedInstanceState) {
        // A non-empty launcher selection title is stored under "title" before super.J0 runs.
        String launcherTitle = LauncherUtils.getSelectionTitle(H());
        if (!launcherTitle.isEmpty()) {
            M().putString("title", launcherTitle);
        }
        super.J0(savedInstanceState);
        Analytics.trackScreen(this, Analytics.screenInfo("72", "detail", null));
        // onCreateView sets viewReused when it hands back a cached root view, so the setup below
        // runs once per inflated view.
        if (viewReused)
            return;

        TextView fromTxt = (TextView) s0().findViewById(R.id.fromTxt);
        EmptyStateUtils.setLocalizedText(fromTxt, "floorplan_label_from");
        TextView toTxt = (TextView) s0().findViewById(R.id.toTxt);
        EmptyStateUtils.setLocalizedText(toTxt, "floorplan_label_to");
        TextView openSearch = (TextView) s0().findViewById(R.id.openSearch);
        EmptyStateUtils.setLocalizedText(openSearch, "floorplan_action_categories");

        eventId = M().getString("eventid");
        mapId = M().getString("mapid");

        // The stored group selection is cleared on every open, except when the intent carries
        // "doNotRemoveSelection". navigateRoute sets that extra when it jumps to another map, so
        // the filter survives that jump.
        if (!H().getIntent().hasExtra("doNotRemoveSelection")) {
            SharedPreferences mySharedPreferences = H().getSharedPreferences("multiplechoice", 0);
            mySharedPreferences.edit().putString("selecteditems", "").commit();
        }

        // Without a "mapid" argument, the event's first map whose parentId is '0' is used, and its
        // id becomes mapId for every later query.
        if (mapId == null) {
            currentMapRecord = Database.getFirst("map", "parentId == '0' AND eventid", eventId);
            mapId = currentMapRecord.get("id");
        } else {
            currentMapRecord = Database.getFirst("map", "id", mapId);
        }

        floorPlanView = (ImageViewTouch) s0().findViewById(R.id.floorplan);
        // touchListener always returns false, so the view's own pan and zoom handling still gets
        // every event; the listener only watches for taps.
        floorPlanView.setOnTouchListener(touchListener);
        floorPlanView.setOnMatrixChangedListener(this);
        floorPlanView.setOnZoomChangedListener(this);
        floorPlanView.setFitToScreen(true);
        floorPlanView.setContentDescription(q2() + " " + AppConfig.translate("general_label_image"));

        pathDrawer = (PathDrawer) s0().findViewById(R.id.pathdrawer);
        markersContainer = (ViewGroup) s0().findViewById(R.id.markerscontainer);
        groupContainer = (ViewGroup) s0().findViewById(R.id.groupcontainer);
        routeAContainer = (ViewGroup) s0().findViewById(R.id.routeacontainer);
        routeBContainer = (ViewGroup) s0().findViewById(R.id.routebcontainer);
        routePicker = s0().findViewById(R.id.routepicker);
        startText = (TextView) s0().findViewById(R.id.start);
        endText = (TextView) s0().findViewById(uk.co.chrisjenx.calligraphy.R.id.end);

        s0().findViewById(R.id.from).setOnClickListener(this);
        s0().findViewById(R.id.to).setOnClickListener(this);
        s0().findViewById(R.id.clearStart).setOnClickListener(this);
        s0().findViewById(R.id.clearEnd).setOnClickListener(this);
        s0().findViewById(R.id.navigate).setOnClickListener(this);
        s0().findViewById(R.id.bottombar).setBackgroundColor(AppConfig.getColor("actionbarBackgroundColor"));

        TextView txtView = (TextView) s0().findViewById(R.id.openSearch);
        txtView.setTextColor(AppConfig.getColor("actionbarContentColor"));
        txtView.setOnClickListener(this);

        TextView clearfilter = (TextView) s0().findViewById(R.id.clearFilter);
        clearfilter.setTextColor(AppConfig.getColor("actionbarContentColor"));
        clearfilter.setOnClickListener(this);
        EmptyStateUtils.setLocalizedText(clearfilter, "general_alert_button_cancel");

        // With no "navigationMarker" setting, the bundled icon is used at once. Otherwise the URL
        // loads asynchronously and onMarkerIconLoaded picks the icon.
        String url = AppConfig.getSetting("navigationMarker");
        if (StringUtils.isNullOrEmpty(url)) {
            markerBitmap = createMarkerBitmap(((BitmapDrawable) j0().getDrawable(R.drawable.floorplanmarker)).getBitmap());
        } else
            ImageLoader.load(url, new ImageLoader.Callback() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    onMarkerIconLoaded(bitmap);
                }
            });

        pinABitmap = ((BitmapDrawable) j0().getDrawable(R.drawable.pin_a)).getBitmap();
        pinABitmap = createMarkerBitmap(pinABitmap);

        pinBBitmap = ((BitmapDrawable) j0().getDrawable(R.drawable.pin_b)).getBitmap();
        pinBBitmap = createMarkerBitmap(pinBBitmap);

        arrowBitmap = ((BitmapDrawable) j0().getDrawable(R.drawable.floorplan_arrow)).getBitmap();
        arrowBitmap = scaleBitmap(arrowBitmap, 40, 40);

        // The fragment is the paths listener, so onPathsLoaded runs once the routing data is
        // available.
        routeCalculator = new IndoorRouter(mapId, eventId);
        routeCalculator.loadPaths(H(), this);

        // These are the names of groups holding exhibitor items that sit on a map with non-zero x1
        // and y1 for this event; when there are none, the categories button is hidden.
        List<Record> groups = Database.query("SELECT name " + "FROM groups " + "WHERE id IN (" + "SELECT groupid FROM groupitems INNER JOIN bravano ON groupitems.itemid == bravano.id WHERE itemtable == 'exhibitor' AND x1 != '0' AND y1 != '0' AND bravano.eventid == '" + escapeSql(eventId) + "' AND bravano.mapid != '0') " + "ORDER BY name COLLATE NOCASE");

        if (groups.size() == 0) {
            s0().findViewById(R.id.openSearch).setVisibility(View.GONE);
        }

        // Route planning is offered only when the indoor_routing_paths table has rows.
        if (Database.countRows("indoor_routing_paths") == 0) {
            s0().findViewById(R.id.openNavigate).setVisibility(View.GONE);
        } else {
            DrawableUtils.setupIconButton(this, R.id.openNavigate, R.drawable.navigate, AppConfig.translate("floorplan_action_navigate"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleRouteSheet();
                }
            });
        }
        // Zoom levels must be loaded before the image, because k1 and onZoomChanged read
        // currentZoomLevel.
        loadZoomLevels();
        loadFloorPlanImage();
        // This parses the stored selection, e.g. ",group:5,group:7" loses its leading comma,
        // becomes "'5','7'", splits into "'5'" and "'7'", and ends as ids "5" and "7".
        if (!launcherTitle.isEmpty()) {
            SharedPreferences mySPPrefs = H().getSharedPreferences("multiplechoice", 0);
            String shows = mySPPrefs.getString("selecteditems", "");
            if (shows.startsWith(",")) {
                shows = shows.replaceFirst(",", "");
            }
            if (!shows.equals("")) {
                shows = "'" + shows.replaceAll("group:", "").replaceAll(",", "','") + "'";
            }
            ArrayList<String> ids = new ArrayList<String>();
            for (final String s : shows.split(",")) {
                // Each group's markers are loaded on a new Handler 300 ms after setup instead of
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGroupMarkers(s.replaceAll("'", ""));
                    }
                }, 300);
                ids.add(s.replaceAll("'", ""));
            }
            exhibitorList = null;
        }
    }

    /**
     * Runs when the configured marker URL finishes loading; a null bitmap falls back to the
     * bundled floorplanmarker icon, and both paths are fitted to the same 20×30 dp box.
     */
    private void onMarkerIconLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            markerBitmap = ((BitmapDrawable) j0().getDrawable(R.drawable.floorplanmarker)).getBitmap();
            markerBitmap = createMarkerBitmap(markerBitmap);
        } else {
            markerBitmap = createMarkerBitmap(bitmap);
        }
    }

    /**
     * Handles the exhibitor picker result for the start (requestCodeFrom) or end (requestCodeTo).
     * It resolves the exhibitor, finds its nearest routing point, and makes a pin marker when the
     * exhibitor lies on the map shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled pick leaves the route untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeFrom || requestCode == requestCodeTo) {
                // Any old selection marker, drawn path and both endpoint pins are removed first,
                // so a new pick never leaves a route that no longer matches its ends.
                clearContainer(markersContainer);
                pathDrawer.setRoute(null, null);
                clearContainer(routeAContainer);
                clearContainer(routeBContainer);

                Record exhibitorRecord = Database.getFirst("bravano", "id", data.getExtras().getString("id"));
                // This picks the routing point on the exhibitor's map with the smallest squared
                // distance. For an exhibitor at (100,200), a point at (110,200) scores 100 and one
                // at (100,230) scores 900, so the first wins.
                String sql = String.format("SELECT *, (%1$s - x) * (%1$s - x) + (%2$s - y) * (%2$s - y) AS distance FROM indoor_routing_points WHERE mapid == '%3$s' ORDER BY distance ASC LIMIT 1", exhibitorRecord.get("x1"), exhibitorRecord.get("y1"), escapeSql(exhibitorRecord.get("mapid")));

                List<Record> results = Database.query(sql);
                RoutingPoint routingPoint = null;
                // With no routing points on that map, the node stays null and navigateRoute later
                // reports that no route could be calculated.
                if (results.size() > 0) {
                    Record nodeRecord = results.get(0);
                    routingPoint = new RoutingPoint(nodeRecord.get("id"), nodeRecord.get("mapid"), nodeRecord.get("x"), nodeRecord.get("y"));
                }
                if (requestCode == requestCodeFrom) {
                    startText.setText(exhibitorRecord.get("name"));
                    startNode = routingPoint;
                    startMarker = null;
                    startId = exhibitorRecord.get("id");
                    // A pin is made only for an exhibitor on the map shown. Otherwise the marker
                    // stays null, and navigateRoute places an arrow where the route enters or
                    // leaves this map.
                    if (exhibitorRecord.get("mapid").equals(mapId)) {
                        startMarker = new FloorplanMarker(FloorPlanFragment.this, exhibitorRecord, "x1", "y1", "name", mapScale);
                    }
                } else {
                    endText.setText(exhibitorRecord.get("name"));
                    endNode = routingPoint;
                    endMarker = null;
                    endId = exhibitorRecord.get("id");
                    if (exhibitorRecord.get("mapid").equals(mapId)) {
                        endMarker = new FloorplanMarker(FloorPlanFragment.this, exhibitorRecord, "x1", "y1", "name", mapScale);
                    }
                }
            }
        }
    }

    /**
     * Starts a route from "startId" and "endId" arguments by replaying both picker results, then
     * opens the sheet and draws the route. onBitmapLoaded and onPathsLoaded each call this only
     * once the other's work is done.
     */
    private void navigateFromArguments() {
        Bundle args = M();
        if (!args.containsKey("startId") || !args.containsKey("endId")) {
            return;
        }
        navigateOnLoad = true;
        Intent activityResult = new Intent();

        activityResult.putExtra("id", args.getString("startId"));
        // -1 equals Activity.RESULT_OK, so the replayed result passes the check in
        // onActivityResult.
        onActivityResult(requestCodeFrom, -1, activityResult);

        // The same Intent is reused; this put replaces the "id" of the start with the end's.
        activityResult.putExtra("id", args.getString("endId"));
        onActivityResult(requestCodeTo, -1, activityResult);

        showRoutePicker();
        navigateRoute();
    }

    /**
     * Keeps one root view for the fragment's lifetime. A cached view is detached from its old
     * parent and flagged through viewReused so J0 skips rebuilding it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                viewReused = true;
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
        }
        return rootView;
    }

    /**
     * This draws the route from startNode to endNode. If neither endpoint is on this map, it first
     * offers to open the start's map, and it adds a pin or a floor-change arrow at each end.
     */
    public void navigateRoute() {
        if (startNode == null || endNode == null) {
            OptionDialog.showMessage(H(), false, AppConfig.translate("floorplan_alert_title_route_calculation"), AppConfig.translate("floorplan_alert_message_route_could_not_be_calculated"));
            return;
        }

        // When neither exhibitor is on this map, nothing here could be pinned, so the user is
        // asked to open the start's map with both ids. That fragment then routes through
        // navigateFromArguments, where navigateOnLoad stops this prompt from repeating.
        if (startMarker == null && endMarker == null && !navigateOnLoad) {
            ActionDialog.AlertButtonListener okCallback = new ActionDialog.AlertButtonListener() {
                @Override
                public void onAlertButtonClicked(View v, ActionDialog dialog) {
                    dialog.dismiss();
                    skipRefresh = false;
                    floorPlanView.setImageDrawable(null);

                    Intent args = new Intent();
                    args.putExtra("eventid", eventId);
                    // The floor plan opened is the one holding the start's nearest routing point.
                    args.putExtra("mapid", startNode.mapId);
                    args.putExtra("startId", startId);
                    args.putExtra("endId", endId);
                    args.putExtra("doNotRemoveSelection", true);
                    Navigator.navigate(H(), args, Navigator.FLOOR_PLAN, Database.getFirst("map", "id", startNode.mapId).get("title"));
                }
            };
            String message = String.format(AppConfig.translate("floorplan_alert_message_go_to_android"), Database.getFirst("map", "id", startNode.mapId).get("title"));
            OptionDialog.showConfirm(H(), false, "", message, AppConfig.translate("general_alert_button_ok"), AppConfig.translate("general_alert_button_cancel"), okCallback, null);
            return;
        }
        Tracker.INSTANCE.trackEvent("navigateonfloorplan", "launcher", M().getString("launcherid", ""), startId + ";" + endId);

        clearContainer(routeAContainer);
        clearContainer(routeBContainer);
        // computeShortestPaths must run from startNode before getRoute can read the path to
        // endNode; a null route means endNode is unreachable.
        routeCalculator.computeShortestPaths(startNode);

        List<RoutingPoint> route = routeCalculator.getRoute(endNode);
        if (route == null) {
            OptionDialog.showMessage(H(), false, AppConfig.translate("floorplan_alert_title_route_calculation"), AppConfig.translate("floorplan_alert_message_route_could_not_be_calculated"));
            return;
        }

        // Marker ratios are image-pixel coordinates, and multiplying by mapScale turns them into
        // map units like the routing points, e.g. xRatio 150 with mapScale 2 gives 300.
        if (startMarker != null) {
            // The bravano' own positions are added at both ends so the drawn path reaches them,
            // not only the nearest routing points.
            route.add(0, new RoutingPoint(startId, mapId, (int) (startMarker.xRatio * mapScale) + "", (int) (startMarker.yRatio * mapScale) + ""));
        }
        if (endMarker != null) {
            route.add(new RoutingPoint(endId, mapId, (int) (endMarker.xRatio * mapScale) + "", (int) (endMarker.yRatio * mapScale) + ""));
        }

        // pathDrawer is given mapId along with the full route, which may cross several maps.
        pathDrawer.setRoute(route, mapId);

        if (startMarker == null) {
            // start is on another map: show an arrow at the first point of the route on this map
            for (int i = 0; i < route.size(); i++) {
                RoutingPoint node = route.get(i);
                if (node.mapId.equals(mapId)) {
                    // The point just before the first point on this map belongs to the floor the
                    // route arrives from, and the arrow is tied to that map.
                    NextFloorMarker marker = new NextFloorMarker(FloorPlanFragment.this, node.xPos, node.yPos, mapScale, route.get(i - 1).mapId, eventId, startId, endId);
                    marker.addTo(routeAContainer, arrowBitmap, imageMatrix);
                    break;
                }
            }
        } else {
            startMarker.addTo(routeAContainer, pinABitmap, imageMatrix);
        }

        if (endMarker == null) {
            // end is on another map: show an arrow at the last point of the route on this map
            for (int i = route.size() - 1; i >= 0; i--) {
                RoutingPoint node = route.get(i);
                if (node.mapId.equals(mapId)) {
                    // The point just after the last point on this map belongs to the floor the
                    // route continues to, and the arrow is tied to that map.
                    NextFloorMarker marker = new NextFloorMarker(FloorPlanFragment.this, node.xPos, node.yPos, mapScale, route.get(i + 1).mapId, eventId, startId, endId);
                    marker.addTo(routeBContainer, arrowBitmap, imageMatrix);
                    break;
                }
            }
        } else {
            endMarker.addTo(routeBContainer, pinBBitmap, imageMatrix);
        }
    }

    /**
     * Pushes each new transform to the path drawer and to the markers in all four containers, so
     * they stay pinned to the image while it pans or zooms.
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
        if (initialZoomPending) return;

        imageMatrix = matrix;
        pathDrawer.setMatrix(matrix);
        updateMarkerMatrix(markersContainer);
        updateMarkerMatrix(groupContainer);
        updateMarkerMatrix(routeAContainer);
        updateMarkerMatrix(routeBContainer);
    }

    /**
     * Pans so the marker's screen position moves to the view centre over 1000 ms. With width 1000,
     * scale 2, tx -100 and xRatio 400, the marker sits at 700, so the pan is 500 - 700 = -200.
     */
    public void centerOnMarker(FloorplanMarker marker) {
        float ttlScale = getMatrixValue(0);
        float tx = getMatrixValue(2);
        float ty = getMatrixValue(5);
        int height = floorPlanView.getMeasuredHeight();
        int width = floorPlanView.getMeasuredWidth();

        floorPlanView.panBy(-(marker.xRatio * ttlScale) + (width / 2) - tx, -(marker.yRatio * ttlScale) + (height / 2) - ty, 1000);
        floorPlanView.invalidate();
    }

    /**
     * Unless the picker is open, this marks a reload as pending and, a second later, clears the
     * drawable while keeping imageMatrix. k1 then reloads the image at the current zoom level.
     */
    @Override
    public void f1() {
        super.f1();
        if (!skipRefresh) {
            initialZoomPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    floorPlanView.setImageDrawableWithMatrix(null, false, imageMatrix, -1);
                }
            }, 1000);
        }
    }

    @Override
    public void k1() {
        super.k1();
        Tracker.INSTANCE.trackView("launcher", M().getString("launcherid", null));

        // The image is reloaded only when f1 cleared it; loadFloorPlan's callback clears
        // initialZoomPending again.
        if (initialZoomPending && !skipRefresh) {
            loadFloorPlan(currentZoomLevel.label);
        }
        // skipRefresh covers just one f1/k1 pair, so it is reset here after use.
        skipRefresh = false;

        String title = LauncherUtils.getSelectionTitle(H());
        // With a launcher selection title, the stored group selection is parsed as in J0, its
        // markers are drawn at once, and the cancel-filter button is shown.
        if (!title.isEmpty()) {

            ActionBar ab = ((TCActivity) H()).getSupportActionBar();
            ab.jweoitwuetweptq(title);
            ab.vbwweoiruweroum(true);
            ab.xzasdfghjklpoiu(new BitmapDrawable(j0(), new ActionBarStyler().createBackground(H())));
            selectedGroupIds = null;
            SharedPreferences mySPPrefsMultipleChoice = H().getSharedPreferences("multiplechoice", 0);
            String shows = mySPPrefsMultipleChoice.getString("selecteditems", "");
            if (shows.startsWith(",")) {
                shows = shows.replaceFirst(",", "");
            }
            if (!shows.equals("")) {
                shows = "'" + shows.replaceAll("group:", "").replaceAll(",", "','") + "'";
            }
            ArrayList<String> ids = new ArrayList<String>();
            String[] shows2 = shows.split(",");
            for (String s : shows2) {
                loadGroupMarkers(s.replaceAll("'", ""));
                ids.add(s.replaceAll("'", ""));
            }
            rootView.findViewById(R.id.clearFilter).setVisibility(View.VISIBLE);
            applyGroupIds(ids);
            exhibitorList = null;
        } else {
            // Without a selection, any group filter markers are cleared and the title comes from
            // the map record, or from the "72" launcher when mapId is null.
            rootView.findViewById(R.id.clearFilter).setVisibility(View.GONE);
            String acTitle;
            if (mapId == null) {
                Record record = Database.getFirst("launchers", "moduletypeid", "72");
                acTitle = record.getOrDefault("title", "");
            } else {
                currentMapRecord = Database.getFirst("map", "id", mapId);
                acTitle = currentMapRecord.getOrDefault("title", "");
            }
            clearContainer(markersContainer);
            clearContainer(groupContainer);

            ActionBar ab = ((TCActivity) H()).getSupportActionBar();
            ab.jweoitwuetweptq(acTitle);
            ab.vbwweoiruweroum(true);
            ab.xzasdfghjklpoiu(new BitmapDrawable(j0(), new ActionBarStyler().createBackground(H())));
        }
    }

    /**
     * This detects taps on the floor plan. It records where a touch went down and, on up or
     * cancel, treats a move within the touch slop as a tap on the nearest marker.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX, downY;
        private int touchSlop;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The slop is read lazily on the first event, because zero marks it as not yet
            // fetched.
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(H()).getScaledTouchSlop();
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                float upX = event.getX();
                float upY = event.getY();

                // a touch that did not move beyond the slop counts as a tap
                int dist = (int) Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));
                if (dist <= touchSlop) {
                    findNearestMarker(upX, upY);
                }
            }
            return false;
        }
    };

    /**
     * Maps a screen point into image coordinates and selects the closest marker in markerList,
     * with no maximum distance, so any tap picks one when the list is not empty. A map-link marker
     * applies the current group filter; any other marker is shown and centred.
     */
    private void findNearestMarker(float x, float y) {
        float scaledImageScale = getMatrixValue(Matrix.MSCALE_X);
        float scaledImageTransX = getMatrixValue(Matrix.MTRANS_X);
        float scaledImageTransY = getMatrixValue(Matrix.MTRANS_Y);

        // This inverts the matrix, e.g. a tap at x 500 with translation -100 and scale 2 gives
        // (500 + 100) / 2 = 300 image pixels.
        float unscaledX = (x - scaledImageTransX) / scaledImageScale;
        float unscaledY = (y - scaledImageTransY) / scaledImageScale;

        FloorplanMarker nearest = null;
        float distance = Float.MAX_VALUE;
        for (FloorplanMarker m : markerList) {
            if (nearest == null) {
                distance = m.distanceFrom(unscaledX, unscaledY);
                nearest = m;
            } else {
                float markerDist = m.distanceFrom(unscaledX, unscaledY);
                if (markerDist < distance) {
                    nearest = m;
                    distance = markerDist;
                }
            }
        }
        if (nearest != null) {
            boolean isMapMarker = false;
            if (nearest instanceof MapLinkMarker) {
                ((MapLinkMarker) nearest).selectGroups(selectedGroupIds);
                isMapMarker = true;
            } else {
                ((FloorplanMarker) nearest).onAttach();
            }
            if (!isMapMarker) {
                drawMarker(nearest);
                centerOnMarker(nearest);
            }
        }
    }

    /**
     * Only one selected marker is shown at a time, since the container is emptied before the new
     * marker is added with markerBitmap.
     */
    public void drawMarker(FloorplanMarker marker) {
        clearContainer(markersContainer);
        FloorplanMarker newMarker = marker;
        newMarker.addTo(markersContainer, markerBitmap, imageMatrix);
    }

    /**
     * Opens the category list rooted at this event's "exhibitorcategories" group, passing mapId so
     * the list can relate back to this map.
     */
    private void openSessionSearch() {
        Intent args = new Intent();
        args.putExtra("eventid", eventId);
        args.putExtra("callerClazz", Navigator.FLOOR_PLAN);
        args.putExtra("type", "parentid");
        Record rootMapRecord = Database.getFirst("groups", "eventid == '" + escapeSql(eventId) + "' AND name", "exhibitorcategories");
        String rootMapId = rootMapRecord.get("id");
        args.putExtra("typeid", rootMapId);
        args.putExtra("mapid", mapId);
        Navigator.open(H(), args, Navigator.CATEGORY_LIST, AppConfig.translate("floorplan_action_categories"), Navigator.OpenMode.Activity, false);
    }

    /**
     * Loads the base image at a size bound derived from the GPU texture limit. It falls back to
     * screen size and then to a low-memory cap, and it requests 1.5 times that bound.
     */
    private void loadFloorPlanImage() {
        int[] maxSizeArray = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeArray, 0);
        int maxSize = maxSizeArray[0] / 2;
        // When the texture-size query yields 0, the bound becomes the larger of two values: the
        // display height minus a 45 dp header and a 100 px tab area when the session's event has
        // "ad" rows, or the display width minus 300 px in landscape or 120 px in portrait.
        if (maxSize == 0) {
            int headerHeight = 45;
            int height = H().getWindowManager().getDefaultDisplay().getHeight() - DisplayUtils.dpToPx(headerHeight, H());
            String usesSections = SessionManager.getInstance().getEventId();
            if (Database.count("ad", "eventid", usesSections) > 0) {
                int tabHeight = 100;
                height -= tabHeight;
            }
            int width = H().getWindowManager().getDefaultDisplay().getWidth();
            if (j0().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int panelWidth = 300;
                width -= panelWidth;
            } else {
                int panelWidth = 120;
                width -= panelWidth;
            }
            if (height > width) {
                maxSize = height;
            } else {
                maxSize = width;
            }
        }
        // This cap overrides both earlier sizes, e.g. a bound of 600 leads to a request of at most
        // 900×900.
        if (isLowMemoryDevice()) {
            maxSize = fallbackImageSize;
        }
        String url = currentMapRecord.get("imageurl");
        // The GL result is halved before use, so a 4096 limit gives 2048 and a request of 3072 on
        // each side.
        ImageLoader.loadScaled(url, (int) (maxSize * 1.5), (int) (maxSize * 1.5), this);
    }

    /**
     * Loads the image for one zoom level with the same size rules as loadFloorPlanImage. Instead
     * of resetting the view, it applies the last transform, so switching levels or reloading keeps
     * the visible area.
     */
    private void loadFloorPlan(String url) {
        int[] maxSizeArray = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeArray, 0);
        int maxSize = maxSizeArray[0] / 2;
        if (maxSize == 0) {
            int headerHeight = 45;
            int height = H().getWindowManager().getDefaultDisplay().getHeight() - DisplayUtils.dpToPx(headerHeight, H());
            String usesSections = SessionManager.getInstance().getEventId();
            if (Database.count("ad", "eventid", usesSections) > 0) {
                int tabHeight = 100;
                height -= tabHeight;
            }
            int width = H().getWindowManager().getDefaultDisplay().getWidth();
            if (j0().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int panelWidth = 300;
                width -= panelWidth;
            } else {
                int panelWidth = 120;
                width -= panelWidth;
            }
            if (height > width) {
                maxSize = height;
            } else {
                maxSize = width;
            }
        }
        if (isLowMemoryDevice()) {
            maxSize = fallbackImageSize;
        }

        ImageLoader.loadScaled(url, (int) (maxSize * 1.5), (int) (maxSize * 1.5), new ImageLoader.Callback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A failed load keeps the current image and leaves initialZoomPending unchanged.
                if (bitmap == null)
                    return;
                // The view is handed its own copy of imageMatrix, and the path drawer gets the
                // same transform.
                Matrix matrix = new Matrix(imageMatrix);
                floorPlanView.setImageDrawableWithMatrix(new BitmapDrawableWrapper(bitmap), false, matrix, -1);
                pathDrawer.setMatrix(imageMatrix);
                initialZoomPending = false;
                if (exhibitorList != null) {
                    ArrayList<String> ids = new ArrayList<String>();
                    for (Record exhibitor : exhibitorList) {
                        loadGroupMarkers(exhibitor.get("id"));
                        ids.add(exhibitor.get("id"));
                    }
                    applyGroupIds(ids);
                    exhibitorList = null;
                }
            }
        });
    }

    /**
     * Scales src to fit inside the given dp box while keeping its aspect ratio. For a 40×60 px
     * box, a 100×100 source scales by 0.4 to 40×40, and a 50×200 source scales by 0.3 to 15×60.
     */
    private Bitmap scaleBitmap(Bitmap src, int iconHeightDp, int iconWidthDp) {
        float scale;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int iconHeightPx = DisplayUtils.dpToPixels(iconHeightDp);
        int iconWidthPx = DisplayUtils.dpToPixels(iconWidthDp);
        if (srcWidth / (double) srcHeight < iconWidthPx / (double) iconHeightPx) {
            scale = (float) (iconHeightPx / (double) srcHeight);
        } else
            scale = (float) (iconWidthPx / (double) srcWidth);

        return Bitmap.createScaledBitmap(src, (int) (srcWidth * scale), (int) (srcHeight * scale), true);
    }

    /**
     * Switches the image to a level matching the zoom. The last level in list order whose value is
     * below the zoom is chosen, e.g. with levels 1, 2 and 4, a zoom of 2.5 picks 2, and a zoom of
     * 0.8 picks none.
     */
    @Override
    public void onZoomChanged(float zoom) {
        // With only the base image there is nothing to switch to.
        if (zoomLevels.size() < 2)
            return;

        ValueLabel nextLevel = null;
        for (ValueLabel zl : zoomLevels) {
            if (zl.value < zoom)
                nextLevel = zl;
        }
        if (nextLevel != null && nextLevel.value != currentZoomLevel.value) {
            currentZoomLevel = nextLevel;
            loadFloorPlan(nextLevel.label);
        }
    }

    /**
     * Builds zoomLevels from the base image plus this map's "mapv2" rows; "+0" makes SQLite sort
     * the zoomlevel text numerically.
     */
    private void loadZoomLevels() {
        zoomLevels.add(new ValueLabel(1, currentMapRecord.get("imageurl")));
        currentZoomLevel = zoomLevels.get(0);
        List<Record> levels = Database.getListOrdered("mapv2", "mapid", currentMapRecord.get("id"), "zoomlevel +0 ASC");
        for (Record level : levels) {
            // A stored zoomlevel of 200 becomes value 2.0, paired with that row's image URL.
            zoomLevels.add(new ValueLabel(Float.valueOf(level.get("zoomlevel")) / 100f, level.get("imageurl")));
        }
    }

    /**
     * Handles the first image load. It derives mapScale, starts marker loading, shows the bitmap
     * and captures its transform, then handles route, exhibitor, session and group arguments.
     */
    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        if (bitmap == null)
            return;

        int height = Math.round(Float.parseFloat(currentMapRecord.get("height")));
        // The record height divided by the bitmap height gives the scale, e.g. 2000 over 1000
        // pixels gives 2. A record height that rounds to 0 yields 0, which is replaced by 1.
        mapScale = height / ((float) bitmap.getHeight());
        if (mapScale == 0f) {
            mapScale = 1;
        }
        pathDrawer.setinitScale(mapScale);

        MapMarkerLoader.MarkerCallback cb = new MapMarkerLoader.MarkerCallback() {

            @Override
            public void onMarkersLoaded(ArrayList<FloorplanMarker> list) {
                // Markers may arrive off the UI thread, so views are touched only inside
                // runOnUiThread, and nothing happens once the Activity is null.
                markerList = list;

                Activity a = H();
                if (a == null)
                    return;

                a.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Group badges and markers are rebuilt now because applyGroupIds reads
                        // markerList, which was empty before this callback.
                        applyGroupIds(selectedGroupIds);
                        if (selectedGroupIds != null) {
                            for (String s : selectedGroupIds) {
                                loadGroupMarkers(s);
                            }
                        }
                    }
                });
            }
        };
        new MapMarkerLoader(this, cb, mapId, eventId, mapScale).start();

        floorPlanView.setImageDrawable(new BitmapDrawableWrapper(bitmap));
        imageMatrix = floorPlanView.getImageViewMatrix();
        pathDrawer.setMatrix(imageMatrix);

        // The view background takes the image's top-left pixel colour, so the area around the
        // image blends in.
        int color = bitmap.getPixel(0, 0);
        floorPlanView.setBackgroundColor(color);

        // If the paths arrived before the image, onPathsLoaded skipped navigation because mapScale
        // was -1, so it is started here.
        if (routeCalculator.isLoaded()) {
            navigateFromArguments();
        }
        // An "exhibitorid" or "sessionid" argument shows and centres that single marker; session
        // positions come from "xpos" and "ypos".
        if (M().containsKey("exhibitorid")) {
            Record exhibitor = Database.getFirst("bravano", "id", M().getString("exhibitorid"));
            FloorplanMarker marker = new ExhibitorMarker(FloorPlanFragment.this, exhibitor, "x1", "y1", mapScale);
            drawMarker(marker);
            centerOnMarker(marker);
        }
        if (M().containsKey("sessionid")) {
            Record exhibitor = Database.getFirst("sessions", "id", M().getString("sessionid"));
            FloorplanMarker marker = new SessionMarker(FloorPlanFragment.this, exhibitor, "xpos", "ypos", mapScale);
            drawMarker(marker);
            centerOnMarker(marker);
        }
        if (M().containsKey("groupid")) {
            ArrayList<String> ids = M().getStringArrayList("groupid");
            for (String s : ids) {
                loadGroupMarkers(s);
            }
            applyGroupIds(ids);
        }

    }

    /**
     * Starts navigation from arguments only once the image has set mapScale; otherwise
     * onBitmapLoaded starts it.
     */
    @Override
    public void onPathsLoaded() {
        if (mapScale != -1) {
            navigateFromArguments();
        }
    }

    /**
     * Reads one of the nine matrix entries. Indices 0, 2 and 5 used elsewhere equal
     * Matrix.MSCALE_X, MTRANS_X and MTRANS_Y. The view's matrix is fetched when none is known yet.
     */
    private float getMatrixValue(int matrixConstant) {
        float[] matrix = new float[9];
        if (imageMatrix == null) {
            imageMatrix = floorPlanView.getImageMatrix();
        }
        imageMatrix.getValues(matrix);
        return matrix[matrixConstant];
    }

    /**
     * Each marker stored in a child's tag gets remove() before the views are dropped, so markers
     * can release their own state.
     */
    private void clearContainer(ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child != null && child.getTag() != null && child.getTag() instanceof FloorplanMarker) {
                ((FloorplanMarker) child.getTag()).remove();
            }
        }
        container.removeAllViews();
    }

    /**
     * Only a true result is cached. Memory classes of 129 MB and above are never low. Below that,
     * Samsung devices count as low only under 33 MB, e.g. 64 is not low, while other makers are
     * always low, e.g. 64 is low.
     */
    private boolean isLowMemoryDevice() {
        if (lowMemoryDevice)
            return true;

        ActivityManager am = ((ActivityManager) H().getSystemService(Context.ACTIVITY_SERVICE));
        int maxMem = am.getMemoryClass();
        if (maxMem < 129) {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                lowMemoryDevice = maxMem >= 33 ? false : true;
            } else
                lowMemoryDevice = true;
        } else
            lowMemoryDevice = false;

        return lowMemoryDevice;
    }

    private void toggleRouteSheet() {
        if (routePicker.getVisibility() == View.VISIBLE) {
            hideRoutePicker();
        } else
            showRoutePicker();
    }

    /**
     * The sheet is hidden at once and slides down over 200 ms, and the navigate button moves back
     * to its resting place.
     */
    private void hideRoutePicker() {
        if (routePicker.getVisibility() == View.VISIBLE) {
            int height = routePicker.getMeasuredHeight();
            Animation inAnim = new TranslateAnimation(0, 0, 0, height);
            inAnim.setDuration(200);
            routePicker.startAnimation(inAnim);
            routePicker.setVisibility(View.GONE);
            rootView.findViewById(R.id.openNavigate).animate().translationY(0).setDuration(200);
        }
    }

    private void showRoutePicker() {
        if (routePicker.getVisibility() == View.GONE) {
            // A GONE view has no measured height, so the sheet is measured at the markers
            // container's width before its slide distance is known.
            int widthMS = View.MeasureSpec.makeMeasureSpec(markersContainer.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            routePicker.measure(widthMS, heightMS);
            int height = routePicker.getMeasuredHeight();
            Animation inAnim = new TranslateAnimation(0, 0, height, 0);
            inAnim.setDuration(200);

            routePicker.setVisibility(View.VISIBLE);
            routePicker.startAnimation(inAnim);
            // The navigate button rises by the sheet's height so it stays above the sheet.
            rootView.findViewById(R.id.openNavigate).animate().translationY(-height).setDuration(200);
        }
    }

    /**
     * Moves every marker in the container to its screen position under the current imageMatrix.
     */
    private void updateMarkerMatrix(ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child != null && child.getTag() != null && child.getTag() instanceof FloorplanMarker) {
                ((FloorplanMarker) child.getTag()).position(imageMatrix);
            }
        }
    }

    /**
     * Opens the exhibitor picker with the map's size, falling back to 0 when width or height is
     * missing. The value given is requestCodeFrom or requestCodeTo, which onActivityResult
     * matches. skipRefresh keeps the image from reloading around the picker.
     */
    private void startExhibitorPicker(int resultCode) {
        skipRefresh = true;

        Intent args = new Intent();
        args.putExtra("mapwidth", Integer.valueOf(currentMapRecord.getOrDefault("width", "0")));
        args.putExtra("mapheight", Integer.valueOf(currentMapRecord.getOrDefault("height", "0")));
        args.putExtra("eventid", eventId);
        Navigator.openForResult(H(), args, Navigator.EXHIBITOR_PICKER, "", resultCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing either end also removes the drawn route and both end markers, because the
            // route no longer has two endpoints.
            case R.id.clearStart:
                pathDrawer.setRoute(null, null);
                clearContainer(routeAContainer);
                clearContainer(routeBContainer);
                startText.setText("");
                startNode = null;
                startMarker = null;
                startId = null;
                break;
            case R.id.clearEnd:
                pathDrawer.setRoute(null, null);
                clearContainer(routeAContainer);
                clearContainer(routeBContainer);
                endText.setText("");
                endNode = null;
                endMarker = null;
                endId = null;
                break;
            // The group filter is cleared in the preferences, the arguments and the intent before
            // the fragment is refreshed, so no copy of "groupid" brings it back.
            case R.id.clearFilter:
                SharedPreferences preferences = H().getSharedPreferences("multiplechoice", 0);
                preferences.edit().putString("selecteditems", "").commit();
                M().remove("groupid");
                Bundle args = M();
                args.remove("groupid");
                H().getIntent().removeExtra("groupid");
                selectedGroupIds = null;
                Navigator.refresh(H(), this);
                break;
            case R.id.navigate:
                navigateRoute();
                break;
            case R.id.from:
                startExhibitorPicker(requestCodeFrom);
                break;
            case R.id.to:
                startExhibitorPicker(requestCodeTo);
                break;
            case R.id.openSearch:
                openSessionSearch();
                break;
        }
    }

    /**
     * All map markers and both pins share this 20 dp wide by 30 dp high box.
     */
    private Bitmap createMarkerBitmap(Bitmap markerSource) {

        int iconHeightDp = 30;
        int iconWidthDp = 20;
        return scaleBitmap(markerSource, iconHeightDp, iconWidthDp);
    }

    /**
     * Adds a marker for each exhibitor in the group that lies on this map for this event, using
     * markerBitmap and the current transform.
     */
    private void loadGroupMarkers(String id) {

        String sql = "SELECT * FROM groupitems INNER JOIN bravano ON bravano.id == groupitems.itemid WHERE bravano.mapid == '" + escapeSql(mapId) + "' AND groupid == '" + escapeSql(id) + "' " + "AND bravano.eventid =='" + escapeSql(eventId) + "'";
        List<Record> records = Database.query(sql);
        for (Record record : records) {

            // Bravano with both coordinates "0" have no position on the map and get no marker.
            if (record.getOrDefault("x1", "").equals("0") && record.getOrDefault("y1", "").equals("0")) {
                continue;
            }
            new FloorplanMarker(this, record, "x1", "y1", "name", mapScale).addTo(groupContainer, markerBitmap, imageMatrix);
        }
    }

    /**
     * Records the active group ids and adds a count badge on each map-link marker whose linked map
     * holds exhibitors from those groups. A null or empty list clears the filter state and adds
     * nothing.
     */
    private void applyGroupIds(ArrayList<String> ids) {
        selectedGroupIds = ids;

        if (ids == null || ids.size() == 0) {
            return;
        }
        // This builds the SQL IN list, e.g. ids "5" and "7" become '5','7'.
        String newIds = "";
        for (String id : ids) {
            if (newIds.length() > 0) {
                newIds += ",";
            }
            newIds += "'" + escapeSql(id) + "'";
        }

        for (FloorplanMarker marker : markerList) {

            if (marker instanceof MapLinkMarker) {

                MapLinkMarker mapMarker = (MapLinkMarker) marker;
                String sql = String.format("SELECT COUNT(bravano.id) AS count FROM bravano INNER JOIN groupitems ON groupitems.itemtable == 'exhibitor' AND groupitems.itemid == bravano.id WHERE bravano.mapid" + " = '%1$s' AND groupitems.groupid IN (%2$s)", escapeSql(mapMarker.id), newIds);

                List<Record> countres = Database.query(sql);
                // A COUNT query always returns one row. A map link with no matching bravano
                // gets no badge.
                int count = Integer.parseInt(countres.get(0).get("count"));
                if (count == 0) {
                    continue;
                }
                // The badge is placed at the link's position in map units, e.g. xRatio 150 with
                // mapScale 2 gives 300.
                float x = mapMarker.xRatio * mapScale;
                float y = mapMarker.yRatio * mapScale;

                SubfloorplanMarker subMarker = new SubfloorplanMarker(FloorPlanFragment.this, x, y, mapScale, count);
                subMarker.addTo(groupContainer, null, imageMatrix);
            }
        }
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
