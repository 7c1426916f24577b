/*
 * Holds the state behind an output file's popup menu and its details dialog: the file path, a mode
 * that selects GIF handling (5) or video handling, the dialog's views and the values read from the
 * file. VideoInfoClickListener stores the views and posts message -100; the handler then reads the
 * file and writes name, size, date, duration, resolution and either loop count or bitrate into
 * them. Width, height, durationText and bps are fields shared between readVideoInfo and the
 * handler, and each read overwrites them.
 */
package app.cover.popup;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.util.AppUtils;
import cn.calvitec.cover.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifInfoHandle;

public class VoutInfoPopup {
    /**
     * May be null; the menu listeners check for null before opening a dialog, and the handler
     * relies on that check.
     */
    public String filePath;
    /**
     * Values 1 to 6 choose the output folder in RenameConfirmListener; 5 also makes the handler
     * read the file as a GIF.
     */
    public int mode = 0;

    /**
     * Set by VideoInfoClickListener from the details dialog; null until that dialog has been
     * opened, so message -100 must not arrive earlier.
     */
    public TextView fileNameView;
    public TextView fileSizeView;
    public TextView reduceRateView;
    public TextView resolutionView;
    public TextView framerateView;
    public TextView durationView;
    public TextView bpsView;
    public TextView loopCountView;
    public TextView fileDateView;
    public TextView filePathView;

    /**
     * Last read dimensions; a failed or trackless read leaves them at their previous values, 0 for
     * a new instance.
     */
    public int width = 0;
    public int height = 0;
    /**
     * Holds the raw duration in milliseconds after a read, then the handler replaces it with the
     * formatted label text.
     */
    public String durationText = "";
    /**
     * Bitrate text from the retriever, null when the file has none; only the video branch sets and
     * reads it.
     */
    public String bps = "";

    public Context context;
    public View anchorView;
    /**
     * Dismissed by the menu listeners before they open their dialogs; it is not assigned in this
     * class.
     */
    public PopupWindow popupWindow;

