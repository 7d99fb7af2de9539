/*
 * Shows places from the local database as markers on a map inside this fragment. The fragment
 * gives its own FrameLayout the id containerId and, if no child is found under that id, adds a
 * MapLifecycleHelper there; the helper calls requestMap from its J0, which sets up the map and
 * starts a LoadMarkersTask. The task polls in the background until the shared map field is set,
 * reads places by parentId or by each group name, and drops repeated ids. Back on the main thread
 * it swaps the old markers for the new ones and fills markersById, which onMarkerClick uses to map
 * a tapped marker back to a place id.
 */
package app.places;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import db.AppDatabase;
import app.locale.AppConfig;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.JsonParser2;
import com.tapcrowd.app.utils.LocationProvider;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

import camera.CameraFactory;
import camera.CameraUpdate;
import icons.IconFactory;
import maps.MapHandle;
import maps.MapOptions;
import maps.MarkerHandle;
import maps.ResponseCallback;
import mapcore.MapController;
import compat.ColorUtils;

public class PlacesMapFragment extends Fragment implements MapHandle.OnMarkerClickListener {
	/**
	 * Filled in onPostExecute and emptied in onPreExecute before each reload, so it only holds
	 * markers from the latest completed load.
	 */
	private HashMap<MarkerHandle, String> markersById = new HashMap<>();
	private ResponseCallback mapFragment;
	/**
	 * Volatile because the map-ready callback and the helper's W0 write it on the main thread
	 * while doInBackground polls it on a worker thread.
	 */
	private volatile MapHandle map;
	/**
	 * With groups null, parentId picks the places; a non-null selectedId adds one extra marker at
	 * latitude/longitude and makes clicks on that marker do nothing.
	 */
	private String parentId, selectedId;
	private double latitude;
	private double longitude;
	/**
	 * Set when onCreateView hands back an existing container, so J0 does not add a second map
	 * helper.
	 */
	private boolean viewReused;
	private LoadMarkersTask markerTask;
	private FrameLayout container;
	private ArrayList<String> groups;
	public static int containerId = 5232813;

	/**
	 * Fields are set directly on the instance, and the same groups list reference is stored
	 * without sorting.
	 */
	public static PlacesMapFragment newInstance(String parentId, String selectedId, double latitude, double longitude, ArrayList<String> groups) {
		PlacesMapFragment fragment = new PlacesMapFragment();
		fragment.parentId = parentId;
		fragment.selectedId = selectedId;
		fragment.latitude = latitude;
		fragment.longitude = longitude;
		fragment.groups = groups;
		return fragment;
	}

