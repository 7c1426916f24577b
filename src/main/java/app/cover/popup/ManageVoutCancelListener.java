/*
 * Cancel button handler for a confirmation dialog on the output-management screen; it only logs
 * the click and dismisses the dialog, leaving the activity and its files unchanged.
 */
package app.cover.popup;

import android.util.Log;
import android.view.View;

import app.media.cover.dialog.ConfirmDialog;
import cn.calvitec.cover.activity.ManageVoutActivity;

public class ManageVoutCancelListener implements View.OnClickListener {
    public final ManageVoutActivity activity;
    public final ConfirmDialog dialog;

    public ManageVoutCancelListener(ManageVoutActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("ManageVoutActivity", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
