package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryType;
import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.utils.AppConfig;

/**
 * Adapter to use in the user delivery history.
 */
public class DeliveryHistoryAdapter extends ArrayAdapter<Delivery> {

	/**
	 * Context to hold.
	 */
	private Context context;

	/**
	 * Date format to convert longs into readable dates, using {@link DateFormat#SHORT} for both the date and
	 * the time.
	 */
	private DateFormat dateFormat;

	/**
	 * Layout inflater used to create the cells.
	 */
	private LayoutInflater inflater;



	/**
	 * Constructor. Instantiates the date formatter as well as the layout inflater.
	 *
	 * @param context   Context to use.
	 * @param deliveries List of deliveries make avaliable to the adapter.
	 */
	public DeliveryHistoryAdapter(final Context context, final List<Delivery> deliveries) {
		// Resource id 0 is never inflated by ArrayAdapter because getView is overridden and
		// inflates cell_delivery_history itself.
		super(context, 0, deliveries);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// SHORT date and time styles follow the default locale at construction time; a later
		// locale change needs a new adapter.
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}



	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Initialization
		DeliveryHistoryHolder holder;
		// A recycled cell keeps its holder in the tag, so bind must reset every field or values
		// from the previous row stay visible.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_delivery_history, parent, false);
			holder = new DeliveryHistoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeliveryHistoryHolder) convertView.getTag();
		}
		// Assign data
		Delivery deliveryData = getItem(position);
		// bind also collapses the details, so a recycled cell never shows the previous row's
		// expanded state.
		holder.bind(deliveryData);
		// Job done
		return convertView;
	}



	/**
	 * Inner class to hold references to objects in the XML.
	 *
	 */
	private class DeliveryHistoryHolder {

		/**
		 * Icon for the type of vehicle used in the delivery.
		 */
		private ImageView typeIcon;

		/**
		 * Text with the time in which this delivery was made.
		 */
		private TextView timeText;

		/**
		 * Text with the delivery ID, as provided by the servers.
		 */
		private TextView idText;

		/**
		 * Text with the price obtained doing this delivery.
		 */
		private TextView priceText;

		/**
		 * Layout for the client rating.
		 */
		private ViewGroup ratingView;

		/**
		 * Expand arrow when showing the details of this delivery.
		 */
		private ImageView expandButton;

		/**
		 * Layout with all the information of this delivery.
		 */
		private View detailsView;

		/**
		 * Text with the number of stops done in this delivery.
		 */
		private TextView stopsText;

		/**
		 * Text with all parcels in all stops combined.
		 */
		private TextView parcelsText;

		/**
		 * Text with the service type used in this delivery.
		 */
		private TextView serviceTypeText;

		/**
		 * Price text in the details view.
		 */
		private TextView detailPriceText;

		/**
		 * Layout for the rating in the details view.
		 */
		private ViewGroup detailRatingView;



		/**
		 * Constructor.
		 *
		 * @param parent Parent view.
		 */
		public DeliveryHistoryHolder(final View parent) {
			// Initialization
			typeIcon = parent.findViewById(R.id.history_day_vehicle_type);
			timeText = parent.findViewById(R.id.cell_history_day_time_text_view);
			idText = parent.findViewById(R.id.cell_history_day_id_text_view);
			priceText = parent.findViewById(R.id.cell_history_day_price_text_view);
			ratingView = parent.findViewById(R.id.cell_history_day_rating_view);
			expandButton = parent.findViewById(R.id.cell_history_day_expand_detail_button);
			detailsView = parent.findViewById(R.id.cell_history_day_details_view);
			stopsText = parent.findViewById(R.id.cell_history_day_details_stops_view);
			parcelsText = parent.findViewById(R.id.cell_history_day_details_parcels_view);
			serviceTypeText = parent.findViewById(R.id.cell_history_day_details_servicetype_view);
			detailPriceText = parent.findViewById(R.id.cell_history_day_details_price_view);
			detailRatingView = parent.findViewById(R.id.cell_history_day_details_rating_view);
			// Click listener
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expansion lives only in the view's visibility, not in the Delivery, so it is
					// lost when the cell is rebound.
					setDetailsExpanded(detailsView.getVisibility() != View.VISIBLE);
				}
			});
		}



		/**
		 * Sets the rating of a delivery.
		 *
		 * @param ratingView   View to use to display this rating.
		 * @param deliveryRating Rating to display, <code>null</code> hides the view.
		 */
		private void setRating(ViewGroup ratingView, Integer deliveryRating) {
			// A null rating hides the whole group. Otherwise a star is lit when its child index is
			// below the rating, e.g. rating 3 over five star images lights the first three.
			ratingView.setVisibility(deliveryRating != null ? View.VISIBLE : View.GONE);
			if (deliveryRating != null) {
				for (int i = 0; i < ratingView.getChildCount(); i++) {
					View child = ratingView.getChildAt(i);
					// Non-image children are skipped but still count toward the index i, so they
					// shift which stars light up.
					if (child instanceof ImageView) {
						((ImageView)child).setImageResource(i < deliveryRating ? R.drawable.ic_star_on : R.drawable.ic_star);
					}
				}
			}
		}



		/**
		 * Shows or hides the details of this delivery.
		 *
		 * @param expand If the details should be shown, <code>true</code>.
		 */
		private void setDetailsExpanded(boolean expand) {
			// Hide or expand
			detailsView.setVisibility(expand ? View.VISIBLE : View.GONE);
			// Arrow up means expanded, arrow down means collapsed.
			expandButton.setImageResource(expand ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
		}



		/**
		 * Binds the given data to this holder.
		 *
		 * @param deliveryData Data to bind.
		 */
		public void bind(final Delivery deliveryData) {
			// Transport type.
			TransportType transportType = TransportType.fromInteger(deliveryData.getTransportTypeId());
			// Resource 0 clears the icon when the transport type id is unknown.
			typeIcon.setImageResource(transportType != null ? transportType.getRegularIcon() : 0);
			// Time text
			timeText.setText(dateFormat.format(new Date(deliveryData.getCreationDate())));
			// ID text
			idText.setText(context.getString(R.string.history_delivery_id, deliveryData.getDeliveryId()));
			// Stops
			List<Waypoint> waypoints = DeliveryManager.getInstance().getWaypoints(deliveryData);
			// A null waypoint list is shown as 0 stops.
			stopsText.setText("" + (waypoints != null ? waypoints.size() : 0));
			// Quantity of parcels
			List<pt.ctt.d2.courier.datamodel.DeliveryObject> objects = deliveryData.getObjects();
			parcelsText.setText("" + DeliveryManager.getInstance().getTotalQuantity(objects));
			// Service type text
			DeliveryType deliveryType = DeliveryType.fromInteger(deliveryData.getDeliveryTypeId());
			// An unknown delivery type clears the service text.
			serviceTypeText.setText(deliveryType != null ? deliveryType.toString() : null);
			// Price
			Double price = AppConfig.showPriceValues(context) ? deliveryData.getPrice() : null;
			priceText.setText(price != null ? context.getString(R.string.history_price, price) : null);
			detailPriceText.setText(price != null ? context.getString(R.string.history_price, price) : "-");
			// Rating
			setRating(ratingView, deliveryData.getRatingClient());
			// The row and the details show the same client rating.
			setRating(detailRatingView, deliveryData.getRatingClient());
			// Expanded?
			setDetailsExpanded(false);
		}
	}

}
