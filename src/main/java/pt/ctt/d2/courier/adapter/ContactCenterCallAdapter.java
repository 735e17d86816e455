package pt.ctt.d2.courier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.ContactCenterCallEntry;

/**
 * Adapter for the contacts the courier can call: description and number per row. The call
 * center's number is fetched on tap, so its row shows no number.
 */
public class ContactCenterCallAdapter extends ArrayAdapter<ContactCenterCallEntry> {
	private final LayoutInflater inflater;

	public ContactCenterCallAdapter(
			final Context context,
			final List<ContactCenterCallEntry> entries) {
		super(context, 0, entries);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_contact_center_call, parent, false);
		}
		ContactCenterCallEntry entry = getItem(position);
		((TextView) convertView.findViewById(R.id.cell_contact_center_call_description))
				.setText(entry.getDescription());
		((TextView) convertView.findViewById(R.id.cell_contact_center_call_number))
				.setText(entry.getNumber());
		return convertView;
	}
}
