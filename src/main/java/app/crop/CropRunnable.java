/*
 * Runs a crop job on a worker thread. It crops the CropImageView's image, posts the bitmap to the
 * success callback, saves it to uri, and then posts a step that fills CoverActivity's shared
 * commandArgs and commandIndex with an ffmpeg command. That command goes to the transcode binder.
 * The activity's cover duration picks between two commands: a cover-picture video of that length,
 * or attaching the picture as cover art to the input video. view.cropping is true for the whole
 * run.
 */
package app.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import app.cover.popup.CoverCropCallback;
import app.crop.callback.CropErrorCallback;
import app.crop.callback.CropPostCallback;
import app.crop.callback.CropSuccessCallback;
import app.media.util.AppUtils;

import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.crop.CropImageView;
import cn.calvitec.cover.transcode.TranscodeBinderInterface;

import java.util.Arrays;

public class CropRunnable implements Runnable {
    public final CropImageView view;
    /**
     * May be null, in which case no bitmap is delivered; it also receives crop errors.
     */
    public final CropSuccessCallback callback;
    /**
     * Destination for the saved bitmap.
     */
    public final Uri uri;
    /**
     * When non-null it must be a CoverCropCallback, because the post-save step casts it; it
     * receives save errors.
     */
    public final CropPostCallback resultCallback;

