/*
 * Shows event records as RecyclerView cards with the name, formatted date range, venue name, a
 * cover photo or fallback colour, and a live badge. The constructor fixes today's date once as a
 * yyyyMMdd integer. onBindViewHolder looks up the venue in the database for each bind and compares
 * the event's dates with today. Tapping a card starts LoopdSplashActivity with the event id kept
 * on the holder.
 */
package app.events;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.crowdcompass.app.R;
import com.tapcrowd.app.loopdcontainer.LoopdSplashActivity;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.StringUtils;
import app.db.TapcrowdDatabase;
import app.locale.AppConfig;
import app.locale.ControlConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventCardAdapter extends RecyclerView.Adapter<EventCardAdapter.EventCardHolder> {

	List<Record> events;
	private Context context;
	/**
	 * Set only in the constructor, so it stays the same for the adapter's whole lifetime.
	 */
	int todayDate;

	public EventCardAdapter(Context context, List<Record> events) {
		this.events = events;
		this.context = context;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd", Locale.ENGLISH);
		// Because yyyyMMdd integers sort in the same order as calendar days, plain int comparison
		// decides the live state; Locale.ENGLISH keeps the digits ASCII so parseInt can read them.
		todayDate = Integer.parseInt(sdf.format(cal.getTime()));
	}

	@Override
	public void onBindViewHolder(final EventCardHolder holder, int position) {
		Record record = events.get(position);
		// A database query runs on every bind; a null result or a venue without a name hides the
		// location row.
		Record venue = TapcrowdDatabase.queryFirstRowWithArg("venues", "eventid", record.get("id"));
		// The listener reads the id from the holder when clicked, so a recycled holder opens
		// whichever event it currently shows.
		holder.eventId = record.get("id");

		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (context != null && holder.eventId != null) {
					Intent intent = new Intent(context, LoopdSplashActivity.class);
					intent.putExtra(LoopdSplashActivity.EXTRA_FROM_EVENT_LIST, true);
					intent.putExtra("eventid", holder.eventId);
					context.startActivity(intent);
				}
			}
		});

		//Date
		String datefrom = record.get("datefrom");
		String dateto = record.get("dateto");
		String dateStr = StringUtils.formatDateRange(context, datefrom, dateto);

		//Set text
		holder.nameView.setText(record.get("name"));
		holder.dateView.setText(dateStr);

		//Location
		if (venue != null && venue.has("name")) {
			holder.locationWrapper.setVisibility(View.VISIBLE);
			holder.locationView.setText(venue.get("name"));
		} else {
			// Recycled holders keep their old visibility, so both branches must set it.
			holder.locationWrapper.setVisibility(View.GONE);
		}

		if (record.has("eventcoverphoto")) {
			ImageLoader.load(holder.iconBackground, record.get("eventcoverphoto"));
		} else {
			// Clears any photo a recycled holder still shows, so the fallback colour is visible.
			holder.iconBackground.setImageDrawable(null);
			int buttonBackgroundColor = ControlConfig.getControlIntForApp("buttonBackgroundColor", record.get("appid"), record.get("id"));
			holder.iconBackground.setBackgroundColor(buttonBackgroundColor);
		}

		//Set live indicator animation, shown only while the event runs today
		int liveVisibility = toDate(datefrom) <= todayDate && todayDate <= toDate(StringUtils.isEmpty(dateto) ? datefrom : dateto) ? View.VISIBLE : View.GONE;
		// With no end date the start date is used, so the event is live only on that day; an empty
		// start gives 0 and always counts as started.
		holder.liveIndicator.setVisibility(liveVisibility);
		holder.liveLabel.setVisibility(liveVisibility);
		// The animation is attached on every bind, even when the indicator is hidden.
		holder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

		//Set text
		holder.liveLabel.setText(AppConfig.getRawString("homescreen_label_live"));
	}

	/** A "yyyy-MM-dd ..." date as a yyyyMMdd integer, like todayDate; 0 when there is none. */
	private static int toDate(String date) {
		// Reads the first ten characters with hyphens removed, so a non-empty date must have at
		// least ten characters, and these must turn into digits.
		return StringUtils.isEmpty(date) ? 0 : Integer.parseInt(date.substring(0, 10).replace("-", ""));
	}

	@Override
	public EventCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_loopd_event_card_timeline, parent, false);
		EventCardHolder holder = new EventCardHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		return events.size();
	}

	/**
	 * Finds each child view once per inflated card; eventId is set again on every bind.
	 */
	public static class EventCardHolder extends RecyclerView.ViewHolder {
		CardView card;
		TextView dateView;
		TextView nameView;
		TextView locationView;
		ImageView iconBackground;
		ImageView liveIndicator;
		LinearLayout locationWrapper;
		TextView liveLabel;
		String eventId;

		public EventCardHolder(View itemView) {
			super(itemView);

			card = (CardView) itemView.findViewById(R.id.card_view);
			dateView = (TextView) itemView.findViewById(R.id.event_date);
			nameView = (TextView) itemView.findViewById(R.id.event_name);
			locationView = (TextView) itemView.findViewById(R.id.event_location);
			iconBackground = (ImageView) itemView.findViewById(R.id.event_icon_background);
			liveIndicator = (ImageView) itemView.findViewById(R.id.event_live_indicator);
			locationWrapper = (LinearLayout) itemView.findViewById(R.id.event_location_wrapper);
			liveLabel = (TextView) itemView.findViewById(R.id.event_live_label);
		}
	}
}
