/*
 * Shows a contact-center screen with two lists the courier switches between from a slide-in menu:
 * people to phone, and alert messages to send for the current delivery. Tapping a call entry opens
 * the dialer, and for the call-center entry the server is asked for the number first. Tapping an
 * alert sends it with the device's last location and the delivery's current waypoint. onCreateView
 * finds the views, fills the call list and starts the alert fetch. Alert results and errors come
 * back as EventBus events, received only between onResume and onPause, and each request clears its
 * loading state in its callback or event handler.
 */
package pt.ctt.d2.courier.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.adapter.CallCenterAlertAdapter;
import pt.ctt.d2.courier.adapter.ContactCenterCallAdapter;
import pt.ctt.d2.courier.tasks2.ContactCenterTask;
import pt.ctt.d2.courier.tasks2.NotificationTask;
import pt.ctt.d2.courier.datamodel.CallCenterAlertMessage;
import pt.ctt.d2.courier.datamodel.ContactCenterCallEntry;
import pt.ctt.d2.courier.datamodel.ContactInformation;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.intentservices.CallCenterAlertMessagesIntentService;
import pt.ctt.d2.courier.utils.HtmlTextUtils;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.AlertMessageStore;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.user.UserFetchTask;

/**
 * The call list and the alert list share one screen, and a tab switch shows one list and sets the
 * title to match.
 */
public class ContactCenterFragment extends BaseLocationFragment {

    private ContactCenterCallAdapter callsAdapter;
    private ListView callsList;
    private Button callsTabButton;
    private ListView alertsList;
    private CallCenterAlertAdapter alertsAdapter;
    private Button chatTabButton;
    private ImageButton openMenuButton;

    /**
     * Menu panel holding the three tab buttons. openMenuButton shows it, and closeMenuButton or
     * any tab choice hides it.
     */
    private View menuSection;
    private Button alertsTabButton;
    private ImageButton closeMenuButton;
    private TextView titleView;


    public static ContactCenterFragment newInstance() {
        return new ContactCenterFragment();
    }