    /**
     * Created with the looper of the thread that builds the popup; it reacts only to what -100,
     * and returning false lets the Handler's own handleMessage run as well.
     */
    public Handler updateHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            switch(message.what){
                case -100:
                    // Mode 5 decodes the file as a GIF and shows loop count instead of bitrate;
                    // every other mode reads it through MediaMetadataRetriever and also shows the
                    // path.
                    if (5 == mode) {
                        bpsView.setVisibility(View.GONE);
                        loopCountView.setVisibility(View.VISIBLE);
                        String name = context.getString(R.string.video_info_popup_file_name_text) +
                                AppUtils.getFileName(filePath);
                        fileNameView.setText(name);

                        File file = new File(filePath);
                        String sizeTips = "";
                        // A missing file leaves size and date unset, but the GIF decode below is
                        // still attempted.
                        if (file.exists()) {
                            String fileSize = AppUtils.formatFileSize(file.length());
                            sizeTips = context.getString(R.string.main_activity_filesize_text) +
                                    fileSize;
                            fileSizeView.setText(sizeTips);
                            long modified = file.lastModified();
                            // The date uses the device's default locale and time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateText = sdf.format(new Date(modified));
                            dateText = context.getString(R.string.video_info_popup_file_date_text) +
                                    dateText;
                            fileDateView.setText(dateText);
                        }
                        // gif stays null when decoding throws IOException; width, height and
                        // durationText then keep what an earlier read left.
                        GifDrawable gif = null;
                        try {
                            GifInfoHandle handle = new GifInfoHandle(filePath);
                            gif = new GifDrawable(handle, null, null, true);
                            // getDuration returns milliseconds; it is turned into text so the same
                            // parse as the video branch can follow.
                            durationText = String.valueOf(gif.getDuration());
                            width = gif.getIntrinsicWidth();
                            height = gif.getIntrinsicHeight();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Formatting: the milliseconds are cut to whole seconds and shown as
                        // HH:MM:SS. Days are not shown, so 90061000 ms (1 day
                        // 1:01:01) shows as 01:01:01.
                        if (durationText != null && durationText.length() > 0) {
                            int dur = Integer.parseInt(durationText);
                            dur /= 1000;
                            // Example: 3725000 ms becomes 3725 s, giving 1 hour, 2 minutes and 5
                            // seconds, shown as 01:02:05.
                            int hours = dur % 86400 / 3600;
                            int minutes = dur % 3600 / 60;
                            int seconds = dur % 60;
                            durationText = String.format("%02d", hours) + ":" +
                                    String.format("%02d", minutes) + ":" +
                                    String.format("%02d", seconds);
                        } else {
                            durationText = "00:00:00";
                        }
                        durationText = context.getString(R.string.video_info_popup_duration_text)
                                + durationText;
                        durationView.setText(durationText);
                        // Resolution uses the GIF-specific label followed by width x height, for
                        // example 320x240.
                        String resol = context.getString(R.string.gif_info_popup_resolution_text) +
                        width + "x" + height;
                        resolutionView.setText(resol);
                        String loopText = "";
                        // Loop value 0 is shown as infinite looping; any other value is shown as
                        // no loop, and a GIF that could not be read shows neither.
                        if (gif != null && gif.getLoopCount() == 0) {
                            loopText = context.getString(R.string.gif_info_popup_loop_infinite_text);
                        } else if (gif != null) {
                            loopText = context.getString(R.string.gif_info_popup_no_loop_text);
                        }
                        loopText = context.getString(R.string.gif_info_popup_loop_text) + loopText;
                        loopCountView.setText(loopText);
                    } else {
                        String name = context.getString(R.string.video_info_popup_file_name_text) +
                                AppUtils.getFileName(filePath);
                        fileNameView.setText(name);
                        File file = new File(filePath);
                        String sizeTips = "";
                        if (file.exists()) {
                            String fileSize = AppUtils.formatFileSize(file.length());
                            sizeTips = context.getString(R.string.main_activity_filesize_text) +
                                    fileSize;
                            fileSizeView.setText(sizeTips);
                            long modified = file.lastModified();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateText = sdf.format(new Date(modified));
                            dateText = context.getString(R.string.video_info_popup_file_date_text) +
                                    dateText;
                            fileDateView.setText(dateText);
                        }
                        String pathText = context.getString(R.string.video_info_popup_file_path_text) +
                                filePath;
                        filePathView.setText(pathText);
                        // readVideoInfo sets durationText, width, height and bps before they are
                        // formatted below.
                        readVideoInfo();
                        // durationText is empty after an open failure and null when the file has
                        // no duration key; both show 00:00:00.
                        if (durationText != null && durationText.length() > 0) {
                            int dur = Integer.parseInt(durationText);
                            dur /= 1000;
                            // Integer division truncates: 59999 ms gives 59 s and shows as
                            // 00:00:59.
                            int hours = dur % 86400 / 3600;
                            int minutes = dur % 3600 / 60;
                            int seconds = dur % 60;
                            durationText = String.format("%02d", hours) + ":" +
                                    String.format("%02d", minutes) + ":" +
                                    String.format("%02d", seconds);
                        } else {
                            durationText = "00:00:00";
                        }
                        durationText = context.getString(R.string.video_info_popup_duration_text)
                                + durationText;
                        durationView.setText(durationText);
                        String resolution =
                                context.getString(R.string.video_info_popup_resolution_text) +
                                        width + "x" + height;
                        resolutionView.setText(resolution);
                        // Bitrate in bps, shown with grouping separators, for example 1200000
                        // becomes "1,200,000 bps" in an English locale. A file without one shows 0.
                        int tempBps = bps != null && bps.length() > 0 ? Integer.parseInt(bps) : 0;
                        String bpsOut = String.format("%,d", tempBps) + " bps";
                        bpsOut = context.getString(R.string.video_info_popup_bps_text) + bpsOut;
                        bpsView.setText(bpsOut);
                    }
                    break;
            }
            // Returning false even for -100 means the message is not marked as handled.
            return false;
        }
    });

    /**
     * Only stores the arguments; the view fields and popupWindow are assigned by other code.
     */
    public VoutInfoPopup(Context context, View anchor, String filePath, int mode) {
        this.context = context;
        this.anchorView = anchor;
        this.filePath = filePath;
        this.mode = mode;
    }

    /**
     * Reads duration, size and bitrate of filePath with MediaMetadataRetriever. The file is opened
     * as a stream and its descriptor handed to setDataSource; try-with-resources closes the stream
     * as soon as setDataSource returns, before any metadata is read.
     */
    private void readVideoInfo() {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            File file = new File(filePath);
            try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
                media.setDataSource(in.getFD());
            }
        } catch (IOException e) {
            // On an open failure only durationText is cleared, so the handler shows 00:00:00 while
            // width, height and bps keep earlier values.
            durationText = "";
            return;
        }
        // Each extractMetadata returns null for a missing key; a null duration or bitrate becomes
        // 00:00:00 and 0 bps in the handler.
        durationText = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String tempWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String tempHeight =
                media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        bps = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        Log.v("VoutPopWindow", "getVidInfoDuration 1 :" + tempWidth + "," + tempHeight + ", bps " + bps);
        try {
            // release() declares IOException, so it gets its own catch; a failure there is only
            // printed and the values read are still used.
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file without a video track has no size, and width and height keep their values.
        if (tempWidth != null && tempHeight != null) {
            // Both sizes are parsed only when both keys are present; for a 1920x1080 video width
            // becomes 1920 and height 1080.
            width = Integer.parseInt(tempWidth);
            height = Integer.parseInt(tempHeight);
        }
    }
}
