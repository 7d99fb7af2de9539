/*
 * Shows the details of one row from the places table, looked up by the "id" string in the M()
 * bundle. T0 fills in the title and address, then the header colors and a banner. It adds an
 * images button when any image URLs exist and an info cell when the row has info HTML. It also
 * embeds a map fragment, created unless one is already registered under PlacesMapFragment.TAG.
 * When that nested PlaceMapFragment runs J0, it calls back into loadMarker, which picks a marker
 * bitmap and hands it to addMarker to place the pin and move the camera. o1 wires the viewMap
 * button to a dialog that opens navigation to the address, and the share menu item builds a maps
 * directions link.
 */
package app.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crowdcompass.app.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.Gallery;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.FeatureFlags;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Logging;
import com.tapcrowd.app.utils.Preferences;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.ShareUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import com.tapcrowd.app.utils.ViewStyler;
import com.tapcrowd.app.views.ActionDialog;
import com.tapcrowd.app.views.Cell;
import com.tapcrowd.app.views.OptionDialog;

import app.db.TapcrowdDatabase;
import locale.AppConfig;

import s2.weporicvyjjtpon_2;

public class PlaceDetailFragment extends BaseFragment {

    /**
     * Menu item id for the share entry; d1 matches on it to call sharePlace, so it must stay
     * distinct from other ids in the same menu.
     */
    private final int shareMenuId = 5782;
    /**
     * Assigned in T0 only when no fragment is found under PlacesMapFragment.TAG; o1 checks it for
     * null, but addMarker and the posted camera move dereference it directly.
     */
    private PlaceMapFragment mapFragment;
    Record place;
    View rootView;

    /**
     * Comma-separated image URLs, each followed by a comma (e.g. "a.jpg,b.jpg,"), or empty when
     * the place has none; passed whole to Gallery as the "urls" extra.
     */
    String imageUrls;

    /**
     * Map fragment holding a back reference to the detail fragment plus the marker's position and
     * title. The fields are set only by newInstance, so an instance created any other way has a
     * null placeFragment and never asks for a marker.
     */
    public static class PlaceMapFragment extends weporicvyjjtpon_2 {

        PlaceDetailFragment placeFragment;

        LatLng location;

        String title;

        public static PlaceMapFragment newInstance(PlaceDetailFragment placeFragment, LatLng location, String title) {
            PlaceMapFragment mapFragment = new PlaceMapFragment();
            mapFragment.placeFragment = placeFragment;
            mapFragment.location = location;
            mapFragment.title = title;

            return mapFragment;
        }

        @Override
        public void J0(Bundle savedInstanceState) {
            super.J0(savedInstanceState);
            // Without a back reference there is nobody to draw the marker, so the request is
            // skipped.
            if (placeFragment != null)
                placeFragment.loadMarker(location, title);
        }

        @Override
        public void W0() {
            super.W0();
        }

        /**
         * Returns the detail fragment's s0() view, or null when there is no back reference; o1
         * treats null as a reason not to attach the map click listener.
         */
        public View getMapView() {
            if (placeFragment == null) {
                return null;
            }
            else {
                return placeFragment.s0();
            }
        }

    }

    @Override
    public void P0(Bundle savedInstanceState) {
        Z1(true);
        super.P0(savedInstanceState);
    }

    @Override
    public void S0(Menu menu, MenuInflater inflater) {
        // The row is queried again here, and the share item is added only when feature flag "54"
        // is enabled for the place's eventid.
        place = TapcrowdDatabase.queryFirstRowWithArg("places", "id", M().getString("id"));
        if (FeatureFlags.isEnabled("54", place.getString("eventid"))) {
            MenuItem shareItem = menu.add(Menu.NONE, shareMenuId, Menu.NONE, AppConfig.getRawString("place_action_share"));
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            shareItem.setIcon(ViewStyler.tintIcon(H(), R.drawable.icon_share, AppConfig.getIntValue("navigationColor")));
        }
        super.S0(menu, inflater);
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.infovenue, container, false);
        // A saved "id" from savedInstanceState is used only when the lookup by the M() argument
        // returns no row.
        place = TapcrowdDatabase.queryFirstRowWithArg("places", "id", this.M().getString("id"));
        String id = place.getString("id");
        Analytics.logScreen(this, Analytics.buildPath("54", "detail", id));
        if (savedInstanceState != null && place == null) {
            place = TapcrowdDatabase.queryFirstRowWithArg("places", "id", savedInstanceState.getString("id"));
        }

        //Logo
        ImageView logo = (ImageView) rootView.findViewById(uk.co.chrisjenx.calligraphy.R.id.icon);
        logo.setVisibility(View.GONE);

