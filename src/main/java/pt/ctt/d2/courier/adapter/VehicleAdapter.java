package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.datamodel.TransportTypeStatus;
import pt.ctt.d2.courier.datamodel.UserTransportType;

/**
 * Adapter listing the user's vehicles.
 *
 */
public class VehicleAdapter extends ArrayAdapter<UserTransportType> {

	/**
	 * List of holders.
	 */
	private List<VehicleHolder> holders;

	/**
	 * Layout inflater used to create the cells.
	 */
	private LayoutInflater inflater;

	/**
	 * The number of the currently selected position.
	 */
	private int selectedPosition;

	/**
	 * Listener for vehicle selection.
	 */
	private OnVehicleSelectedListener listener;



	/**
	 * Default constructor.
	 *
	 * @param context Context to use.
	 */
	public VehicleAdapter(Context context) {
		// Resource id 0 is never inflated because getView inflates cell_vehicle_entry itself. The
		// backing list starts empty and is filled by setVehicles.
		super(context, 0, new ArrayList<UserTransportType>());
		inflater = LayoutInflater.from(context);
		holders = new ArrayList<VehicleHolder>();
		// -1 means no vehicle is selected, so getSelectedVehicle returns null.
		selectedPosition = -1;
	}



	/**
	 * Gets the currently selected vehicle, from the current position.
	 *
	 * @return Currently selected vehicle, <code>null</code> if none is selected.
	 */
	public UserTransportType getSelectedVehicle() {
		// Any non-negative selection must be below getCount(), because it is passed straight to
		// getItem.
		return selectedPosition >= 0 ? getItem(selectedPosition) : null;
	}



	/**
	 * Sets the listener for vehicle selection.
	 *
	 * @param listener Listener for vehicle selection.
	 */
	public void setOnVehicleSelectedListener(OnVehicleSelectedListener listener) {
		this.listener = listener;
	}



	/**
	 * Sets the selected position of this adapter.
	 *
	 * @param position New selected position.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Rebinding the cells makes each one compare its position with the new selection.
		notifyDataSetChanged();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Initialization
		VehicleHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_vehicle_entry, parent, false);
			holder = new VehicleHolder(convertView);
			convertView.setTag(holder);
			// Every inflated cell is added once, recycled ones are not added again, so the click
			// handler can uncheck all cells that exist.
			holders.add(holder);
		} else {
			holder = (VehicleHolder) convertView.getTag();
		}
		// Bind data
		UserTransportType data = getItem(position);
		holder.bind(position, data);
		// Job done
		return convertView;
	}



	/**
	 * Sets the list of vehicles for this adapter, and sets the current selected one too.
	 *
	 * @param vehicles List of vehicles to use.
	 * @param selectedIndex Index of the currently selected vehicle.
	 */
	public void setVehicles(List<UserTransportType> vehicles, int selectedIndex) {
		// The index is stored before the list is replaced, so the bind that follows uses the new
		// selection.
		selectedPosition = selectedIndex;
		clear();
		addAll(vehicles);
		notifyDataSetChanged();
	}







	//
	// Inner classes
	//



	/**
	 * Inner class to hold references to objects in the XML.
	 *
	 */
	private class VehicleHolder {

		/**
		 * Current position of the holder.
		 */
		int position;

		/**
		 * Type icon.
		 */
		private ImageView typeIcon;

		/**
		 * Status icon.
		 */
		private ImageView statusIcon;

		/**
		 * Description text.
		 */
		private TextView descriptionText;

		/**
		 * Registration text.
		 */
		private TextView registrationText;

		/**
		 * Current check image.
		 */
		private ImageView checkBox;



		/**
		 * Constructor.
		 *
		 * @param parent Parent view.
		 */
		public VehicleHolder(View parent) {
			// Initialization
			typeIcon = parent.findViewById(R.id.cell_vehicle_entry_type);
			statusIcon = parent.findViewById(R.id.cell_vehicle_entry_status);
			descriptionText = parent.findViewById(R.id.cell_vehicle_entry_description);
			registrationText = parent.findViewById(R.id.cell_vehicle_entry_registration);
			checkBox = parent.findViewById(R.id.cell_vehicle_entry_checkbox);
			// Click listener
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Touching the already selected vehicle changes nothing and does not call the
					// listener.
					if (selectedPosition == position) {
						return;
					}
					// The selection is set without notifyDataSetChanged; the visible cells are
					// updated by hand below.
					VehicleAdapter.this.selectedPosition = position;
					// Update UI
					for (VehicleHolder holder: holders) {
						holder.setChecked(false);
					}
					setChecked(true);
					// Call listener
					if (listener != null) {
						// The listener is called after the selection is stored, so
						// getSelectedVehicle already returns the new vehicle.
						listener.onVehicleSelected(selectedPosition, getSelectedVehicle());
					}
				}
			});
		}



		/**
		 * Binds data to this holder.
		 *
		 * @param position Current position of the holder.
		 * @param data Data to bind.
		 */
		public void bind(int position, UserTransportType data) {
			// The click listener is created once per cell, so it reads this field to learn which
			// row the cell shows now.
			this.position = position;
			// Vehicle type icon
			TransportType type = TransportType.fromInteger(data.getTransportTypeId());
			// Resource 0 clears the icon for an unknown type or status id.
			typeIcon.setImageResource(type != null ? type.getCircleIcon() : 0);
			// Vehicle status icon
			TransportTypeStatus status = TransportTypeStatus.fromInteger(data.getTransportTypeStatusId());
			statusIcon.setImageResource(status != null ? status.getIcon() : 0);
			// Description text
			descriptionText.setText(data.getDescription());
			registrationText.setText(data.getRegistrationId());
			// Selected?
			setChecked(position == selectedPosition);
		}



		/**
		 * Exposes the method to set this cell as checked or not.
		 *
		 * @param checked If it's checked.
		 */
		public void setChecked(boolean checked) {
			checkBox.setImageResource(
					checked ?
							R.drawable.ic_vehicle_switch_checked :
							R.drawable.ic_vehicle_switch_unchecked);
		}
	}



	/**
	 * Interface that listens for vehicle selection.
	 *
	 */
	public interface OnVehicleSelectedListener {

		/**
		 * Called when the user touches another vehicle.
		 *
		 * @param newPosition New position in the vehicle adapter list.
		 * @param vehicle New vehicle.
		 */
		public void onVehicleSelected(int newPosition, UserTransportType vehicle);

	}

}
