/*
 * Cancel button of the rename dialog: it logs the click and dismisses the dialog, so no file is
 * renamed; the popup holder argument is accepted but not stored.
 */
package app.cover.popup;

import android.util.Log;
import android.view.View;

import app.media.cover.dialog.RenameDialog;

public class RenameCancelListener implements View.OnClickListener {
    public final RenameDialog dialog;

    public RenameCancelListener(VoutInfoPopup holder, RenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("VoutPopWindow", "mDialogButtonCancel onClick");
        dialog.dismiss();
    }
}
