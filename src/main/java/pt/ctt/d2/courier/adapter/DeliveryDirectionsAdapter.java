package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.ContactInformation;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.datamodel.WaypointStatus;
import pt.ctt.d2.courier.preferences.AddressFormatter;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

/**
 * Adapter for the directions of a current delivery.
 */
public class DeliveryDirectionsAdapter extends ArrayAdapter<Waypoint> {

	/**
	 * Layout inflater used to create the cells.
	 */
	private LayoutInflater inflater;

	/**
	 * Delivery that this adapter is currently holding data for.
	 */
	private Delivery delivery;



	/**
	 * Constructor.
	 *
	 * @param context             Context to use.
	 * @param waypoints Object to manage in this adapter.
	 */
	public DeliveryDirectionsAdapter(final Context context, final List<Waypoint> waypoints) {
		super(context, 0, waypoints);
		inflater = LayoutInflater.from(context);
	}



	/**
	 * Sets the current delivery for this adapter.
	 *
	 * @param delivery New delivery.
	 */
	public void setDelivery(Delivery delivery) {
		// This does not refresh the list. The delivery must be set before cells are bound, because
		// bind reads its waypoints.
		this.delivery = delivery;
	}



	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Initializations
		DirectionsHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_delivery_directions, parent, false);
			holder = new DirectionsHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DirectionsHolder) convertView.getTag();
		}
		// Setup data
		Waypoint waypoint = getItem(position);
		holder.bind(waypoint);
		// Job done
		return convertView;
	}



	/**
	 * Inner class to hold references to objects in the XML.
	 *
	 */
	private class DirectionsHolder {

		/**
		 * Text with the waypoint marker.
		 */
		TextView markerText;

		/**
		 * Address text view.
		 */
		TextView addressText;

		/**
		 * Text with the waypoint contact.
		 */
		TextView instructionsText;

		/**
		 * Icon to use for the current waypoint status.
		 */
		ImageView statusImage;



		/**
		 * Constructor.
		 *
		 * @param parent Parent view.
		 */
		public DirectionsHolder(View parent) {
			markerText = parent.findViewById(R.id.cell_delivery_directions_marker_text);
			addressText = parent.findViewById(R.id.cell_delivery_directions_address);
			instructionsText = parent.findViewById(R.id.cell_delivery_directions_instructions);
			statusImage = parent.findViewById(R.id.cell_delivery_directions_status_image);
		}



		/**
		 * Binds data to this holder.
		 *
		 * @param waypoint Data to bind.
		 */
		public void bind(Waypoint waypoint) {
			// Waypoint marker
			markerText.setText(String.valueOf(waypoint.getWaypointId()));
			// Address text
			addressText.setText(AddressFormatter.getWaypointRoute(waypoint));
			// Contact information
			ContactInformation contact = waypoint.getContact();
			// A missing contact or contact name fills the format with an empty string.
			instructionsText.setText(
					String.format(
							getContext().getString(R.string.current_delivery_contact),
							contact != null ? HtmlTextUtils.nullToEmpty(contact.getName()) : ""));
			// Status icon
			int statusImageResource = 0;
			// A waiting waypoint is marked as next only if its id is one above the highest closed
			// id. For example, with 1 and 2 closed, waiting waypoint 3 is next and waiting 4 gets
			// no icon. With none closed, waypoint 1 is next.
			if (waypoint.getWaypointStatusId() == WaypointStatus.WAITING.getId()) {
				// The waiting waypoint right after the last closed one is the next stop
				int lastClosedWaypointId = 0;
				// All waypoints of the delivery are scanned on every bind of a waiting cell.
				for (Waypoint w: DeliveryManager.getInstance().getWaypoints(delivery)) {
					if (w.getWaypointStatusId() == WaypointStatus.CLOSED.getId()) {
						lastClosedWaypointId = Math.max(lastClosedWaypointId, w.getWaypointId());
					}
				}
				if (waypoint.getWaypointId() == lastClosedWaypointId + 1) {
					statusImageResource = R.drawable.ic_waypoint_status_next;
				}
			}
			if (waypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId()) {
				statusImageResource = R.drawable.ic_waypoint_status_current;
			}
			if (waypoint.getWaypointStatusId() == WaypointStatus.CLOSED.getId()) {
				statusImageResource = R.drawable.ic_waypoint_status_complete;
			}
			// Statuses other than waiting-next, in progress and closed keep 0, which clears the
			// icon.
			statusImage.setImageResource(statusImageResource);
		}
	}

}
