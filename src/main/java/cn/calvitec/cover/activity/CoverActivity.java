/*
 * Builds a new video that opens with a still cover picture, taken from a frame of a chosen video
 * or from a separate picture. A picked or shared URI is resolved to a file path, opened with
 * MediaMetadataRetriever for frame previews, and probed through the bound transcoding service. The
 * probe's fields arrive through onResult and are parsed on the main thread by probeResultHandler
 * into the shared CalviTec fields. Starting a run hands the crop to CropRunnable with cover.png as
 * its target, and onComplete then chains a scale of the source into raw.mp4 and a concat of the
 * work directory's cover.mp4 and raw.mp4 into outputPath as each stage exits. transcodeStatus
 * gates the buttons, status names the current stage, and onProgress feeds infoHandler, which moves
 * the bar, cleans the work files and fills the output info dialog on request.
 */
package cn.calvitec.cover.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.calvitec.cover.R;
import cn.calvitec.cover.crop.CropImageView;
import cn.calvitec.cover.splash.ScreenSplash;
import cn.calvitec.cover.transcode.Transcode;
import cn.calvitec.cover.transcode.TranscodeBinderInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.callback.IntCallback;
import app.callback.IntStringCallback;
import app.callback.VoidCallback;
import app.crop.CropRunnable;
import app.media.cover.dialog.ConfirmDialog;
import app.media.core.helper.MediaScannerClient;
import app.cover.popup.CoverCropCallback;
import app.cover.popup.GuideDenyListener;
import app.cover.popup.GuideOkListener;
import app.cover.popup.MenuPopup;
import app.cover.popup.OriginalSizeListener;
import app.cover.popup.PermissionLinkSpan;
import app.cover.popup.PrivacyLinkSpan;
import app.cover.popup.ResolutionPick1080Listener;
import app.cover.popup.ResolutionPick240Listener;
import app.cover.popup.ResolutionPick360Listener;
import app.cover.popup.ResolutionPick480Listener;
import app.cover.popup.ResolutionPick576Listener;
import app.cover.popup.ResolutionPick720Listener;
import app.cover.popup.ResolutionPick960Listener;
import app.cover.popup.TranscodeConfirmListener;
import app.cover.popup.TranscodeStartListener;
import app.media.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Receives the transcoding service's feedback through three callbacks: onResult for probe fields,
 * onProgress for run progress, and onComplete when a run exits. onResult and onProgress touch no
 * views themselves; they post Messages to probeResultHandler and infoHandler, which are built in
 * field initialisers while the activity is constructed on the main thread, so all view updates
 * happen there. onComplete builds and sends the next FFmpeg command directly in the thread that
 * calls it.
 */
public class CoverActivity extends Activity implements IntCallback, IntStringCallback, VoidCallback
{
    private static final String TAG = "CoverActivity";

    /**
     * Coarse run state: 100 idle (set in onCreate), 101 running (set by confirmTranscode), 102
     * ended, set by infoHandler on both success and failure. Only 101 is tested. While it holds,
     * the video and picture pickers, the back icon and Back open showInterruptDialog, and the
     * start, play, info, share and manage buttons show a busy toast instead.
     */
    public int transcodeStatus;

    /**
     * Starts true and is reset to true at the start of requestPermissions;
     * onRequestPermissionsResult clears it when a storage permission is refused or the request
     * comes back with no results. While false, the video picker, the picture picker and the start
     * button only show a toast.
     */
    public boolean permissionGranted = true;
    /**
     * When true on API levels above Q, the output folder moves to app-specific Movies storage, the
     * probe reads through a detached file descriptor, confirmTranscode skips the crop stage and
     * the success path skips the MediaScannerClient scan. On Q and below every check that reads it
     * passes regardless of its value.
     */
    public boolean scopedStorage = false;
    /**
     * Length of the cover segment chosen in durationRadioGroup, in milliseconds; 0 is the "only
     * cover" choice. The start button calls confirmTranscode at once for 0 and opens the
     * resolution picker for any other value. handleVideoUri resets it to 0 for each new video.
     */
    public int coverDurationMs = 0;
    /**
     * Set true when the user confirms the interrupt dialog while a binder is bound, and reset to
     * false when a run reports success through infoHandler.
     */
    public boolean transcodeCancelled;

    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    public TranscodeConnection transcodeConnection;
    /**
     * Null until TranscodeConnection.onServiceConnected runs. Every probe, transcode, stop and
     * foreground call in this class checks it first, so an action taken before the bind completes
     * is skipped, not queued. A shared-in video is the one exception, because it waits in
     * pendingUri.
     */
    public TranscodeBinderInterface transcodeBinder;
    /**
     * URI received through an ACTION_SEND launch. It is held until the service connects, because
     * handleVideoUri needs transcodeBinder to start the probe; onServiceConnected hands it over
     * once and then clears it.
     */
    public Uri pendingUri;
    /**
     * Closes this screen when the finish broadcast arrives; it is registered first thing in
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };
    public CalviTec calviTec;
    /**
     * Local path of the chosen video, set together with CalviTec.inputPath in handleVideoUri. It
     * is the input of the scale stage in onComplete and the base of the output file name in
     * buildOutputPath.
     */
    public String inputPath;
    public CropImageView cropImageView;
    /**
     * Shows the placeholder drawable until a video is chosen; handleVideoUri makes it invisible
     * once a path resolves.
     */
    public ImageView coverImageView;
    /**
     * Its progress is scaled by ffDurationMs / 100 when the user drags it, and handleVideoUri puts
     * it back to 0 for each new video.
     */
    public SeekBar timeSeekBar;
    public RadioGroup fromRadioGroup;
    public RadioButton fromFrameRadioButton;
    public RadioButton pictureRadioButton;
    public RadioGroup durationRadioGroup;
    public RadioButton onlyCoverRadioButton;
    public RadioButton radio100ms;
    public RadioButton radio300ms;
    public RadioButton radio500ms;
    public RadioButton radio1s;
    public RadioButton radio3s;
    public RadioButton radio5s;
    public TextView transcodingTextView;
    public ProgressBar progressBar;
    public ImageView backImageView;
    public ImageView moreImageView;
    public Button prevButton;
    public Button doTranscodeButton;
    public Button playVideoButton;
    public Button videoInfoButton;
    public Button shareButton;
    public Button manageVoutButton;
    /**
     * Count of valid entries in commandArgs for the command being built; it is passed with the
     * array so the service reads only that many. Each builder resets it to 0 before filling.
     */
    public int commandIndex;
    /**
     * outputType and outputName are written by buildOutputPath: the input's extension and the
     * output path without its .mp4 suffix.
     */
    public String outputType;
    public String outputName;
    public int inputHeightPx;

    /**
     * Filesystem path resolved from the picked URI, or null or empty when no rule produced one.
     * Probe codes 11, 21 and 22 also read it, for the extension and for metadata fallbacks.
     */
    public String videoUrlPath = null;
    public boolean useOriginalSize = true;
    /**
     * Shared argument buffer for the probe, scale and concat commands. Each builder overwrites
     * from index 0, so slots beyond commandIndex can still hold words of an earlier, longer
     * command; only the first commandIndex entries belong to the current one. The longest command
     * built here uses 17 slots.
     */
    public String[] commandArgs = new String[256];
    /**
     * Full output file path from buildOutputPath, first set when probe code 14 reports the input
     * size. It is null until then, which the play, info and share buttons check; confirmTranscode
     * expects it to be set.
     */
    public String outputPath;
    public int videoWidth;
    public int videoHeight;
    /**
     * Width text from probe code 21, kept so code 22 can build the WxH resolution text; this
     * relies on code 21 being handled before code 22.
     */
    public String widthText;

    /**
     * True from onCreate until handleVideoUri resolves a non-empty path; the start button refuses
     * to run while it is set.
     */
    public boolean inputMissing = false;
    /**
     * Opened once per chosen video and kept for frame grabs; handleVideoUri releases the previous
     * one before creating its replacement.
     */
    public MediaMetadataRetriever metadataRetriever;
    /**
     * Output size shown in the info dialog, read from the output file's tags or, when those are
     * unreadable, copied from CalviTec's computed output size.
     */
    public int outputVideoWidth;
    public int outputVideoHeight;
    /**
     * frameTimeMs and frameFromPicker are read by frameRunnable when it runs; seekToFrame writes
     * them just before posting it.
     */
    public long frameTimeMs;
    public boolean frameFromPicker;
    /**
     * Created lazily by seekToFrame on its first call and reused for every later seek.
     */
    public Runnable frameRunnable;
    /**
     * Created in handleVideoUri once a video is open; it is null before that, which the seek bar
     * listener checks.
     */
    public Handler frameHandler;
    /**
     * Input duration in milliseconds from probe code 17. It stays 0 until reported, which makes
     * every seek target 0 ms.
     */
    public int ffDurationMs = 0;
    /**
     * Latest decoded frame, kept as a mutable ARGB_8888 copy. It is null until the first grab, and
     * applyCropMode falls back to free crop while it is null.
     */
    public Bitmap frameBitmap = null;
    /**
     * Crop rectangle captured before each seek, so a seek the user makes can restore it after the
     * frame changes.
     */
    public RectF cropRect = null;

    /**
     * Stage of the multi-step run, separate from transcodeStatus: 100 idle, 103 crop, and 104 or
     * 105, which make onComplete move to 105 and start the scale or move to 106 and start the
     * concat. onProgress sets it back to 100 on failure and infoHandler does so on success.
     */
    public int status = 100;

    /**
     * Frame rate text from probe codes 51 (decimal) and 52 (integer). The scale stage uses the
     * larger of the two, rounded, and handleVideoUri resets both to 0 for each new video.
     */
    public Float frameRate = 0F;

    public int frameRateInt = 0;

