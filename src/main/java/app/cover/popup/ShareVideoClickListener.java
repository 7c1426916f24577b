/*
 * Closes the video info popup and shares the video at filePath through the system chooser. A
 * content Uri for the file is built by AppUtils and attached as the stream.
 */
package app.cover.popup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.media.util.AppUtils;
import cn.calvitec.cover.R;

import java.io.File;

public class ShareVideoClickListener implements View.OnClickListener {

    public final VoutInfoPopup videoInfo;

    public ShareVideoClickListener(final VoutInfoPopup videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void onClick(View v) {
        videoInfo.popupWindow.dismiss();
        // A null path and a missing file each show their own toast.
        if (null == videoInfo.filePath) {
            Toast.makeText(videoInfo.context, R.string.transcode_activity_infile_null_toast_text, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(videoInfo.filePath);
            // Existence is checked here, so a path that points nowhere never reaches the share
            // intent.
            if (file.exists()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The file is passed as a content Uri from AppUtils.getContentUri rather than as a
                // raw path, and receiving apps open that Uri.
                shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getContentUri(videoInfo.context, file));
                shareIntent.setType("video/*");// 分享发送的数据类型
                // The chooser is titled with the share button's own string resource, so the user
                // picks the target app each time.
                videoInfo.context.startActivity(Intent.createChooser(shareIntent, videoInfo.context.getResources().getText(R.string.transcode_activity_result_share_btn_text)));
            } else {
                Toast.makeText(videoInfo.context, R.string.transcode_activity_file_not_exist_toast_text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
