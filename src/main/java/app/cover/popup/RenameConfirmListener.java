/*
 * Confirm button of the rename dialog: it checks the typed name, builds the new path from the
 * folder chosen by the holder's mode plus the old extension, renames the file, rescans both paths
 * and reloads the activity's file list. Each refusal (empty name, taken name, failed rename) shows
 * a toast near the top of the screen and returns with the dialog still open.
 */
package app.cover.popup;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.media.cover.dialog.RenameDialog;
import app.media.util.AppUtils;
import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.ManageVoutActivity;

import java.io.File;

public class RenameConfirmListener implements View.OnClickListener {
    public final EditText nameField;
    public final RenameDialog dialog;
    public final VoutInfoPopup holder;

    public RenameConfirmListener(VoutInfoPopup holder, EditText nameField, RenameDialog dialog) {
        this.holder = holder;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("VoutPopWindow", "mDialogButtonConfirm onClick");
        // The extension comes from the current path, so it is kept whatever the user types.
        String suffix = AppUtils.getFileExtension(holder.filePath);
        // trim() makes a name of only spaces count as empty and strips edge spaces from a name
        // that is kept.
        String newName = nameField.getText().toString().trim();
        if (null == newName || newName.length() == 0) {
            Toast toast = Toast.makeText(holder.context,
                    R.string.rename_no_file_name_toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }
        File storageRoot = Environment.getExternalStorageDirectory();
        // The mode picks a folder under the external storage root: 1 recv, 2 rotatevout, 3 cutout,
        // 4 cropvout, 5 gifout, 6 covervout, and any other value, including the default 0, vout.
        // The new path is built in that folder, not from the file's current parent directory.
        File vOutPath =
                1 == holder.mode ? new File(storageRoot, "cn.calvitec/recv/") :
                2 == holder.mode ? new File(storageRoot, "cn.calvitec/rotatevout/") :
                3 == holder.mode ? new File(storageRoot, "cn.calvitec/cutout/") :
                4 == holder.mode ? new File(storageRoot, "cn.calvitec/cropvout/") :
                5 == holder.mode ? new File(storageRoot, "cn.calvitec/gifout/") :
                6 == holder.mode ? new File(storageRoot, "cn.calvitec/covervout/") :
                        new File(storageRoot, "cn.calvitec/vout/");
        // Example: typed name clip with a current file a.mp4 in mode 6 gives the path of covervout
        // plus "/clip.mp4"; a dot typed by the user stays part of the name.
        String newPath = vOutPath.getAbsolutePath() + "/" + newName + "." + suffix;
        // A name already present in the target folder is refused before anything on disk changes.
        if (AppUtils.fileExists(newPath)) {
            Toast toast = Toast.makeText(holder.context,
                    R.string.rename_file_name_exist_toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }
        // If the current file no longer exists, renameTo is skipped and the code below runs as
        // after a successful rename.
        File file = new File(holder.filePath);
        // A failed rename keeps the dialog open with a toast, as the refusals above do.
        if (file.exists() && !file.renameTo(new File(newPath))) {
            Toast toast = Toast.makeText(holder.context,
                    R.string.rename_failure_toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }
        // Both the old and the new path are passed to AppUtils.scanMediaFile, one after the other.
        AppUtils.scanMediaFile(holder.context, holder.filePath);
        AppUtils.scanMediaFile(holder.context, newPath);
        dialog.dismiss();
        // The holder's context must be a ManageVoutActivity; any other context throws
        // ClassCastException here, after the rename has already happened.
        ManageVoutActivity activity = (ManageVoutActivity) holder.context;
        // LoadFilesTask is an inner class of the activity, so it is created on this instance and
        // executed to reload the file list.
        activity.new LoadFilesTask().execute();
    }
}
