/*
 * Button in the transcode dialog that picks a fresh output path and starts the job: it tries
 * outputName(1).mp4 up to outputName(99).mp4, stores the first one that does not exist as the
 * activity's output path, then shows the transcoding text, sets status 101 and starts the crop
 * under the same Android version and scopedStorage test as TranscodeConfirmListener.
 */
package app.cover.popup;

import android.os.Build;
import android.util.Log;
import android.view.View;

import app.media.cover.dialog.ConfirmDialog;
import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.activity.CalviTec;

import java.io.File;

public class TranscodeStartListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final CoverActivity activity;

    public TranscodeStartListener(CoverActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Log.v("CoverActivity", "mDialogButtonCancel onClick");
        dialog.dismiss();
        boolean ok = false;
        String outputStr = activity.outputName;
        // look for the first free "name(n).mp4"
        for (int i = 1; i < 100; ++i) {
            // Example: outputName ending in clip gives clip(1).mp4 first, then clip(2).mp4 if that
            // one exists.
            String fileName = outputStr + "(" + i + ")";
            CalviTec.getDefaultCode();
            fileName += ".mp4";
            if (!(new File(fileName)).exists()) {
                activity.outputPath = fileName;
                ok = true;
                break;
            }
            Log.d("CoverActivity", "File : " + fileName + " exist, try another");
        }
        // When all 99 names exist the click only closes the dialog; the output path, the status
        // and the text stay as they were.
        if (!ok) {
            return;
        }

        activity.transcodingTextView.setText(R.string.cover_activity_transcoding_text);
        activity.transcodeStatus = 101;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !activity.scopedStorage) {
            activity.cropPicture();
        }
    }
}
