/*
 * Fills the rows of a delivery list from Delivery items. getView inflates cell_delivery once per
 * row view and keeps a DeliveryHolder in its tag, so reused rows skip the view lookups; bind then
 * fills streets, stops, duration, objects and price. A DeliveryWithSummary supplies most values;
 * for a plain delivery the stop count comes from DeliveryManager's waypoints.
 */
package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryObjectType;
import pt.ctt.d2.courier.datamodel.DeliveryObjectTypeAggregate;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.datamodel.StreetsStartEnd;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.utils.AppConfig;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

/**
 * Adapter for the pending and current delivery lists: streets from start to end, stops, estimated
 * duration, objects and, where prices are shown, the price.
 */
public class DeliveryAdapter extends ArrayAdapter<Delivery> {
	private final Context context;
	private final LayoutInflater inflater;

	public DeliveryAdapter(final Context context, final List<Delivery> deliveries) {
		// getView inflates cell_delivery itself, so no resource id is given.
		super(context, 0, deliveries);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		DeliveryHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_delivery, parent, false);
			holder = new DeliveryHolder(convertView);
			// The else branch casts this tag back, so any reused row must have come from this
			// adapter.
			convertView.setTag(holder);
		} else {
			holder = (DeliveryHolder) convertView.getTag();
		}
		holder.bind(getItem(position));
		return convertView;
	}

	/**
	 * References to the cell's views.
	 */
	private class DeliveryHolder {
		private final TextView streetsText;
		private final TextView stopsText;
		private final TextView durationText;
		private final TextView objectsText;
		private final TextView priceText;

		DeliveryHolder(final View parent) {
			streetsText = parent.findViewById(R.id.cell_delivery_streets);
			stopsText = parent.findViewById(R.id.cell_delivery_stops);
			durationText = parent.findViewById(R.id.cell_delivery_duration);
			objectsText = parent.findViewById(R.id.cell_delivery_objects);
			priceText = parent.findViewById(R.id.cell_delivery_price);
		}

		/**
		 * A delivery without summary (e.g. one restored from the preferences) shows its own stops
		 * and leaves streets, duration and objects empty.
		 */
		void bind(final Delivery delivery) {
			DeliveryWithSummary summary = delivery instanceof DeliveryWithSummary
					? (DeliveryWithSummary) delivery : null;

			// A missing street pair, or a null start or end, puts an empty string into the format
			// rather than the text null.
			StreetsStartEnd streets = summary != null ? summary.getStreetsStartEnd() : null;
			streetsText.setText(context.getString(R.string.push_notifications_message_streets,
					streets != null ? HtmlTextUtils.nullToEmpty(streets.getStreetStart()) : "",
					streets != null ? HtmlTextUtils.nullToEmpty(streets.getStreetEnd()) : ""));

			// Without a summary, the count is the size of DeliveryManager's waypoint list for this
			// delivery, e.g. 3 stored waypoints give 3 stops.
			int stops = summary != null ? summary.getWaypointsCount()
					: DeliveryManager.getInstance().getWaypoints(delivery).size();
			stopsText.setText(context.getString(R.string.cell_delivery_stops, stops));

			// Null text clears any duration left over from a reused row.
			durationText.setText(summary != null ? context.getString(
					R.string.cell_delivery_duration, summary.getEstimatedDurationMins()) : null);

			// One line per object type, e.g. the type's label and its quantity.
			StringBuilder objects = new StringBuilder();
			List<DeliveryObjectTypeAggregate> objectTypes =
					summary != null ? summary.getObjectTypes() : null;
			if (objectTypes != null) {
				for (DeliveryObjectTypeAggregate item : objectTypes) {
					if (item != null) {
						DeliveryObjectType type = DeliveryObjectType.fromInteger(item.getTypeId());
						// The newline goes only before the second and later entries, so two types
						// give two lines with no trailing break; an unknown type id gives an empty
						// label.
						objects.append(objects.length() > 0 ? "\n" : "").append(context.getString(
								R.string.push_notifications_message_objects_entry,
								type != null ? type.toString() : "", item.getQuantity()));
					}
				}
			}
			objectsText.setText(objects);

			// The price shows only when the configuration allows it and the delivery has one;
			// otherwise the text is cleared and the view is GONE, so a reused row shows no old
			// price.
			Double price = AppConfig.showPriceValues(context) ? delivery.getPrice() : null;
			priceText.setText(
					price != null ? context.getString(R.string.history_price, price) : null);
			priceText.setVisibility(price != null ? View.VISIBLE : View.GONE);
		}
	}
}
