/*
 * Activity that, each time it resumes with extras, reads the string array DEFAULT_CONFIG_REQUIRED
 * and shows the optimize-settings popup for that list. Accepting opens DrawerActivity and finishes
 * this activity; declining only finishes it.
 */
package pt.ctt.d2.courier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.dialogs.PopupDialogs;

public class DialogActivity extends BaseActivity {

    /**
     * Delegates to the inherited popup helper; dismissing the popup without choosing leaves this
     * activity open.
     */
    protected void showOptimizeSettingsDialog(List<String> configRequiredList) {
        showOptimizeSettingsPopup(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {
                // A fixed-text toast is shown before navigation, and finish() removes this
                // activity from the back stack.
                Toast.makeText(DialogActivity.this, "showDialogOptimizeSettings", Toast.LENGTH_SHORT).show();
                Intent nextIntent = new Intent(DialogActivity.this, DrawerActivity.class);
                startActivity(nextIntent);
                DialogActivity.this.finish();
            }

            @Override
            public void onNegative() {
                DialogActivity.this.finish();
            }

            @Override
            public void onDismiss() {

            }
        }, configRequiredList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs in onResume, not onCreate, so the popup appears again each time the
        // activity returns to the foreground while its intent still carries extras.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String[] stringArray = extras.getStringArray("DEFAULT_CONFIG_REQUIRED");
            List<String> configRequired = Arrays.asList(stringArray);
            showOptimizeSettingsDialog(configRequired);
        }
    }
}
