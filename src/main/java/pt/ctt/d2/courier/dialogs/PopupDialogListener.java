/*
 * Callback pair for a popup's negative and positive buttons.
 */
package pt.ctt.d2.courier.dialogs;

public interface PopupDialogListener
{
    void onNegative();

    void onPositive();
}