    /**
     * Holds the raw duration text in milliseconds from readVideoInfo, then the labelled display
     * text once infoHandler has formatted it; readVideoInfo overwrites it again on the next
     * opening of the dialog.
     */
    public String durationMs;
    /**
     * Bit rate text from the output's metadata, or null when the file has none.
     */
    public String bitRate;
    /**
     * The dialog rows are looked up again each time the info dialog opens and are then filled by
     * infoHandler's -100 message.
     */
    public TextView fileNameTextView;
    public TextView fileSizeTextView;
    public TextView resolutionTextView;
    public TextView durationTextView;
    public TextView bpsTextView;
    public TextView fileDateTextView;
    public TextView filePathTextView;
    /**
     * Thread count given to ffprobe's -threads option, never below 1.
     */
    public static final int THREAD_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors());

    /**
     * Handles progress of each transcode session.
     */
    public Handler infoHandler = new Handler(new Handler.Callback()
    {
        // Takes three kinds of message: -100 fills the info dialog, -200 reports a failed run, and
        // any other what is a progress value, where 100 or more means the whole chain has
        // finished.
        public boolean handleMessage(Message msg)
        {
            // -100 is posted by the info button 100 ms after it has looked up the dialog's rows,
            // so those fields point at the dialog that is open.
            if (msg.what == -100)
            {
                // Render bottom info dialog.
                String outFileName = getString(R.string.video_info_popup_file_name_text)
                        + AppUtils.getFileName(outputPath);
                fileNameTextView.setText(outFileName);

                // Size and date are filled only when the file exists; otherwise those rows keep
                // whatever text the layout gives them.
                File outFile = new File(outputPath);
                if (outFile.exists())
                {
                    long outFileSize = outFile.length();

                    String fileSize = AppUtils.formatFileSize(outFileSize);
                    String outFileSizeStr = getString(R.string.main_activity_filesize_text) + fileSize;
                    fileSizeTextView.setText(outFileSizeStr);

                    // Last modified date.
                    long date = outFile.lastModified();
                    // Formatted in the device's default time zone as year-month-day and 24-hour
                    // time to the second.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr = sdf.format(new Date(date));
                    String lastDateStr = getString(R.string.video_info_popup_file_date_text) + dateStr;
                    fileDateTextView.setText(lastDateStr);
                }

                String lastPathStr = getString(R.string.video_info_popup_file_path_text)
                        + outputPath;
                filePathTextView.setText(lastPathStr);

                // Get output duration.
                String durationStr;
                // readVideoInfo refreshes durationMs, bitRate and the output size. If the file
                // cannot be opened it leaves durationMs empty, which gives 00:00:00 below, and
                // falls back to CalviTec's output size.
                readVideoInfo(CoverActivity.this);
                if (durationMs != null && durationMs.length() > 0)
                {
                    // The value is in milliseconds and is divided down to whole seconds. For
                    // example, 3725000 ms gives 3725 s, which shows as 01:02:05. Any whole days
                    // are removed and not shown.
                    int duration = Integer.parseInt(durationMs) / 1000;

                    final int SECONDS_PER_DAY = 24*60*60;

                    final int SECONDS_PER_HOUR = 60*60;
                    duration %= SECONDS_PER_DAY;
                    long hours = duration / SECONDS_PER_HOUR;

                    final int SECONDS_PER_MINUTE = 60;
                    duration %= SECONDS_PER_HOUR;
                    long minutes = duration / SECONDS_PER_MINUTE;

                    duration %= SECONDS_PER_MINUTE;
                    int seconds = duration;

                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("%02d", hours));

                    sb.append(":").append(String.format("%02d", minutes));
                    sb.append(":").append(String.format("%02d", seconds));

                    durationStr = sb.toString();
                }
                else
                {
                    durationStr = "00:00:00";
                }

                // durationMs is reused to hold the labelled text; readVideoInfo replaces it with
                // raw milliseconds before the next parse, so the label is never fed to parseInt.
                durationMs = getString(R.string.video_info_popup_duration_text) + durationStr;
                durationTextView.setText(durationMs);

                // Shows the output's own width and height, or CalviTec's target size when the
                // metadata was unreadable.
                String dimension = getString(R.string.video_info_popup_resolution_text)
                        + outputVideoWidth + "x" + outputVideoHeight ;
                resolutionTextView.setText(dimension);

                // Get and display bit rate; a file without one shows 0.
                String bps = String.format("%,d", bitRate != null && bitRate.length() > 0 ? Integer.parseInt(bitRate) : 0);
                // Example: a bitRate of 2500000 is shown as 2,500,000 bit/s with English grouping;
                // the separator follows the default locale.
                String bpsStr = getString(R.string.video_info_popup_bps_text)
                        + bps + " bit/s";
                bpsTextView.setText(bpsStr);
            }
            else if (msg.what == -200)
            {
                // Failed to run.
                // -200 means the FFmpeg run failed. Both status fields return to their end or idle
                // values so a new run can start. The work files are removed just as on success.
                transcodingTextView.setText(getString(R.string.cover_activity_transcode_failure_text));
                transcodeStatus = 102;
                status = 100;

                // Kick media scan.
                AppUtils.scanMediaFile(CoverActivity.this, outputPath);

                // Cleanup.
                AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/cover.png");
                AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/cover.mp4");
                AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/raw.mp4");
                AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/filelist.txt");
            }
            else
            {
                // Values 0 to 99 only move the bar. onProgress has already dropped values of 100
                // or more while status is 104 or 105, so 100 arriving here means a stage outside
                // that pair ended, which ends the chain.
                progressBar.setProgress(msg.what);// This will be invoked by message, not directly.

                if (msg.what >= 100)// Exit with success.
                {
                    transcodeCancelled = false;

                    // Forced to exactly 100 because the reported value may be above it.
                    progressBar.setProgress(100);
                    transcodeStatus = 102;
                    transcodingTextView.setText(R.string.cover_activity_done_transcoding_text);

                    /* Scan the output file unless scoped storage is in use. */
                    // An explicit scan is run only when the output is in shared storage, the same
                    // condition buildOutputPath uses to choose that directory.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                            || !scopedStorage)
                    {
                        File mediaFile = new File(outputPath);
                        if (mediaFile.exists())
                        {
                            // A MediaScannerClient is pointed at the output file with a video MIME
                            // type and connected; this happens only when the file exists.
                            MediaScannerClient client = new MediaScannerClient(CoverActivity.this);
                            client.file = mediaFile;
                            client.mimeType = "video/*";
                            client.connection.connect();
                        }
                    }

                    status = 100;// Set to initial idle status if succeeded.

                    // This scan runs on every success, in addition to the conditional one above.
                    AppUtils.scanMediaFile(CoverActivity.this, outputPath);

                    // Cleanup.
                    AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/cover.png");
                    AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/cover.mp4");
                    AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/raw.mp4");
                    AppUtils.deleteFile(AppUtils.getWorkDirectory() + "/filelist.txt");

                    // Check for preferences.
                    SharedPreferences sp = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                    // Both preferences default to true when they were never saved.
                    final boolean isVibrator = sp.getBoolean("isVibrator", true);
                    final boolean keepScreenOn = sp.getBoolean("isKeepScreenOn", true);

                    // Vibrator if necessary.
                    if (isVibrator)
                    {
                        Vibrator vibrator = (Vibrator) CoverActivity.this
                                .getSystemService(VIBRATOR_SERVICE);
                        // Vibrates once for 1000 ms.
                        vibrator.vibrate(1000);
                    }

                    // Enable back to sleep if necessary.
                    if (!keepScreenOn)
                    {
                        // onCreate set FLAG_KEEP_SCREEN_ON for the window; with this preference
                        // off, a finished run lets the screen sleep again.
                        CoverActivity.this
                                .getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Handles messages from SDK thread.
     */
    public Handler probeResultHandler = new Handler(new Handler.Callback()
    {
        // Applies one probe field per message. msg.what is the field code passed to onResult and
        // the Bundle's value is its text, which may be null or empty. Most cases skip empty text,
        // codes 21 and 22 first try MediaMetadataRetriever on the file, and unknown codes are
        // ignored.
        public boolean handleMessage(Message msg)
        {
            final Bundle bundle = msg.getData();
            String data = bundle.getString("value");

            switch (msg.what)
            {
                case 11:// Input format from file extension.
                {
                    // Ignores the probe text and takes the format from the resolved path's
                    // extension instead.
                    String format = AppUtils.getFileExtension(videoUrlPath);
                    if (format != null && format.length() > 0)
                    {
                        CalviTec.setInputFormat(format);
                    }
                    break;
                }
                case 12:
                {
                    // The probe's height text is stored as-is, and an empty one is ignored.
                    // doTranscodeButton refuses to start while this value is 0 or less, which
                    // marks the input as not parsed.
                    if (data != null && data.length() > 0)
                    {
                        inputHeightPx = Integer.parseInt(data);
                    }
                    break;
                }
                case 14:// Input Size in byte.
                {
                    if (data != null && data.length() > 0)
                    {
                        // Parsed as a long because file sizes can exceed the int range.
                        long inputSize = Long.parseLong(data);
                        CalviTec.setInputFileSize(inputSize);

                        data = getString(R.string.main_activity_filesize_text) + AppUtils.formatFileSize(inputSize);
                        // The CRC is taken over the labelled size text, not over the file, so it
                        // depends only on the label string and the formatted size. buildOutputPath
                        // uses its first six digits as a name suffix.
                        CRC32 crc = new CRC32();
                        crc.update(data.getBytes());
                        CalviTec.inputCrc = String.valueOf(crc.getValue());// CRC Value.

                        // Update output path.
                        outputPath = buildOutputPath(inputPath);
                        // The output path, built just above, first exists at this point, once the
                        // probe has reported a size; the prompt then tells the user a run can
                        // start.
                        if (transcodingTextView != null)
                        {
                            transcodingTextView.setText(getString(R.string.cover_activity_do_transcode_note_text));
                        }
                    }
                    break;
                }
                case 17:// Input Duration in ms.
                {
                    if (data != null && data.length() > 0)
                    {
                        // Seek targets from the seek bar are computed from this value.
                        ffDurationMs = Integer.parseInt(data);
                        CalviTec.setInputDuration(ffDurationMs);
                        Log.v(TAG, "mFFDurationInMs is " + ffDurationMs);
                    }
                    break;
                }
                case 20:
                {
                    if (data != null && data.length() > 0)
                    {
                        CalviTec.setInputVideoCodec(data);
                    }
                    break;
                }
                case 21: // Input Width in px.
                {
                    if (data == null || data.length() == 0)
                    {
                        // Falls back to reading the width tag straight from the file when the
                        // probe gave no text.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try
                        {
                            mmr.setDataSource(videoUrlPath);
                            data = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            mmr.release();
                        }
                        catch (IllegalArgumentException | IOException e)
                        {
                            Log.e(TAG, "handleMessage : 21 , mmr IllegalArgumentException" + e);
                        }
                    }
                    // Stored even when still null, because code 22 combines it into the resolution
                    // text.
                    widthText = data;

                    try
                    {
                        // A null or non-numeric value throws NumberFormatException, which is
                        // logged, and videoWidth and CalviTec.inputWidth keep their previous
                        // values.
                        videoWidth = Integer.parseInt(data);
                        CalviTec.inputWidth = videoWidth;
                    }
                    catch (NumberFormatException e)
                    {
                        Log.e(TAG,"handleMessage : 21 , parseInt NumberFormatException" + e);
                    }

                    break;
                }
                case 22:// Input Height in px.
                {
                    if (data == null || data.length() == 0)
                    {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try
                        {
                            mmr.setDataSource(videoUrlPath);
                            data = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            mmr.release();
                        }
                        catch (IllegalArgumentException | IOException e)
                        {
                            Log.e(TAG, "handleMessage : 22 , mmr IllegalArgumentException" + e);
                        }
                    }
                    try
                    {
                        videoHeight = Integer.parseInt(data);
                        CalviTec.inputHeight = videoHeight;
                    }
                    catch (NumberFormatException e)
                    {
                        Log.e(TAG,"handleMessage : 22 , parseInt NumberFormatException" + e);
                    }

                    // Built only when height text exists. Width 1920 from code 21 and height 1080
                    // give 1920x1080, which the resolution picker shows on its original-size row.
                    if (data != null && data.length() > 0)
                    {
                        CalviTec.inputResolution = widthText + "x" + data;
                    }
                    break;
                }
                case 24:
                {
                    if (data != null && data.length() > 0)
                    {
                        CalviTec.setInputPixelFormat(data);
                    }
                    break;
                }
                case 30:
                {
                    if (data != null && data.length() > 0)
                    {
                        CalviTec.setInputAudioCodec(data);
                    }
                    break;
                }
                case 33:// Input rotation.
                {
                    if (data != null && data.length() > 0)
                    {
                        // Kept as text; updateOutputSize and the scale stage only test whether it
                        // contains 90 or 270.
                        CalviTec.inputRotation = data;
                    }
                    break;
                }
                case 51:// Input FPS.
                {
                    if (data != null && data.length() > 0)
                    {
                        // Float.valueOf accepts decimal rates such as 29.97.
                        frameRate = Float.valueOf(data);
                    }
                    break;
                }
                case 52:
                {
                    if (data == null || data.length() == 0)
                    {
                        break;
                    }

                    // Kept apart from frameRate; onComplete takes the larger of the two.
                    frameRateInt = Integer.valueOf(data);
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Open a web page inside the app.
     */
    public static void openWebPage(CoverActivity activity, String helpUri, String helpTitle)
    {
        // Starts WebViewActivity with the address and title in the HELP_URI and HELP_TITLE extras.
        // It is static and takes the activity as a parameter instead of using this.
        Intent webIntent = new Intent(activity, WebViewActivity.class);
        webIntent.setAction(Intent.ACTION_MAIN);
        webIntent.putExtra("HELP_URI", helpUri);
        webIntent.putExtra("HELP_TITLE", helpTitle);
        activity.startActivity(webIntent);
    }

    /**
     * Wires the whole screen: it registers the finish receiver, binds the transcoding service,
     * builds every view listener, keeps a shared-in video for later, and either shows the
     * first-run guide or requests permissions. The binding completes asynchronously, so nothing in
     * this method can use transcodeBinder yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Register broadcast receiver.
        // Set filter by message.
        IntentFilter finishInfo = new IntentFilter("cn.calvitec.cover.finish.activity");
        registerReceiver(finishReceiver, finishInfo);

        transcodeConnection = new TranscodeConnection();
        Intent transcodeService = new Intent(this, Transcode.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // TranscodeConnection.onServiceConnected.
        bindService(transcodeService, transcodeConnection, BIND_AUTO_CREATE);

        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_cover);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cover_activity_title_bar);
        // Keeps the screen on while this window is shown; a finished run may clear the flag,
        // depending on a preference.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences sp = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);

        // Clears the shared input path and marks the input as missing, so the screen cannot start
        // a run before a video is chosen.
        calviTec = CalviTec.instance;
        CalviTec.inputPath = null;
        inputPath = null;
        inputMissing = true;

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setDebug(false);
        cropImageView.setGuideShowMode(CropImageView.GuideShowMode.SHOW_ON_TOUCH);
        ViewGroup.LayoutParams cropLayoutParams = cropImageView.getLayoutParams();
        cropLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // The crop area fills the display width at a 16:12 ratio; for example, 1080 px wide gives
        // 1080*12/16 = 810 px tall.
        cropLayoutParams.height = cropLayoutParams.width*12/16;
        cropImageView.setLayoutParams(cropLayoutParams);

        coverImageView = (ImageView) findViewById(R.id.cover_activity_video_image_view_id);
        // Shares the same LayoutParams object, so the placeholder takes exactly the crop area's
        // size.
        coverImageView.setLayoutParams(cropLayoutParams);
        coverImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mMoreImageView onClick");

                Drawable currentDrawable = coverImageView.getDrawable();
                Drawable initialDrawable = getResources().getDrawable(R.drawable.shipin);

                // The picker opens only while the placeholder drawable is still shown; comparing
                // constant states detects that without comparing pixels.
                if (currentDrawable.getConstantState().equals(initialDrawable.getConstantState()))
                {
                    chooseVidBtnonClick(v);
                }
            }
        });

        timeSeekBar = (SeekBar) findViewById(R.id.cover_activity_video_time_seekbar_id);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Log.v(TAG, "mVideoTimeSeekBar onProgressChanged : " + progress + ",fromUser " + fromUser);

                // Before a video is chosen there is no frameHandler and nothing to seek.
                if (fromUser && frameHandler != null)
                {
                    // Progress is read as a percentage: 25 with ffDurationMs 8000 seeks to 25 *
                    // 8000 / 100 = 2000 ms. Passing false keeps the user's crop rectangle across
                    // the seek.
                    seekToFrame(false, progress * ffDurationMs / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        fromRadioGroup = (RadioGroup) findViewById(R.id.cover_activity_from_radiogroup_id);
        fromFrameRadioButton = (RadioButton) findViewById(R.id.cover_activity_from_frame_radiobutton_id);
        pictureRadioButton = (RadioButton) findViewById(R.id.cover_activity_from_picture_radiobutton_id);

        fromRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching back to the frame source puts the last grabbed frame back into the
                // crop view at full initial scale. Choosing the picture source does nothing here,
                // because its own click listener opens the image picker.
                if (fromFrameRadioButton.getId() == fromRadioGroup.getCheckedRadioButtonId())
                {
                    cropImageView.setInitialFrameScale(1);
                    cropImageView.setImageBitmap(frameBitmap);

                    applyCropMode();
                }
                else if (pictureRadioButton.getId() == fromRadioGroup.getCheckedRadioButtonId())
                {

                }
            }
        });

        pictureRadioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "choosePicOnClick onClick");

                // do/while(false) serves as a block that break can leave early; the other
                // listeners below use the same pattern.
                do
                {
                    if (!permissionGranted)
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.main_activity_permission_deny_toast),
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // During a run, picking a new picture asks whether to interrupt instead of
                    // opening the picker.
                    if (transcodeStatus == 101)
                    {
                        showInterruptDialog();
                    }
                    else
                    {
                        Intent choosePicIntent = new Intent();
                        choosePicIntent.setAction(Intent.ACTION_GET_CONTENT);
                        choosePicIntent.setType("image/*");
                        // onActivityResult matches this request code and loads the returned
                        // picture into the crop view.
                        startActivityForResult(choosePicIntent, 3141593);
                    }
                }
                while (false);
            }
        });

        durationRadioGroup = (RadioGroup) findViewById(R.id.cover_activity_radiogroup_id);
        onlyCoverRadioButton = (RadioButton) findViewById(R.id.cover_activity_only_cover_radiobutton_id);
        radio100ms = (RadioButton) findViewById(R.id.cover_activity_100ms_radiobutton_id);
        radio300ms = (RadioButton) findViewById(R.id.cover_activity_300ms_radiobutton_id);
        radio500ms = (RadioButton) findViewById(R.id.cover_activity_500ms_radiobutton_id);
        radio1s = (RadioButton) findViewById(R.id.cover_activity_1s_radiobutton_id);
        radio3s = (RadioButton) findViewById(R.id.cover_activity_3s_radiobutton_id);
        radio5s = (RadioButton) findViewById(R.id.cover_activity_5s_radiobutton_id);

        durationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                do
                {
                    // "Only cover" and an unmatched selection both fall through to set
                    // coverDurationMs to 0. The other buttons store their value in milliseconds
                    // and return early.
                    if (onlyCoverRadioButton.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        break;
                    }

                    if (radio100ms.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 100;
                        return;
                    }

                    if (radio300ms.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 300;
                        return;
                    }

                    if (radio500ms.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 500;
                        return;
                    }

                    if (radio1s.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 1000;
                        return;
                    }

                    if (radio3s.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 3000;
                        return;
                    }

                    if (radio5s.getId() == durationRadioGroup.getCheckedRadioButtonId())
                    {
                        coverDurationMs = 5000;
                        return;
                    }
                }
                while (false);

                coverDurationMs = 0;
            }
        });

        transcodingTextView = (TextView) findViewById(R.id.cover_activity_transcoding_text_view_id);

        progressBar = (ProgressBar) findViewById(R.id.cover_activity_progressbar);
        progressBar.setProgress(0);

        backImageView = (ImageView) findViewById(R.id.cover_activity_back_image_view);
        moreImageView = (ImageView) findViewById(R.id.cover_activity_more_image_view);

        prevButton = (Button) findViewById(R.id.cover_activity_prev_btn_id);
        doTranscodeButton = (Button) findViewById(R.id.cover_activity_do_transcode_btn_id);
        playVideoButton = (Button) findViewById(R.id.cover_activity_result_play_video_btn_id);
        videoInfoButton = (Button) findViewById(R.id.cover_activity_result_video_info_btn_id);
        shareButton = (Button) findViewById(R.id.cover_activity_result_share_btn_id);
        manageVoutButton = (Button) findViewById(R.id.cover_activity_manage_vout_btn_id);

        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mBackImageView onClick");

                // Leaving during a run first asks whether to interrupt; otherwise the screen
                // simply closes.
                if (transcodeStatus == 101)
                {
                    showInterruptDialog();
                }
                else
                {
                    finish();
                }
            }
        });

        // Set listener for click event.
        moreImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mMoreImageView onClick");
                // The popup is given the activity and the icon it is anchored to.
                new MenuPopup(CoverActivity.this, moreImageView).show();
            }
        });

        // Set listener for click event.
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mChooseVidBtn onClick");

                do
                {
                    if (!permissionGranted)
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.main_activity_permission_deny_toast),
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    if (transcodeStatus == 101)
                    {
                        showInterruptDialog();
                    }
                    else
                    {
                        Intent chooseFileIntent = new Intent();
                        chooseFileIntent.setAction(Intent.ACTION_GET_CONTENT);
                        chooseFileIntent.setType("video/*");
                        // onActivityResult matches this request code and passes the returned URI
                        // to handleVideoUri.
                        startActivityForResult(chooseFileIntent, 31415);
                    }
                }
                while (false);
            }
        });

        // Set listener for click event.
        doTranscodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mDoTranscodeBtn onClick");

                do
                {
                    if (!permissionGranted)
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.main_activity_permission_deny_toast),
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // If transcoding already.
                    if (101 == transcodeStatus)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_doing_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // If input missing.
                    if (inputMissing)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_infile_null_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // If input info was not parsed.
                    if (inputHeightPx <= 0)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.main_activity_parse_failure_toast,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // When coverDurationMs is 0, the run starts directly through
                    // confirmTranscode. Any other value first opens the resolution picker.
                    if (coverDurationMs == 0)
                    {
                        // Confirm before transcoding if necessary.
                        confirmTranscode();
                    }
                    else
                    {
                        // Setup resolution picker.
                        LayoutInflater inflater = LayoutInflater.from(CoverActivity.this);
                        // Inflated without a parent; the PopupWindow below supplies the
                        // WRAP_CONTENT size.
                        View popupView = inflater.inflate(R.layout.resolution_popup_window_layout, null);

                        // The final true makes the popup focusable, so it takes focus while it is
                        // open.
                        final PopupWindow window = new PopupWindow(popupView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                true);

                        // Init popup window.
                        window.setContentView(popupView);
                        window.setTouchable(true);
                        window.setOutsideTouchable(true);
                        // A background drawable together with outside-touchable lets a tap outside
                        // the popup dismiss it.
                        window.setBackgroundDrawable(new BitmapDrawable());

                        // Show only resolutions below the input's shorter edge.
                        int minVideoLength = CalviTec.inputWidth > CalviTec.inputHeight ? CalviTec.inputHeight : CalviTec.inputWidth;
                        TextView resolutionTextView = null;
                        ImageView blankImageView = null;

                        // Rows are only made visible here, never hidden, so rows above the limit
                        // keep the layout's own visibility. For a 1280x720 input the short edge is
                        // 720: the 240p, 360p, 480p and 576p rows are shown, while 720p needs more
                        // than 720 and stays as laid out.
                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_240p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image240_view_id);
                        if (minVideoLength > 240)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_360p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image360_view_id);
                        if (minVideoLength > 360)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_480p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image480_view_id);
                        if (minVideoLength > 480)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_576p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image576_view_id);
                        if (minVideoLength > 576)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_720p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image720_view_id);
                        if (minVideoLength > 720)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_960p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image960_view_id);
                        if (minVideoLength > 960)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        resolutionTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_1080p_text_view_id);
                        blankImageView = (ImageView) popupView.findViewById(R.id.resolution_popup_window_blank_image1080_view_id);
                        if (minVideoLength > 1080)
                        {
                            resolutionTextView.setVisibility(View.VISIBLE);
                            blankImageView.setVisibility(View.VISIBLE);
                        }

                        // The original-size row is always offered, labelled with the resolution
                        // text built by probe code 22.
                        TextView originalSizeTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_original_text_view_id);
                        String originalText = getString(R.string.cover_activity_original_res_text)
                                + "(" + CalviTec.inputResolution + ")";
                        originalSizeTextView.setText(originalText);

                        // Make listener.
                        TextView res240pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_240p_text_view_id);
                        // Each row gets its own listener class, built with this activity and the
                        // popup window, so the choice can act on both.
                        res240pTextView.setOnClickListener(new ResolutionPick240Listener(CoverActivity.this, window));

                        TextView res360pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_360p_text_view_id);
                        res360pTextView.setOnClickListener(new ResolutionPick360Listener(CoverActivity.this, window));

                        TextView res480pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_480p_text_view_id);
                        res480pTextView.setOnClickListener(new ResolutionPick480Listener(CoverActivity.this, window));

                        TextView res576pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_576p_text_view_id);
                        res576pTextView.setOnClickListener(new ResolutionPick576Listener(CoverActivity.this, window));

                        TextView res720pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_720p_text_view_id);
                        res720pTextView.setOnClickListener(new ResolutionPick720Listener(CoverActivity.this, window));

                        TextView res960pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_960p_text_view_id);
                        res960pTextView.setOnClickListener(new ResolutionPick960Listener(CoverActivity.this, window));

                        TextView res1080pTextView = (TextView) popupView.findViewById(R.id.resolution_popup_window_1080p_text_view_id);
                        res1080pTextView.setOnClickListener(new ResolutionPick1080Listener(CoverActivity.this, window));

                        originalSizeTextView.setOnClickListener(new OriginalSizeListener(CoverActivity.this,
                                window));

                        // Placed at the bottom-right, 2 px in from the edge and 55 dp up, with the
                        // dp converted to pixels by AppUtils.dp2px.
                        window.showAtLocation(doTranscodeButton, Gravity.BOTTOM|Gravity.RIGHT, 2, AppUtils.dp2px(55.0F));
                    }
                }
                while (false);
            }
        });

        playVideoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mResultPlayVideoBtn onClick");

                // The play, info and share buttons check in the same order: a busy toast during a
                // run, then a toast when no output path exists yet, then a different toast when
                // the file has not been written.
                do {
                    // If is transcoding.
                    if (101 == transcodeStatus)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_doing_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (outputPath == null)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_infile_null_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (!AppUtils.fileExists(outputPath))
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_transcode_first_toast_text,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Play video (system API).
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    // The file is wrapped in a content URI, and the receiving player is granted
                    // read access to it.
                    Uri outUri = AppUtils.getContentUri(CoverActivity.this, new File(outputPath));
                    videoIntent.setDataAndType(outUri, "video/*");
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // resolveActivity checks that some app can handle the intent, so startActivity
                    // is not called when none can.
                    if (getPackageManager().resolveActivity(videoIntent,
                            PackageManager.MATCH_DEFAULT_ONLY) != null)
                    {
                        startActivity(videoIntent);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_not_found_player_toast_text,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                while (false);
            }
        });

        videoInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mResultVideoInfoBtn onClick");

                do
                {
                    // If is transcoding.
                    if (101 == transcodeStatus)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_doing_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (outputPath == null)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_infile_null_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (!AppUtils.fileExists(outputPath))
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_transcode_first_toast_text,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Show an Alert Dialog.
                    AlertDialog dialog = new AlertDialog.Builder(CoverActivity.this, R.style.MyAlertDialog).show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.transcode_activity_video_info);
                    // Click outside the dialog to hide it.
                    dialog.setCanceledOnTouchOutside(true);

                    // These lookups replace the fields each time, so the delayed -100 message
                    // writes into the dialog that is currently open.
                    fileNameTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_file_name_text_view_id);
                    fileSizeTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_file_size_text_view_id);
                    TextView reduceTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_reduce_rate_text_view_id);
                    // The reduce-rate and frame-rate rows of the shared layout are hidden on this
                    // screen.
                    reduceTextView.setVisibility(View.GONE);

                    resolutionTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_resolution_text_view_id);
                    TextView framerateTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_framerate_text_view_id);
                    framerateTextView.setVisibility(View.GONE);
                    durationTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_duration_text_view_id);
                    bpsTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_bps_text_view_id);
                    fileDateTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_file_date_text_view_id);
                    filePathTextView = (TextView) dialog.getWindow().findViewById(R.id.video_info_popup_file_path_text_view_id);

                    // Send message with delay.
                    infoHandler.sendEmptyMessageDelayed(-100, 100);
                }
                while (false);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mResultShareVideoBtn onClick");

                do
                {
                    // If is transcoding.
                    if (101 == transcodeStatus)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_doing_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (outputPath == null)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.transcode_activity_infile_null_toast_text,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (!AppUtils.fileExists(outputPath))
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.cover_activity_transcode_first_toast_text,
                                Toast.LENGTH_LONG).show();
                        break;
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The output's content URI goes out as EXTRA_STREAM inside a chooser titled
                    // with the share button's text.
                    Uri outUri = AppUtils.getContentUri(CoverActivity.this, new File(outputPath));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, outUri);
                    shareIntent.setType("video/*");
                    CoverActivity.this.startActivity(Intent.createChooser(shareIntent,
                            getResources().getText(R.string.transcode_activity_result_share_btn_text)));
                }
                while (false);
            }
        });

        manageVoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mResultManageVoutBtn onClick");

                // The output manager is blocked only while a run is active; it needs no output
                // file.
                if (101 == transcodeStatus)
                {
                    Toast.makeText(getApplicationContext(),
                            R.string.cover_activity_doing_toast_text,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes from set to CoverActivity as an extra.
                Intent manageIntent = new Intent(CoverActivity.this, ManageVoutActivity.class);
                manageIntent.setAction(Intent.ACTION_MAIN);
                manageIntent.putExtra("from", "CoverActivity");
                CoverActivity.this.startActivity(manageIntent);
            }
        });

        // The idle state is set after every listener exists and before the launch intent is
        // examined.
        transcodeStatus = 100;

        Intent intent = getIntent();
        String action = intent.getAction();  // 获得Action。
        String type = intent.getType();

        // Cleared first, so only an ACTION_SEND launch with a type leaves a URI for
        // onServiceConnected.
        pendingUri = null;
        Log.d(TAG, "onCreate ：action is " + action + ",type is " + type);
        // 判断是否从其他应用中打开的。
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            // 从Intent中获得Uri。
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // For a shared video the URI is kept in pendingUri and processed in
            // onServiceConnected, because the probe needs the bound service; the splash screen is
            // started meanwhile.
            Log.d(TAG, "onCreate ：uri is " + uri.getPath().toString());
            this.pendingUri = uri;
            Intent splashIntent = new Intent(this, ScreenSplash.class);
            startActivity(splashIntent);
        }

        // The analytics agent is initialised here; onPause and onResume report to it.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "null");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        /**
         * Popup App First Execution guide dialog, if necessary.
         */
        // Check for preferences.
        boolean appFirstGuide = sp.getBoolean("isAppFirstGuide", true);
        // The guide dialog ignores Back and outside touches, so the user has to press its accept
        // or deny button. requestPermissions is called from here only when the saved preference
        // says the guide is no longer needed.
        if (appFirstGuide)
        {
            // Show an Alert Dialog.
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog).show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.main_activity_app_first_guide);
            // Click outside the dialog to hide it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Button okButton = (Button) dialog .getWindow().findViewById(R.id.main_activity_fist_guide_accept_btn_id);
            okButton.setOnClickListener(new GuideOkListener(CoverActivity.this, sp, dialog));
            Button denyButton = (Button) dialog .getWindow().findViewById(R.id.main_activity_fist_guide_deny_btn_id);
            denyButton.setOnClickListener(new GuideDenyListener(CoverActivity.this, dialog));

            TextView confirmMessageTextView = (TextView) dialog .getWindow().
                    findViewById(R.id.main_activity_fist_guide_text_view_id);
            SpannableString spannableInfo = new SpannableString(getString(R.string.main_activity_fist_guide_text));

            // Each link covers six characters, starting at the first occurrence of its marker text
            // in the guide string, and gets both a clickable span and a green colour span.
            int linkIndexStart = getString(R.string.main_activity_fist_guide_text).indexOf("\u300a\u6743\u9650\u8bf4\u660e\u300b");
            int linkIndexEnd = linkIndexStart + 6;
            spannableInfo.setSpan(new PermissionLinkSpan(CoverActivity.this), linkIndexStart, linkIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#01bc0d")), linkIndexStart, linkIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int linkIndexStart2 = getString(R.string.main_activity_fist_guide_text).indexOf("\u300a\u9690\u79c1\u653f\u7b56\u300b");
            int linkIndexEnd2 = linkIndexStart2 + 6;
            spannableInfo.setSpan(new PrivacyLinkSpan(CoverActivity.this), linkIndexStart2, linkIndexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#01bc0d")), linkIndexStart2, linkIndexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            confirmMessageTextView.setText(spannableInfo);
            // 开始响应点击事件
            confirmMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            // 请求权限。
            requestPermissions();
        }
    }

    /**
     * Same checks as the choose button's listener: a toast without storage permission, the
     * interrupt dialog during a run, otherwise the video picker under request code 31415. The
     * placeholder image's click listener calls it.
     */
    public void chooseVidBtnonClick(View view)
    {
        Log.v(TAG, "chooseVidBtnonClick onClick");

        do
        {
            if (!permissionGranted)
            {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.main_activity_permission_deny_toast),
                        Toast.LENGTH_LONG).show();
                break;
            }

            if (transcodeStatus == 101)
            {
                showInterruptDialog();
            }
            else
            {
                Intent chooseFileIntent = new Intent();
                chooseFileIntent.setAction(Intent.ACTION_GET_CONTENT);
                chooseFileIntent.setType("video/*");
                startActivityForResult(chooseFileIntent, 31415);
            }
        }
        while (false);
    }

    /**
     * 动态申请权限。
     */
    public void requestPermissions()
    {
        // 默认有权限
        permissionGranted = true;

        // 6.0才用动态权限.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Collects only the permissions not yet held. Fine location is added only while the
            // saved refusal count is below 3, so after three refusals it is not asked for again.
            // Nothing is requested when the list is empty, request code 1 links the answer to
            // onRequestPermissionsResult, and below API 23 nothing is asked and permissionGranted
            // stays true.
            List<String> mPermissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Check for preferences.
                SharedPreferences sp = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                int times = sp.getInt("locationPermissionTimes", 0);
                if (times < 3)
                {
                    mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }

            // Request permission
            int size = mPermissionList.size();
            if (size > 0)
            {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[size]), 1);
            }
        }
    }

    /**
     * Walks the results by index: a refused read or write storage permission clears
     * permissionGranted, a refused location permission raises the saved counter while it is below
     * 3, and phone state is ignored. An empty permission array, as an interrupted request returns,
     * also clears the flag. This method only ever clears it; requestPermissions sets it back.
     * Example: a second location refusal turns the stored count from 1 into 2, so one more request
     * is still allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 1)
        {
            if (permissions.length > 0)
            {
                int permsLen = permissions.length;
                for (int idx = 0; idx < permsLen; idx++)
                {
                    String perm = permissions[idx];
                    switch (perm)
                    {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            // grantResults is indexed with the same idx as permissions.
                            if (grantResults.length <= 0 || grantResults[idx] != PackageManager.PERMISSION_GRANTED)
                            {
                                permissionGranted = false;
                            }
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults.length > 0 && grantResults[idx] == PackageManager.PERMISSION_GRANTED)
                            {

                            }
                            else
                            {
                                // Check for preferences. max 3 times.
                                SharedPreferences sp = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
                                final int times = sp.getInt("locationPermissionTimes", 0);
                                if (times < 3)
                                {
                                    int newTimes = times + 1;
                                    // commit writes synchronously, so the next requestPermissions
                                    // call already sees the new count.
                                    SharedPreferences.Editor editor = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit();
                                    editor.putInt("locationPermissionTimes", newTimes);
                                    editor.commit();
                                }
                            }
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                        default:
                            break;
                    }
                }
            }
            else
            {
                permissionGranted = false;
            }
        }
    }

    /**
     * Callback to parse often returned SDK feedback & execute.
     *
     * @param sdkCode
     */
    @Override
    public void onResult(int sdkCode, String data)
    {
        // Wraps the field code as msg.what and its text under the key value, which is the key
        // probeResultHandler reads.
        Message msg = new Message();
        msg.what = sdkCode;

        Bundle bundle = new Bundle();
        bundle.putString("value", data);
        msg.setData(bundle);

        // SDK callbacks may arrive off the main thread. Posting through probeResultHandler moves the
        // parsing to the main thread.
        probeResultHandler.sendMessage(msg);
    }

    /* Callback to parse often returned progress & execute.
     *
     * @param progress
     */
    @Override
    public void onProgress(int progress)
    {
        // Values below 100 are forwarded in every stage, so the bar can refill once per stage.
        // Example: the scale stage ending sends 100 while status is 105, which is dropped; the
        // concat's 100 arrives with status 106 and is passed on as success.
        Log.v(TAG, "onListener progress is " + progress + ",mStatus " + status);

        if (progress == -200)
        {
            // A failed run ends the stage chain here, on the run's own thread, so the exit
            // callback that follows starts no further stage.
            status = 100;
            Message msg = new Message();
            msg.what = progress;
            infoHandler.sendMessage(msg);
        }
        else
        {
            if (progress >= 100
                    && (status == 104
                    || status == 105)) // will transcode.
            {
                return;
            }

            infoHandler.sendEmptyMessage(progress);
        }
    }

    /**
     * Update output display resolution.
     *
     * @param activity
     * @param shortEdge
     */
    public static void updateOutputSize(CoverActivity activity, int shortEdge)
    {
        // A missing input size or a zero target is refused with a toast, and the previous output
        // size is left as it was. shortEdge is the requested length of the output's short side,
        // such as 720.
        if (0 == CalviTec.inputWidth
                || 0 == CalviTec.inputHeight
                || 0 == shortEdge)
        {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.shortcut_activity_error_source_toast),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        else
        {
            Log.d(TAG, "updateOutVidSize , w " + CalviTec.inputWidth
                    + ", h " + CalviTec.inputHeight);
        }

        int inputShortEdge;
        int targetSize;
        // Short edge of the input.
        inputShortEdge = Math.min(CalviTec.inputWidth, CalviTec.inputHeight);

        // Scale the long edge and align it to an even number.
        targetSize = Math.max(CalviTec.inputWidth, CalviTec.inputHeight);
        targetSize *= shortEdge;
        targetSize /= inputShortEdge;
        // Long edge scaled to keep the aspect ratio, then rounded down to an even number. For
        // example, 1920x1080 with shortEdge 720 gives 1920*720/1080 = 1280. 1000x562 with
        // shortEdge 240 gives 427, which becomes 426.
        targetSize = (targetSize /2)*2;

        boolean landscapeOutput = false;

        String rotation = CalviTec.inputRotation;
        // landscapeOutput is true when the rotation text contains "90", or when the input is wider
        // than tall. In that case the scaled long edge goes to outputWidth and the requested size goes
        // to outputHeight.
        if ((rotation != null && rotation.length() != 0
                && rotation.contains("90")))
        {
            landscapeOutput = true;
        }
        else if (CalviTec.inputWidth > CalviTec.inputHeight)
        {
            landscapeOutput = true;
        }

        // Portrait example: a 1080x1920 input with no rotation and shortEdge 720 gives targetSize
        // 1920*720/1080 = 1280 and is not landscape, so the output is 720 wide and 1280 tall. A
        // 1920x1080 input tagged 90 counts as landscape and gives 1280x720, which the scale stage
        // swaps for the rotation.
        if (landscapeOutput)
        {
            CalviTec.outputWidth = targetSize;
            CalviTec.outputHeight = shortEdge;
        }
        else
        {
            CalviTec.outputWidth = shortEdge;
            CalviTec.outputHeight = targetSize;
        }
    }

    /**
     * Builds <dir>/cn.calvitec/covervout/<base>_<first six CRC digits>.mp4 and creates the folder
     * if needed, with <base> from AppUtils.getFileNameWithoutExtension. Example: base name clip
     * with inputCrc 3735928559 gives clip_373592.mp4; without a CRC the suffix is _MIO. The
     * extension is .mp4 for every input type, and outputName and outputType are stored as a side
     * effect.
     */
    public final String buildOutputPath(String inputPath)
    {
        File outDir;

        // Above Q with scoped storage the app's own Movies folder is used; otherwise the root of
        // shared external storage.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && scopedStorage)
        {
            outDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        else
        {
            outDir = Environment.getExternalStorageDirectory();
        }
        outDir = new File(outDir, "cn.calvitec/covervout/");

        if (!outDir.exists())
        {
            outDir.mkdirs();
        }

        String baseName = AppUtils.getFileNameWithoutExtension(inputPath);
        String outfileName = outDir.getAbsolutePath() + "/" + baseName;
        // CRC Value.
        if (CalviTec.inputCrc != null && CalviTec.inputCrc.length() > 0)
        {
            outfileName = outfileName + "_"
                    + CalviTec.inputCrc.substring(0, 6);
        }
        else
        {
            outfileName =outfileName + "_MIO";
        }

        /**
         * Get Suffix Name.
         */
        String type = AppUtils.getFileExtension(inputPath);
        String videoType = ".mp4";
        int selectedOutFormat = 0;

        Log.v(TAG, "type is " + type + ","
                + "outfileName is " + outfileName
                + ",selectedOutFormat is " + selectedOutFormat);

        /**
         * Save to instance variables for sharing between methods.
         */
        outputName = outfileName;
        outputType = type;
        outfileName += videoType;

        return outfileName;
    }

    /**
     * Called when an FFmpeg run exits, and moves the chain one stage on according to status: 104
     * starts the scale of the source into raw.mp4, and 105 starts the concat into outputPath. Any
     * other status starts nothing, which is how the chain stops after the concat, when status is
     * 106. Each branch advances status before building its command, so the next exit is read as
     * the end of the new stage.
     */
    @Override
    public void onComplete()
    {
        Log.v(TAG, "onExit mStatus " + status);

        if (status == 104)
        {
            status = 105;

            // Re-scale raw video to output size.
            String rawInfile = inputPath;

            Log.v(TAG, "doScaleRawVideo");

            // The source path is the chosen input file, not a work file; the command is built in
            // the shared buffer.
            commandIndex = 0;
            commandArgs[commandIndex++] = "ffmpeg";
            commandArgs[commandIndex++] = "-y";

            commandArgs[commandIndex++] = "-i";
            commandArgs[commandIndex++] = rawInfile;

            commandArgs[commandIndex++] = "-vf";
            String scaleTxt = null;
            // A rotation containing 90 or 270 swaps the scale arguments: an output computed as
            // 1280x720 becomes scale=720:1280. Any other rotation, or none, keeps width and height
            // in order.
            if (CalviTec.inputRotation != null
                    && CalviTec.inputRotation.length() > 0)
            {
                if (CalviTec.inputRotation.contains("90")
                        || CalviTec.inputRotation.contains("270"))
                {
                    scaleTxt = "scale=" + (CalviTec.outputHeight)
                            + ":" + (CalviTec.outputWidth);
                }
                else // Any other rotation, such as 180, keeps width and height.
                {
                    scaleTxt = "scale=" + (CalviTec.outputWidth)
                            + ":" + (CalviTec.outputHeight);
                }
            }
            else // default is landscape mode.
            {
                scaleTxt = "scale=" + (CalviTec.outputWidth)
                        + ":" + (CalviTec.outputHeight);

            }
            commandArgs[commandIndex++] = scaleTxt;

            commandArgs[commandIndex++] = "-c:v";
            commandArgs[commandIndex++] = "libx264";
            commandArgs[commandIndex++] = "-preset";
            commandArgs[commandIndex++] = "medium";
            commandArgs[commandIndex++] = "-crf";
            commandArgs[commandIndex++] = "23";

            commandArgs[commandIndex++] = "-c:a";
            commandArgs[commandIndex++] = "aac";

            commandArgs[commandIndex++] = "-r";
            // Choose higher one.
            int srcFrameRate = Math.round(
                    Math.max(frameRate.floatValue(), frameRateInt));
            // Example: frameRate 29.97 and frameRateInt 0 give Math.round(29.97) = 30.
            commandArgs[commandIndex++] = String.valueOf(srcFrameRate);

            // raw.mp4 in the work directory becomes the second entry of the concat list, and
            // infoHandler deletes it after success or failure.
            commandArgs[commandIndex++] = AppUtils.getWorkDirectory() + "/raw.mp4";

            Log.d(TAG, "doScaleRawVideo : command line : "
                    + Arrays.toString(commandArgs));

            // 发送指令。
            if (null != transcodeBinder)
            {
                // Registering this as the exit callback brings the scale's exit back into
                // onComplete, now with status 105.
                transcodeBinder.setExitThreadCallback(this);
                transcodeBinder.setProgressCallback(this);
                transcodeBinder.doFFmpegTranscode(commandArgs, commandIndex);
            }
        }
        else if (status == 105)
        {
            status = 106;

            // Join cover and raw video.
            String outfile = outputPath;

            Log.d(TAG, "doConcatVideo");

            // Rebuild concat list file.
            String coverFile = AppUtils.getWorkDirectory() + "/cover.mp4";
            String rawFile = AppUtils.getWorkDirectory() + "/raw.mp4";
            String listFile = AppUtils.getWorkDirectory() + "/filelist.txt";
            // Deleted first because the two lines below are appended. Each uses the concat list's
            // file '<path>' form, cover first so it plays before the video.
            AppUtils.deleteFile(listFile);
            // Save to file in plain text format.
            AppUtils.appendToFile(listFile, "file '" + coverFile + "'\r\n");
            AppUtils.appendToFile(listFile, "file '" + rawFile + "'\r\n");

            commandIndex = 0;
            commandArgs[commandIndex++] = "ffmpeg";
            commandArgs[commandIndex++] = "-y";

            commandArgs[commandIndex++] = "-f";
            commandArgs[commandIndex++] = "concat";
            // -safe 0 lets the concat demuxer accept the absolute paths in the list, and -c copy
            // joins the streams without re-encoding.
            commandArgs[commandIndex++] = "-safe";
            commandArgs[commandIndex++] = "0";
            commandArgs[commandIndex++] = "-i";
            commandArgs[commandIndex++] = listFile;

            commandArgs[commandIndex++] = "-max_muxing_queue_size";
            commandArgs[commandIndex++] = "1024";
            commandArgs[commandIndex++] = "-c";
            commandArgs[commandIndex++] = "copy";
            // +genpts regenerates missing timestamps, and -avoid_negative_ts 1 shifts timestamps
            // so none are negative after the join.
            commandArgs[commandIndex++] = "-fflags";
            commandArgs[commandIndex++] = "+genpts";
            commandArgs[commandIndex++] = "-avoid_negative_ts";
            commandArgs[commandIndex++] = "1";

            commandArgs[commandIndex++] = outfile;

            Log.d(TAG, "doConcatVideo : command line : "
                    + Arrays.toString(commandArgs));

            // 发送指令。
            if (null != transcodeBinder)
            {
                // Only the progress callback is registered again here. The concat's 100 reaches
                // infoHandler as the success signal because status is then 106.
                transcodeBinder.setProgressCallback(this);
                transcodeBinder.doFFmpegTranscode(commandArgs, commandIndex);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // A null Intent, as a cancelled picker returns, is skipped for both request codes.
        Log.d(TAG, "requestCode is " + requestCode + ",resultCode is "
                + resultCode);

        switch (requestCode)
        {
            case 31415:
                if (data != null)
                {
                    Uri uri = data.getData();
                    handleVideoUri(uri);
                }
                break;
            case 3141593:
                if (data != null)
                {
                    Uri uri = data.getData();
                    // The picture replaces the crop image directly. applyCropMode then passes the
                    // current video frame's size to the crop view when a frame exists, or uses
                    // free crop. An IOException is only printed and leaves the previous image.
                    cropImageView.setInitialFrameScale(1);
                    try
                    {
                        InputStream pictureStream = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(pictureStream);
                        pictureStream.close();
                        cropImageView.setImageBitmap(bitmap);

                        applyCropMode();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a picked or shared URI into a file path, then opens it for frame grabs, resets the
     * per-video state and starts an ffprobe run whose fields come back through onResult. Document
     * URIs are resolved by provider authority, other content URIs by path rules for specific
     * authorities or the _data column with a FileProvider fallback, and file URIs by their path.
     * When no path results, only a toast is shown and the previous video stays loaded.
     */
    public final void handleVideoUri(Uri uri)
    {
        videoUrlPath = null;

        if (DocumentsContract.isDocumentUri(this, uri))
        {
            // 如果是Document类型的Uri，则通过Document ID来处理。
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
            {
                // 外部存储/手机存储器。
                String[] split = docId.split(":");
                // External storage document IDs look like primary:Movies/a.mp4, which becomes
                // <external storage>/Movies/a.mp4; IDs on other volumes leave the path null.
                String type = split[0];

                if ("primary".equalsIgnoreCase(type))
                {
                    videoUrlPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
            {
                // 下载文件。
                if (docId.startsWith("raw:"))
                {
                    // Path(不包括file://)
                    videoUrlPath = docId.replaceFirst("raw:", "");
                }
                else
                {
                    // Download IDs either carry the path after a raw: prefix or are numeric row
                    // IDs, which are looked up in the public downloads table.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    videoUrlPath = AppUtils.getDataColumn(this, contentUri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                // Media document IDs look like video:1234; the part after the colon is matched
                // against _ID in the table chosen by the part before it.
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;

                if ("image".equals(type))
                {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type))
                {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type))
                {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = MediaStore.Video.Media._ID + "=?";
                String[] selectionArgs = new String[]{
                        split[1]};

                videoUrlPath = AppUtils.getDataColumn(this, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            // 如果是content类型的Uri
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
            {
                // Google Photos
                videoUrlPath = uri.getLastPathSegment();
            } else if ("com.tencent.mtt.fileprovider".equals(uri.getAuthority()))
            {
                // QQ Browser
                String url = uri.getPath();
                File root = Environment.getExternalStorageDirectory();
                // The path after the marker is taken relative to the external storage root; the
                // offset 10 skips the marker's own ten characters, and the path is used only if
                // that file exists.
                File file = new File(root, url.substring(url.indexOf("/QQBrowser") + 10, url.length()));
                if (file.exists()) {
                    videoUrlPath = file.toString();
                }

            } else if ("com.huawei.hidisk.fileprovider".equals(uri.getAuthority()))
            {
                //huawei
                String url = uri.getPath();
                File root = Environment.getExternalStorageDirectory();
                // Same approach with offset 19, the length of the storage prefix it searches for.
                File file = new File(root, url.substring(url.indexOf("/storage/emulated/0") + 19, url.length()));
                if (file.exists()) {
                    videoUrlPath = file.toString();
                }

            } else
            {
                videoUrlPath = AppUtils.getDataColumn(this, uri, null, null);

                // Fall back to resolving the path through FileProvider by reflection.
                if ((videoUrlPath == null || videoUrlPath.length() == 0)) {
                    // Starts empty, so a failed lookup still ends in the toast branch below.
                    videoUrlPath = "";
                    try {
                        PackageManager pm = getPackageManager();
                        // Searches the installed packages' providers for the one that serves this
                        // URI's authority. If that provider is a FileProvider, its non-public
                        // getPathStrategy and PathStrategy.getFileForUri are called by reflection
                        // to map the URI back to a File. The first provider with a matching
                        // authority ends the search within that package, whether or not it gave a
                        // path.
                        List<PackageInfo> infos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
                        if (infos != null) {
                            String pk = FileProvider.class.getName();
                            for (PackageInfo info : infos) {
                                ProviderInfo[] provides = info.providers;
                                if (provides != null) {
                                    for (ProviderInfo provide : provides) {
                                        if (uri.getAuthority().equals(provide.authority)) {
                                            if (provide.name.equalsIgnoreCase(pk)) {
                                                try {
                                                    Method getPathStrategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                                    getPathStrategy.setAccessible(true);
                                                    Object pathStrategy = getPathStrategy.invoke(null, CoverActivity.this, uri.getAuthority());
                                                    if (pathStrategy != null) {
                                                        Method getFileForUri = Class.forName(FileProvider.class.getName() + "$PathStrategy").getDeclaredMethod("getFileForUri", Uri.class);
                                                        getFileForUri.setAccessible(true);
                                                        Object target = getFileForUri.invoke(pathStrategy, uri);
                                                        if (target instanceof File) {
                                                            videoUrlPath = ((File) target).getAbsolutePath();
                                                            break;
                                                        }
                                                    }
                                                } catch (NoSuchMethodException e) {
                                                    e.printStackTrace();
                                                } catch (InvocationTargetException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            // 如果是file类型的Uri，直接获取路径即可。
            videoUrlPath = uri.getPath();
        }

        String uriString = uri.getPath();
        Log.d(TAG, "getDataString is " + uriString.toString());

        Log.d(TAG, "videoUrlPath is " + videoUrlPath);

        if (videoUrlPath != null
                && !videoUrlPath.isEmpty()
                && videoUrlPath.length() != 0)
        {
            // An invisible placeholder no longer receives taps, so its picker shortcut stops
            // working once a video is loaded.
            coverImageView.setVisibility(View.INVISIBLE);
            if (metadataRetriever != null)
            {
                try
                {
                    // The previous video's retriever is released before a new one replaces it.
                    metadataRetriever.release();
                    metadataRetriever.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoUrlPath);
            // new Handler() binds to the calling thread's looper, here the main thread, so frame
            // grabs run on the UI thread.
            frameHandler = new Handler();

            // Handle media uri.
            String dataString = videoUrlPath;
            if (dataString != null
                    && !dataString.isEmpty())
            {
                if (dataString.length() > 0)
                {
                    // Clears the previous video's rotation; probe code 33 sets it again if this
                    // file has one.
                    CalviTec.inputRotation = "";
                }

                inputPath = dataString;
                CalviTec.inputPath = videoUrlPath;
                inputMissing = false;

                frameRate = 0F;
                frameRateInt = 0;

                cropImageView.setMinFrameSizeInPx(120);
                cropImageView.setHandleSizeInDp(12);
                cropImageView.setInitialFrameScale(1);
                // Checking these buttons triggers their change listeners, which reset the crop
                // image and set coverDurationMs to 0.
                fromRadioGroup.check(fromFrameRadioButton.getId());
                durationRadioGroup.check(onlyCoverRadioButton.getId());
                coverDurationMs = 0;

                // Starts at the first frame with fromPicker true, so applyCropMode sizes the crop
                // to this video's frame.
                timeSeekBar.setProgress(0);
                seekToFrame(true, 0);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && scopedStorage)
                {
                    int mediaInformationFd;
                    // Read content stream.
                    try
                    {
                        // detachFd takes the descriptor out of the ParcelFileDescriptor, so its
                        // number can be handed to the probe; a null result gives 0 in the input
                        // URL.
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                        mediaInformationFd = pfd != null ? pfd.detachFd() : 0;
                    }
                    catch (FileNotFoundException e)
                    {
                        Toast.makeText(this,
                                R.string.main_activity_open_video_failure_toast_text,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    commandIndex = 0;
                    commandArgs[commandIndex++] = "ffprobe";
                    commandArgs[commandIndex++] = "-threads";
                    commandArgs[commandIndex++] = String.valueOf(THREAD_COUNT);
                    commandArgs[commandIndex++] = "-show_format";
                    commandArgs[commandIndex++] = "-show_streams";
                    commandArgs[commandIndex++] = "-i";
                    commandArgs[commandIndex++] = "file://parcelFd:" + String.valueOf(mediaInformationFd);

                    // 发送指令。
                    if (null != transcodeBinder)
                    {
                        // Without a bound service no probe runs, and none of the probe fields or
                        // outputPath are updated for this video.
                        transcodeBinder.setMediaInfoCallback(this);
                        transcodeBinder.doFFmpegProbe(commandArgs, commandIndex);
                    }
                }
                else
                {
                    commandIndex = 0;
                    commandArgs[commandIndex++] = "ffprobe";
                    commandArgs[commandIndex++] = "-threads";
                    commandArgs[commandIndex++] = String.valueOf(THREAD_COUNT);
                    commandArgs[commandIndex++] = "-show_format";
                    commandArgs[commandIndex++] = "-show_streams";
                    commandArgs[commandIndex++] = "-i";
                    // Here the resolved path itself is the probe's input.
                    commandArgs[commandIndex++] = dataString;

                    // 发送指令。
                    if (null != transcodeBinder)
                    {
                        transcodeBinder.setMediaInfoCallback(this);
                        transcodeBinder.doFFmpegProbe(commandArgs, commandIndex);
                    }
                }
            }
        }
        else
        {
            Toast.makeText(this,
                    R.string.main_activity_open_video_failure_toast_text,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a run unless the output file already exists. In that case it shows an overwrite
     * dialog whose buttons get TranscodeStartListener and TranscodeConfirmListener, and returns
     * without changing any state. outputPath must already be set, which happens once probe code 14
     * has been handled. On start it marks the run active and, except above Q with scoped storage,
     * begins the crop stage; in that scoped case nothing further starts here.
     */
    public final void confirmTranscode()
    {
        do
        {
            File outFile = new File(outputPath);
            // If output file exists, we should come up with confirm dialog.
            if (outFile.exists())
            {
                /** 显示一个自定义的确认对话框。 */
                final ConfirmDialog overwriteDialog = new ConfirmDialog(this);
                overwriteDialog.show();

                // Get all UI ref.
                TextView dialogTitleTextView = (TextView) overwriteDialog.findViewById(R.id.custom_dialog_title_text_view_id);
                TextView dialogMessageTextView = (TextView) overwriteDialog.findViewById(R.id.custom_dialog_message_text_view_id);
                Button dialogButtonCancel = (Button) overwriteDialog.findViewById(R.id.custom_dialog_cancel_button_id);
                Button dialogButtonConfirm = (Button) overwriteDialog.findViewById(R.id.custom_dialog_confirm_button_id);

                dialogTitleTextView.setText(this.getString(R.string.activity_dialog_alert_title));
                dialogMessageTextView.setText(this.getString(R.string.transcode_activity_dialog_file_exist));
                dialogButtonCancel.setText(this.getString(R.string.transcode_activity_dialog_cancel));
                dialogButtonConfirm.setText(this.getString(R.string.transcode_activity_dialog_confirm));
                dialogButtonCancel.setOnClickListener(new TranscodeStartListener(this, overwriteDialog));
                dialogButtonConfirm.setOnClickListener(new TranscodeConfirmListener(this, overwriteDialog));
                break;
            }

            transcodingTextView.setText(R.string.cover_activity_transcoding_text);
            // 101 locks the buttons before the crop is submitted.
            transcodeStatus = 101;

            // Crop only without scoped storage.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !scopedStorage)
            {
                cropPicture();
            }
        }
        while (false);
    }

    /**
     * Ask whether to interrupt the running transcode.
     */
    public final void showInterruptDialog()
    {
        /** 显示一个自定义的确认对话框。 */
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        // Shown by the pickers, the back icon and Back during a run. Cancel only closes the
        // dialog. Confirm asks the service to stop FFmpeg and marks the run cancelled, while
        // transcodeStatus is left for infoHandler to change when the run reports its end.
        exitDialog.show();

        // Get all UI ref.
        TextView dialogTitleTextView = (TextView) exitDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView dialogMessageTextView = (TextView) exitDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button dialogButtonCancel = (Button) exitDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button dialogButtonConfirm = (Button) exitDialog.findViewById(R.id.custom_dialog_confirm_button_id);

        dialogTitleTextView.setText(this.getString(R.string.activity_dialog_alert_title));
        dialogMessageTextView.setText(this.getString(R.string.cover_activity_dialog_interrupt_transcode));
        dialogButtonCancel.setText(this.getString(R.string.activity_dialog_cancel));
        dialogButtonConfirm.setText(this.getString(R.string.activity_dialog_confirm));

        // Link listeners.
        dialogButtonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mDialogButtonCancel onClick");

                exitDialog.dismiss();
            }
        });

        // User intends to stop NDK execution.
        dialogButtonConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.v(TAG, "mDialogButtonConfirm onClick");

                // Stop FFmpeg execution.
                if (null != transcodeBinder)
                {
                    transcodeBinder.exitFFmpegTranscode();
                    transcodeCancelled = true;
                }

                exitDialog.dismiss();
            }
        });
    }

    /**
     * Pick up desired picture for preview frame as cover.
     */
    public final void cropPicture()
    {
        // Stage 103 is the crop of cover.png. It runs on the crop view's executor, and errors are
        // reported through CoverCropCallback.
        status = 103;
        // Crop Image
        Log.d(TAG, "doCropPicture");

        // Setup cover picture uri.
        Uri coverUri = Uri.fromFile(new File(AppUtils.getWorkDirectory() +"/cover.png"));
        // cover.png in the work directory is the crop's target, and infoHandler deletes it after
        // the run.
        cropImageView.executor.submit(new CropRunnable(cropImageView, null, coverUri, new CoverCropCallback(this)));
    }

    /**
     * Back during a run asks whether to interrupt instead of closing the screen.
     */
    @Override
    public void onBackPressed()
    {
        Log.v(TAG, "onBackPressed");

        // If is doing transcode...
        if (transcodeStatus == 101)
        {
            showInterruptDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Receives the binder asynchronously after bindService in onCreate. A URI shared in before the
     * bind completed is processed here once.
     */
    public class TranscodeConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the Transcode service to return a TranscodeBinderInterface from its
            // bind.
            transcodeBinder = (TranscodeBinderInterface) service;
            Log.v(TAG, "onServiceConnected , mTranscodeBinder is " + transcodeBinder);

            // If onCreate intent data found.
            if (null != pendingUri)
            {
                handleVideoUri(pendingUri);
                pendingUri = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    public void onDestroy()
    {
        // Undoes the bind and the receiver registration made in onCreate; both fields are set
        // before this can run.
        super.onDestroy();

        if (transcodeConnection != null) {
            unbindService(transcodeConnection);
        }

        // Unregister broadcast receiver.
        if (finishReceiver != null)
        {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        //友盟
        MobclickAgent.onPause(this);

        // While a run is active the service moves to the foreground when this screen leaves, and
        // onResume moves it back whenever a binder exists, so the foreground state lasts only
        // while the screen is hidden.
        if (transcodeStatus == 101)
        {
            // Keep service in foreground while transcoding in background.
            if (null != transcodeBinder)
            {
                transcodeBinder.startServiceForeground(CoverActivity.class);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //友盟
        MobclickAgent.onResume(this);

        // Bring service out of foreground.
        if (null != transcodeBinder)
        {
            transcodeBinder.stopServiceForeground();
        }
    }

    /**
     * Fit the crop frame to the current frame, or use free crop mode without one.
     */
    public final void applyCropMode()
    {
        // With a frame, the crop view is told the frame's dimensions; before the first frame
        // exists it falls back to FREE crop mode. Called after a new image is placed in the crop
        // view.
        if (frameBitmap != null)
        {
            cropImageView.setImageSize(frameBitmap.getWidth(), frameBitmap.getHeight());
        }
        else
        {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        }
    }

    /*
     * Seek to current media metadata thumbnail frame and update aspect ratio.
     *
     */
    public final void seekToFrame(final boolean fromPicker, long timeMs)
    {
        // Records the current crop rectangle, then posts the shared runnable to frameHandler.
        // frameHandler must already exist, so this is only called once handleVideoUri has opened a
        // video.
        cropRect = cropImageView.getActualCropRect();

        // The runnable is created once and reused. It reads frameTimeMs and frameFromPicker when it
        // runs, so posting it again uses the latest seek.
        if (frameRunnable == null)
        {
            frameRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // For user seeks the rectangle captured before posting is restored, so
                    // scrubbing keeps the chosen crop; picker seeks skip this and size the crop
                    // again afterwards.
                    if (!frameFromPicker)
                    {
                        cropImageView.cropRect = cropRect;
                    }

                    // getFrameAtTime takes microseconds, hence the factor of 1000: 2000 ms becomes
                    // 2,000,000. OPTION_CLOSEST decodes the exact frame, not the nearest key
                    // frame, and a null result leaves the previous frame in place.
                    Bitmap original = metadataRetriever.getFrameAtTime(frameTimeMs * 1000,
                            MediaMetadataRetriever.OPTION_CLOSEST);
                    if (original != null)
                    {
                        // A mutable ARGB_8888 copy is kept and the retriever's bitmap is recycled
                        // straight away.
                        frameBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
                        original.recycle();

                        // The crop view changes only when the frame source is selected; with a
                        // picture selected the frame is still stored for a later switch back.
                        if (fromFrameRadioButton.getId() == fromRadioGroup.getCheckedRadioButtonId())
                        {
                            cropImageView.setImageBitmap(frameBitmap);
                        }

                        if (frameFromPicker)
                        {
                            applyCropMode();
                        }
                    }
                }
            };
        }

        frameTimeMs = timeMs;
        frameFromPicker = fromPicker;
        frameHandler.post(frameRunnable);
    }

    // Get output duration, resolution and bit rate.
    private boolean readVideoInfo(Context context)
    {
        // Reads the duration, size and bit rate of outputPath through a file descriptor into
        // fields that infoHandler displays. On IOException it clears durationMs and takes
        // CalviTec's output size, and it takes that size too when either dimension tag is missing.
        // It returns true on every path.
        if (outputPath == null)
        {
            Log.v(TAG, "getVidInfoDuration : mOutfilePath is null");
        }
        else
        {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            try
            {
                FileInputStream inputStream = new FileInputStream(new File(outputPath).getCanonicalPath());
                if (inputStream.getFD() != null)
                {
                    metaRetriver.setDataSource(inputStream.getFD());
                }
                else
                {
                    metaRetriver.setDataSource(outputPath);
                }
                inputStream.close();
            }
            catch (IOException e)
            {
                durationMs = "";
                outputVideoWidth = CalviTec.outputWidth;
                outputVideoHeight = CalviTec.outputHeight;
                return true;
            }

            durationMs = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            String w = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitRate = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            Log.v(TAG, "getVidInfoDuration 1 :" + w + "," + h
            + ", bps " + bitRate);
            try
            {
                metaRetriver.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (w != null && h != null)
            {
                // Tags 1280 and 720 become outputVideoWidth 1280 and outputVideoHeight 720.
                outputVideoWidth = Integer.parseInt(w);
                outputVideoHeight = Integer.parseInt(h);
            }
            else
            {
                outputVideoWidth = CalviTec.outputWidth;
                outputVideoHeight = CalviTec.outputHeight;
            }
        }
        return true;
    }
}
