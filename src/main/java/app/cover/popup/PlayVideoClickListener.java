/*
 * Closes the video info popup and asks the system to play filePath in any app that views video.
 */
package app.cover.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.calvitec.cover.R;

public class PlayVideoClickListener implements View.OnClickListener {

    public final VoutInfoPopup videoInfo;

    public PlayVideoClickListener(final VoutInfoPopup videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void onClick(View v) {
        videoInfo.popupWindow.dismiss();
        // Only a null path shows the toast; a non-null path is passed on without checking that the
        // file exists.
        if (null != videoInfo.filePath) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoInfo.filePath), "video/*");
            videoInfo.context.startActivity(intent);
        } else {
            Toast.makeText(videoInfo.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
        }
    }
}
