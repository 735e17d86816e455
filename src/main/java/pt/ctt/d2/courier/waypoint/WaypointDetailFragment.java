/*
 * A waypoint screen drives the courier through a delivery: map and route, check-in, capture of
 * transport authorisations per object (by scanner or typed entry), rejections with a motive,
 * photos, OTP validation, checkout with signature, and a final client rating. The visible overlay
 * is held in panelMode and changed only through setPanelMode, which refreshes the overlay for the
 * new mode and hides the others, so at most one of the waypoint detail, object, reason or photo
 * overlays is shown. Several steps share state: the shown waypoint, the selected object and action
 * type, the bulk-rejection flags, the photo target, otpValidated, and the checkout values held
 * until commit. Intent services do the server work and report back as EventBus events in the
 * onEventMainThread handlers, which reload the delivery and move the flow on. Scanner, camera,
 * signature, rating and save-document screens return through onActivityResult, matched by request
 * code, and events only arrive between onResume and onPause.
 */
package pt.ctt.d2.courier.waypoint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.CheckoutSignatureActivity;
import pt.ctt.d2.courier.activities.ClientRatingActivity;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.activities.ScannerActivity;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.adapter.DeliveryObjectAdapter;
import pt.ctt.d2.courier.adapter.RejectionMotiveAdapter;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.ActivityRequestCode;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryDocument;
import pt.ctt.d2.courier.datamodel.DeliveryObject;
import pt.ctt.d2.courier.datamodel.DeliveryObjectType;
import pt.ctt.d2.courier.datamodel.DeliveryStatus;
import pt.ctt.d2.courier.datamodel.PopupAction;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.datamodel.WaypointObjectAction;
import pt.ctt.d2.courier.datamodel.WaypointObjectActionType;
import pt.ctt.d2.courier.datamodel.WaypointStatus;
import pt.ctt.d2.courier.datamodel.WaypointStatusUpdateBody;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.GetRejectionMotivesIntentService;
import pt.ctt.d2.courier.intentservices.deliveries.DeliveryUpdateIntentService;
import pt.ctt.d2.courier.intentservices.deliveries.WaypointObjectStatusUpdateIntentService;
import pt.ctt.d2.courier.intentservices.deliveries.WaypointStatusUpdateIntentService;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.map.MapController;
import pt.ctt.d2.courier.messages.WarningMessage;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.AddressFormatter;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.d.delivery.DeliveryDocumentTask;
import pt.ctt.d2.courier.d.delivery.DeliveryTask;
import pt.ctt.d2.courier.utils.KeyboardUtils;
import pt.ctt.d2.courier.utils.BitmapUtils;
import pt.ctt.d2.courier.utils.Callbacks;
import pt.ctt.d2.courier.utils.FileUtils;
import pt.ctt.d2.courier.utils.HtmlTextUtils;
import pt.ctt.d2.courier.utils.PdfUtils;
import pt.ctt.d2.courier.views.WaypointObjectActionTabButton;
import timber.log.Timber;

/**
 * Implements the map-ready callback so the GoogleMap arrives asynchronously in onMapReady, and the
 * waypoint tap listener so tapping a marker switches the shown waypoint and opens its panel.
 */
public class WaypointDetailFragment extends BaseLocationFragment implements OnMapReadyCallback, MapController.WaypointTapListener {

    private SupportMapFragment mapFragment;
    /**
     * Created in onCreateView before the map exists and only given the map in onMapReady; it
     * places markers and the transport position and fits the camera to the route.
     */
    private MapController mapPresenter;
    /**
     * Last non-null fix; it stays null until the first fix, which updateLocation uses to fit the
     * route exactly once.
     */
    private Location lastLocation;

    private TextView deliveryNameText;
    private LinearLayout instructionsExpanded;
    private LinearLayout instructionsCollapsed;
    private ImageButton instructionsExpandButton;
    private ImageButton instructionsCollapseButton;
    private TextView instructionsText;

    /**
     * Shown only while the shown waypoint is the destination and in progress, as decided by
     * updateOtpVisibility each time the detail expands.
     */
    private LinearLayout otpContainer;
    private TextView otpValidationText;
    private TextView otpValueText;
    private ImageView otpImage;

    private LinearLayout detailExpanded;
    private LinearLayout detailCollapsed;
    private TextView detailMarker;
    private TextView detailAddress;
    private TextView detailClientName;
    private ImageButton callButton;
    private ImageButton directionsAppButton;
    private ImageButton barcodeButton;
    private ImageButton detailExpandButton;
    private ImageButton detailCollapseButton;
    private ListView productsList;
    /**
     * Lists the objects of the shown waypoint; filled by updateWaypointDetail and cleared whenever
     * the waypoint overlay is hidden.
     */
    private DeliveryObjectAdapter productsAdapter;
    private TextView totalQuantityText;
    private TextView totalPriceText;

    private LinearLayout buttonsLayout;
    private Button directionsButton;
    private Button checkinButton;
    private Button checkoutButton;
    private Button finishButton;

    /**
     * Visible only together with the waypoint detail; tapping it switches back to MAP mode.
     */
    private View mapOverlay;
    /**
     * Object overlay inflated once from a ViewStub; its visibility is then only changed by
     * showObjectDetail and hideObjectDetail.
     */
    private View objectPopup;
    private WaypointObjectActionTabButton pickupTab;
    private WaypointObjectActionTabButton dropTab;
    private WaypointObjectActionTabButton objectTabOther;
    private TextView objectMarker;
    private TextView objectAddress;
    private ImageButton objectLocationButton;
    private ViewGroup objectCard;
    private ImageButton previousObjectButton;
    private ImageButton nextObjectButton;
    private ImageView objectType;
    private TextView objectName;

    private ViewGroup objectDetailCollapsed;
    private ViewGroup objectDetailExpanded;
    private ImageButton objectDetailExpandButton;
    private ImageButton objectDetailCollapseButton;

    private ViewGroup transportCollapsed;
    private ViewGroup transportExpanded;
    private ImageButton transportExpandButton;
    private ImageButton transportCollapseButton;
    private ViewGroup transportEmpty;
    private ImageButton transportEmptyEditButton;
    private ImageButton transportBarcodeButton;
    private ViewGroup transportFilled;
    private TextView transportValue;
    private ImageButton transportRemoveButton;
    private Button transportPhotoButton;
    private Button objectPhotoButton;
    private Button backButton;
    private Button rejectButton;

    /**
     * Reason overlay, shown by updateReasonPanel and hidden by hideReasonPopup; it lists motives
     * for either a single object or a whole action type.
     */
    private View reasonsPopup;
    private ImageView reasonObjectType;
    private ListView reasonList;
    private RejectionMotiveAdapter reasonAdapter;
    private Button reasonCancelButton;
    private Button reasonOkButton;

    /**
     * Photo overlay for the current photoTarget, redrawn after every store or removal of a photo.
     */
    private View photoPopup;
    private ImageView photoType;
    private TextView photoTitle;
    private ImageView photoImage;
    private ImageButton photoTakeButton;
    private ImageButton photoRemoveButton;
    private Button photoOkButton;

    /**
     * Waypoint detail card inflated from its ViewStub; it becomes visible only through
     * updateWaypointDetail.
     */
    private View waypointDetail;

    /**
     * MAP shows no overlay; each other value shows exactly one. handleBack moves each back press
     * one step back toward MAP.
     */
    private enum PanelMode {
        MAP, WAYPOINT, OBJECT, REASON, PHOTO
    }

    /**
     * Written only by setPanelMode and by the initial MAP assignment when the view is created.
     */
    private PanelMode panelMode;

    /**
     * Shown waypoint. It is picked from the manager's current waypoint id, with the first listed
     * waypoint as fallback, and replaced on map taps, by the finish button's advance and by each
     * reload. Many methods use it without a null check.
     */
    private Waypoint waypoint;

    /**
     * Object shown in the object overlay. Null means no object panel; scanBarcode clears it so
     * that a scan result is matched against all pending objects instead of one.
     */
    private DeliveryObject selectedObject;
    /**
     * Action type id (pickup, drop or other) of the selected tab; the previous and next buttons
     * step through the id-sorted objects of this type.
     */
    private int selectedActionId;

    // 1: transport authorisation photo, 2: object photo
    private int photoTarget;

    /**
     * Set when the courier answers no to the pickup or drop question after check-in. While set,
     * the reason panel lists motives for that action type and confirming rejects every object of
     * it. Confirm and cancel both clear it.
     */
    private boolean rejectingPickup;
    private boolean rejectingDrop;

    /**
     * Document fetched for an object, held between launching the save picker and its result, when
     * its content is written to the chosen location.
     */
    private DeliveryDocument pendingDocument;

    /**
     * Listener for the DeliveryDocumentTask started by requestObjectDocument; both outcomes clear
     * the loading state that the request set.
     */
    DeliveryDocumentTask.DeliveryDocumentListener documentListener = new DeliveryDocumentTask.DeliveryDocumentListener() {
        @Override
        public void onError(ErrorType errorType) {
            setLoading(false);
            // The error dialog is posted through runDelayed 500 ms later instead of being built at
            // once.
            runDelayed(() -> showError(errorType), 500L);
        }

        @Override
        public void onDocument(DeliveryDocument document) {
            // A null document only clears loading: no picker opens and no error is shown.
            if (document != null) {
                WaypointDetailFragment.this.pendingDocument = document;

                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/pdf");
                // The suggested file name joins document name and type with an underscore, e.g.
                // name "X" and type "Y" give "X_Y"; the picker answers with request code 1514.
                intent.putExtra(Intent.EXTRA_TITLE, String.format("%s_%s",
                        WaypointDetailFragment.this.pendingDocument.getDocumentName(),
                        WaypointDetailFragment.this.pendingDocument.getDocumentType()));
                startActivityForResult(intent, 1514);
            }
            setLoading(false);
        }

        private void showError(ErrorType errorType) {
            buildDialog(errorType);
        }
    };

    /**
     * Request code for the write-storage permission request made in checkStoragePermission.
     */
    private static final int REQUEST_CHECK_STORAGE_PERMISSION = 1513;

    /**
     * The click handlers below each forward to one method; the two photo handlers differ only in
     * the photoTarget they pass.
     */
    private View.OnClickListener expandTransportDetailsListener = v -> expandTransport();

    private View.OnClickListener collapseTransportDetailsListener = v -> collapseTransport();

    private View.OnClickListener editTransportAuthListener = v -> onEditTransportAuth();

    private View.OnClickListener barcodeTransportAuthListener = v -> openBarcodeScanner();

    private View.OnClickListener removeTransportAuthListener = v -> removeTransportAuth();

    private View.OnClickListener takeTransportAuthPhotoListener = v -> showPhotoPanel(1);

    private View.OnClickListener takeObjectPhotoListener = v -> showPhotoPanel(2);

    /**
     * Attached to the map overlay, so tapping the map area while the detail is open returns to MAP
     * mode.
     */
    private View.OnClickListener waypointTabListener = v -> showMap();

    private View.OnClickListener priorObjectListener = v -> previousObject();

    private View.OnClickListener nextObjectListener = v -> nextObject();

    private View.OnClickListener backPanelListener = v -> showWaypointPanel();

    private View.OnClickListener rejectObjectListener = v -> showReasonPanel();

    private View.OnClickListener expandObjectListener = v -> expandObjectDetail();

    private View.OnClickListener collapseObjectListener = v -> collapseObjectDetail();

    private View.OnClickListener tabOtherListener = v -> selectObjectTab(WaypointObjectActionType.OTHER);

