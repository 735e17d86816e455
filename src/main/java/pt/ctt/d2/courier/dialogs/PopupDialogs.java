/*
 * Builds and shows popup dialogs on the popup_dialog layout (or the optimize-settings layout) and
 * routes button clicks to the one callback given at construction. Each show method builds a
 * MaterialDialog with a custom view, blocks dismissal by outside touch, fills in text and reveals
 * the buttons it needs. It wires each button to call the callback before dismissing, then shows
 * the dialog and returns it. Every show method casts its Context to Activity, so callers must pass
 * an Activity. The callback must be non-null for clicks, and showEditPopup also needs it to be a
 * TextEntryListener.
 */
package pt.ctt.d2.courier.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.utils.KeyboardUtils;

/**
 *
 * Classe responsável por façilitar a criação e personalização dos dialog popups (Material Dialog Popups)
 * com o layout definido para a aplicação.
 */
public class PopupDialogs
{
    /**
     * Adds a dismiss event, used by the single OK button of showPopup.
     */
    public interface DialogCallback extends PopupDialogListener
    {
        void onDismiss();
    }

    /**
     * Required by showEditPopup, whose confirm button casts the callback to this type to hand over
     * the typed text.
     */
    public interface TextEntryListener extends DialogCallback
    {
        void onTextEntered(String text);
    }

    public interface InputCallback
    {
        void onInput(String text, MaterialDialog dialog);

        void onCancel();
    }

    /**
     * Shared by every dialog this instance shows; click handlers dereference it without a null
     * check.
     */
    private final DialogCallback listener;

    public PopupDialogs(DialogCallback listener)
    {
        this.listener = listener;
    }

