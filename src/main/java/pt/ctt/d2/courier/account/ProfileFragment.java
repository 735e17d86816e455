/*
 * Shows the cached user's name, photo and profile fields, and can save edits to the names and
 * phone. When no user is cached yet, refreshHeader asks the user info service to refresh for the
 * token's user id and, one second later, runs retry, which calls refreshHeader and fillInputs
 * again. This repeats each second until a user is cached, and it is skipped when there is no
 * token. onDestroyView removes a pending retry so it cannot touch the views afterwards. On a
 * successful save, the sent values are written into the cached user and the back stack is popped.
 */
package pt.ctt.d2.courier.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserInfoUpdateBody;
import pt.ctt.d2.courier.datamodel.Version;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.user.UserInfoUpdateTask;
import pt.ctt.d2.courier.utils.AppConfig;
import pt.ctt.d2.courier.utils.BitmapUtils;

/**
 * Profile fragment
 */
public class ProfileFragment extends BaseLocationFragment {

    @Override
    public void initData() {
    }

    private void fillInputs() {
        // With no cached user the fields keep their layout defaults; the retry scheduled by
        // refreshHeader fills them once the user exists.
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            return;
        }
        emailField.setText(user.getEmail());
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
        phoneField.setText(user.getTelephoneNumber());
    }

    private void refreshHeader() {
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            nameView.setText(user.getFirstName()+" "+user.getLastName());
            Bitmap bm = null;
            Signature photo = UserSession.getInstance().getUserPhoto();
            if (photo != null) {
                String base64 = photo.getBase64Data();
                if (base64 != null) {
                    // Target size is 200 dp in pixels, so a density of 2.0 gives Math.round(400.0)
                    // = 400 px.
                    int size = Math.round(200 * getResources().getDisplayMetrics().density);
                    bm = BitmapUtils.decodeBase64Scaled(base64, size);
                }
            }
            // The placeholder is used when there is no photo, no base64 data, or decoding returned
            // null.
            if (bm != null) {
                photoView.setImageBitmap(bm);
            } else {
                photoView.setImageResource(R.drawable.ic_user_photo_placeholder);
            }
        } else {
            // With no token nothing is requested or scheduled, so the header keeps its layout
            // defaults.
            Token token = SessionManager.getInstance().getToken();
            if (token != null) {
                final int userId = token.getUserId();
                // A user id of 0 is handled as no usable user, so the courier is logged out
                // instead of polling.
                if (userId != 0) {
                    // Request the user info and retry once it may have arrived
                    UserInfoIntentService.refreshUserInfo(userId);
                    // The Handler is bound to the UI thread's looper, where the fragment is made.
                    // onDestroyView removes a pending retry.
                    retryHandler.postDelayed(retry, 1000);
                } else {
                    logout();
                }
            }
        }
    }

    private void logout() {
        // The cast requires the host activity to be a DrawerActivity.
        DrawerActivity activity = (DrawerActivity)getActivity();
        activity.logout();
    }

    private final Handler retryHandler = new Handler();
    // Once the user arrives, the fields are filled as well as the header.
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            // refreshHeader runs first and posts another retry itself if the user is still
            // missing.
            refreshHeader();
            fillInputs();
        }
    };

    private ImageView photoView;
    private TextView nameView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    private Button saveButton;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Sends the first name, last name and phone with the cached user's version. The email slot is
     * null, so the email is not sent. Until a user is cached, a tap does nothing. Both callbacks
     * clear the loading state.
     */
    private void saveProfile() {
        if (UserSession.getInstance().getUser() == null) {
            return;
        }
        setLoading(true);
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();
        final String phone = phoneField.getText().toString();
        // Read again after the null check; the version it carries is sent so the update applies to
        // that version of the user.
        final User user = UserSession.getInstance().getUser();
        final UserInfoUpdateBody infoUpdate = new UserInfoUpdateBody(null, firstName, lastName, phone, user.getVersion());
        new UserInfoUpdateTask(getActivity(), user.getUserId(), infoUpdate, new UserInfoUpdateTask.UserInfoUpdateCallback() {
            @Override
            public void onError(ErrorType error) {
                setLoading(false);
                buildDialog(error);
            }

            @Override
            public void onVersion(Version v) {
                setLoading(false);
                // Copies the values that were sent, not the current field text, which may have
                // changed while the request ran.
                user.setFirstName(infoUpdate.getFirstName());
                user.setLastName(infoUpdate.getLastName());
                user.setTelephoneNumber(infoUpdate.getTelephoneNumber());
                UserSession.getInstance().setUser(user);
                // Asks the service for the server's copy of the user after the local cache has
                // been updated.
                UserInfoIntentService.refreshUserInfo(user.getUserId());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }).send(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        photoView = (ImageView)view.findViewById(R.id.profile_header_photo);
        nameView = (TextView)view.findViewById(R.id.profile_header_name);
        firstNameField = (EditText)view.findViewById(R.id.profile_field_first_name);
        lastNameField = (EditText)view.findViewById(R.id.profile_field_last_name);
        emailField = (EditText)view.findViewById(R.id.profile_field_email);
        phoneField = (EditText)view.findViewById(R.id.profile_field_phone);
        saveButton = (Button)view.findViewById(R.id.profile_button_save);
        // When editing is not allowed, the fields are disabled and the save button is hidden, so
        // saveProfile has no trigger.
        if (!AppConfig.allowEditProfile(getActivity())) {
            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            emailField.setEnabled(false);
            phoneField.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProfile();
                }
            });
        }
        // Both are called on every view creation; with no cached user, refreshHeader schedules the
        // retry and fillInputs returns without change.
        refreshHeader();
        fillInputs();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away, so a pending retry never calls the header or field
        // setters after this point.
        retryHandler.removeCallbacks(retry);
        super.onDestroyView();
    }

}
