/*
 * Shows the signed-in courier's name and photo above five buttons, each of which hands off to the
 * hosting DrawerActivity to open the profile, vehicle, dashboard or password screen, or to log
 * out. onCreateView binds the views and listeners, then calls loadUserHeader once. When the
 * session has no user yet but the token carries a nonzero user id, loadUserHeader asks
 * UserInfoIntentService for the user info and reposts itself through retryHandler every second
 * until a user appears; onDestroyView cancels that loop.
 */
package pt.ctt.d2.courier.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.utils.BitmapUtils;

public class AccountFragment extends BaseLocationFragment {

    // buttons
    private View vehicleButton;
    private View profileButton;
    private View statusButton;
    private View passwordButton;
    private View logoutButton;
    // header
    private ImageView photoView;
    private TextView nameView;
    private final Handler retryHandler = new Handler();
    /**
     * A single shared instance, so that removeCallbacks in onDestroyView can find and cancel the
     * exact pending post.
     */
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            AccountFragment.this.loadUserHeader();
        }
    };

    /**
     * Fills the header from UserSession when a user is present. With no user there are three
     * outcomes: no token leaves the header as it is, a token with user id 0 logs out, and any
     * other id triggers a refresh plus a retry in 1000 ms, repeating until the user is cached.
     */
    private void loadUserHeader() {
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            // set name
            nameView.setText(user.getFirstName() + " " + user.getLastName());

            //set image
            Bitmap bitmap = null;
            Signature sign = UserSession.getInstance().getUserPhoto();
            if (sign != null) {
                String photo = sign.getBase64Data();
                if (photo != null) {
                    // Requests a bitmap scaled to 200 dp in pixels; at density 1.5 that is
                    // Math.round(300.0) = 300.
                    bitmap = BitmapUtils.decodeBase64Scaled(photo, Math.round(200 * getResources().getDisplayMetrics().density));
                }
            }

            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            } else {
                // The placeholder covers every case without an image: no stored photo, no base64
                // data, or a decode that returned null.
                photoView.setImageResource(R.drawable.ic_user_photo_placeholder);
            }

        } else {
            Token token = SessionManager.getInstance().getToken();

            if (token != null) {
                int userid = token.getUserId();
                if (userid != 0) {
                    //request user info
                    UserInfoIntentService.refreshUserInfo(userid);

                    // wait/post delay; onDestroyView removes a pending retry
                    retryHandler.postDelayed(retry, 1000);
                } else {
                    logout();
                }
            }
        }
    }

    /**
     * Like the open* methods, this requires the host activity to be a DrawerActivity; any other
     * host makes the cast throw ClassCastException.
     */
    private void logout() {
        ((DrawerActivity) getActivity()).logout();
    }

    public static AccountFragment create() {
        return new AccountFragment();
    }

    @Override
    public void initData() {
    }

    private void openPasswordScreen() {
        ((DrawerActivity) getActivity()).showPasswordScreen();
    }

    private void openProfile() {
        ((DrawerActivity) getActivity()).showProfileScreen();
    }

    private void openStatus() {
        ((DrawerActivity) getActivity()).showDashboardScreen();
    }


    private void openVehicle() {
        ((DrawerActivity) getActivity()).showVehicleScreen(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // set references
        // separator/header
        photoView = (ImageView) view.findViewById(R.id.account_header_photo);
        nameView = (TextView) view.findViewById(R.id.account_header_name);

        // buttons
        profileButton = view.findViewById(R.id.account_button_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        vehicleButton = view.findViewById(R.id.account_button_vehicle);
        vehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVehicle();
            }
        });

        statusButton = view.findViewById(R.id.account_button_status);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStatus();
            }
        });

        passwordButton = view.findViewById(R.id.account_button_password);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordScreen();
            }
        });
        logoutButton = view.findViewById(R.id.account_button_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // Runs after nameView and photoView are assigned, since loadUserHeader writes to both.
        loadUserHeader();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling first keeps a queued retry from running loadUserHeader against the views of a
        // destroyed layout.
        retryHandler.removeCallbacks(retry);
        super.onDestroyView();
    }
}