        //naam
        String naam = place.getString("title", "");
        ViewStyler.setText(R.id.naamEvent, naam, rootView);

        //address
        String adres = place.getString("addr", "");
        ViewStyler.setText(R.id.address, adres, rootView);

        rootView.findViewById(R.id.header).setBackgroundColor(AppConfig.getIntValue("titleBackgroundColor"));

        ((TextView) rootView.findViewById(R.id.naamEvent)).setTextColor(AppConfig.getIntValue("titleFontColor"));
        ((TextView) rootView.findViewById(R.id.address)).setTextColor(AppConfig.getIntValue("titleFontColor"));

        // imageUrls is a field, so it is reset before building; otherwise a second T0 call would
        // append every URL again.
        imageUrls = "";
        // The place's own imageurl comes first, then every 'image' metavalue whose parent is this
        // place. For example, imageurl "a" plus one metavalue "b" gives "a,b,".
        if (place.hasValue("imageurl")) {
            imageUrls += place.getString("imageurl") + ",";
        }

        for(Record iv : TapcrowdDatabase.rawQueryAll("SELECT value FROM metavalues WHERE type == 'image' AND  " +
                "parentType == 'place' AND parentId == '" + place.getString("id") + "'")) {
            imageUrls += iv.getString("value") + ",";
        }

