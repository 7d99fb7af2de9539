/*
 * Shows a banner of ads inside a container view. loadAds builds one ImageView per ad and shows a
 * single ad directly. With several ads it wraps each one in an AdSlot, whose CountDownTimer slides
 * that ad out and the next one in, looping back to the first after the last. Slots share the
 * fragment's slots list and currentIndex, which startCurrentSlot and stopCurrentSlot use to resume
 * or cancel only the running timer. recordView counts ad views per path in the 'logscores' table,
 * and flushPendingViews turns those counts into 'adview' tracking events and deletes them. A
 * static hostActivity, set by attachToActivity and cleared in W0, is used whenever H() returns
 * null.
 */
package app.launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppConfig2;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.SessionManager;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.Tracker;
import fb.Pair;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends Fragment {
		
    /**
     * Stored only when loadAds runs while s0() returns null; k1 later calls loadAds again with it.
     */
    private Analytics.AdSource adSource;
    /**
     * Parent that receives the banner ImageViews, set by onCreateView or attachToActivity;
     * computeBannerHeight reads its resources, so it must be set before that call.
     */
    private ViewGroup container;
    /**
     * Static, so the static nested AdSlot can reach it; every instance of the fragment shares it,
     * so the latest attachToActivity call sets it for all and W0 clears it for all.
     */
    private static Activity hostActivity;
    /**
     * Path passed to the previous recordView call, used to skip counting the same path twice in a
     * row.
     */
    private String lastPath = "";
    /**
     * Inflated layout kept so that a later onCreateView can return it again instead of inflating.
     */
    private View rootView;
    /**
     * Set when the cached root view is reused, so J0 does not hide the separator a second time.
     */
    private boolean viewReused;

    // Ad-related
    private List<AdSlot> slots;
    /**
     * Index into slots of the slot whose timer is running; each slot's onFinish advances it, and
     * it goes back to 0 whenever slots is rebuilt.
     */
    private int currentIndex;

    /**
     * Counts an ad view. View events are stored in DB table 'logscores' and sent
     * when the fragment is paused.
     *
     * @param adId ID of the advertisement
     * @param path Analytics endpoint path
     */
    private void recordView(String adId, final String path) {
        // Counts only when the path differs from the previous call's: A, A gives one count, but A,
        // B, A gives three. lastPath is still updated below when the path is null or empty.
        if (path != null && !path.isEmpty() && !lastPath.equals(path)) {
            // Check for existing entry for the same path
            Record result = TapcrowdDatabase.queryFirstRowWithArg("logscores", "path", path);

            // For an existing row, the stored score text is parsed and incremented, so "4" becomes
            // "5"; a row without a score is treated as 0.
            if (result.hasKey("path")) {
                // Entry exists, increment its score
                int temp = Integer.parseInt(result.getOrDefault("score", "0")) + 1;

                ContentValues cv = new ContentValues();
                cv.put("score", temp + "");

                // Single quotes in the stored path are doubled so the path fits inside the quoted
                // SQL literal of the where clause.
                TapcrowdDatabase.updateRowsWhere("logscores", cv, "path = '" + String.valueOf(result.getValue("path")).replace("'", "''") + "'");

            } else {
                // Create a new record
                ContentValues cv = new ContentValues();
                // A first sighting of a path creates a row with score "1", tied to the ad id for
                // the later tracking event.
                cv.put("adid", adId);
                cv.put("path", path);
                cv.put("score", "1");

                TapcrowdDatabase.insertRow("logscores", cv);
            }
        }
        lastPath = path;
    }

	public static AdFragment newInstance(){
		AdFragment fragment = new AdFragment();
		return fragment;
	}


    /**
     * Sends one 'adview' event per stored row, carrying the adid and the row's score (default
     * "0"), then deletes all rows so counting starts again from zero.
     */
    private void flushPendingViews(Context context) {
        // Send the stored ad view scores, then clear them
        List<Record> records = TapcrowdDatabase.queryAllRows("logscores");

        for (Record address : records) {
            Pair<String, String> pair = new Pair<>("score",
                    address.getOrDefault("score", "0"));

            Tracker.Analytics.track("adview",
                    "ad",
                    address.getValue("adid"), pair);
        }

        // A null selection deletes every row; this runs after the loop so each row is sent before
        // it is removed.
        TapcrowdDatabase.deleteRows("logscores", null, null);
    }

    /** Sizes a banner image to the full width and the computed banner height. */
    private void applyBannerSize(ImageView view) {
        View container = this.container;
        // Sizing is skipped until the container exists, because computeBannerHeight reads the
        // container's display metrics.
        if (container != null && container.getResources() != null && view != null) {
            int height = computeBannerHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * One carousel entry: its banner view, the timer that ends its turn, and its slide animations.
     * The constructor adds the view to the container and leaves it hidden until the carousel shows
     * it.
     */
    private static class AdSlot {
        private ImageView imageView;
        private CountDownTimer timer;
        TranslateAnimation slideIn;
        TranslateAnimation slideOut;
        private AdFragment parent;
        private String viewUrl;
        private String adId;
        private String linkUrl;

        public AdSlot(CountDownTimer timer, ImageView imageView, ViewGroup container, AdFragment parent, String viewUrl, String adId, String linkUrl) {
            // Falls back to the static hostActivity when H() returns null, so animations can be
            // built from the display width.
            Activity activity = parent.H() == null ? hostActivity : parent.H();

            this.timer = timer;
            this.imageView = imageView;
            this.parent = parent;
            this.viewUrl = viewUrl;
            this.adId = adId;
            this.linkUrl = linkUrl;
            container.addView(this.imageView);
            prepareAnimations(activity);
            // Hidden right after being added, so only the slot the carousel starts becomes
            // visible.
            hide();
        }

        /**
         * Static accessors that let the banner click listener read the slot found in the view's
         * tag.
         */
        static String getAdId(AdSlot slot) {
            return slot.adId;
        }

        static CountDownTimer getTimer(AdSlot slot) {
            return slot.timer;
        }

        static String getLinkUrl(AdSlot slot) {
            return slot.linkUrl;
        }

        private void prepareAnimations(Activity activity) {
            // Distances come from the display width. With a width of 1080, slideIn moves from
            // x=1080 to 0 and slideOut moves from 0 to -1080.
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();

            slideIn = new TranslateAnimation(width, 0, 0, 0);
            slideOut = new TranslateAnimation(0, -width, 0, 0);

            // Set animation durations (in msec)
            int duration = 500;

            slideIn.setDuration(duration);
            slideOut.setDuration(duration);

            // fillAfter keeps the view at the end position; the listener below then sets it to
            // GONE once it has left the screen, so it stops taking layout space.
            slideOut.setFillAfter(true);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    AdSlot.this.hide();
                }
            });

            slideIn.setFillAfter(true);
        }

        /**
         * Cancels this slot's timer and hides it; onFinish calls it on every slot before the
         * handover animations run.
         */
        public void reset() {
            timer.cancel();
            hide();
        }

        public void slideOut() {
            Activity activity;

            if (parent.H() == null)
            {
                activity = hostActivity;
            }
            else
            {
                activity = parent.H();
            }

            // The animations are rebuilt before each slide so the distance matches the current
            // width; with no activity available, the previous animations are reused.
            if (activity != null) {
                prepareAnimations(activity);
            }

            // Made VISIBLE before animating, since a GONE view is not drawn and the slide would
            // not show.
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(slideOut);
        }

        public void show() {
            imageView.setVisibility(View.VISIBLE);
        }

        public void slideIn() {
            Activity activity;

            if (parent.H() == null) {
                activity = hostActivity;
            } else {
                activity = parent.H();
            }

            if (activity != null) {
                prepareAnimations(activity);
            }

            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(slideIn);

            // A view is recorded only for slots with a view URL, and only when analytics is
            // enabled or NetworkUtils.isValid accepts the API key; the "/view" suffix builds the
            // path that recordView keys on.
            if (viewUrl != null && !viewUrl.isEmpty()) {
                if (Analytics.enabled || NetworkUtils.isValid(Analytics.apiKey)) {
                    parent.recordView(adId, viewUrl + "/view");
                }
            }
        }

        public void pause() {
            timer.cancel();
        }

        public void hide() {
            imageView.setVisibility(View.GONE);
        }

        public void start() {timer.start();}
    }

    /**
     * Starts only the timer at currentIndex; a null or empty list, as with a single ad, is
     * ignored.
     */
    public void startCurrentSlot()
    {
        if(slots != null && slots.size() > 0) {
            slots.get(currentIndex).start();
        }
    }

    /**
     * Cancels only the current slot's timer, so the carousel stops advancing; startCurrentSlot
     * later restarts that same slot's full duration.
     */
    public void stopCurrentSlot()
    {
        if(slots != null && slots.size() > 0) {
            slots.get(currentIndex).pause();
        }
    }

	@Override
	public void J0(Bundle savedInstanceState) {
		super.J0(savedInstanceState);
        // A reused root view already had its separator hidden on the first pass.
        if(viewReused) return;

		s0().findViewById(R.id.sep).setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
        // The inflated view is cached. On later calls it is first detached from its old parent,
        // because a view can have only one parent.
        if(NetworkUtils.isViewNull(rootView)) {
            v = rootView = inflater.inflate(R.layout.ads, container, false);
        }
        else {
            v = rootView;
            ((ViewGroup)v.getParent()).removeView(v);
            viewReused = true;
        }

		this.container = container;
		return v;
	}

    @Override
    public void U0() {
        super.U0();
    }

	@Override
	public void W0() {
		super.W0();
        // Clears the shared activity reference and the cached view, so the next onCreateView
        // inflates a fresh layout.
        hostActivity = null;
        rootView = null;
	}


	@Override
	public void f1() {
        // Pending view counts are flushed through the application context before super runs and
        // before the current timer is stopped.
        Context parentActivity = H();
        if(parentActivity != null) {
            Context c = parentActivity.getApplicationContext();

            if (c != null) {
                flushPendingViews(c);
            }
        }

        super.f1();

        stopCurrentSlot();
    }	

	@Override
	public void k1() {
        super.k1();
		
		// Loads a source that was saved while s0() was null; otherwise, if
		// NetworkUtils.shouldLoadAds accepts the host's class, it only logs the screen.
		if(adSource != null)
			loadAds(adSource);
        else if(NetworkUtils.shouldLoadAds(H().getClass()))
            Analytics.logScreen(AdFragment.this, "");

        startCurrentSlot();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        Activity activity = H();

        // Every slot's animations are re-initialized for the new width and every slot is hidden;
        // currentIndex and the timers are left unchanged.
        if(slots != null && activity != null) {
            // Reinitialize the slide animations for the new screen width
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();

            for (AdSlot slot : slots) {
                slot.slideIn.initialize(width, 0, 0, 0);
                slot.slideOut.initialize(0, -width, 0, 0);

                slot.hide();
            }
        }
	}


    // Helpers

    /**
     * Computes the banner height: 55dp, doubled on tablets.
     * @return banner height in pixels
     */
    public int computeBannerHeight() {

        // 55dp is converted to pixels using the display density: density 2.0 gives 110 px, doubled
        // to 220 px on tablets.
        int dp = 55;

        // Calculate height
        DisplayMetrics dm = container.getResources().getDisplayMetrics();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
        if (AppConfig2.isTablet) height *= 2;

        return height;
    }

    public void loadAds(Analytics.AdSource as)
	{
        View thisView = s0();
        final Activity activity = H() == null ? hostActivity : H();

        // With no view from s0(), the container is used to decide whether drawing is possible.
        if(thisView == null) //Fall back to the container when the fragment has no view
            thisView = container;

        // When slots already exist and the current event's 'launcherview' value is "slidein", the
        // method returns before cancelling or rebuilding anything.
        if(slots != null && !slots.isEmpty() && TapcrowdDatabase.queryFirstRowWithArg("events", "id", SessionManager.getInstance().getCurrentId()).getOrDefault("launcherview", "").equals("slidein"))
        {
            AppConfig2.Logger.log("AdFragment", "Ads not displayed due slidein launcher");
            return;
        }

        // Old timers are cancelled before the list is replaced, so no earlier onFinish can advance
        // the new carousel.
        if(this.slots != null) {
            for(AdSlot s: slots) {
                s.timer.cancel();
            }
        }
		
		// Without s0(), the source is kept for k1; if the container is also missing there is
		// nothing to draw into, so the method stops.
		if(s0() == null)
		{
			adSource = as;
			
			if(thisView == null)
				return;
		}

		// On tablets, a carousel that has already been built is not rebuilt.
		if (AppConfig2.isTablet && this.slots != null)
			return;

        if (container == null) {
            AppConfig2.Logger.log("AdFragment", "Ads not displayed due container");
            return;
        }

        slots = new ArrayList<>();
        currentIndex = 0;

		final List<Analytics.Ad> ads = as.getAds();
        // Old banner views are removed before the new ones are added.
        container.removeAllViews();
        final int adCount = ads.size();

        for(int i = 0; i < adCount; i++) {
            final Analytics.Ad a = ads.get(i);

            final int slotIndex = i;
            int nextInt = i+1;
            // The next index wraps to 0 after the last ad: with 3 ads, slots 0, 1, 2 hand over to
            // 1, 2, 0.
            final int nextSlotIndex = nextInt > adCount - 1 ? 0 : nextInt;

            final ImageView iv = new ImageView(container.getContext());
            applyBannerSize(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setContentDescription(AppConfig.getRawString("general_action_banner"));

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkUrl;
                    String ad;

                    // Use currently visible banner
                    if (adCount > 1) {
                        // With several ads, the timer callbacks keep the view's tag set to an
                        // AdSlot, which gives the link and id. With one ad the tag holds the ad
                        // itself, so the captured ad is used instead.
                        AdSlot slot = (AdSlot) v.getTag();

                        linkUrl = AdSlot.getLinkUrl(slot);
                        ad      = AdSlot.getAdId(slot);
                    } else {
                        linkUrl = a.getClickUrl();
                        ad      = a.getId();
                    }

                    // A blank link makes the tap do nothing; otherwise the URL opens with extras
                    // that mark it as coming from an ad click.
                    if(!StringUtils.isBlank(linkUrl)) {

                        if (a.getViewUrl() != null) {
                            Tracker.Analytics.track("adclick", "ad", ad);
                        }

                        Intent i = new Intent();
                        i.putExtra("url", linkUrl);
                        i.putExtra("fromAdClick", true);
                        Navigator.openUrl((FragmentActivity) activity, linkUrl, i);
                    }
                }
            });

            // Loads the image asynchronously. A null bitmap leaves the view empty; otherwise the
            // top-left pixel colors the background, so the space that FIT_CENTER leaves matches
            // the banner's edge.
            ImageLoader.load(a.getImageUrl(), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);

                        // Fill the background with the banner's corner color
                        int pixel = bitmap.getPixel(0, 0);
                        iv.setBackgroundColor(pixel);
                    }
                }
            });

            // Single image is displayed without carousel
            if (ads.size() == 1) {
                // A single ad is added directly without an AdSlot, so slots stays empty and the
                // slot start and stop calls do nothing.
                iv.setTag(ads.get(0));
                container.addView(iv);

                // Log the view once per session
                if(a.getLoggedThisSession().equals("0") && a.getViewUrl() != null)
                {
                    String stat = a.getViewUrl();

                    recordView(a.getId(), stat + "/view");

                    a.setLoggedThisSession("1");

                    ContentValues values = new ContentValues();
                    values.put("logged_this_session", "1");
                    TapcrowdDatabase.updateRowsWhere("ad", values, "id = '" + String.valueOf(a.getId()).replace("'", "''") + "'");
                }
            } else {
                // If ad carousel mode
                if (ads.size() > 1) {
                    // Log only first ad
                    Analytics.Ad first = ads.get(0);
                    // Every pass of the loop records the first ad's path, but recordView's
                    // lastPath check lets only the first of these calls count.
                    if (first != null) {
                        String stat = first.getViewUrl();
                        if (stat != null) {
                            recordView(first.getId(), stat + "/view");
                        }
                    }
                }

                // Set up the ad slot with timer
                this.slots.add(
                        new AdSlot(new CountDownTimer(a.getDuration(), a.getDuration()) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The tag is refreshed to this slot so that a tap during its turn
                                // resolves to this slot's link.
                                iv.setTag(AdFragment.getSlots(AdFragment.this).get(slotIndex));
                            }

                            @Override
                            public void onFinish() {
                                // Reset all slots
                                for (AdSlot s : AdFragment.getSlots(AdFragment.this)) {
                                    // Every slot is reset first. The outgoing slot then slides
                                    // out, and the next slot slides in, starts its own timer and
                                    // becomes currentIndex, which keeps the carousel looping.
                                    s.reset();
                                }

                                // Slide out the current slide
                                AdFragment.getSlots(AdFragment.this).get(slotIndex).slideOut();

                                // Set next slide visible
                                AdFragment.getSlots(AdFragment.this).get(nextSlotIndex).slideIn();
                                AdFragment.getSlots(AdFragment.this).get(nextSlotIndex).start();

                                AdFragment.setCurrentIndex(AdFragment.this, nextSlotIndex);

                                iv.setTag(AdFragment.getSlots(AdFragment.this).get(nextSlotIndex));
                            }
                        },
                                iv,
                                container,
                                AdFragment.this,
                                a.getViewUrl(),
                                a.getId(),
                                a.getClickUrl()
                    )
                );
            }
        }

        // Start first ad
        if (this.slots.size() > 1) {
            // Only a carousel is started here; the first slot is shown without an animation or a
            // view record.
            this.slots.get(0).show();
            this.slots.get(0).start();
        }

        // Hide ads if none
        View sep = container.findViewById(R.id.sep);

        // The container and the separator are hidden when the source has no ads, and shown
        // otherwise.
        if (as.getAds().size() == 0) {
            container.setVisibility(View.GONE);
            if (sep != null) sep.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            if (sep != null) sep.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Static accessors through which the timer callbacks and the nested class read and change
     * fragment state.
     */
    static List<AdSlot> getSlots(AdFragment adFragment)
    {
        return adFragment.slots;
    }

    static void setCurrentIndex(AdFragment adFragment, int index)
    {
        adFragment.currentIndex = index;
    }

    static void recordViewStatic(AdFragment adFragment, String adId, String path)
    {
        adFragment.recordView(adId, path);
    }

    static Activity getHostActivity() {
        return hostActivity;
    }

    /**
     * Takes the given activity's R.id.container as the banner parent, so ads can be shown without
     * going through onCreateView. It also stores the activity in the shared static, loads the ads
     * and starts the current slot.
     */
    public void attachToActivity(Analytics.AdSource as, Activity visualHost)
    {
        // Store references and load first ad in stack.
        container = (ViewGroup)visualHost.findViewById(R.id.container);
        hostActivity = visualHost;
        loadAds(as);
        startCurrentSlot();
    }
}
