/*
 * Screen that collects a recipient's signature, printed name and an optional 0–5 star rating, and
 * returns them to the caller as result extras. Whenever the pad, the name text or the rating
 * changes, updateConfirmEnabled recomputes whether confirm is allowed. If the starting intent has
 * otp_validated set to true, the signature and name are hidden and confirm returns only the
 * rating, with no dialog. Otherwise confirm opens a yes/no popup; its positive answer
 * JPEG-compresses the pad bitmap, Base64-encodes it and finishes with RESULT_OK. Back always
 * finishes with RESULT_CANCELED.
 */
package pt.ctt.d2.courier.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class CheckoutSignatureActivity extends BaseActivity {

    private ImageButton clearButton;
    private Button confirmButton;
    private TextView signatureHint;
    private RelativeLayout signaturePadContainer;
    private EditText nameInput;
    private SignaturePad signaturePad;
    private ViewGroup ratingArea;

    /**
     * Stays null until the rating area is touched; 0 is a valid, non-null value.
     */
    private Integer rating;
    private boolean signed = false;
    /**
     * Remains false until the end of onCreate reads the intent extra.
     */
    private boolean otpValidated;

    private void updateConfirmEnabled() {
        // The rating plays no part here: OTP mode alone enables confirm, and otherwise a started
        // signature and a non-empty name are both required.
        confirmButton.setEnabled(otpValidated || (signed && !HtmlTextUtils.isEmpty(nameInput.getText().toString())));
    }

    private void showConfirmDialog(int titleResId, int textResId, int yesResId, int noResId) {

        new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {

                // If the pad returns no bitmap, the dialog closes and the activity stays open with
                // no result set.
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                if (signatureBitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 50 trades image detail for a smaller payload, and Base64.DEFAULT
                    // wraps the output with line breaks.
                    signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    String encodedSignature = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                    Intent data = new Intent();
                    // The rating extra is added only when one was chosen, so the receiver must
                    // treat a missing "rating" as no rating.
                    if (rating != null)
                        data.putExtra("rating", rating);
                    data.putExtra("name", nameInput.getText().toString());
                    data.putExtra("base64EncodedSignature", encodedSignature);
                    setResult(RESULT_OK, data);
                    finish();
                }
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
        // Star i is lit when value > i; for example 3 lights children 0, 1 and 2, while null or 0
        // lights none.
        for (int i = 0; i < ratingArea.getChildCount(); i++)
            ((ImageView) ratingArea.getChildAt(i)).setImageResource(value != null && value > i ? R.drawable.ic_star_on : R.drawable.ic_star);
        updateConfirmEnabled();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_signature);

        signatureHint = (TextView) findViewById(R.id.activity_checkout_signature_hint);
        clearButton = (ImageButton) findViewById(R.id.activity_checkout_signature_clear_button);
        ratingArea = (ViewGroup) findViewById(R.id.activity_checkout_rating_area);
        signaturePadContainer = (RelativeLayout) findViewById(R.id.activity_checkout_signature_pad_container);
        signaturePad = (SignaturePad) findViewById(R.id.activity_checkout_signature_pad);
        nameInput = (EditText) findViewById(R.id.activity_checkout_signature_name_text);

        ratingArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float relX = event.getX();
                float areaWidth = v.getWidth();
                // The guards ignore touches outside the view's width, for example during a drag
                // past an edge, and prevent division by zero before layout.
                if (relX >= 0 && relX < areaWidth && areaWidth > 0)
                    setRating(Math.max(0, Math.min((int) (relX * 7 / areaWidth), 5)));
                // Returning true consumes every touch event, so moving the finger keeps updating
                // the rating.
                return true;
            }
        });

        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // The pad counts as signed as soon as a stroke begins, before onSigned fires.
                signed = true;
                updateConfirmEnabled();
                signatureHint.setVisibility(View.GONE);
            }

            @Override
            public void onClear() {
                // Clearing the pad disables confirm again in non-OTP mode and brings the hint
                // back.
                signed = false;
                updateConfirmEnabled();
                signatureHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSigned() {
                signed = true;
                updateConfirmEnabled();
                signatureHint.setVisibility(View.GONE);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated after each edit, so erasing the name disables confirm again.
                updateConfirmEnabled();
            }
        });

        confirmButton = (Button) findViewById(R.id.activity_checkout_signature_confirm_button);
        // Starts disabled; in OTP mode the branch at the end of onCreate enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OTP path returns only an optional rating: no name and no signature extras,
                // and no confirmation popup.
                if (otpValidated) {
                    Intent data = new Intent();
                    if (rating != null)
                        data.putExtra("rating", rating);
                    setResult(RESULT_OK, data);
                    finish();
                }
                else
                    showConfirmDialog(R.string.popup_dialog_signature_title, R.string.popup_dialog_signature_text,
                            R.string.popup_dialog_yes, R.string.popup_dialog_no);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                signaturePad.clear();
            }
        });

        // Runs while rating is still null, so all stars start off; otpValidated is still false at
        // this point, which is why the OTP branch below enables confirm explicitly.
        setRating(rating);

        // OTP validated, then set only rating
        otpValidated = getIntent().getExtras().getBoolean("otp_validated", false);
        // In OTP mode, hiding the pad container and the name field leaves only the rating area and
        // the confirm button.
        if (otpValidated) {
            signaturePadContainer.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        }
    }
}
