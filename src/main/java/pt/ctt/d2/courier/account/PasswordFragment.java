/*
 * Lets the signed-in user change their password. On save the three fields are read, the new
 * password must match its repeat, and the change is sent to the server for the user held by
 * UserSession. On success the user info is refreshed and the screen is popped off the back stack.
 * On failure an error dialog is shown.
 */
package pt.ctt.d2.courier.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserPasswordChangeBody;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.user.PasswordChangeTask;

public class PasswordFragment extends BaseLocationFragment {

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText repeatPasswordField;
    private Button saveButton;

    public static PasswordFragment newInstance() {
        return new PasswordFragment();
    }

    /**
     * Only the new and repeated values are compared here, by exact string equality, so two empty
     * fields pass and are sent. The current password is not checked locally and is left to the
     * server.
     */
    private void savePassword() {

        final String oldPassword = currentPasswordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        String repeatedPassword = repeatPasswordField.getText().toString();

        if (!newPassword.equals(repeatedPassword)) {
            showMessageDialog(R.string.menu_password, R.string.password_not_repeated, R.string.ok);
        } else {

            setLoading(true);
            final User user = UserSession.getInstance().getUser();
            // The body carries the user's version from the session along with the old and new
            // passwords.
            UserPasswordChangeBody userBody = new UserPasswordChangeBody(oldPassword, newPassword, user.getVersion());
            PasswordChangeTask passwordChangeTask = new PasswordChangeTask(getActivity(), user.getUserId(), userBody, new PasswordChangeTask.PasswordChangeCallback() {
                @Override
                public void onSuccess() {
                    setLoading(false);
                    // Requests fresh user info for this user id, then popBackStack returns to the
                    // previous screen.
                    UserInfoIntentService.refreshUserInfo(user.getUserId());
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onError(ErrorType error) {
                    setLoading(false);
                    buildDialog(error);
                }
            });
            passwordChangeTask.send(null);
        }
    }

    /**
     * Same informational popup as in ContactCenterFragment: one button and callbacks that do
     * nothing.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);

        currentPasswordField = (EditText) view.findViewById(R.id.password_field_current);
        newPasswordField = (EditText) view.findViewById(R.id.password_field_new);
        repeatPasswordField = (EditText) view.findViewById(R.id.password_field_repeat);
        saveButton = (Button) view.findViewById(R.id.profile_button_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });

        return view;
    }

    @Override
    public void initData() {

    }
}