    public MaterialDialog showPopup(final Context activity, final String title, final String body, final String okBtnText)
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.customView(R.layout.popup_dialog, false);
        final MaterialDialog dialog = builder.build();
        // Only the buttons close the dialog; touching outside it does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        // Set title
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_title)).setText(title);

        // Set body text
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_body)).setText(body);

        // Set "ok" button text and listener
        Button okBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_ok_btn);
        okBtn.setText(okBtnText);
        // The OK button is made visible explicitly; the yes/no buttons are left as the layout
        // declares them.
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback runs before the dialog is dismissed, so it still sees the dialog on
                // screen.
                listener.onDismiss();
                dialog.dismiss();
            }
        });

        // With window focus the dialog is shown at once. Otherwise runOnUiThread runs the show
        // directly when already on the UI thread, or posts it there. A caller may therefore
        // receive the dialog before it is on screen.
        if (((Activity) activity).hasWindowFocus())
        {
            dialog.show();
        }
        else
        {
            ((Activity) activity).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.show();
                }
            });
        }

        // The returned dialog lets the caller dismiss it without going through the callback.
        return dialog;
    }

    public MaterialDialog showYesNoPopup(final Context activity, final String title, final String body, final String yesBtnText, final String noBtnText)
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.customView(R.layout.popup_dialog, false);
        final MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);

        // Show yes/no btn layout
        dialog.getCustomView().findViewById(R.id.popup_dialog_yes_no_btn_layout).setVisibility(View.VISIBLE);


        // Set title
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_title)).setText(title);

        // Set body text
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_body)).setText(body);

        // Set "yes" button text and listener
        Button yesBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_btn);
        yesBtn.setText(yesBtnText);
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Yes maps to onPositive and no to onNegative; neither button calls onDismiss.
                listener.onPositive();
                dialog.dismiss();
            }
        });

        // Set "no" button text and listener
        Button noBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_no_btn);
        noBtn.setText(noBtnText);
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onNegative();
                dialog.dismiss();
            }
        });


        // Same show rule as showPopup: immediate with focus, else through runOnUiThread.
        if (((Activity) activity).hasWindowFocus())
        {
            dialog.show();
        }
        else
        {
            ((Activity) activity).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.show();
                }
            });
        }

        return dialog;
    }


    /**
     * text is the field's initial value; the body view is hidden, so only the title, the field and
     * the two buttons show.
     */
    public MaterialDialog showEditPopup(final Context context, String text, final String title, final String hint, final String yesBtnText, final String noBtnText)
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.customView(R.layout.popup_dialog, false);
        final MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        // Kept in a variable because both button handlers pass it to KeyboardUtils.hideKeyboard.
        final LinearLayout layout = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_no_btn_layout);

        // Show yes/no btn layout
        layout.setVisibility(View.VISIBLE);


        // Set title
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_title)).setText(title);

        // Hide Body (other elements than edittext are not required)
        dialog.getCustomView().findViewById(R.id.popup_dialog_body).setVisibility(View.GONE);

        // Set EditText
        final EditText mEdit = dialog.getCustomView().findViewById(R.id.popup_dialog_edit);
        mEdit.setHint(hint);
        mEdit.setText(text);
        mEdit.setVisibility(View.VISIBLE);

        // Set "yes" button text and listener
        Button yesBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_btn);
        yesBtn.setText(yesBtnText);
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard before reporting, then hands over the field's current text;
                // the cast throws ClassCastException if the constructor received a plain
                // DialogCallback.
                KeyboardUtils.hideKeyboard(context, layout);
                ((TextEntryListener) listener).onTextEntered(mEdit.getText().toString());
                dialog.dismiss();
            }
        });

        // Set "no" button text and listener
        Button noBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_no_btn);
        noBtn.setText(noBtnText);
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling reports onNegative only; the typed text is discarded.
                KeyboardUtils.hideKeyboard(context, layout);
                listener.onNegative();
                dialog.dismiss();
            }
        });

        if (((Activity) context).hasWindowFocus())
        {
            dialog.show();
        }
        else
        {
            ((Activity) context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.show();
                }
            });
        }

        // Posted through the field, so focus and the keyboard are requested later rather than
        // inside this call, after a show that may itself have been posted above.
        mEdit.post(new Runnable()
        {
            @Override
            public void run()
            {
                mEdit.requestFocus();
                KeyboardUtils.showKeyboard(context, mEdit);
            }
        });

        return dialog;
    }


    /**
     * Lists each string of fields as a row with its icon visible, under a fixed title, with
     * support and cancel buttons whose texts come from resources.
     */
    public MaterialDialog showOptimizeSettingsPopup(final Context activity, final List<String> fields)
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.customView(R.layout.popup_dialog_optimize_settings, false);
        final MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);

        // Show yes/no btn layout
        dialog.getCustomView().findViewById(R.id.popup_dialog_yes_no_btn_layout).setVisibility(View.VISIBLE);


        // Set title
        ((TextView) dialog.getCustomView().findViewById(R.id.popup_dialog_title)).setText(activity.getString(R.string.popup_dialog_optimize_settings_title));

        final LinearLayout fieldsLayout = dialog.getCustomView().findViewById(R.id.layout_fields);

        // One row per entry, in list order: three entries add three rows, and an empty list leaves
        // the rows area empty.
        for (String fieldString : fields)
        {
            // Inflated with the row container as parent but not attached, so the container's
            // layout params apply and addView below attaches it exactly once.
            View field = LayoutInflater.from(activity).inflate(R.layout.field_optimize_settings, fieldsLayout, false);
            ((TextView)field.findViewById(R.id.title)).setText(fieldString);
            field.findViewById(R.id.image).setVisibility(View.VISIBLE);

            fieldsLayout.addView(field);
        }

        // Set "yes" button text and listener
        Button yesBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_yes_btn);
        yesBtn.setText(activity.getString(R.string.popup_dialog_optimize_settings_support));
        yesBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Support maps to onPositive and cancel to onNegative.
                listener.onPositive();
                dialog.dismiss();
            }
        });

        // Set "no" button text and listener
        Button noBtn = dialog.getCustomView().findViewById(R.id.popup_dialog_no_btn);
        noBtn.setText(activity.getString(R.string.popup_dialog_cancel));
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onNegative();
                dialog.dismiss();
            }
        });


        if (((Activity) activity).hasWindowFocus())
        {
            dialog.show();
        }
        else
        {
            ((Activity) activity).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.show();
                }
            });
        }

        return dialog;
    }

}