    private View.OnClickListener tabDropListener = v -> selectObjectTab(WaypointObjectActionType.DROP);

    private View.OnClickListener tabPickupListener = v -> selectObjectTab(WaypointObjectActionType.PICKUP);

    private View.OnClickListener expandDetailListener = v -> expandDetail();

    private View.OnClickListener collapseDetailListener = v -> collapseDetail();

    /**
     * Refits the camera to the current route through refreshMap.
     */
    private View.OnClickListener panToCurrentLocationListener = v -> refreshMap();

    private View.OnClickListener barcodeListener = v -> scanBarcode();

    /**
     * Check-in is offered only when the manager reports this waypoint as the next one of the
     * selected delivery; otherwise a warning popup. Answering yes reaches
     * CONFIRM_WAYPOINT_CHECK_IN in showActionConfirm.
     */
    private View.OnClickListener checkInListener = v -> {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null && DeliveryManager.getInstance().isNextWaypoint(delivery, waypoint)) {
            showConfirmPopup(R.string.current_delivery_checkin,
                    R.string.current_delivery_waypoint_checkin,
                    R.string.popup_dialog_yes, R.string.popup_dialog_no,
                    PopupAction.CONFIRM_WAYPOINT_CHECK_IN);
        } else {
            showInfoPopup(R.string.current_delivery_checkin,
                    R.string.current_delivery_warning,
                    R.string.ok);
        }
    };

    /**
     * Checkout requires the manager to see the waypoint in progress and every object at it, of any
     * action type, to have an accepted transport authorisation. E.g. 1 unfilled object blocks with
     * an alert naming 1; 0 unfilled and 2 missing photos asks to confirm with 2 in the message.
     */
    private View.OnClickListener checkOutListener = v -> {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null && DeliveryManager.getInstance().isWaypointInProgress(waypoint)) {
            int missingObjects = countUnfilledObjects();
            if (missingObjects == 0) {
                // Missing drop photos are counted only when the delivery requires a transportation
                // guide; otherwise they count as zero.
                int missingTransportPhotos = delivery.getRequireTransportationGuide() ? countMissingPhotos() : 0;
                if (missingTransportPhotos == 0) {
                    showConfirmPopup(R.string.current_delivery_checkout,
                            R.string.current_delivery_waypoint_checkout,
                            R.string.popup_dialog_yes, R.string.popup_dialog_no,
                            PopupAction.CONFIRM_WAYPOINT_CHECK_OUT);
                } else {
                    // Same confirm action as the plain case, only the message carries the
                    // missing-photo count, so checkout can still go ahead without the photos.
                    showActionConfirm(getString(R.string.current_delivery_checkout),
                            String.format(getString(R.string.current_delivery_waypoint_checkout_photos),
                                    missingTransportPhotos),
                            getString(R.string.popup_dialog_yes), getString(R.string.popup_dialog_no),
                            PopupAction.CONFIRM_WAYPOINT_CHECK_OUT);
                }
            } else {
                showAlert(getString(R.string.current_delivery_checkout),
                        String.format(getString(R.string.current_delivery_not_filled), missingObjects),
                        getString(R.string.ok));
            }
        } else {
            showInfoPopup(R.string.current_delivery_checkout,
                    R.string.current_delivery_warning,
                    R.string.ok);
        }
    };

    /**
     * On the closed destination this asks to confirm the whole delivery. On any other waypoint it
     * moves to the manager's next waypoint and does nothing when there is none.
     */
    private View.OnClickListener finishDeliveryListener = v -> {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null) {
            DeliveryManager manager = DeliveryManager.getInstance();
            // Both conditions must hold; a closed intermediate waypoint, or a destination not yet
            // closed, takes the advance branch.
            if (waypoint.getWaypointId() == delivery.getDestination().getWaypointId() && waypoint.getWaypointStatusId() == WaypointStatus.CLOSED.getId()) {
                showConfirmPopup(R.string.current_delivery_confirm_delivery,
                        R.string.current_delivery_confirm_delivery_warning,
                        R.string.popup_dialog_yes, R.string.popup_dialog_no, PopupAction.CONFIRM_DELIVERY_ACTION);
            } else {
                Waypoint nextWaypoint = manager.getNextWaypoint(delivery, waypoint);
                if (nextWaypoint != null) {
                    // Replaces the shown waypoint and records it as selected in the manager before
                    // the detail is redrawn.
                    waypoint = nextWaypoint;
                    manager.setSelectedWaypoint(waypoint.getWaypointId());
                    updateWaypointDetail();
                }
            }
        }
    };

    /**
     * Sets the directions flags in preferences and in the manager, then switches the drawer to the
     * home item; the host is cast to DrawerActivity.
     */
    private View.OnClickListener directionsRouteListener = v -> {
        CourierPreferences.setDirectionsViewVisibility(true);
        DeliveryManager.getInstance().setDirectionsRequested(true);
        DrawerActivity activity = (DrawerActivity) getActivity();
        if (activity != null) {
            activity.selectMenuItemById(R.id.nav_home);
        }
    };

    private View.OnClickListener cancelReasonsListener = v -> onReasonCancel();

    private View.OnClickListener okReasonsListener = v -> confirmRejectionReason();

    private View.OnClickListener takePhotoListener = v -> requestPhotoCapture();

    private View.OnClickListener removePhotoListener = v -> removePhoto();

    private View.OnClickListener okPhotoListener = v -> showDefaultPanel();

    private View.OnClickListener otpListener = v -> showOtpDialog();

    /**
     * Action on a product row requests the object's document with action "ETI" and print content
     * on. When checkStoragePermission has to request the permission first, nothing is fetched in
     * this call.
     */
    DeliveryObjectAdapter.OnObjectActionListener productItemListener = new DeliveryObjectAdapter.OnObjectActionListener() {
        @Override
        public void onObjectAction(DeliveryObject deliveryObject, View view) {
            if (deliveryObject != null) {
                Delivery delivery = getCurrentDelivery();
                if (checkStoragePermission()) {
                    requestObjectDocument(delivery.getDeliveryId(), deliveryObject.getObjectId(), "ETI", Boolean.TRUE);
                }
            }
        }
    };

    /**
     * False when either the waypoint or the delivery is missing; otherwise compares only waypoint
     * ids.
     */
    private boolean isDestinationWaypoint() {
        Delivery delivery = getCurrentDelivery();
        return waypoint != null && delivery != null && waypoint.getWaypointId() == delivery.getDestination().getWaypointId();
    }

    /**
     * Reads the local waypoint status, whereas checkOutListener asks the manager whether the
     * waypoint is in progress.
     */
    private boolean isWaypointInProgress() {
        Delivery delivery = getCurrentDelivery();
        return waypoint != null && delivery != null && waypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId();
    }

    /**
     * Loading is shown before the task starts; documentListener clears it on success, null result
     * or error.
     */
    private void requestObjectDocument(int deliveryId, int objectId, String action, Boolean printContent) {
        DeliveryDocumentTask task = new DeliveryDocumentTask(getContext(), deliveryId, objectId, action, printContent, documentListener);
        setLoading(true);
        task.execute(null);
    }

    /**
     * The write permission is only checked below API level Q. From M up to Q a missing permission
     * is requested and false is returned; below M, or from Q on, the method returns true at once.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CHECK_STORAGE_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Drop objects at this waypoint whose transport authorisation the manager does not yet accept;
     * the count decides whether check-in asks the drop question.
     */
    private List<DeliveryObject> getPendingDropObjects() {
        List<DeliveryObject> objects = new ArrayList<>();
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        for (DeliveryObject deliveryObject : getObjectsForAction(WaypointObjectActionType.DROP.getId())) {
            if (!manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), deliveryObject)) {
                objects.add(deliveryObject);
            }
        }
        return objects;
    }

    /**
     * Same test over pickup and drop objects together, pickups first and each group sorted by
     * object id; OTHER objects never appear here.
     */
    private List<DeliveryObject> getPendingObjects() {
        List<DeliveryObject> objects = new ArrayList<>();
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        List<DeliveryObject> allObjects = new ArrayList<>();
        allObjects.addAll(getObjectsForAction(WaypointObjectActionType.PICKUP.getId()));
        allObjects.addAll(getObjectsForAction(WaypointObjectActionType.DROP.getId()));
        for (DeliveryObject deliveryObject : allObjects) {
            if (!manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), deliveryObject)) {
                objects.add(deliveryObject);
            }
        }
        return objects;
    }

    private Delivery getCurrentDelivery() {
        return DeliveryManager.getInstance().getSelectedDelivery();
    }

    /**
     * Fetches the delivery again after a status update and reconciles the screen: updates the
     * manager's copy, swaps in the fresh waypoint object by id and reacts to a change of its
     * status. Errors only clear loading.
     */
    private void loadDelivery(int deliveryId) {
        new DeliveryTask(getContext(), deliveryId, new DeliveryTask.DeliveryListener() {
            @Override
            public void onError(ErrorType errorType) {
                setLoading(false);
            }

            @Override
            public void onDelivery(Delivery delivery) {
                if (delivery != null) {
                    DeliveryManager.getInstance().updateDeliveryStatus(delivery);
                    // Runs before the waypoint is replaced, so the map index is computed from the
                    // previous object; if no waypoint was set yet, this also picks one.
                    refreshWaypointIndex();
                    if (waypoint != null) {
                        int oldStatusId = waypoint.getWaypointStatusId();
                        // The old status id is saved first so the change can be detected against
                        // the refreshed copy.
                        waypoint = delivery.getWaypointWithId(waypoint.getWaypointId());
                        updateWaypointButtons(waypoint);
                        // Only a change into IN_PROGRESS starts the pickup and drop questions; a
                        // reload that finds the waypoint already in progress asks nothing.
                        if (waypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId() && oldStatusId != WaypointStatus.IN_PROGRESS.getId()) {
                            confirmPickupOrCheckIn();
                        }
                        // A closed intermediate waypoint shows a success note; a closed
                        // destination asks to confirm the whole delivery, as the finish button
                        // does.
                        if (waypoint.getWaypointStatusId() == WaypointStatus.CLOSED.getId()) {
                            if (waypoint.getWaypointId() != delivery.getDestination().getWaypointId()) {
                                showInfoPopup(R.string.current_delivery_checkout,
                                        R.string.current_delivery_waypoint_completed_success,
                                        R.string.popup_dialog_ok);
                            } else {
                                showConfirmPopup(R.string.current_delivery_confirm_delivery,
                                        R.string.current_delivery_confirm_delivery_warning,
                                        R.string.popup_dialog_yes, R.string.popup_dialog_no, PopupAction.CONFIRM_DELIVERY_ACTION);
                            }
                        }
                    }
                }
                // Loading is cleared whether or not a delivery came back.
                setLoading(false);
            }
        }).execute(null);
    }

    /**
     * Returns false only in MAP mode, so back is left to the activity there. The reason panel is
     * cancelled as its cancel button does; the photo panel returns to the object panel.
     */
    private boolean handleBack() {
        switch (panelMode) {

            case WAYPOINT:
                showMap();
                return true;
            case OBJECT:
                showWaypointPanel();
                return true;
            case REASON:
                onReasonCancel();
                return true;
            case PHOTO:
                showDefaultPanel();
                return true;
            default:
                return false;
        }
    }

    /**
     * With an object selected, the value is validated for that object only and the object panel is
     * redrawn. Otherwise every pending object whose stored authorisation equals the value is
     * validated, and the waypoint panel opens. If pending objects remain, a yes/no popup offers
     * another scan.
     */
    private void onBarcodeScanned(String barcode) {

        if (selectedObject != null) {

            validateTransportAuth(barcode, selectedObject);

            showDefaultPanel();
        } else {

            for (DeliveryObject deliveryObject : getPendingObjects()) {

                String transportAuth = deliveryObject.getTransportAuth();
                // E.g. pending objects holding "A" and "B" with barcode "B": only the second is
                // validated. A null barcode skips nothing, so every pending object is validated.
                if (barcode != null && !barcode.equals(transportAuth)) {
                    continue;
                }
                // Passes the stored value, not the scanned one; the two are equal here except in
                // the null-barcode case.
                validateTransportAuth(transportAuth, deliveryObject);
            }

            showWaypointPanel();

            // Recomputed after validation; when positive, the popup's yes button starts another
            // bulk scan through scanBarcode.
            int remainingObjects = getPendingObjects().size();

            if (remainingObjects > 0) {

                new PopupDialogs(new PopupDialogs.DialogCallback() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {
                        scanBarcode();
                    }

                    @Override
                    public void onDismiss() {

                    }

                }).showYesNoPopup(getActivity(),
                        getString(R.string.current_delivery_barcode_multiple_title),
                        String.format(getString(R.string.current_delivery_barcode_multiple_message), remainingObjects),
                        getString(R.string.popup_dialog_yes),
                        getString(R.string.popup_dialog_no));
            }
        }
    }

    /**
     * Builds the route order origin, regular waypoints, destination, and gives the map the shown
     * waypoint with its 1-based position. E.g. origin 10, waypoints 20 and 30, destination 40:
     * waypoint 30 is at list index 2 and gets 3. An id not in the list gives -1 and so 0.
     */
    private void refreshWaypointIndex() {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null) {

            // With no waypoint yet, falls back to the manager's current waypoint id, then to the
            // first waypoint the manager lists.
            if (waypoint == null) {

                int currentWaypointId = DeliveryManager.getInstance().getCurrentWaypointId();
                waypoint = delivery.getWaypointWithId(currentWaypointId);
                if (waypoint == null) {

                    waypoint = DeliveryManager.getInstance().getWaypoints(delivery).get(0);
                }
            }

            List<Integer> ids = new ArrayList<>();
            ids.add(delivery.getOrigin().getWaypointId());

            List<Waypoint> regularWaypoints = delivery.getWaypoints();
            if (regularWaypoints != null) {
                // The loop variable shadows the field of the same name; the field is not touched
                // here.
                for (Waypoint waypoint : regularWaypoints) {
                    ids.add(waypoint.getWaypointId());
                }
            }

            ids.add(delivery.getDestination().getWaypointId());

            mapPresenter.setCurrentWaypoint(waypoint, ids.indexOf(waypoint.getWaypointId()) + 1);
            refreshMap();
        }
    }

    /**
     * Asks the manager for a validation message; only an empty one lets the change go ahead: the
     * rejection motive is reset, the value is stored on the object and in the manager, and an
     * object status update is sent. The outcome arrives as a WAYPOINT_OBJECT_STATUS_UPDATE event.
     */
    private void validateTransportAuth(String transportAuth, DeliveryObject deliveryObject) {
        if (transportAuth != null) {
            // Upper-casing with a fixed locale keeps the result independent of the device
            // language, e.g. "ab12" becomes "AB12".
            transportAuth = transportAuth.toUpperCase(Locale.US);
        }
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        String validationMessage = manager.getValidationMessage(transportAuth, delivery, waypoint.getWaypointId(), deliveryObject);
        if (!HtmlTextUtils.isEmpty(validationMessage)) {
            // On failure nothing is changed; the alert comes 500 ms later and also redraws the
            // object card.
            runDelayed(() -> showBarcodeInvalid(validationMessage), 500L);
            return;
        }

        WaypointObjectAction waypointObjectAction = delivery.getActionForObjectInWaypoint(deliveryObject.getObjectId(), waypoint.getWaypointId());
        // A motive id of 0 means not rejected throughout this class, so accepting an authorisation
        // undoes an earlier rejection of the object.
        waypointObjectAction.setRejectionMotiveId(0);
        deliveryObject.setTransportAuth(transportAuth);
        manager.putTransportAuth(delivery.getDeliveryId(), deliveryObject.getObjectId(), transportAuth);

        // Loading stays on until one of the object status update events clears it.
        setLoading(true);
        WaypointObjectStatusUpdateIntentService.startForObject(getActivity(), getCurrentDelivery().getDeliveryId(), waypoint.getWaypointId(), deliveryObject, waypointObjectAction, false);
    }

    /**
     * True when every non-null action has a non-zero motive; also true for a null or empty list or
     * one holding only nulls.
     */
    private boolean allActionsRejected() {
        List<WaypointObjectAction> objectActions = waypoint.getObjectActions();
        if (objectActions != null) {
            for (WaypointObjectAction objectAction : objectActions) {
                if (objectAction != null && objectAction.getRejectionMotiveId() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * First question after check-in: with no pickup objects it goes straight to the drop question,
     * otherwise it asks whether the pickup can be done.
     */
    private void confirmPickupOrCheckIn() {
        if (getObjectsForAction(WaypointObjectActionType.PICKUP.getId()).size() == 0) {
            confirmWaypointDrop();
        } else {
            showConfirmPopup(R.string.current_delivery_checkin,
                    R.string.current_delivery_waypoint_checkin_pickup,
                    R.string.popup_dialog_yes, R.string.popup_dialog_no,
                    PopupAction.CONFIRM_WAYPOINT_CAN_PICKUP);
        }
    }

    /**
     * With no pending drops the waypoint panel opens; otherwise it asks whether the drop can be
     * done, and a no answer starts a drop rejection.
     */
    private void confirmWaypointDrop() {
        int pendingDrops = getPendingDropObjects().size();
        if (pendingDrops == 0) {
            showWaypointPanel();
        } else {
            showConfirmPopup(R.string.current_delivery_checkin,
                    R.string.current_delivery_waypoint_checkin_drop,
                    R.string.popup_dialog_yes, R.string.popup_dialog_no,
                    PopupAction.CONFIRM_WAYPOINT_CAN_DROP);
        }
    }

    /**
     * The flag makes the reason panel list pickup motives and makes confirming reject all pickup
     * objects.
     */
    private void startPickupRejection() {
        rejectingPickup = true;
        showReasonPanel();
    }

    private void startDropRejection() {
        rejectingDrop = true;
        showReasonPanel();
    }

    /**
     * Cancelling the pickup rejection still moves on to the drop question, just as a yes to the
     * pickup would.
     */
    private void cancelPickupRejection() {
        rejectingPickup = false;
        showMap();
        confirmWaypointDrop();
    }

    /**
     * Cancelling a drop rejection leaves the courier on the map with nothing rejected.
     */
    private void cancelDropRejection() {
        rejectingDrop = false;
        showMap();
    }

    /**
     * The pickup flag is tested before the drop flag; with neither set, the single-object
     * rejection returns to the default panel.
     */
    private void onReasonCancel() {
        if (rejectingPickup) {
            cancelPickupRejection();
        } else if (rejectingDrop) {
            cancelDropRejection();
        } else {
            showDefaultPanel();
        }
    }

    /**
     * A rejected object cannot take an authorisation. Otherwise a text entry opens whose value
     * goes through onBarcodeScanned with whitespace removed, and selectedObject stays set, so only
     * this object is validated.
     */
    private void onEditTransportAuth() {
        if (getCurrentDelivery().getRejectionMotiveForObjectInWaypoint(
                selectedObject.getObjectId(), waypoint.getWaypointId()) != 0) {
            showInfoPopup(R.string.current_delivery_barcode_invalid_title,
                    R.string.current_delivery_barcode_invalid_was_rejected,
                    R.string.ok);
        } else {
            showBarcodeDialog(R.string.current_delivery_barcode_hint,
                    R.string.popup_dialog_ok,
                    R.string.popup_dialog_cancel);
        }
    }

    /**
     * Opens a navigation intent at the waypoint's coordinates, formatted with Locale.US so
     * decimals use a dot, e.g. 38.5 and -9.1 give q=38.500000,-9.100000. A popup appears instead
     * when the fragment is detached or no app can handle the intent.
     */
    private void openNavigation() {
        if (waypoint != null) {
            pt.ctt.d2.courier.datamodel.Location to = waypoint.getPosition();
            if (to != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", to.getLatitude(), to.getLongitude())));
                Activity activity = getActivity();
                if (activity != null && isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showInfoPopup(R.string.requests_warning,
                            R.string.current_delivery_no_app_to_handle_action,
                            R.string.ok);
                }
            }
        }
    }

    private void refreshMap() {
        mapPresenter.fitCurrentRoute();
    }

    /**
     * Each fix moves the transport marker; only the first non-null fix after creation refits the
     * route, so later fixes do not refit.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            Timber.i("setLocation: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
            boolean first = lastLocation == null;
            lastLocation = location;
            mapPresenter.updateTransport(location);
            if (first) {
                mapPresenter.fitCurrentRoute();
            }
        } else {
            Timber.w("setLocation: location is null");
        }
    }

    /**
     * Bulk scan: allowed only while the waypoint is in progress and some pending object holds a
     * stored authorisation to match. Clearing selectedObject sends the result into the
     * multi-object branch of onBarcodeScanned.
     */
    private void scanBarcode() {
        if (waypoint.getWaypointStatusId() != WaypointStatus.IN_PROGRESS.getId()) {
            return;
        }
        if (getTransportAuthSet().isEmpty()) {
            return;
        }
        selectedObject = null;

        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        startActivityForResult(intent, 1512);
    }

    /**
     * Asks the host BaseActivity for the camera permission, then starts the camera writing into a
     * cache file; the result comes back as request 1511 and loadCapturedPhoto reads the same file
     * name. Every capture uses that one name.
     */
    private void requestPhotoCapture() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public String[] getPermissions() {

                return new String[] {
                        Manifest.permission.CAMERA
                };
            }

            @Override
            public void onDenied() {

                showErrorDialog(R.string.error_take_photo_no_permission);
            }

            @Override
            public void onGranted() {
                Uri photoUri = FileUtils.cacheFileUri("temp_photo.img");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                startActivityForResult(intent, 1511);

            }
        });
    }

    /**
     * Counts objects of every action type, OTHER included, whose authorisation the manager does
     * not accept; any non-zero count blocks checkout.
     */
    private int countUnfilledObjects() {
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        int count = 0;
        for (DeliveryObject deliveryObject : getObjectsForAction(null)) {
            if (deliveryObject != null) {
                if (!manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), deliveryObject)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only drop objects that are not rejected need a transport photo; a stored null counts as
     * missing.
     */
    private int countMissingPhotos() {
        Delivery delivery = getCurrentDelivery();
        int countMissing = 0;
        for (DeliveryObject deliveryObject : getObjectsForAction(WaypointObjectActionType.DROP.getId())) {
            if (deliveryObject != null) {
                if (delivery.getRejectionMotiveForObjectInWaypoint(deliveryObject.getObjectId(), waypoint.getWaypointId()) == 0) {
                    String photo = getTransportPhoto(deliveryObject);
                    if (photo == null) {
                        countMissing++;
                    }
                }
            }
        }
        return countMissing;
    }

    /**
     * One-button popup with empty callbacks; nothing is shown when the fragment has no activity or
     * is not added.
     */
    private void showAlert(String title, String message, String okText) {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            PopupDialogs.DialogCallback callback = new PopupDialogs.DialogCallback() {
                @Override
                public void onPositive() {
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onDismiss() {
                }
            };
            PopupDialogs popupDialogs = new PopupDialogs(callback);
            popupDialogs.showPopup(activity, title, message, okText);
        }
    }

    /**
     * Dispatcher for every yes/no popup: the PopupAction decides what yes and no do. Only the two
     * check-in questions react to no, each starting a bulk rejection; dismissal does nothing.
     */
    private void showActionConfirm(String title, String message, String okText, String cancelText, PopupAction action) {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            PopupDialogs.DialogCallback callback = new PopupDialogs.DialogCallback() {
                @Override
                public void onPositive() {
                    switch (action) {

                        case CONFIRM_WAYPOINT_CAN_PICKUP:
                            confirmWaypointDrop();
                            break;
                        case CONFIRM_WAYPOINT_CAN_DROP:
                            showWaypointPanel();
                            break;

                        // Selects the delivery again in the manager, then sends IN_PROGRESS; the
                        // reload after the status event sees the change and asks the pickup and
                        // drop questions.
                        case CONFIRM_WAYPOINT_CHECK_IN: {
                            setLoading(true);
                            Delivery delivery = getCurrentDelivery();
                            DeliveryManager manager = DeliveryManager.getInstance();
                            manager.setSelectedDelivery(delivery.getDeliveryId());
                            // Check-in sends rating 0 with no comment or signature.
                            submitWaypointStatus(WaypointStatus.IN_PROGRESS, 0, null, null);
                        }
                        break;

                        case CONFIRM_WAYPOINT_CHECK_OUT: {
                            // On the destination, checkout without a validated OTP warns first
                            // unless every action was rejected; a yes to the warning goes on to
                            // the signature step anyway.
                            if (isDestinationWaypoint() && !otpValidated && !allActionsRejected()) {
                                runDelayed(() -> showDeliveryOtpWarning(), 500L);
                            } else {
                                startCheckoutSignature();
                            }
                        }
                        break;

                        case CONFIRM_DELIVERY_ACTION: {
                            FragmentActivity activity = getActivity();
                            if (activity != null && isAdded()) {
                                Intent intent = new Intent(activity, ClientRatingActivity.class);
                                // The request code is the enum ordinal, matched the same way in
                                // onActivityResult.
                                startActivityForResult(intent, ActivityRequestCode.CLIENT_RATING_ACTIVITY.ordinal());
                            }
                        }
                        break;

                        case CONFIRM_DELIVERY_OTP_ACTION: {
                            startCheckoutSignature();
                        }
                        break;

                        default:
                            break;
                    }
                }

                @Override
                public void onNegative() {
                    switch (action) {

                        case CONFIRM_WAYPOINT_CAN_PICKUP:
                            startPickupRejection();
                            break;
                        case CONFIRM_WAYPOINT_CAN_DROP:
                            startDropRejection();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onDismiss() {
                }

                private void showDeliveryOtpWarning() {
                    showConfirmPopup(R.string.current_delivery_confirm_delivery,
                            R.string.current_delivery_confirm_delivery_otp_warning,
                            R.string.popup_dialog_yes, R.string.popup_dialog_no,
                            PopupAction.CONFIRM_DELIVERY_OTP_ACTION);
                }
            };
            PopupDialogs popupDialogs = new PopupDialogs(callback);
            popupDialogs.showYesNoPopup(activity, title, message, okText, cancelText);
        }
    }

    /**
     * When every action was rejected, checkout is submitted with no rating, comment or signature;
     * otherwise the signature screen is opened and its result drives the submission.
     */
    private void startCheckoutSignature() {
        boolean allRejected = allActionsRejected();
        if (allRejected) {
            submitCheckout(null, null, null);
        } else {
            openSignature();
        }
    }

    /**
     * otpValidated travels as an extra; on return, onActivityResult builds a Signature from the
     * result only when otpValidated is false.
     */
    private void openSignature() {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            Bundle extras = new Bundle();
            extras.putBoolean("otp_validated", otpValidated);
            Intent intent = new Intent(activity, CheckoutSignatureActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, ActivityRequestCode.CHECKOUT_SIGNATURE_ACTIVITY.ordinal());
        }
    }

    /**
     * Besides the alert, redraws the object card so it shows the unchanged authorisation state.
     */
    private void showBarcodeInvalid(String message) {
        showAlert(getString(R.string.current_delivery_barcode_invalid_title),
                message, getString(R.string.ok));
        updateObjectCard();
    }

    /**
     * Resolves the three string resources and delegates to showAlert; skipped when detached.
     */
    private void showInfoPopup(int titleRes, int messageRes, int okRes) {
        Context context = getActivity();
        if (context != null && isAdded()) {
            String title = context.getString(titleRes);
            String message = context.getString(messageRes);
            String btnOk = context.getString(okRes);
            showAlert(title, message, btnOk);
        }
    }

    /**
     * Resolves the four string resources and delegates to showActionConfirm with the given action;
     * skipped when detached.
     */
    private void showConfirmPopup(int titleRes, int messageRes,
                                  int okRes, int cancelRes, PopupAction action) {
        Context context = getActivity();
        if (context != null && isAdded()) {
            String title = context.getString(titleRes);
            String message = context.getString(messageRes);
            String btnPositive = context.getString(okRes);
            String btnNegative = context.getString(cancelRes);
            showActionConfirm(title, message, btnPositive, btnNegative, action);
        }
    }

    private void hideReasonPopup() {
        reasonsPopup.setVisibility(View.INVISIBLE);
    }

    private void showReasonPanel() {
        setPanelMode(PanelMode.REASON);
    }

    /**
     * Title and message are empty, so only the hint describes the field. Whitespace anywhere in
     * the entry is removed, e.g. "AB 12\n" becomes "AB12"; a null entry is passed on as null.
     */
    private void showBarcodeDialog(int hintRes, int okRes, int cancelRes) {
        Context context = getActivity();
        if (context != null && isAdded()) {
            PopupDialogs.TextEntryListener callback = new PopupDialogs.TextEntryListener() {
                @Override
                public void onPositive() {
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onTextEntered(String barcode) {
                    String cleanedValue = barcode != null ? barcode.replaceAll("\\s+", "") : barcode;
                    onBarcodeScanned(cleanedValue);
                }
            };
            PopupDialogs popupDialogs = new PopupDialogs(callback);
            String title = "";
            String message = "";
            String hint = context.getString(hintRes);
            String positive = context.getString(okRes);
            String negative = context.getString(cancelRes);
            popupDialogs.showEditPopup(context, message, title, hint, positive, negative);
        }
    }

    /**
     * Position of the object in the id-sorted list for that action, or -1 when it is not in it.
     */
    private int indexOfObject(int actionId, int objectId) {
        List<DeliveryObject> list = getObjectsForAction(actionId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getObjectId() == objectId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nothing happens until a motive is selected. Bulk modes reject every object of their action
     * type; the single-object case sets the motive on the selected object's action, clears its
     * authorisation and sends one object update.
     */
    private void confirmRejectionReason() {
        RejectionMotive selectedMotive = adapterSelectedMotive();
        if (selectedMotive != null) {
            if (rejectingPickup) {
                rejectPickupObjects(selectedMotive);
            } else if (rejectingDrop) {
                rejectDropObjects(selectedMotive);
            } else {
                Delivery delivery = getCurrentDelivery();
                DeliveryManager manager = DeliveryManager.getInstance();
                WaypointObjectAction waypointObjectAction = delivery.getActionForObjectInWaypoint(selectedObject.getObjectId(), waypoint.getWaypointId());
                waypointObjectAction.setRejectionMotiveId(selectedMotive.getId());
                // For non-drop objects only the value on the object is cleared; for drop objects
                // the manager's stored value is removed. removeTransportAuth uses the same split.
                if (waypointObjectAction.getObjectActionId() != WaypointObjectActionType.DROP.getId()) {
                    selectedObject.setTransportAuth(null);
                } else {
                    manager.removeTransportAuth(delivery.getDeliveryId(), selectedObject.getObjectId());
                }

                setLoading(true);
                WaypointObjectStatusUpdateIntentService.startForObject(getActivity(), getCurrentDelivery().getDeliveryId(), waypoint.getWaypointId(), selectedObject, waypointObjectAction, false);

                showDefaultPanel();
            }
        }
    }

    /**
     * Rejects every pickup object at the waypoint, not only pending ones, in one batch update,
     * then continues to the drop question as after an accepted pickup.
     */
    private void rejectPickupObjects(RejectionMotive motive) {
        rejectingPickup = false;
        showMap();

        Delivery delivery = getCurrentDelivery();

        List<DeliveryObject> pendingObjects = getObjectsForAction(WaypointObjectActionType.PICKUP.getId());
        List<WaypointObjectAction> objectActions = new ArrayList<>();

        for (DeliveryObject deliveryObject : pendingObjects) {
            WaypointObjectAction waypointObjectAction = delivery.getActionForObjectInWaypoint(deliveryObject.getObjectId(), waypoint.getWaypointId());
            objectActions.add(waypointObjectAction);
            waypointObjectAction.setRejectionMotiveId(motive.getId());
            deliveryObject.setTransportAuth(null);
        }

        setLoading(true);
        // Sent with the final flag false, whereas submitCheckout passes true.
        WaypointObjectStatusUpdateIntentService.startForObjects(getContext(), delivery.getDeliveryId(), waypoint.getWaypointId(), pendingObjects, objectActions, false);

        confirmWaypointDrop();
    }

    /**
     * Rejects every drop object in one batch; authorisations are removed from the manager store
     * and no further question is asked.
     */
    private void rejectDropObjects(RejectionMotive motive) {
        rejectingDrop = false;
        showMap();

        Delivery delivery = getCurrentDelivery();

        DeliveryManager manager = DeliveryManager.getInstance();

        List<DeliveryObject> pendingObjects = getObjectsForAction(WaypointObjectActionType.DROP.getId());
        List<WaypointObjectAction> objectActions = new ArrayList<>();

        for (DeliveryObject deliveryObject : pendingObjects) {
            WaypointObjectAction waypointObjectAction = delivery.getActionForObjectInWaypoint(deliveryObject.getObjectId(), waypoint.getWaypointId());
            objectActions.add(waypointObjectAction);
            waypointObjectAction.setRejectionMotiveId(motive.getId());
            manager.removeTransportAuth(delivery.getDeliveryId(), deliveryObject.getObjectId());
        }

        setLoading(true);
        WaypointObjectStatusUpdateIntentService.startForObjects(getContext(), delivery.getDeliveryId(), waypoint.getWaypointId(), pendingObjects, objectActions, false);
    }

    private RejectionMotive adapterSelectedMotive() {
        return reasonAdapter.getSelectedMotive();
    }

    /**
     * Empty tabs are ignored. Otherwise the object with the lowest id of that type is selected and
     * the marker, tabs and card are redrawn without changing panelMode.
     */
    private void selectObjectTab(WaypointObjectActionType actionType) {
        int actionId = actionType.getId();
        List<DeliveryObject> filteredObjects = getObjectsForAction(actionId);
        if (filteredObjects.isEmpty()) {
            return;
        }
        selectedActionId = actionId;
        selectedObject = filteredObjects.get(0);
        updateObjectMarker();
        updateObjectTabs();
        updateObjectCard();
    }

    private void showInstructionsCollapsed() {
        instructionsCollapsed.setVisibility(View.VISIBLE);
        instructionsExpanded.setVisibility(View.GONE);
    }

    private void showInstructionsExpanded() {
        instructionsCollapsed.setVisibility(View.GONE);
        instructionsExpanded.setVisibility(View.VISIBLE);
    }

    /**
     * Set only by the OTP dialog: true on a case-insensitive match with the waypoint's code, false
     * on any other entry. Nothing else in this class assigns it.
     */
    private boolean otpValidated;

    /**
     * Fills the waypoint detail from the selected delivery and makes it visible, returning early
     * when there is none. Instructions start expanded when present, and the barcode button appears
     * only when a bulk scan has something to match. Ends by re-syncing the map index.
     */
    private void updateWaypointDetail() {
        Delivery delivery = getCurrentDelivery();
        if (delivery == null) {
            return;
        }

        DeliveryManager manager = DeliveryManager.getInstance();

        deliveryNameText.setText(getContext().getString(R.string.current_delivery_id, delivery.getDeliveryId()));
        detailMarker.setText(String.valueOf(waypoint.getWaypointId()));
        detailAddress.setText(AddressFormatter.formatWaypointAddress(waypoint));
        String clientName = waypoint.getContact().getName();
        detailClientName.setText(clientName);

        String waypointInstructions = waypoint.getNotes();
        instructionsText.setText(waypointInstructions);

        if (HtmlTextUtils.isEmpty(waypointInstructions)) {
            showInstructionsCollapsed();
            instructionsExpandButton.setVisibility(View.GONE);
        } else {
            showInstructionsExpanded();
            instructionsExpandButton.setVisibility(View.VISIBLE);
        }

        Set<String> transportAuthSet = getTransportAuthSet();
        barcodeButton.setVisibility(transportAuthSet.isEmpty() ? View.GONE : View.VISIBLE);


        // A null object list is treated as empty, so both totals are computed over nothing.
        List<DeliveryObject> objects = manager.getObjectsForWaypoint(delivery, waypoint.getWaypointId());
        if (objects == null) {
            objects = new ArrayList<>();
        }
        int totalQuantity = manager.getTotalQuantity(objects);
        totalQuantityText.setText("" + totalQuantity);
        Double totalPrice = manager.getTotalPrice(objects);
        // A null total shows "-"; otherwise two decimals in the device locale after a euro sign,
        // e.g. 12.5 gives €12.50 or €12,50 depending on the locale.
        totalPriceText.setText(totalPrice != null ? String.format(Locale.getDefault(), "€%.2f", totalPrice) : "-");
        productsAdapter.setDeliveryWaypoint(delivery, waypoint.getWaypointId(), objects);

        expandDetail();

        detailExpandButton.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);

        updateWaypointButtons(waypoint);

        mapOverlay.setVisibility(View.VISIBLE);

        waypointDetail.setVisibility(View.VISIBLE);

        refreshWaypointIndex();
    }

    /**
     * Distinct non-empty stored authorisations of pending pickup and drop objects; an empty set
     * means a scan cannot match anything.
     */
    private Set<String> getTransportAuthSet() {
        Set<String> transportAuthSet = new HashSet<>();
        for (DeliveryObject deliveryObject : getPendingObjects()) {
            String transportAuth = deliveryObject.getTransportAuth();
            if (!HtmlTextUtils.isEmpty(transportAuth)) {
                transportAuthSet.add(transportAuth);
            }
        }
        return transportAuthSet;
    }

    /**
     * Shown only on the destination while it is in progress; re-evaluated each time the detail is
     * expanded.
     */
    private void updateOtpVisibility() {
        if (isDestinationWaypoint() && isWaypointInProgress()) {
            otpContainer.setVisibility(View.VISIBLE);
        } else {
            otpContainer.setVisibility(View.GONE);
        }
    }

    private void collapseDetail() {
        detailCollapsed.setVisibility(View.VISIBLE);
        detailExpanded.setVisibility(View.GONE);
    }

    private void expandDetail() {
        detailCollapsed.setVisibility(View.GONE);
        detailExpanded.setVisibility(View.VISIBLE);

        updateOtpVisibility();
    }

    /**
     * Photos are kept in preferences as base64 strings keyed by delivery, waypoint and object;
     * null means none stored.
     */
    private String getTransportPhoto(DeliveryObject deliveryObject) {
        return CourierPreferences.getDeliveryTransportAuthPhoto(getCurrentDelivery().getDeliveryId(),
                waypoint.getWaypointId(), deliveryObject.getObjectId());
    }

    /**
     * At most one of check-in, checkout and finish is visible, for WAITING, IN_PROGRESS and CLOSED
     * respectively; any other status hides all three. The finish label reads "finished" on the
     * destination and "next" elsewhere.
     */
    private void updateWaypointButtons(Waypoint waypoint) {
        Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        int statusId = waypoint.getWaypointStatusId();
        checkinButton.setVisibility(statusId == WaypointStatus.WAITING.getId() ? View.VISIBLE : View.GONE);
        checkoutButton.setVisibility(statusId == WaypointStatus.IN_PROGRESS.getId() ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(statusId == WaypointStatus.CLOSED.getId() ? View.VISIBLE : View.GONE);
        if (this.waypoint.getWaypointId() == getCurrentDelivery().getDestination().getWaypointId()) {
            finishButton.setText(activity.getString(R.string.current_delivery_finished));
        } else {
            finishButton.setText(activity.getString(R.string.current_delivery_next));
        }
    }

    private void expandTransport() {
        transportCollapsed.setVisibility(View.GONE);
        transportExpanded.setVisibility(View.VISIBLE);
    }

    private void collapseTransport() {
        transportCollapsed.setVisibility(View.VISIBLE);
        transportExpanded.setVisibility(View.GONE);
    }

    private void expandObjectDetail() {
        objectDetailCollapsed.setVisibility(View.GONE);
        objectDetailExpanded.setVisibility(View.VISIBLE);
    }

    private void collapseObjectDetail() {
        objectDetailCollapsed.setVisibility(View.VISIBLE);
        objectDetailExpanded.setVisibility(View.GONE);
    }

    /**
     * Each tab counts objects of its action type still lacking an accepted authorisation; objects
     * without an action at this waypoint are skipped.
     */
    private void updateObjectTabs() {
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        int pickups = 0;
        int drops = 0;
        int others = 0;
        for (DeliveryObject object : manager.getObjectsForWaypoint(delivery, waypoint.getWaypointId())) {
            WaypointObjectAction action = delivery.getActionForObjectInWaypoint(object.getObjectId(), waypoint.getWaypointId());
            if (action == null) {
                continue;
            }
            boolean assigned = manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), object);
            if (assigned) {
                continue;
            }
            int actionId = action.getObjectActionId();
            if (actionId == WaypointObjectActionType.PICKUP.getId()) {
                pickups++;
            }
            if (actionId == WaypointObjectActionType.DROP.getId()) {
                drops++;
            }
            if (actionId == WaypointObjectActionType.OTHER.getId()) {
                others++;
            }
        }
        pickupTab.setCount(pickups);
        pickupTab.setTabSelected(selectedActionId == WaypointObjectActionType.PICKUP.getId());
        dropTab.setCount(drops);
        dropTab.setTabSelected(selectedActionId == WaypointObjectActionType.DROP.getId());
        objectTabOther.setCount(others);
        objectTabOther.setTabSelected(selectedActionId == WaypointObjectActionType.OTHER.getId());
    }

    /**
     * Looks through every waypoint of the delivery for a drop action on the selected object; if
     * several match, the last one found wins. With no match or no selection, marker and address
     * are cleared.
     */
    private void updateObjectMarker() {
        Waypoint marker = null;
        if (selectedObject != null) {
            Delivery delivery = getCurrentDelivery();
            DeliveryManager manager = DeliveryManager.getInstance();
            for (Waypoint currentWaypoint : manager.getWaypoints(delivery)) {
                for (WaypointObjectAction action : currentWaypoint.getObjectActions()) {
                    if (action.getObjectId() == selectedObject.getObjectId() && action.getObjectActionId() == WaypointObjectActionType.DROP.getId()) {
                        marker = currentWaypoint;
                    }
                }
            }
        }
        objectMarker.setText(marker != null ? String.valueOf(marker.getWaypointId()) : null);
        objectAddress.setText(marker != null ? AddressFormatter.formatWaypointAddress(marker) : null);
    }

    /**
     * Redraws the card for selectedObject: type icon, name, navigation arrows, authorisation state
     * and the two photo icons. Card and reject button hide when nothing is selected.
     */
    private void updateObjectCard() {
        objectCard.setVisibility(selectedObject != null ? View.VISIBLE : View.GONE);
        rejectButton.setVisibility(selectedObject != null ? View.VISIBLE : View.GONE);
        if (selectedObject != null) {
            Delivery delivery = getCurrentDelivery();
            DeliveryManager manager = DeliveryManager.getInstance();
            DeliveryObjectType objectType = DeliveryObjectType.fromInteger(selectedObject.getObjectTypeId());
            this.objectType.setImageResource(objectType != null ? objectType.getWhiteIcon() : 0);
            objectName.setText(selectedObject.getDescription());

            List<DeliveryObject> objects = getObjectsForAction(selectedActionId);
            int index = indexOfObject(selectedActionId, selectedObject.getObjectId());
            boolean assigned = manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), selectedObject);
            // Previous and next show only when that neighbour exists and either the current object
            // or that neighbour already has an accepted authorisation. E.g. index 0 never shows
            // previous; at index 2 of 4 with neither object nor neighbours assigned, both hide.
            previousObjectButton.setVisibility(index <= 0 ? View.GONE : (assigned || manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), objects.get(index - 1)) ? View.VISIBLE : View.GONE));
            nextObjectButton.setVisibility(index >= objects.size() - 1 ? View.GONE : (assigned || manager.isTransportAuthValid(delivery, waypoint.getWaypointId(), objects.get(index + 1)) ? View.VISIBLE : View.GONE));

            // An authorisation counts as held only when the manager accepts it and the object
            // carries no rejection motive.
            boolean hasTransportAuth = assigned
                    && delivery.getRejectionMotiveForObjectInWaypoint(selectedObject.getObjectId(), waypoint.getWaypointId()) == 0;
            transportEmpty.setVisibility(hasTransportAuth ? View.GONE : View.VISIBLE);
            transportFilled.setVisibility(hasTransportAuth ? View.VISIBLE : View.GONE);
            if (hasTransportAuth) {
                transportValue.setText(selectedObject.getTransportAuth());
            }
            // Each photo button gets the filled icon when a photo is stored for its target, the
            // empty one otherwise.
            transportPhotoButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(getContext(), getTransportPhoto(selectedObject) != null
                            ? R.drawable.ic_insert_photo_filled : R.drawable.ic_insert_photo),
                    null);
            objectPhotoButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(getContext(), getObjectPhoto(selectedObject) == null
                            ? R.drawable.ic_insert_photo : R.drawable.ic_insert_photo_filled),
                    null);
        }
    }

    public static WaypointDetailFragment newInstance() {
        return new WaypointDetailFragment();
    }

    public WaypointDetailFragment() {
    }

    /**
     * Starts the rejection-motive service on creation; the reason panel later reads motives from
     * CourierPreferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetRejectionMotivesIntentService.start(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waypoint_detail, container, false);


        // Starting in MAP mode means no overlay is shown until a waypoint is opened.
        panelMode = PanelMode.MAP;

        // Hands handleBack over as the back-press handler through dispatchEvent.
        dispatchEvent(new BaseActivity.BackPressHandler() {
            @Override
            public boolean onBackPressed() {
                return handleBack();
            }
        });

        // getMapAsync calls onMapReady later; mapPresenter is built right after, so it exists
        // before the map does.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.waypoint_detail_map);
        mapFragment.getMapAsync(this);

        mapPresenter = new MapController(getActivity(), mapFragment);
        mapPresenter.setWaypointTapListener(this);

        mapOverlay = view.findViewById(R.id.waypoint_detail_map_overlay);
        mapOverlay.setOnClickListener(waypointTabListener);

        // Each overlay is inflated from its ViewStub once here and hidden; later visibility
        // changes go through setPanelMode and its helpers.
        ViewStub objectDetailStub = view.findViewById(R.id.waypoint_object_actions_popup);
        objectPopup = objectDetailStub.inflate();
        objectPopup.setVisibility(View.INVISIBLE);
        pickupTab = objectPopup.findViewById(R.id.waypoint_object_tab_pickup);
        pickupTab.setOnClickListener(tabPickupListener);
        dropTab = objectPopup.findViewById(R.id.waypoint_object_tab_drop);
        dropTab.setOnClickListener(tabDropListener);
        objectTabOther = objectPopup.findViewById(R.id.waypoint_object_tab_other);
        objectTabOther.setOnClickListener(tabOtherListener);
        objectMarker = objectPopup.findViewById(R.id.waypoint_object_marker);
        objectAddress = objectPopup.findViewById(R.id.waypoint_object_address);
        objectLocationButton = objectPopup.findViewById(R.id.waypoint_object_location_button);
        objectLocationButton.setOnClickListener(panToCurrentLocationListener);
        objectCard = objectPopup.findViewById(R.id.waypoint_object_card);
        previousObjectButton = objectPopup.findViewById(R.id.waypoint_object_previous_button);
        previousObjectButton.setOnClickListener(priorObjectListener);
        nextObjectButton = objectPopup.findViewById(R.id.waypoint_object_next_button);
        nextObjectButton.setOnClickListener(nextObjectListener);

        objectType = objectPopup.findViewById(R.id.waypoint_object_type);
        objectName = objectPopup.findViewById(R.id.waypoint_object_name);

        objectDetailCollapsed = objectPopup.findViewById(R.id.waypoint_object_detail_collapsed_container);
        objectDetailExpanded = objectPopup.findViewById(R.id.waypoint_object_detail_expanded_container);
        objectDetailExpandButton = objectPopup.findViewById(R.id.waypoint_object_detail_expand_button);
        objectDetailExpandButton.setOnClickListener(expandObjectListener);
        objectDetailCollapseButton = objectPopup.findViewById(R.id.waypoint_object_detail_collapse_button);
        objectDetailCollapseButton.setOnClickListener(collapseObjectListener);

        transportCollapsed = objectPopup.findViewById(R.id.waypoint_object_transport_collapsed_container);
        transportExpanded = objectPopup.findViewById(R.id.waypoint_object_transport_expanded_container);
        transportExpandButton = objectPopup.findViewById(R.id.waypoint_object_transport_expand_button);
        transportExpandButton.setOnClickListener(expandTransportDetailsListener);
        transportCollapseButton = objectPopup.findViewById(R.id.waypoint_object_transport_collapse_button);
        transportCollapseButton.setOnClickListener(collapseTransportDetailsListener);
        transportEmpty = objectPopup.findViewById(R.id.waypoint_object_transport_empty);
        transportEmptyEditButton = objectPopup.findViewById(R.id.waypoint_object_transport_empty_edit_button);
        transportEmptyEditButton.setOnClickListener(editTransportAuthListener);
        transportBarcodeButton = objectPopup.findViewById(R.id.waypoint_object_transport_empty_barcode_button);
        transportBarcodeButton.setOnClickListener(barcodeTransportAuthListener);
        transportFilled = objectPopup.findViewById(R.id.waypoint_object_transport_filled);
        transportValue = objectPopup.findViewById(R.id.waypoint_object_transport_filled_value);
        transportRemoveButton = objectPopup.findViewById(R.id.waypoint_object_transport_filled_remove_button);
        transportRemoveButton.setOnClickListener(removeTransportAuthListener);
        transportPhotoButton = objectPopup.findViewById(R.id.waypoint_object_photo_transport_button);
        transportPhotoButton.setOnClickListener(takeTransportAuthPhotoListener);
        objectPhotoButton = objectPopup.findViewById(R.id.waypoint_object_photo_object_button);
        objectPhotoButton.setOnClickListener(takeObjectPhotoListener);
        backButton = objectPopup.findViewById(R.id.waypoint_object_back_button);
        backButton.setOnClickListener(backPanelListener);
        rejectButton = objectPopup.findViewById(R.id.waypoint_object_reject_button);
        rejectButton.setOnClickListener(rejectObjectListener);

        ViewStub reasonsDetailStub = view.findViewById(R.id.waypoint_object_reasons_popup);
        reasonsPopup = reasonsDetailStub.inflate();
        reasonsPopup.setVisibility(View.INVISIBLE);
        reasonObjectType = reasonsPopup.findViewById(R.id.waypoint_reason_object_type);
        reasonAdapter = new RejectionMotiveAdapter(getActivity());
        reasonList = reasonsPopup.findViewById(R.id.waypoint_reason_list);
        reasonList.setAdapter(reasonAdapter);
        reasonCancelButton = reasonsPopup.findViewById(R.id.waypoint_reason_cancel_button);
        reasonCancelButton.setOnClickListener(cancelReasonsListener);
        reasonOkButton = reasonsPopup.findViewById(R.id.waypoint_reason_ok_button);
        reasonOkButton.setOnClickListener(okReasonsListener);

        ViewStub photoDetailStub = view.findViewById(R.id.waypoint_object_photo_popup);
        photoPopup = photoDetailStub.inflate();
        photoPopup.setVisibility(View.INVISIBLE);
        photoType = photoPopup.findViewById(R.id.waypoint_object_photo_type);
        photoTitle = photoPopup.findViewById(R.id.waypoint_object_photo_title);
        photoImage = photoPopup.findViewById(R.id.waypoint_object_photo_image);
        photoTakeButton = photoPopup.findViewById(R.id.waypoint_object_photo_take_button);
        photoTakeButton.setOnClickListener(takePhotoListener);
        photoRemoveButton = photoPopup.findViewById(R.id.waypoint_object_photo_remove_button);
        photoRemoveButton.setOnClickListener(removePhotoListener);
        photoOkButton = photoPopup.findViewById(R.id.waypoint_photo_ok_button);
        photoOkButton.setOnClickListener(okPhotoListener);

        ViewStub waypointDetailStub = view.findViewById(R.id.waypoint_detail_waypoint_detail);
        waypointDetail = waypointDetailStub.inflate();
        waypointDetail.setVisibility(View.INVISIBLE);

        deliveryNameText = waypointDetail.findViewById(R.id.delivery_directions_name_text);

        instructionsExpanded = waypointDetail.findViewById(R.id.waypoint_instructions_expanded_container);
        instructionsCollapsed = waypointDetail.findViewById(R.id.waypoint_instructions_collapsed_container);
        instructionsExpandButton = waypointDetail.findViewById(R.id.waypoint_instructions_expand_button);
        instructionsExpandButton.setOnClickListener(v -> showInstructionsExpanded());
        instructionsCollapseButton = waypointDetail.findViewById(R.id.waypoint_instructions_collapse_button);
        instructionsCollapseButton.setOnClickListener(v -> showInstructionsCollapsed());
        instructionsText = waypointDetail.findViewById(R.id.waypoint_instructions_text);

        otpContainer = waypointDetail.findViewById(R.id.waypoint_otp_validation_container);
        otpContainer.setVisibility(View.GONE);
        otpValidationText = waypointDetail.findViewById(R.id.waypoint_otp_validation_text);
        otpValidationText.setOnClickListener(otpListener);
        otpValueText = waypointDetail.findViewById(R.id.waypoint_otp_value_text);
        otpValueText.setOnClickListener(otpListener);
        otpImage = waypointDetail.findViewById(R.id.waypoint_otp_validation_imageview);
        otpImage.setOnClickListener(otpListener);

        detailExpanded = waypointDetail.findViewById(R.id.waypoint_detail_expanded_container);
        detailCollapsed = waypointDetail.findViewById(R.id.waypoint_detail_collapsed_container);

        detailMarker = waypointDetail.findViewById(R.id.waypoint_detail_marker);
        detailAddress = waypointDetail.findViewById(R.id.waypoint_detail_address);
        detailClientName = waypointDetail.findViewById(R.id.waypoint_detail_client_name);
        callButton = waypointDetail.findViewById(R.id.waypoint_detail_call_button);
        // Opens the call-center drawer item when a waypoint is shown; without one, a warning
        // popup.
        callButton.setOnClickListener(v -> {
            if (waypoint != null) {
                DrawerActivity activity = (DrawerActivity) getActivity();
                activity.selectMenuItemById(R.id.nav_call_center);
            } else {
                showInfoPopup(R.string.requests_warning,
                        R.string.contact_center_alerts_notification_no_deliveries,
                        R.string.popup_dialog_ok);
            }
        });
        directionsAppButton = waypointDetail.findViewById(R.id.waypoint_detail_directions_app_button);
        directionsAppButton.setOnClickListener(v -> openNavigation());

        barcodeButton = waypointDetail.findViewById(R.id.waypoint_detail_barcode_button);
        barcodeButton.setOnClickListener(barcodeListener);

        detailExpandButton = waypointDetail.findViewById(R.id.waypoint_detail_expand_button);
        detailExpandButton.setOnClickListener(expandDetailListener);
        detailCollapseButton = waypointDetail.findViewById(R.id.waypoint_detail_collapse_button);
        detailCollapseButton.setOnClickListener(collapseDetailListener);

        productsAdapter = new DeliveryObjectAdapter(getActivity(), productItemListener);
        productsList = waypointDetail.findViewById(R.id.waypoint_detail_products_list);
        productsList.setAdapter(productsAdapter);
        // Rows can be selected only while the shown waypoint is in progress; selecting opens the
        // object panel for that row.
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (waypoint != null && waypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId()) {
                    DeliveryObject deliveryObject = (DeliveryObject) parent.getItemAtPosition(position);
                    selectObject(deliveryObject);
                }
            }
        });
        totalQuantityText = waypointDetail.findViewById(R.id.waypoint_detail_total_quantity_text);
        totalPriceText = waypointDetail.findViewById(R.id.waypoint_detail_total_price_text);

        // The buttons layout lives in the root view, not in the waypoint detail stub.
        buttonsLayout = view.findViewById(R.id.waypoint_detail_buttons_layout);

        directionsButton = view.findViewById(R.id.waypoint_detail_directions_btn);
        directionsButton.setOnClickListener(directionsRouteListener);

        checkinButton = view.findViewById(R.id.waypoint_detail_checkin_btn);
        checkinButton.setOnClickListener(checkInListener);
        checkoutButton = view.findViewById(R.id.waypoint_detail_checkout_btn);
        checkoutButton.setOnClickListener(checkOutListener);
        finishButton = view.findViewById(R.id.waypoint_detail_finish_btn);
        finishButton.setOnClickListener(finishDeliveryListener);

        return view;
    }

    /**
     * Sets selectedObject and its action type; an object with no action at this waypoint clears
     * the selection. A null argument leaves the current selection as it is, and the object panel
     * opens only when a selection remains.
     */
    private void selectObject(DeliveryObject deliveryObject) {
        if (deliveryObject != null) {
            selectedObject = deliveryObject;
            Delivery delivery = getCurrentDelivery();
            WaypointObjectAction action = delivery.getActionForObjectInWaypoint(selectedObject.getObjectId(), waypoint.getWaypointId());
            if (action != null) {
                selectedActionId = action.getObjectActionId();
            } else {
                selectedObject = null;
            }
        }
        if (selectedObject != null) {
            setPanelMode(PanelMode.OBJECT);
        }
    }

    /**
     * Reopens the object panel for the current selection, redrawing it; when nothing is selected,
     * the panel mode is left unchanged.
     */
    private void showDefaultPanel() {
        selectObject(null);
    }

    private void showMap() {
        setPanelMode(PanelMode.MAP);
    }

    private void showWaypointPanel() {
        setPanelMode(PanelMode.WAYPOINT);
    }

    /**
     * Every change visits all four overlays: the one matching the mode is refreshed and shown, the
     * rest are hidden. Entering WAYPOINT rebuilds the detail through updateWaypointDetail.
     */
    private void setPanelMode(PanelMode panelMode) {
        this.panelMode = panelMode;

        if (panelMode == PanelMode.WAYPOINT) {
            updateWaypointDetail();
        } else {
            hideWaypointDetail();
        }

        if (panelMode == PanelMode.OBJECT) {
            showObjectDetail();
        } else {
            hideObjectDetail();
        }

        if (panelMode == PanelMode.REASON) {
            updateReasonPanel();
        } else {
            hideReasonPopup();
        }

        if (panelMode == PanelMode.PHOTO) {
            updatePhotoPanel();
        } else {
            hidePhotoPopup();
        }
    }

    /**
     * Also used to redraw the photo panel after a photo is stored or removed.
     */
    private void showPhotoPanel(int target) {
        photoTarget = target;
        setPanelMode(PanelMode.PHOTO);
    }

    private void hidePhotoPopup() {
        photoPopup.setVisibility(View.INVISIBLE);
    }

    private void hideObjectDetail() {
        objectPopup.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the detail and buttons and clears the product list, so a later open starts from fresh
     * rows.
     */
    private void hideWaypointDetail() {
        buttonsLayout.setVisibility(View.INVISIBLE);
        waypointDetail.setVisibility(View.INVISIBLE);
        instructionsExpandButton.setVisibility(View.GONE);
        detailExpandButton.setVisibility(View.GONE);
        productsAdapter.clear();
        mapOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses whose motives to list: pickup or drop for bulk rejections, else the selected
     * object's action. Motives are filtered by that action id; for one object, an existing motive
     * is preselected, e.g. motive 7 in filtered ids [5, 7] selects index 1. -1 means none
     * selected.
     */
    private void updateReasonPanel() {
        Delivery delivery = getCurrentDelivery();
        int actionId = rejectingPickup
                ? WaypointObjectActionType.PICKUP.getId()
                : rejectingDrop
                ? WaypointObjectActionType.DROP.getId()
                : delivery.getActionForObjectInWaypoint(
                selectedObject.getObjectId(),
                waypoint.getWaypointId()).getObjectActionId();

        List<RejectionMotive> motives = new ArrayList<>();
        List<RejectionMotive> rejectionMotives = CourierPreferences.getRejectionMotives();
        if (rejectionMotives != null) {
            for (RejectionMotive motive : rejectionMotives) {
                if (actionId == motive.getActionId()) {
                    motives.add(motive);
                }
            }
        }

        int selectedIndex = -1;

        if (rejectingPickup || rejectingDrop) {
            // A bulk rejection has no single object type, so the type icon is hidden.
            reasonObjectType.setVisibility(View.INVISIBLE);
        } else {
            DeliveryObjectType objectType = DeliveryObjectType.fromInteger(selectedObject.getObjectTypeId());
            reasonObjectType.setImageResource(objectType != null ? objectType.getWhiteIcon() : 0);
            reasonObjectType.setVisibility(View.VISIBLE);
            int selectedMotiveId = delivery.getRejectionMotiveForObjectInWaypoint(selectedObject.getObjectId(), waypoint.getWaypointId());
            if (selectedMotiveId != 0) {
                for (int i = 0; i < motives.size(); i++) {
                    RejectionMotive motive = motives.get(i);
                    if (selectedMotiveId == motive.getId()) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        reasonAdapter.setMotives(motives, selectedIndex);

        reasonsPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stored photo for the current target as a scaled bitmap. When none is stored, the
     * take button shows and the camera is started straight away.
     */
    private void updatePhotoPanel() {
        photoTitle.setText(photoTarget == 1 ? R.string.waypoint_photo_popup_transport_title :
                R.string.waypoint_photo_popup_object_title);
        DeliveryObjectType objectType = DeliveryObjectType.fromInteger(selectedObject.getObjectTypeId());
        photoType.setImageResource(objectType != null ? objectType.getWhiteIcon() : 0);


        String base64Image = photoTarget == 1
                ? getTransportPhoto(selectedObject)
                : getObjectPhoto(selectedObject);

        Bitmap photo = null;
        if (base64Image != null) {
            photo = BitmapUtils.decodeBase64Scaled(base64Image, 768);
        }
        photoImage.setImageBitmap(photo);
        photoImage.setVisibility(base64Image != null ? View.VISIBLE : View.GONE);
        photoTakeButton.setVisibility(base64Image != null ? View.GONE : View.VISIBLE);
        photoRemoveButton.setVisibility(base64Image != null ? View.VISIBLE : View.GONE);

        photoPopup.setVisibility(View.VISIBLE);

        if (photo == null) {
            requestPhotoCapture();
        }
    }

    /**
     * Any failure reading or decoding the cached capture shows an error dialog instead of
     * propagating.
     */
    private void loadCapturedPhoto() {
        try {
            String cachePath = FileUtils.cacheFilePath("temp_photo.img");
            Bitmap bitmap = BitmapUtils.decodeFileScaled(cachePath, 768);
            onPhotoReady(bitmap);
        } catch (Exception e) {
            showErrorDialog(R.string.error_take_photo_fetch);
            e.printStackTrace();
        }
    }

    /**
     * Base64-encodes the bitmap and stores it for target 1 or 2, then redraws the photo panel; any
     * other target is ignored.
     */
    private void onPhotoReady(Bitmap bitmap) {
        if (photoTarget == 1 || photoTarget == 2) {
            String base64Image = BitmapUtils.toBase64(bitmap);
            if (photoTarget == 1) {
                storeTransportPhoto(selectedObject, base64Image);
            } else {
                storeObjectPhoto(selectedObject, base64Image);
            }
            showPhotoPanel(photoTarget);
        }
    }

    private String getObjectPhoto(DeliveryObject deliveryObject) {
        return CourierPreferences.getDeliveryObjectPhoto(getCurrentDelivery().getDeliveryId(),
                waypoint.getWaypointId(), deliveryObject.getObjectId());
    }

    private void storeTransportPhoto(DeliveryObject deliveryObject, String base64Image) {
        CourierPreferences.setDeliveryTransportAuthPhoto(getCurrentDelivery().getDeliveryId(),
                waypoint.getWaypointId(), deliveryObject.getObjectId(), base64Image);
    }

    private void storeObjectPhoto(DeliveryObject deliveryObject, String base64Image) {
        CourierPreferences.setDeliveryObjectPhoto(getCurrentDelivery().getDeliveryId(),
                waypoint.getWaypointId(), deliveryObject.getObjectId(), base64Image);
    }

    /**
     * Single-object scan: selectedObject stays set, so onBarcodeScanned validates only this
     * object. A rejected object gets a popup instead of the scanner.
     */
    private void openBarcodeScanner() {
        if (getCurrentDelivery().getRejectionMotiveForObjectInWaypoint(
                selectedObject.getObjectId(), waypoint.getWaypointId()) != 0) {
            showInfoPopup(R.string.current_delivery_barcode_invalid_title,
                    R.string.current_delivery_barcode_invalid_was_rejected,
                    R.string.ok);
        } else {
            Intent intent = new Intent(getActivity(), ScannerActivity.class);
            startActivityForResult(intent, 1512);
        }
    }

    /**
     * Stores null for the current target and redraws; with no photo stored, the redraw starts the
     * camera again.
     */
    private void removePhoto() {
        if (photoTarget == 1) {
            storeTransportPhoto(selectedObject, null);
        } else {
            storeObjectPhoto(selectedObject, null);
        }
        showPhotoPanel(photoTarget);
    }

    /**
     * Only local state changes; no status update is sent to the server.
     */
    private void removeTransportAuth() {
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        WaypointObjectAction waypointObjectAction = delivery.getActionForObjectInWaypoint(selectedObject.getObjectId(), waypoint.getWaypointId());
        if (waypointObjectAction.getObjectActionId() != WaypointObjectActionType.DROP.getId()) {
            selectedObject.setTransportAuth(null);
        } else {
            manager.removeTransportAuth(delivery.getDeliveryId(), selectedObject.getObjectId());
        }
        showDefaultPanel();
    }

    /**
     * Marker, tabs and card are refreshed before the overlay is made visible.
     */
    private void showObjectDetail() {
        updateObjectMarker();
        updateObjectTabs();
        updateObjectCard();
        objectPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Steps within the id-sorted list of the current action; stepping past the end sets
     * selectedObject to null and hides the card.
     */
    private void nextObject() {
        List<DeliveryObject> objects = getObjectsForAction(selectedActionId);
        int index = indexOfObject(selectedActionId, selectedObject.getObjectId()) + 1;
        selectedObject = (index >= 0 && index < objects.size()) ? objects.get(index) : null;
        updateObjectMarker();
        updateObjectCard();
    }

    /**
     * Same as nextObject in the other direction; stepping before the start clears the selection.
     */
    private void previousObject() {
        List<DeliveryObject> objects = getObjectsForAction(selectedActionId);
        int index = indexOfObject(selectedActionId, selectedObject.getObjectId()) - 1;
        selectedObject = (index >= 0 && index < objects.size()) ? objects.get(index) : null;
        updateObjectMarker();
        updateObjectCard();
    }

    /**
     * Objects at this waypoint with an action here, filtered by action id (null means any), sorted
     * by ascending object id, e.g. ids 12, 5, 9 become 5, 9, 12.
     */
    private List<DeliveryObject> getObjectsForAction(Integer actionId) {
        final List<DeliveryObject> objects = new ArrayList<>();
        Delivery delivery = getCurrentDelivery();
        DeliveryManager manager = DeliveryManager.getInstance();
        for (DeliveryObject object : manager.getObjectsForWaypoint(delivery, waypoint.getWaypointId())) {
            WaypointObjectAction action = delivery.getActionForObjectInWaypoint(object.getObjectId(), waypoint.getWaypointId());
            if (action == null) {
                continue;
            }
            boolean matchesAction = (actionId == null
                    || action.getObjectActionId() == actionId);
            if (matchesAction) {
                objects.add(object);
            }
        }
        Collections.sort(objects, new Comparator<DeliveryObject>() {
            @Override
            public int compare(DeliveryObject deliveryObject, DeliveryObject otherObject) {
                return deliveryObject.getObjectId() - otherObject.getObjectId();
            }
        });
        return objects;
    }

    /**
     * While validating, a toast keeps the input dialog open on screen; otherwise a popup.
     */
    private void showOtpError(boolean validating) {
        if (validating) {
            Toast.makeText(getActivity(), getString(R.string.current_delivery_invalid_otp_warning), Toast.LENGTH_LONG).show();
        } else {
            showInfoPopup(R.string.current_delivery_checkout,
                    R.string.current_delivery_invalid_otp_warning,
                    R.string.ok);
        }
    }

    /**
     * The typed value is shown in the OTP field whatever it is. A case-insensitive match with the
     * waypoint's code sets otpValidated and closes the dialog; any other value clears it and keeps
     * the dialog open with a toast.
     */
    private void showOtpDialog() {
        Context context = getActivity();
        if (context != null && isAdded()) {
            String title = context.getString(R.string.current_delivery_otp_hint);
            String btnPositive = context.getString(R.string.popup_dialog_validate);
            String btnNegative = context.getString(R.string.popup_dialog_cancel);
            showInputDialog(title, btnPositive, btnNegative, new PopupDialogs.InputCallback() {
                @Override
                public void onInput(String input, MaterialDialog dialog) {
                    otpValueText.setText(input);

                    if (waypoint != null && !HtmlTextUtils.isEmpty(input) && input.equalsIgnoreCase(waypoint.getOtpCode())) {
                        otpValidated = true;
                        dialog.dismiss();
                    } else {
                        otpValidated = false;
                        showOtpError(true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Builds a custom dialog with the body hidden and the edit field shown, the title as its hint;
     * touching outside does not cancel it. Yes hands the text and dialog to the callback, which
     * decides when to dismiss; no dismisses by itself.
     */
    private MaterialDialog showInputDialog(String title, String btnPositive, String btnNegative, PopupDialogs.InputCallback cb) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(R.layout.popup_dialog, false);
        MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout buttonsLayout = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_no_btn_layout);
        buttonsLayout.setVisibility(View.VISIBLE);
        TextView tvContent = dialog.getCustomView().findViewById(R.id.popup_dialog_body);
        tvContent.setVisibility(View.GONE);
        EditText tvText = dialog.getCustomView().findViewById(R.id.popup_dialog_edit);
        tvText.setHint(title);
        tvText.setVisibility(View.VISIBLE);

        Button yesButton = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_btn);
        yesButton.setText(btnPositive);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity(), buttonsLayout);
                cb.onInput(tvText.getText().toString(), dialog);
            }
        });
        Button noButton = dialog.getCustomView().findViewById(R.id.popup_dialog_no_btn);
        noButton.setText(btnNegative);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity(), buttonsLayout);
                cb.onCancel();
                dialog.dismiss();
            }
        });

        dialog.show();
        // Posted so focus and keyboard are requested on a later pass of the main looper, after
        // show() has returned.
        tvText.post(new Runnable() {
            @Override
            public void run() {
                tvText.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), tvText);
            }
        });
        return dialog;
    }

    /**
     * First checkout step: keeps rating, comment and signature in fields, then sends every object
     * action at the waypoint with the final flag true. When WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT
     * arrives, these values close the waypoint and are cleared.
     */
    private void submitCheckout(Integer rating, String comment, Signature signature) {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null) {
            setLoading(true);
            this.checkoutRating = rating;
            this.checkoutComment = comment;
            this.checkoutSignature = signature;
            List<DeliveryObject> objects = DeliveryManager.getInstance().getObjectsForWaypoint(delivery, waypoint.getWaypointId());
            List<WaypointObjectAction> objectActions = new ArrayList<>();
            for (DeliveryObject object : objects) {
                WaypointObjectAction action = delivery.getActionForObjectInWaypoint(object.getObjectId(), waypoint.getWaypointId());
                if (action != null) {
                    objectActions.add(action);
                }
            }
            WaypointObjectStatusUpdateIntentService.startForObjects(getContext(), delivery.getDeliveryId(), waypoint.getWaypointId(), objects, objectActions, true);
        }
    }

    /**
     * Held only between submitCheckout and the commit event; null at all other times.
     */
    private Integer checkoutRating;
    private String checkoutComment;
    private Signature checkoutSignature;

    /**
     * Only the status, rating, comment and signature are filled; the other body fields are null
     * and the last one is 0. The WAYPOINT_STATUS_UPDATE event handler then reloads the delivery.
     */
    private void submitWaypointStatus(WaypointStatus newWaypointStatus, Integer rating, String comment, Signature signature) {
        Delivery delivery = getCurrentDelivery();
        WaypointStatusUpdateBody body = new WaypointStatusUpdateBody(
                newWaypointStatus.getId(),
                null,
                null,
                null,
                null,
                rating,
                comment,
                signature,
                0);
        WaypointStatusUpdateIntentService.start(getContext(), delivery.getDeliveryId(), waypoint.getWaypointId(), body);
    }

    /**
     * Closes the whole delivery as CLOSED_SUCCESS with the client's rating and comment; the
     * DELIVERY_UPDATE event handler then clears local delivery state.
     */
    private void submitRating(Integer rating, String comment) {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null) {
            setLoading(true);
            DeliveryUpdateIntentService.start(getContext(), delivery.getDeliveryId(),
                    DeliveryStatus.CLOSED_SUCCESS.getId(),
                    rating,
                    comment);
        }
    }

    /**
     * A new Handler posts on the calling thread's looper, so the action runs there after the
     * delay.
     */
    private void runDelayed(Callbacks.Action action, long delayMillis) {
        new Handler().postDelayed(() ->
        {
            Callbacks.runAction(action);
        }, delayMillis);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only while resumed; non-sticky events posted while paused do not
        // reach this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Resuming also re-syncs the map index with the current waypoint.
        refreshWaypointIndex();
    }

    @Override
    public void initData() {

    }

    /**
     * Ignores non-positive ids; otherwise switches to the tapped waypoint, updates its buttons and
     * opens its panel.
     */
    @Override
    public void onWaypointTapped(int waypointId) {
        Delivery delivery = getCurrentDelivery();
        if (delivery != null && waypointId > 0) {
            waypoint = delivery.getWaypointWithId(waypointId);
            updateWaypointButtons(waypoint);
            showWaypointPanel();
        }
    }

    /**
     * Resolves the waypoint like refreshWaypointIndex, but always, replacing any earlier choice.
     * With a known location the transport marker is placed and the detail filled; the detail is
     * filled again whenever a waypoint exists.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        Timber.d("onMapReady");
        mapPresenter.setMap(gMap);

        Location location = LocationServiceBinder.getInstance().getLastLocation();

        Delivery delivery = getCurrentDelivery();
        if (delivery != null) {

            int currentWaypointId = DeliveryManager.getInstance().getCurrentWaypointId();
            waypoint = delivery.getWaypointWithId(currentWaypointId);
            if (waypoint == null) {

                waypoint = DeliveryManager.getInstance().getWaypoints(delivery).get(0);
            }
        }

        if (location != null) {
            updateLocation(location);
            updateWaypointDetail();
        }

        refreshWaypointIndex();

        if (waypoint != null) {
            updateWaypointDetail();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ActivityRequestCode.CHECKOUT_SIGNATURE_ACTIVITY.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing rating defaults to -1, and any negative value is sent as no rating.
                Integer rating = intent.getIntExtra("rating", -1);
                if (rating < 0) {
                    rating = null;
                }
                Signature signature = null;
                // A validated OTP stands in for the signature; otherwise the name and base64 image
                // from the result form a JPEG signature.
                if (!otpValidated) {
                    String name = intent.getStringExtra("name");
                    String imageData = intent.getStringExtra("base64EncodedSignature");
                    signature = new Signature(name, "image/jpeg", imageData);
                }

                submitCheckout(rating, null, signature);
            }
        } else if (requestCode == ActivityRequestCode.CLIENT_RATING_ACTIVITY.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                Integer rating = intent.getIntExtra("rating", -1);
                if (rating < 0) {
                    rating = null;
                }
                String comment = intent.getStringExtra("comment");
                submitRating(rating, comment);
            }
        } else if (requestCode == 1511) {
            if (resultCode == Activity.RESULT_OK) {
                loadCapturedPhoto();
            }
        } else if (requestCode == 1512) {
            // The scanner reports success with result code 1, not RESULT_OK.
            if (resultCode == 1) {
                String value = intent.getStringExtra("RESULT_BARCODE");

                onBarcodeScanned(value);
            }
        } else if (requestCode == 1514 && resultCode == Activity.RESULT_OK) {

            if (null != intent && null != intent.getData()) {

                // Writes the fetched document's content to the chosen location and opens it, then
                // drops the pending document.
                PdfUtils.writeAndOpenPdf(getContext(), intent.getData(), pendingDocument.getDocumentContent());
                pendingDocument = null;
            }
        }
    }

    /**
     * Success messages from the services, keyed by text.
     */
    public void onEventMainThread(Message event) {
        switch (event.text) {
            // Waypoint status changed: reloading picks up the new status and drives the next
            // prompt; loadDelivery clears loading.
            case "WAYPOINT_STATUS_UPDATE": {
                loadDelivery(getCurrentDelivery().getDeliveryId());
            }
            break;

            case "WAYPOINT_OBJECT_STATUS_UPDATE": {
                setLoading(false);
                loadDelivery(getCurrentDelivery().getDeliveryId());
            }
            break;

            // Batch object update done: loading clears and the waypoint panel reopens.
            case "WAYPOINT_OBJECTS_STATUS_UPDATE": {
                setLoading(false);
                showWaypointPanel();
            }
            break;

            // Treats the delivery as cancelled: clears stored authorisations, drops the
            // assignment, hides directions, stops location tracking and posts a cancellation
            // warning.
            case "WAYPOINT_OBJECTS_STATUS_UPDATE_CANCELED": {
                DeliveryManager manager = DeliveryManager.getInstance();
                manager.clearTransportAuths(getCurrentDelivery().getDeliveryId());
                manager.removeAssignedDelivery(getCurrentDelivery());

                CourierPreferences.setDirectionsViewVisibility(false);

                LocationService.stop();

                EventBus.getDefault().post(new WarningMessage("ACTION_CANCELED_DELIVERY"));
            }
            break;

            // Object statuses committed during checkout: the waypoint is now closed with the held
            // rating, comment and signature, which are then forgotten.
            case "WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT": {
                setLoading(false);
                submitWaypointStatus(WaypointStatus.CLOSED, checkoutRating, checkoutComment, checkoutSignature);
                checkoutRating = null;
                checkoutComment = null;
                checkoutSignature = null;
            }
            break;

            // Delivery closed: the same local cleanup as a cancellation, but posting the finished
            // warning.
            case "DELIVERY_UPDATE": {
                setLoading(false);

                DeliveryManager.getInstance().clearTransportAuths(getCurrentDelivery().getDeliveryId());
                DeliveryManager.getInstance().removeAssignedDelivery(getCurrentDelivery());

                CourierPreferences.setDirectionsViewVisibility(false);

                LocationService.stop();

                EventBus.getDefault().post(new WarningMessage("ACTION_FINISHED_DELIVERY"));
            }
            break;

            default:
                break;
        }
    }

    /**
     * Failure events keyed by tag; the kind selects the error dialog.
     */
    public void onEventMainThread(TaggedItem event) {
        switch (event.tag) {
            // Failures of a single status update also return to the map and re-sync the index.
            case "WAYPOINT_STATUS_UPDATE":
            case "WAYPOINT_OBJECT_STATUS_UPDATE": {
                setLoading(false);
                buildDialog(event.kind);
                showMap();
                refreshWaypointIndex();
            }
            break;

            case "WAYPOINT_OBJECTS_STATUS_UPDATE": {
                setLoading(false);
                buildDialog(event.kind);
            }
            break;

            case "WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT": {
                setLoading(false);
                buildDialog(event.kind);
            }
            break;

            // A failed delivery update only clears loading, with no dialog.
            case "DELIVERY_UPDATE": {
                setLoading(false);
            }
            break;

            default:
                break;
        }
    }

    /**
     * On a location refresh broadcast, pulls the latest fix from the binder; a null fix is only
     * logged.
     */
    public void onEventMainThread(InfoMessage information) {
        if ("REFRESH_LOCATION".equals(information.text)) {
            updateLocation(LocationServiceBinder.getInstance().getLastLocation());
        }
    }
}