        // Each appended entry adds at least a comma, so a non-empty string means at least one
        // image entry was found.
        if (imageUrls.length() > 0) {
            ViewStyler.addOverlayButton(rootView, AppConfig.getRawString("place_action_images"), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(H(), Gallery.class);
                    i.putExtra("urls", imageUrls);
                    startActivity(i);

                    Tracker.instance.logEvent(
                            "photos",
                            "place",
                            place.getString("id"));
                }
            }, ViewStyler.tintIcon(H(), R.drawable.icon_images, AppConfig.getIntValue("actionImageOverlayColor")) ).setBackgroundDrawable(ViewStyler.defaultButtonBackground());
        }
        //Info

        if (place.hasValue("info")) {
            // The info HTML is rendered into a new cell, and link text in that cell is forced to
            // blue.
            Cell info = ViewStyler.addInfoCell(rootView, Html.fromHtml(place.getHtml("info", false)));

            ViewStyler.setHtml(info.textView, place.getHtml("info", false));
            info.textView.setLinkTextColor(Color.BLUE);
        }

        ViewStyler.loadBanner(this, "place", place.getString("id"), rootView);

        // An existing fragment under PlacesMapFragment.TAG is reused. Otherwise a new
        // PlaceMapFragment is built from the lat and lng strings and placed into R.id.map;
        // Double.parseDouble throws if either string is not a number.
        if ((mapFragment = (PlaceMapFragment) H().oirrutoijwoiemw().c(PlacesMapFragment.TAG)) == null) {
            mapFragment = PlaceMapFragment.newInstance(this,
                    new LatLng(
                            Double.parseDouble(place.getString("lat")),
                            Double.parseDouble(place.getString("lng"))),
                    place.getString("title"));
            mapFragment.h2(true);
            N().nqwpnvnnwpnvwvq().uioplkjhgfdsazx(R.id.map, mapFragment).weporicvyjjtpon();
        }

        return rootView;
    }

    @Override
    public boolean d1(MenuItem item) {
        switch(item.getItemId()) {
            // After sharing, super.d1 still runs, and its result is what gets returned.
            case shareMenuId:
                sharePlace();
                break;
        }
        return super.d1(item);
    }

    @Override
    public void k1() {
        super.k1();
        Tracker.instance.logView(
                "place",
                place.getString("id"));
    }

    @Override
    public void l1(Bundle outState) {
        super.l1(outState);
        // Saves the place id so that T0 can fall back to it when rebuilding.
        outState.putString("id", place.getString("id"));
    }

    @Override
    public void o1(View view, Bundle savedInstanceState) {
        super.o1(view, savedInstanceState);

        // With no map fragment or map view there is nothing to attach to, so the error is logged
        // and viewMap gets no listener.
        if (mapFragment == null || mapFragment.getMapView() == null) {
            Logging.Logger.error("Place Detail", "Failed to set map click listener");
            return;
        }

        view.findViewById(R.id.viewMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Yes button stores the always-use-maps preference, then opens a
                // google.navigation intent for the address through a chooser. The No button is
                // passed a null listener.
                ActionDialog.AlertButtonListener optionListener = new ActionDialog.AlertButtonListener() {
                    @Override
                    public void onButtonClick(View v, ActionDialog dialog) {
                        dialog.dismiss();
                        Preferences.Prefs.setAlwaysUseMaps(getContext(), Boolean.TRUE);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + place.getString("addr")));
                        startActivity(Intent.createChooser(intent, AppConfig.getRawString("place_alert_message_open_with_maps")));
                    }
                };
                OptionDialog.show(H(), false, "", AppConfig.getRawString("place_alert_message_open_with_maps"),
                        AppConfig.getRawString("general_alert_button_yes"),
                        AppConfig.getRawString("general_alert_button_no"),
                        optionListener,
                        null);
            }
        });
    }

    /**
     * Entry point from PlaceMapFragment.J0; a null position adds no marker. With no
     * navigationMarker URL, the bundled marker_premium bitmap is used at once. Otherwise
     * ImageLoader fetches the URL, and its listener uses the loaded drawable, which must be a
     * BitmapDrawable for the cast to succeed, or marker_premium when it gets null.
     */
    public void loadMarker(final LatLng position, final String title) {
        if (position == null) {
            return;
        }
        String boothmarkerurl = AppConfig.getStringValue("navigationMarker");
        if (StringUtils.isEmpty(boothmarkerurl)) {
            addMarker(position, title, ((BitmapDrawable)j0().getDrawable(R.drawable.marker_premium)).getBitmap());
        } else {
            ImageLoader.loadDrawable(boothmarkerurl, new ImageLoader.OnDrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    if (drawable == null) {
                        showMarker(PlaceDetailFragment.this, position, title, ((BitmapDrawable)j0().getDrawable(R.drawable.marker_premium)).getBitmap());
                    } else {
                        showMarker(PlaceDetailFragment.this, position, title, ((BitmapDrawable) drawable).getBitmap());
                    }
                }
            });
        }
    }

    /**
     * Static bridge that lets the anonymous listener in loadMarker reach the private addMarker.
     */
    static void showMarker(PlaceDetailFragment instance, LatLng position, String title, Bitmap marker) {
        instance.addMarker(position, title, marker);
    }

    /**
     * Issues two separate p2 map callbacks. The first adds the marker and routes map taps to
     * viewMap. The second is posted on the map container and moves the camera using position and
     * 12.
     */
    private void addMarker(final LatLng position, final String title, Bitmap marker) {
        mapFragment.p2(new s2.sviapqwqwpteorp_2() {
            @Override
            public void begkelgelgbkewg(s2.wergergesddfbwq_2 googleMap) {

                googleMap.sviapqwqwpteorp().begkelgelgbkewg(false);
                googleMap.begkelgelgbkewg(
                        new MarkerOptions().position(position)
                                .R(Html.fromHtml(title).toString())
                                .L(u2.ergbrbfbfbbbbfb_2.begkelgelgbkewg(marker)));

                // A tap on the map acts like the viewMap button
                googleMap.dasdvswewpowieq(new s2.wergergesddfbwq_2.wergeegkjgrgern_2() {
                    @Override
                    public void begkelgelgbkewg(LatLng position) {
                        // s0() is null once the view is gone, and then the tap does nothing.
                        if (s0() != null)
                            s0().findViewById(R.id.viewMap).performClick();
                    }
                });
            }

        });

        /* Create a map cameraposition */
        new CameraPosition.Builder().target(position).wergeegkjgrgern(50f).build();

        // Posting defers the camera move to a later pass of the map view's message queue instead
        // of running it inside this call.
        rootView.findViewById(R.id.map).post(new Runnable() {
            @Override
            public void run() {
                getMapFragment(PlaceDetailFragment.this).p2(new s2.sviapqwqwpteorp_2() {
                    @Override
                    public void begkelgelgbkewg(s2.wergergesddfbwq_2 googleMap) {
                        googleMap.kvnkasjvnaksdsj(s2.ergbrbfbfbbbbfb_2.ergbrbfbfbbbbfb(position, 12));
                    }
                });
            }
        });
    }

    static PlaceMapFragment getMapFragment(PlaceDetailFragment detailFragment) {
        return detailFragment.mapFragment;
    }

    public void sharePlace() {

        String title = place.getString("title", "");
        String googleUrl = "https://www.google.com/maps/dir/?api=1&destination=";
        String address = place.getString("addr");
        String wrapUrl = googleUrl + Uri.encode(address);
        String text = title + "\n" + wrapUrl;

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, AppConfig2.getInstance().getAppName(H()));
        i.putExtra(android.content.Intent.EXTRA_TEXT, text);

        ShareUtils.share(H(), Html.fromHtml(text).toString(), null, AppConfig.getRawString("place_action_share"), wrapUrl);

        Tracker.instance.logEvent("share", "place", place.getString("id"));
    }
}
