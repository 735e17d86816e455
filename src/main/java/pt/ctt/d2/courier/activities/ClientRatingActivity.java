/*
 * Screen where the courier rates the client of the selected delivery from 0 to 5 stars and may add
 * a free-text comment; both are returned as result extras after a yes/no confirmation. The
 * client's name is fetched on a background thread through UserFetchTask, using the user id of
 * DeliveryManager's selected delivery, and is shown once it arrives. The comment is edited in an
 * in-screen popup that hides the confirm button while it is open. Back closes that popup first and
 * only cancels the screen when the popup is not showing.
 */
package pt.ctt.d2.courier.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.user.UserFetchTask;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.utils.KeyboardUtils;

public class ClientRatingActivity extends BaseActivity {

    private TextView clientNameText;
    private TextView commentPreviewText;
    private ViewGroup ratingArea;
    private Button commentEditButton;
    private Button confirmButton;
    private View commentPopup;
    private EditText commentInput;
    private Button commentSaveButton;

    /**
     * Starts empty, so the "comment" extra is always present and is an empty string when the
     * comment was never saved.
     */
    private String comment = "";
    private Integer rating;

    private void updateConfirmEnabled() {

        // Any touch in the rating area, even one that maps to 0, makes rating non-null and so
        // enables confirm.
        confirmButton.setEnabled(rating != null);
    }

    private void loadClientName() {

        new AsyncTask<Void, Void, User>() {

            @Override
            protected User doInBackground(Void... voids) {

                // Runs on the AsyncTask worker thread, so neither this lookup nor the fetch blocks
                // the UI.
                int userId = DeliveryManager.getInstance().getSelectedDelivery().getUserId();

                final UserFetchTask userFetchTask = new UserFetchTask(ClientRatingActivity.this, userId);
                User user = userFetchTask.execute();
                // showError is posted to the UI thread because this code runs on the worker
                // thread. Returning null makes onPostExecute leave the name text unchanged.
                if (userFetchTask.hasError()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showError(userFetchTask.getError());
                        }
                    });
                    return null;
                } else
                    return user;
            }

            @Override
            protected void onPostExecute(User user) {

                // onPostExecute runs on the main thread, so setting the text here is allowed.
                if (user != null)
                    clientNameText.setText(getString(R.string.current_delivery_name_format, user.getFirstName(), user.getLastName()));
            }
        }.execute();
    }

    private void showRatingDialog(int titleResId, int textResId, int yesResId, int noResId) {

        new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {

                Intent data = new Intent();
                // rating is normally set here, because confirm stays disabled while it is null.
                if (rating != null)
                    data.putExtra("rating", rating);
                data.putExtra("comment", comment);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onDismiss() {

            }
        }).showYesNoPopup(this, getString(titleResId), getString(textResId), getString(yesResId), getString(noResId));

    }

    private void setRating(Integer value) {

        rating = value;
        for (int i = 0; i < ratingArea.getChildCount(); i++)
            ((ImageView) ratingArea.getChildAt(i)).setImageResource(value != null && value > i ? R.drawable.ic_star_on : R.drawable.ic_star);
        updateConfirmEnabled();
    }

    @Override
    public void onBackPressed() {

        // Closing the popup with Back discards any unsaved edits, because only the save button
        // copies commentInput into comment.
        if (commentPopup.getVisibility() == View.VISIBLE) {
            commentPopup.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_rating);

        ratingArea = (ViewGroup) findViewById(R.id.activity_client_rating_area);
        commentPreviewText = (TextView) findViewById(R.id.activity_client_rating_comment_preview_text);
        commentEditButton = (Button) findViewById(R.id.activity_client_rating_comment_edit_button);
        confirmButton = (Button) findViewById(R.id.activity_client_rating_confirm_button);
        commentPopup = findViewById(R.id.activity_client_rating_comment_popup);
        clientNameText = (TextView) findViewById(R.id.activity_client_rating_comment_client_text);
        commentInput = (EditText) findViewById(R.id.activity_client_rating_comment_input_text);
        commentSaveButton = (Button) findViewById(R.id.activity_client_rating_comment_save_button);

        ratingArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float relX = event.getX();
                float areaWidth = v.getWidth();
                // The guards ignore touches outside the view's width and prevent division by zero
                // before layout.
                if (relX >= 0 && relX < areaWidth && areaWidth > 0)
                    setRating(Math.max(0, Math.min((int) (relX * 7 / areaWidth), 5)));
                return true;
            }
        });

        commentEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens pre-filled with the last saved comment, not with the last text
                // typed.
                commentInput.setText(comment);
                commentPopup.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                // Focus and the keyboard are requested in a posted runnable, so they take effect
                // after the popup has become visible.
                commentInput.post(new Runnable() {
                    @Override
                    public void run() {
                        commentInput.requestFocus();
                        KeyboardUtils.showKeyboard(ClientRatingActivity.this, commentInput);
                    }
                });
            }
        });

        commentSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = commentInput.getText().toString();
                commentPopup.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(ClientRatingActivity.this, commentInput);
                // The preview shows only saved text, so it always matches the value that will be
                // returned.
                commentPreviewText.setText(comment);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRatingDialog(R.string.popup_dialog_client_rating_title, R.string.popup_dialog_client_rating_text,
                        R.string.popup_dialog_yes, R.string.popup_dialog_no);
            }
        });

        loadClientName();
        // rating is still null here, so all stars start off and confirm starts disabled.
        setRating(rating);
    }
}
