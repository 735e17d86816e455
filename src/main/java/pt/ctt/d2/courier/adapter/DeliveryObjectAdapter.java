package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryObject;
import pt.ctt.d2.courier.datamodel.DeliveryObjectType;
import pt.ctt.d2.courier.datamodel.WaypointObjectAction;
import pt.ctt.d2.courier.datamodel.WaypointObjectActionType;
import pt.ctt.d2.courier.datamodel.WaypointStatus;
import pt.ctt.d2.courier.preferences.DeliveryManager;

/**
 * Adapter of the several objects present in a delivery.
 *
 */
public class DeliveryObjectAdapter extends ArrayAdapter<DeliveryObject> {

	/**
	 * Layout inflater used to create the cells.
	 */
	private LayoutInflater inflater;

	/**
	 * Objects action listener. Called when the documentation icon of an object is clicked.
	 */
	private final OnObjectActionListener listener;

	/**
	 * Current waypoint ID.
	 */
	private int waypointId;

	/**
	 * Current delivery object.
	 */
	private Delivery delivery;



	/**
	 * Constructor.
	 *
	 * @param context Context to use.
	 * @param listener Listener for provided actions in this adapter.
	 */
	public DeliveryObjectAdapter(Context context, OnObjectActionListener listener) {
		// Resource id 0 is never inflated because getView inflates its own cell. The list starts
		// empty and is filled by setDeliveryWaypoint.
		super(context, 0, new ArrayList<DeliveryObject>());
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}



	/**
	 * Initiates the data for this adapter.
	 *
	 * @param delivery Current delivery.
	 * @param waypointId Current waypoint ID.
	 * @param objects List of objects to manage in this adapter.
	 */
	public void setDeliveryWaypoint(
			Delivery delivery,
			int waypointId,
			List<DeliveryObject> objects) {
		// The delivery and waypoint are stored before the objects are added, because binding a
		// cell reads both.
		this.delivery = delivery;
		this.waypointId = waypointId;
		// Refresh objects
		clear();
		addAll(objects);
		notifyDataSetChanged();
	}



	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Initializations
		DeliveryObjectHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_delivery_waypoint_object, parent, false);
			holder = new DeliveryObjectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeliveryObjectHolder) convertView.getTag();
		}
		// Setup data
		DeliveryObject data = getItem(position);
		holder.bind(data);
		// Job done
		return convertView;
	}



	/**
	 * Inner class to hold references to objects in the XML.
	 *
	 */
	private class DeliveryObjectHolder {

		/**
		 * Object icon.
		 */
		ImageView productIcon;

		/**
		 * Object description.
		 */
		TextView descriptionText;

		/**
		 * Object documentation icon.
		 */
		ImageView docIcon;

		/**
		 * Object quantity text.
		 */
		TextView quantityText;

		/**
		 * Object price text.
		 */
		TextView priceText;

		/**
		 * Action icon.
		 */
		ImageView actionIcon;



		/**
		 * Constructor.
		 *
		 * @param parent Parent view.
		 */
		public DeliveryObjectHolder(View parent) {
			productIcon = parent.findViewById(R.id.cell_delivery_product_icon);
			descriptionText =
					parent.findViewById(R.id.cell_delivery_product_description);
			docIcon = parent.findViewById(R.id.cell_delivery_product_doc_icon);
			quantityText = parent.findViewById(R.id.cell_delivery_product_quantity);
			priceText = parent.findViewById(R.id.cell_delivery_product_price);
			actionIcon = parent.findViewById(R.id.cell_delivery_product_action);
		}



		/**
		 * Binds data to this holder.
		 *
		 * @param object Data to bind.
		 */
		public void bind(final DeliveryObject object) {
			// Object type icon
			DeliveryObjectType objType =
					DeliveryObjectType.fromInteger(object.getObjectTypeId());
			productIcon.setImageResource(objType != null ? objType.getColoredIcon() : 0);
			// Texts
			quantityText.setText("" + object.getObjectQuantity());
			descriptionText.setText(object.getDescription());
			// Object price text, or a dash if there is no price.
			Double localPrice = object.getObjectPrice();
			priceText.setText(
					localPrice != null ? String.format(Locale.getDefault(), "\u20ac%.2f", localPrice) : "-");
			// Prepare action for this waypoint
			int waypointStatusId =
					delivery.getWaypointWithId(waypointId).getWaypointStatusId();
			WaypointObjectAction action =
					delivery.getActionForObjectInWaypoint(
							object.getObjectId(), waypointId);
			int actionTypeId = action.getObjectActionId();
			// Any non-zero rejection motive id counts as rejected; the rejected icon then replaces
			// the action icon.
			boolean isRejected = action.getRejectionMotiveId() != 0;
			// && binds tighter than ||, so this is: closed, or (transport auth valid and in
			// progress).
			boolean isFilled = waypointStatusId == WaypointStatus.CLOSED.getId()
					|| DeliveryManager.getInstance()
							.isTransportAuthValid(delivery, waypointId, object)
					&& waypointStatusId == WaypointStatus.IN_PROGRESS.getId();

			// Action icon
			Drawable actionDrawable = null;
			if (isRejected) {
				actionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_rejected);
			}
			// Filled based on conditions
			else {
				if (actionTypeId == WaypointObjectActionType.PICKUP.getId()) {
					actionDrawable = ContextCompat.getDrawable(getContext(),
							(isFilled ? R.drawable.ic_pickup : R.drawable.ic_pickup_not_filled));
				} else if (actionTypeId == WaypointObjectActionType.DROP.getId()) {
					actionDrawable = ContextCompat.getDrawable(getContext(),
							(isFilled ? R.drawable.ic_drop : R.drawable.ic_drop_not_filled));
				} else if (actionTypeId == WaypointObjectActionType.OTHER.getId()) {
					actionDrawable = ContextCompat.getDrawable(getContext(),
							(isFilled ? R.drawable.ic_other : R.drawable.ic_other_not_filled));
				}
			}
			// An unrecognised action type leaves the drawable null, clearing the icon.
			actionIcon.setImageDrawable(actionDrawable);
			// Listener for documentation
			docIcon.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onObjectAction(object, v);
						}
					});
		}
	}



	/**
	 * Listener to provided actions in this adapter.
	 *
	 */
	public interface OnObjectActionListener {
		public void onObjectAction(DeliveryObject object, View view);
	}

}
