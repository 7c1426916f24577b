/*
 * Confirm button of the transcode dialog on the cover screen: it closes the dialog, shows the
 * transcoding text and sets the activity's status to 101. Then, on Android 10 or older or when
 * scopedStorage is false, it deletes the cache file named after the current output and starts the
 * crop.
 */
package app.cover.popup;

import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import app.media.cover.dialog.ConfirmDialog;
import app.media.util.AppUtils;
import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.CoverActivity;

import java.io.File;

public class TranscodeConfirmListener implements View.OnClickListener {
    public final CoverActivity activity;
    public final ConfirmDialog dialog;

    public TranscodeConfirmListener(CoverActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("CoverActivity", "mDialogButtonConfirm onClick");
        dialog.dismiss();

        activity.transcodingTextView.setText(R.string.cover_activity_transcoding_text);
        // The status is set before the storage check, so it is 101 even when the crop below is not
        // started.
        activity.transcodeStatus = 101;
        // VERSION_CODES.Q is Android 10; on newer releases only a false scopedStorage flag lets
        // this file-path branch run.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !activity.scopedStorage) {
            String outPath = activity.outputPath;
            File storageRoot = Environment.getExternalStorageDirectory();
            File cacheDir = new File(storageRoot, "cn.calvitec/covercache");
            String outputName = AppUtils.getFileNameWithoutExtension(outPath);
            outputName = outputName + ".cache";
            // The cache file is the output's base name plus .cache inside covercache; for an
            // output path ending in a.mp4 it is covercache/a.cache.
            String checkFile = cacheDir.getPath() + "/" + outputName;
            if (null != checkFile) {
                AppUtils.deleteFile(checkFile);
            }
            activity.cropPicture();
        }
    }
}
