/*
 * End-to-end runs of CoverActivity's cover conversion through the bound Transcode service and real
 * ffmpeg, with results checked by running ffprobe through Fixtures.run. A test picks a video,
 * optionally chooses a still-clip length and a resolution row, clicks the transcode button, then
 * polls with Fixtures.waitUntil until transcodeStatus reaches 102, the value onProgress(100) sets
 * when a run ends, as progressEndsOnlyTheLastStage shows. State shared between the activity and
 * the tests sits in its public fields: outputPath, transcodeStatus, status, commandArgs and
 * commandIndex. A video must be picked before the button is clicked; with none, the click only
 * shows a toast.
 */
package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.media.util.AppUtils;
import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.activity.CoverActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cover runs of CoverActivity through the bound Transcode service and real ffmpeg: the cover
 * attached to the video (job 7), the cover as a still clip (job 8), an output already there
 * (job 9), an interrupted run (job 10) and the notification while away (job 12).
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodeTest {

    /** Job 7: "only cover" attaches the cropped frame as the output's picture. */
    @Test
    public void job7CoverAttachedToVideo() {
        CoverActivity activity = Fixtures.cover();
        activity.doTranscodeButton.performClick();
        // With no video picked, the click shows this toast and starts no run.
        assertEquals(activity.getString(R.string.transcode_activity_infile_null_toast_text),
                ShadowToast.getTextOfLatestToast());

        Fixtures.pick(activity, Fixtures.video("Movies/clip.mp4", "320x240", 1));
        // The crop is read before the run, because the attached picture must have its size.
        RectF crop = activity.cropImageView.getActualCropRect();
        activity.doTranscodeButton.performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);

        // Output goes under covervout as the input's base name, an underscore and six digits.
        assertTrue(activity.outputPath, activity.outputPath.matches(".*/covervout/clip_\\d{6}\\.mp4"));
        // Prints one line per stream as width,height,attached_pic.
        String streams = Fixtures.run("ffprobe", "-v", "error", "-show_entries",
                "stream=width,height:stream_disposition=attached_pic", "-of", "csv=p=0", activity.outputPath);
        // The crop is floating point, so it is rounded: a 200.4 by 150.6 crop must show a stream
        // line "200,151,1", marked as attached picture.
        assertTrue(streams, streams.contains(Math.round(crop.width()) + "," + Math.round(crop.height()) + ",1"));
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(activity.getString(R.string.cover_activity_done_transcoding_text),
                activity.transcodingTextView.getText().toString());
        // The intermediate files in the work directory are gone after a finished run.
        for (String name : new String[] {"cover.png", "cover.mp4", "raw.mp4", "filelist.txt"}) {
            assertFalse(name, new File(AppUtils.getWorkDirectory(), name).exists());
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A finished run vibrates for 1000 ms and keeps the screen on.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Job 8: a 0.5 s still cover clip before the input, scaled to the 240p row. */
    @Test
    public void job8CoverAsStillClip() {
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, Fixtures.video("Movies/clip.mp4", "640x360", 1));
        activity.radio500ms.performClick();
        activity.doTranscodeButton.performClick();

        View popup = latestPopup().getContentView();
        // For this 640x360 input the 240p row is offered and the 360p row is hidden.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.resolution_popup_window_240p_text_view_id).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.resolution_popup_window_360p_text_view_id).getVisibility());
        popup.findViewById(R.id.resolution_popup_window_240p_text_view_id).performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);

        assertEquals(activity.getString(R.string.cover_activity_done_transcoding_text),
                activity.transcodingTextView.getText().toString());
        String[] probe = Fixtures.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height,duration", "-of", "default=nw=1:nk=1", activity.outputPath)
                .trim().split("\\s+");
        // 640x360 scaled to 240 high gives 240 * 640 / 360 = 426.67, asserted as 426x240.
        assertEquals("426x240", probe[0] + "x" + probe[1]);
        // 0.5 s of still cover plus the 1 s input gives 1.5 s, within 0.1.
        assertEquals(1.5, Double.parseDouble(probe[2]), 0.1);

        // Then "original size" keeps the input's size, whatever the run before chose.
        activity.doTranscodeButton.performClick();
        latestPopup().getContentView().findViewById(R.id.resolution_popup_window_original_text_view_id).performClick();
        // This run raises a dialog that must be confirmed before it goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);
        String frames = Fixtures.run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "frame=width,height", "-of", "csv=p=0:s=x", activity.outputPath);
        // Each frame's size is collected and de-duplicated; only 640x360 may remain, so neither
        // the cover clip nor the video kept the 240p size.
        assertEquals(List.of("640x360"), Pattern.compile("\\d+x\\d+").matcher(frames).results()
                .map(MatchResult::group).distinct().toList());

        // An input turned 180 degrees keeps its width and height in the clip and the re-scale.
        File source = Fixtures.video("Movies/upright.mp4", "640x360", 1);
        File upsideDown = new File(source.getParent(), "upside.mp4");
        // A stream copy that only adds rotate=180 metadata, so the pixels are still 640x360.
        Fixtures.run("ffmpeg", "-y", "-v", "error", "-i", source.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=180", upsideDown.getPath());
        Fixtures.pick(activity, upsideDown);
        // Picking the file reads the rotation into the static CalviTec.inputRotation.
        assertEquals("180", CalviTec.inputRotation);
        activity.radio500ms.performClick();
        activity.doTranscodeButton.performClick();
        latestPopup().getContentView().findViewById(R.id.resolution_popup_window_240p_text_view_id).performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);
        assertEquals(activity.getString(R.string.cover_activity_done_transcoding_text),
                activity.transcodingTextView.getText().toString());
    }

    /** Job 9: confirm writes over the output; cancel writes name(1).mp4, then name(2).mp4. */
    @Test
    public void job9OutputAlreadyThere() throws IOException {
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, Fixtures.video("Movies/clip.mp4", "320x240", 1));
        // outputPath is already set once a video is picked, before any run.
        String output = activity.outputPath;
        // An empty file at the output path makes the next run ask about it.
        assertTrue(new File(output).createNewFile());

        runOverExisting(activity, R.id.custom_dialog_confirm_button_id);
        assertEquals(output, activity.outputPath);
        // Confirm keeps the path and writes over the empty file with real output.
        assertTrue(new File(output).length() > 0);
        runOverExisting(activity, R.id.custom_dialog_cancel_button_id);
        // Cancel picks name(1).mp4; the next cancel finds that taken too and picks name(2).mp4.
        assertEquals(output.replace(".mp4", "(1).mp4"), activity.outputPath);
        runOverExisting(activity, R.id.custom_dialog_cancel_button_id);
        assertEquals(output.replace(".mp4", "(2).mp4"), activity.outputPath);
        assertTrue(new File(activity.outputPath).length() > 0);
    }

    /** Job 10: back while the still clip chain runs, then confirm, stops the run. */
    @Test
    public void job10Interrupt() {
        CoverActivity activity = Fixtures.cover();
        // Noise makes the re-scale stage slow enough to be caught running.
        Fixtures.pick(activity, Fixtures.video("Movies/long.mp4", "640x360", 4,
                "-preset", "ultrafast", "-vf", "noise=alls=60:allf=t"));
        // A 100 ms still clip is chosen, so the run goes through the chain of stages.
        activity.radio100ms.performClick();
        activity.doTranscodeButton.performClick();
        latestPopup().getContentView().findViewById(R.id.resolution_popup_window_240p_text_view_id).performClick();
        // Status 105 is an intermediate stage; with the noisy 4 s input the test catches the run
        // inside it.
        Fixtures.waitUntil(() -> activity.status == 105);

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);
        // Waits for the ffmpeg thread to end, then idles so its posted UI updates land before the
        // asserts.
        activity.transcodeBinder.joinFFmpegTranscodeThread();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.cover_activity_transcode_failure_text),
                activity.transcodingTextView.getText().toString());
        // An interrupted run puts status back to 100, as a finished one does.
        assertEquals(100, activity.status);
        // The last command sent is still the stopped re-scale, not the join.
        assertTrue(activity.commandArgs[activity.commandIndex - 1].endsWith("/raw.mp4"));
        // No output file is left at outputPath after the stop.
        assertFalse(new File(activity.outputPath).exists());
    }

    /** Job 12: away from the screen while running, the notification shows the percentage. */
    @Test
    public void job12BackgroundNotification() {
        ActivityController<CoverActivity> controller = Fixtures.coverController();
        CoverActivity activity = controller.get();
        Fixtures.pick(activity, Fixtures.video("Movies/clip.mp4", "320x240", 1));
        activity.doTranscodeButton.performClick();
        // The screen is paused once the run has started, so the progress goes to a notification.
        controller.pause();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        String title = shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString();
        // The notification title ends with a space, a number and a percent sign.
        assertTrue(title, title.matches(".* \\d+%"));
        controller.resume();
        // Resuming the screen removes the notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * The still clip chain rests on onProgress: 100 ends only the last stage (106) or an idle run,
     * not the intermediate ones (104, 105), whose progress below 100 still shows.
     */
    @Test
    public void progressEndsOnlyTheLastStage() {
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, Fixtures.video("Movies/clip.mp4", "320x240", 1));
        // transcodeStatus 101 stands for a running conversion here; the stages are then set by
        // hand with no ffmpeg.
        activity.transcodeStatus = 101;
        for (int stage : new int[] {104, 105}) {
            activity.status = stage;
            // 40 then 100 in a middle stage: the bar keeps 40 and the run stays at 101, because
            // 100 there only ends that stage.
            activity.onProgress(40);
            activity.onProgress(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40, activity.progressBar.getProgress());
            assertEquals(101, activity.transcodeStatus);
        }
        activity.status = 106;
        // In stage 106, progress 100 fills the bar, sets transcodeStatus 102 and puts status back
        // to 100.
        activity.onProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(102, activity.transcodeStatus);
        assertEquals(100, activity.status);

        activity.transcodeStatus = 101;
        // With status already 100, a plain run also ends at 102 on progress 100.
        activity.onProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, activity.transcodeStatus);
    }

    /**
     * The output path exists from an earlier run, so the click raises the dialog; buttonId chooses
     * confirm or cancel, then the run is awaited.
     */
    private static void runOverExisting(CoverActivity activity, int buttonId) {
        activity.doTranscodeButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        Fixtures.waitUntil(() -> activity.transcodeStatus == 102);
    }

    /**
     * The resolution popup is the window most recently shown by the application.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
