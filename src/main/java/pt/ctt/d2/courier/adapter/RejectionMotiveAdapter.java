package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.RejectionMotive;

/**
 * Adapter listing the rejection motives.
 *
 */
public class RejectionMotiveAdapter extends ArrayAdapter<RejectionMotive> {

	/**
	 * List of holders.
	 */
	private List<RejectionMotiveHolder> holders;

	/**
	 * Layout inflater used to create the cells.
	 */
	private LayoutInflater inflater;

	/**
	 * Currently selected reason.
	 */
	private int selectedPosition;



	/**
	 * Constructor.
	 *
	 * @param context Context to use.
	 */
	public RejectionMotiveAdapter(final Context context) {
		// Resource id 0 is never inflated because getView inflates cell_waypoint_reason itself.
		// The list starts empty and is filled by setMotives.
		super(context, 0, new ArrayList<RejectionMotive>());
		inflater = LayoutInflater.from(context);
		holders = new ArrayList<RejectionMotiveHolder>();
		// -1 means no motive is selected, so getSelectedMotive returns null.
		selectedPosition = -1;
	}



	/**
	 * Gets the currently selected motive, from the current position.
	 *
	 * @return Currently selected motive, <code>null</code> if none is selected.
	 */
	public RejectionMotive getSelectedMotive() {
		// Any non-negative selection must be below getCount(), because it is passed straight to
		// getItem.
		return selectedPosition >= 0 ? getItem(selectedPosition) : null;
	}



	/**
	 * Sets the reason for this adapter.
	 *
	 * @param motives      List of reasons to use.
	 * @param selectedIndex Index of the currently selected reason.
	 */
	public void setMotives(final List<RejectionMotive> motives, final int selectedIndex) {
		// The index is stored before the list is replaced, so the bind that follows checks the
		// right row.
		selectedPosition = selectedIndex;
		clear();
		addAll(motives);
		notifyDataSetChanged();
	}



	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Initialization
		RejectionMotiveHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_waypoint_reason, parent, false);
			holder = new RejectionMotiveHolder(convertView);
			convertView.setTag(holder);
			// Every inflated cell is added once, so a click can uncheck all existing cells.
			holders.add(holder);
		} else {
			holder = (RejectionMotiveHolder) convertView.getTag();
		}
		// Bind data
		RejectionMotive data = getItem(position);
		holder.bind(position, data);
		// Job done
		return convertView;
	}







	//
	// Inner classes
	//



	/**
	 * Inner class to hold references to objects in the XML.
	 *
	 */
	private class RejectionMotiveHolder {

		/**
		 * Description text.
		 */
		private TextView textView;

		/**
		 * Current check image.
		 */
		private ImageView checkBox;



		/**
		 * Constructor.
		 *
		 * @param parent Parent view.
		 */
		public RejectionMotiveHolder(View parent) {
			// Initialization
			textView = parent.findViewById(R.id.cell_reasons_entry_text_view);
			checkBox = parent.findViewById(R.id.cell_reasons_entry_checkbox);
			// Click listener
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is only stored here and no listener is called; callers read it
					// through getSelectedMotive.
					selectedPosition = position;
					// Update UI
					for (RejectionMotiveHolder holder : holders) {
						holder.setChecked(false);
					}
					setChecked(true);
				}
			});
		}



		/**
		 * Binds data to this holder.
		 *
		 * @param pos  Current position of the holder.
		 * @param motive Data to bind.
		 */
		public void bind(final int pos, final RejectionMotive motive) {
			// The click listener is created once per cell, so it reads this field to learn the row
			// the cell shows now.
			this.position = pos;
			textView.setText(motive.getDescription());
			setChecked(position == selectedPosition);
		}



		/**
		 * Exposes the method to set this cell as checked or not.
		 *
		 * @param checked If it's checked.
		 */
		public void setChecked(boolean checked) {
			checkBox.setImageResource(
					checked
							? R.drawable.ic_reason_radio_checked
							: R.drawable.ic_reason_radio_unchecked);
			// The text colour follows the checked state: colorSecondary when checked, lighter_gray
			// otherwise.
			textView.setTextColor(
					ContextCompat.getColor(
							getContext(),
							checked ? R.color.colorSecondary : R.color.lighter_gray));
		}

		/**
		 * Current position of the holder.
		 */
		int position;
	}

}