    public CropRunnable(CropImageView view, CropSuccessCallback callback, Uri uri, CropPostCallback resultCallback) {
        this.view = view;
        this.callback = callback;
        this.uri = uri;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        try {
            // The bitmap is declared outside the inner try so the catch can tell a failed crop
            // (still null) from a failed save.
            Bitmap bitmap = null;
            try {
                // This flag stays true until the finally block resets it, whether the crop and
                // save succeed or throw.
                view.cropping.set(true);
                bitmap = CropImageView.cropBitmap(view);
                final Bitmap resultBitmap = bitmap;
                // Posted before saving, so the bitmap reaches the callback without waiting for the
                // save. The handler runs posts in order, so this runs before the command step
                // posted after saving.
                view.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(resultBitmap);
                        }
                        // needsInvalidate is read on the handler's thread at run time, not when
                        // posting.
                        if (view.needsInvalidate) {
                            view.invalidate();
                        }
                    }
                });
                // Runs on this worker thread; the command step is posted only after it returns
                // without throwing.
                CropImageView.saveBitmap(view, bitmap, uri);
                // Exceptions thrown inside this posted runnable happen later on the handler's
                // thread and are not caught by the catch below.
                view.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            // The cover picture is saved: build and start the ffmpeg command of CoverActivity
                            CoverCropCallback coverCallback = (CoverCropCallback) resultCallback;
                            Log.d("CoverActivity", "doCropPicture onSuccess");
                            CoverActivity activity = coverCallback.activity;
                            int duration = activity.coverDurationMs;
                            // Bounds are inclusive: 3000 ms builds the cover-video command, while
                            // 50 or 6000 ms falls to the attach-picture command.
                            if (duration >= 100 && duration <= 5000) {
                                activity.status = 104;
                                Log.d("CoverActivity", "doCover2Video");
                                // commandIndex restarts at 0 and also counts the filled entries passed
                                // to doFFmpegTranscode. Entries after it in commandArgs may remain
                                // from an earlier command.
                                activity.commandIndex = 0;
                                // This branch writes 21 entries, so commandArgs must hold at least
                                // 21 and commandIndex ends at 21.
                                activity.commandArgs[activity.commandIndex++] = "ffmpeg";
                                activity.commandArgs[activity.commandIndex++] = "-y";
                                // -ss and -t apply to the lavfi input that follows, so the
                                // generated clip runs from 0 for duration ms as formatted by
                                // AppUtils.formatTime.
                                activity.commandArgs[activity.commandIndex++] = "-ss";
                                activity.commandArgs[activity.commandIndex++] = AppUtils.formatTime(0);
                                activity.commandArgs[activity.commandIndex++] = "-t";
                                activity.commandArgs[activity.commandIndex++] = AppUtils.formatTime(duration);
                                activity.commandArgs[activity.commandIndex++] = "-f";
                                activity.commandArgs[activity.commandIndex++] = "lavfi";
                                activity.commandArgs[activity.commandIndex++] = "-i";

                                // Width x height of the output, swapped for a 90/270 rotation
                                String rotation = CalviTec.inputRotation;
                                String size;
                                // A rotation with neither 90 nor 270, such as 180, keeps the
                                // dimensions as they are.
                                if (rotation != null && rotation.length() > 0) {
                                    if (!rotation.contains("90") && !rotation.contains("270")) {
                                        size = activity.useOriginalSize ? CalviTec.inputWidth + "x" + CalviTec.inputHeight
                                                : CalviTec.outputWidth + "x" + CalviTec.outputHeight;
                                    } else if (activity.useOriginalSize) {
                                        // Example: rotation "90", useOriginalSize true, inputWidth
                                        // 1920, inputHeight 1080 gives "1080x1920".
                                        size = CalviTec.inputHeight + "x" + CalviTec.inputWidth;
                                    } else {
                                        size = CalviTec.outputHeight + "x" + CalviTec.outputWidth;
                                    }
                                } else if (activity.useOriginalSize) {
                                    // A null or empty rotation keeps width before height;
                                    // useOriginalSize chooses input dimensions over output
                                    // dimensions.
                                    size = CalviTec.inputWidth + "x" + CalviTec.inputHeight;
                                } else {
                                    size = CalviTec.outputWidth + "x" + CalviTec.outputHeight;
                                }

                                // The frame rate is the larger of frameRate and frameRateInt,
                                // rounded. With 29.97 and 25 this gives
                                // "color=c=0x000000:s=WxH:r=30".
                                String color = "color=c=0x000000:s=" + size + ":r="
                                        + Math.round(Math.max(activity.frameRate.floatValue(), activity.frameRateInt));
                                // The lavfi color source produces black frames of the chosen size
                                // and rate as input 0.
                                activity.commandArgs[activity.commandIndex++] = color;
                                activity.commandArgs[activity.commandIndex++] = "-i";
                                activity.commandArgs[activity.commandIndex++] = AppUtils.getWorkDirectory() + "/cover.png";
                                activity.commandArgs[activity.commandIndex++] = "-filter_complex";
                                // Input 1, the cover picture, is scaled to the same size and
                                // overlaid at the top-left of the black frames; the result is
                                // labelled outv.
                                activity.commandArgs[activity.commandIndex++] = "[1:v]scale=" + size + "[v1];[0:v][v1]overlay=0:0[outv]";
                                activity.commandArgs[activity.commandIndex++] = "-map";
                                // Only the filtered video is mapped, so the output takes no stream
                                // directly from either input.
                                activity.commandArgs[activity.commandIndex++] = "[outv]";
                                activity.commandArgs[activity.commandIndex++] = "-c:v";
                                activity.commandArgs[activity.commandIndex++] = "libx264";
                                activity.commandArgs[activity.commandIndex++] = "-c:a";
                                activity.commandArgs[activity.commandIndex++] = "aac";
                                activity.commandArgs[activity.commandIndex++] = AppUtils.getWorkDirectory() + "/cover.mp4";
                                Log.d("CoverActivity",
                                        "doCover2Video : command line : " + Arrays.toString(activity.commandArgs));
                                // Only this branch registers the activity as exit-thread callback;
                                // the attach-picture branch sets just the progress callback.
                                TranscodeBinderInterface binder = activity.transcodeBinder;
                                if (binder != null) {
                                    binder.setExitThreadCallback(activity);
                                    activity.transcodeBinder.setProgressCallback(activity);
                                    // A null binder skips the job silently, and status stays
                                    // changed.
                                    activity.transcodeBinder.doFFmpegTranscode(activity.commandArgs, activity.commandIndex);
                                }
                            } else {
                                // This branch writes 15 entries, ending with commandIndex at 15.
                                activity.status = 106;
                                String inputPath = activity.inputPath;
                                String outputPath = activity.outputPath;
                                Log.d("CoverActivity", "doVideoAttachPic");
                                activity.commandIndex = 0;
                                activity.commandArgs[activity.commandIndex++] = "ffmpeg";
                                activity.commandArgs[activity.commandIndex++] = "-y";
                                activity.commandArgs[activity.commandIndex++] = "-i";
                                activity.commandArgs[activity.commandIndex++] = inputPath;
                                activity.commandArgs[activity.commandIndex++] = "-i";
                                activity.commandArgs[activity.commandIndex++] = AppUtils.getWorkDirectory() + "/cover.png";
                                activity.commandArgs[activity.commandIndex++] = "-map";
                                activity.commandArgs[activity.commandIndex++] = "1";
                                // Mapping input 1 before input 0 makes the picture output stream
                                // 0. -disposition:0 attached_pic then marks it as embedded cover
                                // art, and -c copy copies every stream without re-encoding.
                                activity.commandArgs[activity.commandIndex++] = "-map";
                                activity.commandArgs[activity.commandIndex++] = "0";
                                activity.commandArgs[activity.commandIndex++] = "-c";
                                activity.commandArgs[activity.commandIndex++] = "copy";
                                activity.commandArgs[activity.commandIndex++] = "-disposition:0";
                                activity.commandArgs[activity.commandIndex++] = "attached_pic";
                                activity.commandArgs[activity.commandIndex++] = outputPath;
                                Log.d("CoverActivity",
                                        "doVideoAttachPic : command line : " + Arrays.toString(activity.commandArgs));
                                TranscodeBinderInterface binder = activity.transcodeBinder;
                                if (binder != null) {
                                    // Only progress is registered here. As in the other branch, a
                                    // null binder skips the job and leaves status changed.
                                    binder.setProgressCallback(activity);
                                    activity.transcodeBinder.doFFmpegTranscode(activity.commandArgs, activity.commandIndex);
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A null bitmap means the crop failed and the error goes to the crop callback, or
                // to resultCallback when there is none. Otherwise the save failed and the error
                // goes to resultCallback.
                CropErrorCallback errorCallback = bitmap == null && callback != null ? callback : resultCallback;
                CropImageView.postError(view, errorCallback, e);
            }
        } finally {
            // Reset on every exit path, including when the catch itself throws.
            view.cropping.set(false);
        }
    }
}
