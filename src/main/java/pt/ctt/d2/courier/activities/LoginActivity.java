/*
 * Entry screen for credentials. If SessionManager already reports a login, it forwards straight to
 * DrawerActivity; otherwise it builds the form. The login button stays disabled until both trimmed
 * fields are non-empty, and both the button and the keyboard's done or enter action call tryLogin
 * after checkConnection passes. A successful LoginTask stores the credentials and token in
 * SessionManager, clears cached user data in UserSession, starts a user-info refresh and opens
 * DrawerActivity; failures clear the busy state and show an error. A denied location permission
 * can close the activity through a dialog.
 */
package pt.ctt.d2.courier.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.datamodel.Token;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.d.account.LoginTask;
import pt.ctt.d2.courier.utils.KeyboardUtils;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class LoginActivity extends BaseActivity {

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;

    /**
     * Hands the user id taken from the login token to UserInfoIntentService.
     */
    private void fetchUserInfo(int userID) {
        UserInfoIntentService.refreshUserInfo(userID);
    }

    /**
     * finish() removes the login screen, so back from the drawer does not return here.
     */
    private void goToHomeScreen() {
        Intent intent = new Intent(LoginActivity.this, DrawerActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToForgotPasswordScreen() {
        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Whitespace-only input counts as empty, matching the trimmed values tryLogin sends. For
     * example, a username of two spaces keeps the button disabled.
     */
    private boolean isFormFilled() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        boolean filled = true;

        if (username.length() <= 0 || password.length() <= 0) {
            filled = false;
        }

        return filled;
    }

    /**
     * The keyboard is hidden and the busy state shown before the asynchronous task starts.
     * Username and password are final so the listener can store exactly the values that were sent.
     */
    private void tryLogin() {
        KeyboardUtils.hideKeyboard(this);
        setBusy(true);

        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();

        LoginTask task = new LoginTask(LoginActivity.this, username, password, new LoginTask.LoginListener() {
            @Override
            public void onLoginSuccess(Token token) {
                // The session flag is cleared and the cached user and photo are set to null, so
                // DrawerActivity's header does not show an earlier user's data before the new
                // fetch completes.
                SessionManager.getInstance().setCredentials(username, password);
                SessionManager.getInstance().setToken(token);
                SessionManager.getInstance().setSessionFlag(false);
                UserSession.getInstance().setUser(null);
                UserSession.getInstance().setUserPhoto(null);
                fetchUserInfo(token.getUserId());

                // goToHomeScreen finishes this activity before setBusy(false) runs.
                goToHomeScreen();
                setBusy(false);
            }

            @Override
            public void onError(ErrorType errorType) {
                setBusy(false);
                showError(errorType);
            }

            // Unauthorized and forbidden results each have their own message; all other failures
            // go through showError with the task's error type.
            @Override
            public void onUnauthorized() {
                setBusy(false);
                showErrorMessage(R.string.error_invalid_credentials);
            }

            @Override
            public void onForbidden() {
                setBusy(false);
                showErrorMessage(R.string.error_forbidden);
            }
        } );
        task.execute(null);
    }

    /**
     * Runs on every text change and once at the end of setupUi, so the initial state matches any
     * text already in the fields.
     */
    protected void updateLoginButton() {
        if (isFormFilled()) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    protected void setupUi() {
        usernameField = (EditText) findViewById(R.id.login_username_edittext);
        passwordField = (EditText) findViewById(R.id.login_password_edittext);
        loginButton = (Button) findViewById(R.id.login_button);

        Button forgetPasswordButton = (Button) findViewById(R.id.login_forget_password_link);
        LinearLayout formContainer = (LinearLayout) findViewById(R.id.login_form_container);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        };

        usernameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Both an enter key event and the IME done action trigger login. Unlike the
                // button, this path also checks isFormFilled, because the button's enabled state
                // does not guard the keyboard. Returning true consumes the action even when login
                // does not start.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isFormFilled() && checkConnection()) {
                        tryLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button can be tapped only when enabled, so the form is already filled here.
                if (checkConnection()) {
                    tryLogin();
                }
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToForgotPasswordScreen();
            }
        });

        setLinkText(forgetPasswordButton, R.string.login_forget_password);

        // The form, the link and the button fade in together from transparent to opaque over 3.5
        // seconds.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator formAnimator = ObjectAnimator.ofFloat(formContainer, "alpha", 0.0f, 1.0f);
        ObjectAnimator passwordAnimator = ObjectAnimator.ofFloat(forgetPasswordButton, "alpha", 0.0f, 1.0f);
        ObjectAnimator loginAnimator = ObjectAnimator.ofFloat(loginButton, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(formAnimator, passwordAnimator, loginAnimator);
        animatorSet.setDuration(3500).start();

        updateLoginButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView is skipped when a user is already logged in, so setupUi must not run
        // then; its findViewById calls would find no views.
        if (SessionManager.getInstance().isLoggedIn()) {
            goToHomeScreen();
        } else {
            setContentView(R.layout.activity_login);
            setupUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 10 is the location request. A grant retries login. A denial shows the dialog only
        // when no rationale should be shown. Otherwise, or when the request was interrupted (empty
        // results), nothing happens.
        if (requestCode == 10 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryLogin();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog(new PopupDialogs.DialogCallback() {
                    @Override
                    public void onPositive() {
                        requestLocationPermission();
                    }

                    @Override
                    public void onNegative() {
                        // Declining stops LocationService and closes the login screen.
                        LocationService.interruptService();
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        }
    }

    /**
     * Renders the string resource as HTML through HtmlTextUtils, rather than as plain text.
     */
    public void setLinkText(TextView textView, int resourceId) {
        String linkText = getString(resourceId);
        HtmlTextUtils.setHtmlText(textView, linkText);
    }
}
