/*
 * Lets a courier request a password reset by username. The button runs ResetPasswordTask with the
 * trimmed username and a redirect URL taken from resources, and the outcome is shown in a popup.
 * The resetSucceeded flag, set by the task listener, decides whether dismissing that popup closes
 * the screen, so the user returns to the previous activity only after a successful reset.
 */
package pt.ctt.d2.courier.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.d.account.ResetPasswordTask;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText usernameField;
    /**
     * The task callbacks write this right after showing the popup, and it is read only when that
     * popup is dismissed later, so at that point it already holds the outcome.
     */
    private boolean resetSucceeded;

    private void showAlertInfo(int titleId, int messageId, int buttonId) {
        PopupDialogs dialogs = new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {

            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onDismiss() {
                if (resetSucceeded) {
                    finish();
                }
            }
        });
        String title = getString(titleId);
        String msg = getString(messageId);
        String button = getString(buttonId);
        dialogs.showPopup(this, title, msg, button);
    }

    /**
     * The busy state lasts from the tap until either callback. No input check is made here, so a
     * trimmed username that is empty is sent as it is.
     */
    public void requestPasswordReset() {
        setBusy(true);

        String username = usernameField.getText().toString().trim();
        String url = getString(R.string.x_jumpers_redirect_url);
        ResetPasswordTask task = new ResetPasswordTask(this, 0, username, url, new ResetPasswordTask.ResetPasswordListener() {
            @Override
            public void onSuccess() {
                setBusy(false);
                showAlertInfo(R.string.requests_warning, R.string.forget_password_sucess, R.string.popup_dialog_ok);
                ForgetPasswordActivity.this.resetSucceeded = true;
            }

            @Override
            public void onError(ErrorType errorType) {
                setBusy(false);
                showAlertInfo(R.string.requests_warning, R.string.forget_password_error, R.string.popup_dialog_ok);
                ForgetPasswordActivity.this.resetSucceeded = false;
            }
        });
        task.execute(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        Button resetButton = (Button) findViewById(R.id.reset_password_button);
        usernameField = (EditText) findViewById(R.id.reset_password_username_edittext);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });
    }
}