    /**
     * Entries other than the call-center one carry their own number and are dialed at once. The
     * call-center entry is built with a null number, so its number is fetched from the server on
     * every tap. On failure the number stored by the last successful fetch is dialed instead, and
     * if that is null, dialNumber shows the no-number dialog.
     */
    private void callContact(final ContactCenterCallEntry callEntry) {
        if (callEntry.getType() != ContactCenterCallEntry.ContactCenterCallEntryType.CALL_CENTER) {
            dialNumber(callEntry.getNumber());
        } else {
            setLoading(true);
            ContactCenterTask task = new ContactCenterTask(getActivity(), new ContactCenterTask.ContactCenterCallback() {

                @Override
                public void onError(ErrorType error) {
                    setLoading(false);
                    dialNumber(CourierPreferences.getCallCenterContact());
                }

                @Override
                public void onContactCenterReceived(String number) {
                    setLoading(false);
                    // Kept for onError, which dials the last number the server gave.
                    CourierPreferences.setCallCenterContact(number);
                    dialNumber(number);
                }
            });
            // Both callbacks clear the loading state set above before dialing.
            task.send(null);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. A null number shows a warning dialog instead of opening the dialer.
     */
    private void dialNumber(String number) {
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+number));
            startActivity(intent);

        } else {
            showMessageDialog(R.string.requests_warning, R.string.contact_center_calls_no_number,
                    R.string.popup_dialog_ok);
        }

    }

    private void hideMenu() {
        menuSection.setVisibility(View.GONE);
    }

    /**
     * Each tab method hides the menu and the lists that should not show, then shows its own list
     * through the matching title method.
     */
    private void showAlertsTab() {

        hideMenu();
        hideCallList();
        resetTabs();
        showAlertsTitle();
    }

    private void showCallsTab() {
        hideMenu();
        showCallsTitle();
        resetTabs();
        hideAlertList();

    }

    /**
     * Hides both lists and does not change the title, so no list is on screen after this.
     */
    private void showChatTab() {

        hideMenu();
        hideCallList();
        resetChatTab();
        hideAlertList();



    }

    private void hideAlertList() {
        alertsList.setVisibility(View.GONE);
    }


    private void hideCallList() {
        callsList.setVisibility(View.GONE);
    }

    private void resetTabs() {
    }

    private void resetChatTab() {

    }

    /**
     * One-button popup whose callbacks do nothing, so it only informs the user. It takes its
     * context from getActivity(), so it has to run while the fragment is attached.
     */
    private void showMessageDialog(int titleId, int messageId, int buttonId) {
        final Context context = getActivity();
        new PopupDialogs(new PopupDialogs.DialogCallback() {

            @Override
            public void onPositive() {

            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onDismiss() {

            }
        }).showPopup(context, context.getString(titleId), context.getString(messageId),
                context.getString(buttonId));
    }

    private void showMenu() {

        menuSection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means the onEventMainThread handlers below
        // run only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each TaggedItem posted. Only the alert-message
     * tag is handled: it ends the loading started by updateAlertsButton and shows the dialog that
     * buildDialog makes from kind.
     */
    public void onEventMainThread(TaggedItem taggedItem) {
        if ("CALL_CENTER_ALERT_MESSAGES".equals(taggedItem.tag)) {
            setLoading(false);
            buildDialog(taggedItem.kind);
        }
    }

    /**
     * Alerts belong to a delivery in progress, so they are fetched only while the courier has an
     * assigned delivery. Otherwise the alerts button is hidden and no fetch starts.
     */
    private void updateAlertsButton() {

        DeliveryManager deliveryManager = DeliveryManager.getInstance();
        if (deliveryManager.hasAssignedDeliveries()) {

            setLoading(true);
            // Loading is cleared when either onEventMainThread handler sees the
            // CALL_CENTER_ALERT_MESSAGES tag.
            CallCenterAlertMessagesIntentService.start(getActivity());
        } else {
            alertsTabButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the call list in this order: the call-center entry, then one WAYPOINT entry for each
     * waypoint of the selected delivery whose contact has a non-empty phone number. When a
     * delivery is selected, the client's user record is also fetched in the background and, if
     * found, inserted at position 0.
     */
    private void loadCallEntries() {

        List<ContactCenterCallEntry> contacts = new ArrayList<>();
        // The number stays null here because callContact resolves the call-center number only when
        // the entry is tapped.
        contacts.add(new ContactCenterCallEntry(ContactCenterCallEntry.ContactCenterCallEntryType.CALL_CENTER, getString(R.string.contact_center_calls_description_call_center), null));

        final Delivery delivery = DeliveryManager.getInstance().getSelectedDelivery();
        if (delivery != null) {
            List<Waypoint> waypoints = DeliveryManager.getInstance().getWaypoints(delivery);
            for (Waypoint waypoint : waypoints) {
                ContactInformation contact = waypoint.getContact();
                if (contact != null && !HtmlTextUtils.isEmpty(contact.getPhoneNumber())) {
                    ContactCenterCallEntry contactCenterCallEntry = new ContactCenterCallEntry(
                            ContactCenterCallEntry.ContactCenterCallEntryType.WAYPOINT,
                            contact.getName(),
                            contact.getPhoneNumber(),
                            waypoint.getWaypointId());
                    contacts.add(contactCenterCallEntry);
                }
            }

            // onPostExecute runs on the main thread only after this method returns, so addAll
            // below has already run and insert at 0 puts the client first. Example: [call center,
            // waypoint A, waypoint B] becomes [client, call center, waypoint A, waypoint B].
            new AsyncTask<Void, Void, User>() {

                @Override
                protected User doInBackground(Void... params) {
                    final UserFetchTask userFetchTask = new UserFetchTask(getActivity(), delivery.getUserId());
                    User user = userFetchTask.execute();
                    // doInBackground runs off the UI thread, so the error dialog is posted to it.
                    // Returning null makes onPostExecute add nothing.
                    if (userFetchTask.hasError()) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildDialog(userFetchTask.getError());
                            }
                        });
                        return null;
                    }
                    return user;
                }

                @Override
                protected void onPostExecute(User result) {

                    if (result != null) {
                        // Skips the adapter update if the fragment was detached while the fetch
                        // ran.
                        if (isAdded()) {
                            // The client's name is the first and last name joined by one space.
                            callsAdapter.insert(new ContactCenterCallEntry(ContactCenterCallEntry.ContactCenterCallEntryType.CLIENT, result.getFirstName() + " " + result.getLastName(), result.getTelephoneNumber()), 0);
                            callsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }.execute();
        }
        callsAdapter.addAll(contacts);
        callsAdapter.notifyDataSetChanged();
    }

    private void hideChatButton() {
        chatTabButton.setVisibility(View.GONE);
    }


    /**
     * Sending needs a selected delivery and its current waypoint. If either is missing, the same
     * no-deliveries warning is shown and no request starts. The request carries the alert, the
     * waypoint and the latitude and longitude of the last position held by LocationServiceBinder.
     */
    private void sendAlert(CallCenterAlertMessage alertMessage) {

        final Delivery delivery = DeliveryManager.getInstance().getSelectedDelivery();
        if (delivery != null) {
            Waypoint waypoint = DeliveryManager.getInstance().getCurrentWaypoint(delivery);
            if (waypoint != null) {
                setLoading(true);

                Location location = new Location();
                location.setLatitude(LocationServiceBinder.getInstance().getLastLocation().getLatitude());
                location.setLongitude(LocationServiceBinder.getInstance().getLastLocation().getLongitude());

                // Both callbacks clear the loading state and report the outcome in a one-button
                // dialog.
                NotificationTask task = new NotificationTask(getActivity(), alertMessage, location, waypoint, new NotificationTask.NotificationCallback() {
                    @Override
                    public void onSuccess() {
                        setLoading(false);
                        showMessageDialog(R.string.requests_warning, R.string.contact_center_alerts_notification_success, R.string.popup_dialog_ok);
                    }

                    @Override
                    public void onError(ErrorType error) {
                        setLoading(false);
                        showMessageDialog(R.string.requests_warning, R.string.contact_center_alerts_notification_error, R.string.popup_dialog_ok);
                    }
                });
                task.send(null);
            } else {

                showMessageDialog(R.string.requests_warning, R.string.contact_center_alerts_notification_no_deliveries, R.string.popup_dialog_ok);
            }
        } else {
            showMessageDialog(R.string.requests_warning, R.string.contact_center_alerts_notification_no_deliveries, R.string.popup_dialog_ok);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_center, container, false);

        titleView = (TextView)view.findViewById(R.id.contact_center_title);

        // Both adapters start empty. loadCallEntries fills the call list, and the InfoMessage
        // handler fills the alert list.
        callsAdapter = new ContactCenterCallAdapter(getActivity(), new ArrayList<ContactCenterCallEntry>());
        callsList = (ListView) view.findViewById(R.id.contact_center_call_list);
        callsList.setAdapter(callsAdapter);
        callsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ContactCenterCallEntry callEntry = callsAdapter.getItem(position);
                callContact(callEntry);
            }
        });

        alertsAdapter = new CallCenterAlertAdapter(getActivity(), new ArrayList<CallCenterAlertMessage>());
        alertsList = (ListView) view.findViewById(R.id.contact_center_alert_list);
        alertsList.setAdapter(alertsAdapter);
        alertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CallCenterAlertMessage alertMessage = alertsAdapter.getItem(position);
                sendAlert(alertMessage);

            }
        });


        openMenuButton = (ImageButton) view.findViewById(R.id.contact_center_open_menu_button);
        openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });



        menuSection = view.findViewById(R.id.contact_center_menu_section);
        callsTabButton = (Button) view.findViewById(R.id.contact_center_menu_calls_button);
        callsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallsTab();
            }
        });
        chatTabButton = (Button) view.findViewById(R.id.contact_center_menu_chat_button);
        chatTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatTab();
            }
        });

        alertsTabButton = (Button) view.findViewById(R.id.contact_center_menu_alerts_button);
        alertsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertsTab();
            }
        });



        closeMenuButton = (ImageButton) view.findViewById(R.id.contact_center_menu_close_button);
        closeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        // These calls use callsAdapter, chatTabButton, alertsTabButton and both lists, so they run
        // only after all of them are assigned above. The chat button is always hidden, and
        // showCallsTab makes the call list the starting tab.
        loadCallEntries();
        hideChatButton();
        updateAlertsButton();
        showCallsTab();



        return view;
    }

    /**
     * When the alert-message tag arrives, adds every message held by AlertMessageStore to the
     * alert list. A null list leaves the adapter unchanged, and notifyDataSetChanged runs either
     * way.
     */
    public void onEventMainThread(InfoMessage msg) {
        if ("CALL_CENTER_ALERT_MESSAGES".equals(msg.text)) {
            setLoading(false);
            List<CallCenterAlertMessage> callCenterAlertMessages =
                    AlertMessageStore.getInstance().getAlertMessages();
            if (callCenterAlertMessages != null) {
                alertsAdapter.addAll(callCenterAlertMessages);

            }

            alertsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Apart from setting the title, these two methods are where a list becomes visible again after
     * a tab switch hid it.
     */
    private void showAlertsTitle() {
        titleView.setText(R.string.contact_center_alerts_title);
        alertsList.setVisibility(View.VISIBLE);
    }

    private void showCallsTitle() {
        titleView.setText(R.string.contact_center_calls_title);
        callsList.setVisibility(View.VISIBLE);
    }




    @Override
    public void initData() {

    }
}