	private void requestMap() {
		// The callback ignores a null map; my-location is enabled only if either location
		// permission is already granted, otherwise onRequestPermissionsResult enables it later.
		mapFragment.getMapAsync(new ResponseCallback.OnMapReadyCallback() {
			@Override
			public void onMapReady(MapController map) {
				if (map == null) {
					return;
				}

				PlacesMapFragment.this.map = map;
				if (ColorUtils.checkPermission(H(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ColorUtils.checkPermission(H(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					PlacesMapFragment.this.map.setMyLocationEnabled(true);
				}

				map.applyOptions(new MapOptions()
						.setBearing(180)
						.setCompassEnabled(true)
						.setLocationProvider(new LocationProvider(H())));
				map.getUiSettings().setZoomControlsEnabled(true);
				map.moveCamera(CameraFactory.atLatLngZoom(new LatLng(50.7225468336323, 4.5263671875), 7.0f));
				map.setOnMarkerClickListener(PlacesMapFragment.this);

				// A task cancelled this way does not run onPostExecute, so only the newest load
				// places markers.
				if (markerTask != null && markerTask.getStatus() == AsyncTask.Status.RUNNING) {
					markerTask.cancel(true);
				}
				markerTask = new LoadMarkersTask();
				markerTask.execute();
			}
		});
	}

	/**
	 * Passing null after a non-null list reloads by parentId; any non-null list is sorted in
	 * place, so the caller's own list changes order, and the markers reload even when it equals
	 * the old one; null after null does nothing.
	 */
	public void setGroups(ArrayList<String> groups) {
		if (this.groups != null && groups == null) {
			if (groups == null && this.groups != null) {
				this.groups = groups;
				if (markerTask != null && markerTask.getStatus() == AsyncTask.Status.RUNNING) {
					markerTask.cancel(true);
				}
				markerTask = new LoadMarkersTask();
				markerTask.execute();
			}
		} else if (this.groups != null || groups != null) {
			this.groups = groups;
			// Sorting fixes the query order, so a place in groups "a" and "b" is taken from "a"
			// and then skipped for "b".
			Collections.sort(this.groups);
			if (markerTask != null && markerTask.getStatus() == AsyncTask.Status.RUNNING) {
				markerTask.cancel(true);
			}
			markerTask = new LoadMarkersTask();
			markerTask.execute();
		}
	}

	@Override
	public void J0(Bundle savedInstanceState) {
		super.J0(savedInstanceState);
		// Returns before touching child fragments on a reused view, because the helper from the
		// first pass is still in place.
		if (viewReused) {
			return;
		}
		// The helper is created, given h2(true) and added under containerId only when the lookup
		// by that id returns null.
		if((mapFragment = ((ResponseCallback)  H().oirrutoijwoiemw().c(containerId))) == null) {
			mapFragment = MapLifecycleHelper.create(this);
			mapFragment.h2(true);
			N().nqwpnvnnwpnvwvq().uioplkjhgfdsazx(containerId, mapFragment).weporicvyjjtpon();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same container is kept across view recreations; it must be detached from its old
		// parent first, because Android does not allow a view to be added to a second parent.
		if (this.container == null) {
			this.container = new FrameLayout(H());
			this.container.setId(containerId);
		} else {
			ViewGroup parent = (ViewGroup) this.container.getParent();
			if (parent != null) {
				parent.removeView(this.container);
			}
			viewReused = true;
		}
		return this.container;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code and grant results are ignored; the permissions are checked again, and
		// my-location is enabled only once a map has been delivered.
		if (ColorUtils.checkPermission(H(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ColorUtils.checkPermission(H(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (map != null) {
				map.setMyLocationEnabled(true);
			}
		}
	}

	@Override
	public void onMarkerClick(MarkerHandle marker) {
		// Clicking the selectedId marker does nothing; any other marker opens the detail screen
		// with its place id as the "id" extra.
		String id = markersById.get(marker);
		if (selectedId != null && id.equals(selectedId)){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("id", markersById.get(marker));
		Navigator.openForResult(H(), intent, Navigator.REQUEST_DETAIL, AppConfig.getRawString("place_title_detail"));
	}

	/**
	 * Child map holder tied to its owner: its J0 starts the owner's map request and its W0 sets
	 * the owner's map to null, so a pending task keeps waiting and onPostExecute skips adding
	 * markers.
	 */
	public static class MapLifecycleHelper extends ResponseCallback {
		PlacesMapFragment owner;

		public static MapLifecycleHelper create(PlacesMapFragment owner) {
			MapLifecycleHelper fragment = new MapLifecycleHelper();
			fragment.owner = owner;
			return fragment;
		}

		@Override
		public void J0(Bundle savedInstanceState) {
			super.J0(savedInstanceState);
			// Both callbacks do nothing when no owner was set.
			if (owner != null) {
				owner.requestMap();
			}
		}

		@Override
		public void W0() {
			super.W0();
			if (owner != null) {
				owner.map = null;
			}
		}
	}

	/**
	 * Each run gets a fresh loadedIds set, so repeated ids are dropped within one load, across all
	 * of its group queries.
	 */
	private class LoadMarkersTask extends AsyncTask<Void, Void, Void> {
		private LatLngBounds.Builder boundsBuilder;
		private List<MarkerItem> markers;
		private HashSet<String> loadedIds = new HashSet<String>();

		@Override
		protected Void doInBackground(Void... voids) {
			// wait until the map has been delivered
			while (map == null) {
				// Polls every 100 ms; an interrupt, as cancel(true) delivers, ends the task early
				// and leaves markers null.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}

			}
			// Takes every place marker icon in the table, whatever the parentId or groups filter.
			List<Record> bitmaps = AppDatabase.rawQueryAll("SELECT value FROM metavalues WHERE parentType == 'place' AND type == 'markericon'");

			for (Record record : bitmaps) { // preload custom bitmaps to memory cache
				if (record.containsKey("value")) {
					ImageLoader.loadBitmap(record.getString("value", false));
				}
			}

			if (groups == null) {
				// The left join keeps places without an icon, whose marker column is null, and
				// rows whose lat or lon equal the text '0.000000' are left out.
				String query = "SELECT places.id, places.lat, places.title, places.lng AS lon, metavalues.value AS marker FROM places LEFT OUTER JOIN metavalues ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon' WHERE places.parentId == ? AND lat != '0.000000' AND lon != '0.000000' ORDER BY title";
				Cursor c = AppDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(parentId)});
				try {
					markers = readMarkers(c);
				} finally {
					c.close();
				}
			} else {
				markers = new ArrayList<>();
				// One query per group, each ordered by title, with results appended in group
				// order; for groups "a","b" all new places of "a" come first, then those of "b".
				for (String group : groups) {
					String query = "SELECT places.id, places.lat, places.title, places.lng AS lon, metavalues.value AS marker FROM places LEFT OUTER JOIN metavalues ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon' WHERE places.id IN (SELECT itemid FROM groupitems WHERE groupid IN (SELECT id FROM groups WHERE groups.name == ?)) AND lat != '0.000000' AND lon != '0.000000' ORDER BY title";
					Cursor c = AppDatabase.getDatabase().rawQuery(query, new String[]{String.valueOf(group)});
					try {
						markers.addAll(readMarkers(c));
					} finally {
						c.close();
					}
				}
			}

			// The selected marker is appended after the place rows and is not checked against
			// loadedIds; its icon is the navigationMarker image or marker_premium, never a place
			// icon.
			if (selectedId != null) {
				Bitmap bitmap;
				String marker = AppConfig.getStringValue("navigationMarker");
				if (StringUtils.isEmpty(marker)) {
					BitmapDrawable d = (BitmapDrawable) j0().getDrawable(R.drawable.marker_premium);
					bitmap = d.getBitmap();
				} else {
					Drawable drawable = ImageLoader.getDrawable(marker);
					if (drawable == null) {
						BitmapDrawable d = (BitmapDrawable) j0().getDrawable(R.drawable.marker_premium);
						bitmap = d.getBitmap();
					} else {
						bitmap = ((BitmapDrawable) drawable).getBitmap();
					}
				}

				// The selected marker uses the newInstance coordinates. Its title comes from the
				// bravano row whose id is selectedId without "ex:", e.g. "ex:42" looks up "42".
				markers.add(new PlacesMapFragment.LoadMarkersTask.MarkerItem(selectedId, new MarkerOptions().icon(IconFactory.fromBitmap(bitmap)).position(new LatLng(latitude, longitude)).R(Html.fromHtml(AppDatabase.queryFirstRowWithArg("bravano", "id", selectedId.replace("ex:", "")).getString("name")).toString()), new LatLng(latitude, longitude)));
			}

			// Bounds cover every marker, the selected one included, but they are only used when
			// selectedId is null.
			boundsBuilder = new LatLngBounds.Builder();
			for (MarkerItem markerItem : markers) {
				boundsBuilder.include(markerItem.position);
			}
			return null;
		}

		/**
		 * Column indexes are looked up once by name, and the default icon is resolved once per
		 * cursor: the navigationMarker image when hasValue holds and it loads, otherwise
		 * marker_premium.
		 */
		public List<MarkerItem> readMarkers(android.database.Cursor cursor) {
			List<MarkerItem> result = new ArrayList<>();
			int idColumn = cursor.getColumnIndex("id");
			int latColumn = cursor.getColumnIndex("lat");
			int lonColumn = cursor.getColumnIndex("lon");
			int titleColumn = cursor.getColumnIndex("title");
			int valueColumn = cursor.getColumnIndex("marker");

			Bitmap defaultBitmap;
			String marker = AppConfig.getStringValue("navigationMarker");
			if (!JsonParser2.hasValue(marker)) {
				BitmapDrawable d = (BitmapDrawable) j0().getDrawable(R.drawable.marker_premium);
				defaultBitmap = d.getBitmap();
			} else {
				Drawable drawable = ImageLoader.getDrawable(marker);
				if (drawable == null) {
					BitmapDrawable d = (BitmapDrawable) j0().getDrawable(R.drawable.marker_premium);
					defaultBitmap = d.getBitmap();
				} else {
					defaultBitmap = ((BitmapDrawable) drawable).getBitmap();
				}
			}

			if (cursor.moveToFirst()) {
				do {
					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// still moves the cursor forward.
					if (loadedIds.contains(cursor.getString(idColumn))) continue;

					double lat = cursor.getDouble(latColumn);
					double lng = cursor.getDouble(lonColumn);
					// A null result, including for a row whose marker column is null, falls back
					// to the default icon below.
					Bitmap userIconBitmap = ImageLoader.loadBitmap(cursor.getString(valueColumn));

					LatLng geoPoint = new LatLng(lat, lng);
					if (userIconBitmap == null) {
						result.add(new PlacesMapFragment.LoadMarkersTask.MarkerItem(cursor.getString(idColumn), new MarkerOptions()
								.icon(IconFactory.fromBitmap(defaultBitmap))
								.position(geoPoint)
								.R(DisplayUtils.formatTitle(Html.fromHtml(cursor.getString(titleColumn)).toString())), geoPoint));

					} else {
						result.add(new PlacesMapFragment.LoadMarkersTask.MarkerItem(cursor.getString(idColumn), new MarkerOptions()
								.icon(IconFactory.fromBitmap(userIconBitmap))
								.position(geoPoint)
								.R(DisplayUtils.formatTitle(Html.fromHtml(cursor.getString(titleColumn)).toString())), geoPoint));
					}
					// The id is recorded after the row is added, so later rows and later groups
					// with the same id are skipped.
					loadedIds.add(cursor.getString(idColumn));
				} while (cursor.moveToNext());
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			for (Map.Entry<MarkerHandle, String> entry : markersById.entrySet()) {
				MarkerHandle marker = entry.getKey();
				marker.remove();
			}
			markersById.clear();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// When H() is null, the method returns before the camera or markers are touched.
			if (H() == null) {
				return;
			}
			// A selected place zooms to its coordinates at level 10; otherwise the camera fits all
			// markers with 70 padding. The size check skips an empty list, since building bounds
			// with no points throws.
			if (selectedId != null) {
				if (map != null) {
					map.animateCamera(CameraFactory.atLatLngZoom(new LatLng(latitude, longitude), 10.0f));
				}
			} else if (markers.size() > 0) {
				CameraUpdate cameraUpdate = CameraFactory.atBounds(boundsBuilder.build(), 70);
				if (map != null) {
					map.animateCamera(cameraUpdate);
				}
			}

			for (MarkerItem marker : markers) {
				if (map != null) {
					// If the map was cleared meanwhile, no markers are added and markersById stays
					// empty.
					markersById.put(map.addMarker(marker.options), marker.id);
				}
			}

		}

		/**
		 * The position is kept next to the options, so doInBackground can build the bounds without
		 * reading the options back.
		 */
		public class MarkerItem {
			public String id;
			public MarkerOptions options;
			public LatLng position;

			public MarkerItem(String id, MarkerOptions options, LatLng position) {
				this.id = id;
				this.options = options;
				this.position = position;
			}
		}
	}
}
