/*
 * Menu action that shows a details dialog for the popup's file: it closes the popup menu, stops
 * with a toast when there is no path, opens an AlertDialog with the video info layout, and stores
 * each row's view in the holder. The holder's handler fills those views once message -100 arrives
 * 100 ms later, so the views must be stored before that message is sent.
 */
package app.cover.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.cover.R;

public class VideoInfoClickListener implements View.OnClickListener {
    public final VoutInfoPopup holder;

    public VideoInfoClickListener(VoutInfoPopup holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.popupWindow.dismiss();
        // A null path gets a file-missing toast and no dialog, so the handler never runs with a
        // null path from here.
        if (null == holder.filePath) {
            Toast.makeText(holder.context, R.string.transcode_activity_file_not_exist_toast_text,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(holder.context,
                R.style.MyAlertDialog).show();
        // The window's content is replaced after show(), so every view below is looked up on the
        // window rather than on the dialog builder.
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.transcode_activity_video_info);
        dialog.setCanceledOnTouchOutside(true);
        // Views live on the holder because the handler in VoutInfoPopup writes to them later;
        // opening the dialog again replaces them with the new dialog's views.
        holder.fileNameView = (TextView) window.findViewById(
                R.id.video_info_popup_file_name_text_view_id);
        holder.fileSizeView = (TextView) window.findViewById(
                R.id.video_info_popup_file_size_text_view_id);
        holder.reduceRateView = (TextView) window.findViewById(
                R.id.video_info_popup_reduce_rate_text_view_id);
        holder.resolutionView = (TextView) window.findViewById(
                R.id.video_info_popup_resolution_text_view_id);
        holder.framerateView = (TextView) window.findViewById(
                R.id.video_info_popup_framerate_text_view_id);
        // The frame-rate row is always hidden here; bitrate and loop-count visibility are decided
        // later by the handler according to mode.
        holder.framerateView.setVisibility(View.GONE);
        holder.durationView = (TextView) window.findViewById(
                R.id.video_info_popup_duration_text_view_id);
        holder.bpsView = (TextView) window.findViewById(
                R.id.video_info_popup_bps_text_view_id);
        holder.loopCountView = (TextView) window.findViewById(
                R.id.video_info_popup_loop_count_text_view_id);
        holder.fileDateView = (TextView) window.findViewById(
                R.id.video_info_popup_file_date_text_view_id);
        holder.filePathView = (TextView) window.findViewById(
                R.id.video_info_popup_file_path_text_view_id);
        holder.reduceRateView.setVisibility(View.GONE);
        // The fill runs through the holder's handler, which does the file and metadata reads on
        // the looper thread it was created on.
        holder.updateHandler.sendEmptyMessageDelayed(-100, 100); // 100ms
    }

}
