/*
 * Shows call center alerts as a list, one text view per row filled with the alert's description. A
 * row is inflated from cell_call_center_alert only when no old row is offered for reuse.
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
import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;

/**
 * Adapter for the alerts the courier can send to the call center, one description per row.
 */
public class CallCenterAlertAdapter extends ArrayAdapter<CallCenterAlertMessage> {
	private final LayoutInflater inflater;

	public CallCenterAlertAdapter(
			final Context context,
			final List<CallCenterAlertMessage> alerts) {
		// Resource id 0 is passed because getView inflates the row layout itself, so
		// ArrayAdapter's own view creation is not used.
		super(context, 0, alerts);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A reused row keeps its layout; only its text is replaced below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_call_center_alert, parent, false);
		}
		TextView descriptionText =
				convertView.findViewById(R.id.cell_call_center_alert_description);
		descriptionText.setText(getItem(position).getDescription());
		return convertView;
	}
}
