/*
 * Robolectric tests of CoverActivity: the first-run guide, opening a video by uri, seeking a
 * frame, a picture as cover, the play, info and share actions, and the rules for output size,
 * output name, probe results and the crop frame. Most tests build the activity and a video file
 * through Fixtures, drive views or handlers directly, then read the activity's public fields and
 * CalviTec's static input and output fields. Touches on the crop view come from dragCorner, which
 * maps bitmap pixels to view pixels as a centred fit without padding does. Results posted to the
 * main looper are checked only after the test idles it.
 */
package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.media.util.AppUtils;
import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.activity.WebViewActivity;
import cn.calvitec.cover.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    /** Job 3: the first-run guide's links, OK and Deny. */
    @Test
    public void firstRunGuide() {
        Fixtures.bindTranscode();
        // With empty preferences the guide dialog shows during setup and is read as the latest
        // AlertDialog.
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class).setup().get();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = guide.getWindow().findViewById(R.id.main_activity_fist_guide_text_view_id);
        // The guide's text must hold exactly two clickable links, each opening WebViewActivity
        // with one of the two asset pages as HELP_URI.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(text);
            // getNextStartedActivity consumes the intent, so each pass of the loop sees the one
            // its own click started.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            String uri = page.getStringExtra("HELP_URI");
            assertTrue(uri, uri.equals("file:///android_asset/permission_cn.html")
                    || uri.equals("file:///android_asset/cover_video_privacy.html"));
        }
        // Accepting must store the guide flag as false and then ask for at least one permission.
        guide.getWindow().findViewById(R.id.main_activity_fist_guide_accept_btn_id).performClick();
        assertGuideStored(activity);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);

        // Clearing the preferences brings the guide back for a second activity, whose Deny button
        // must finish it.
        activity.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit().clear().commit();
        CoverActivity denied = Robolectric.buildActivity(CoverActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .findViewById(R.id.main_activity_fist_guide_deny_btn_id).performClick();
        assertTrue(denied.isFinishing());
    }

    private static void assertGuideStored(Activity activity) {
        // The default true comes back when the key is missing, so this passes only once the flag
        // was written as false.
        assertTrue(!activity.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE)
                .getBoolean("isAppFirstGuide", true));
    }

    /** Job 4: a picked video is probed, named and shown; a uri that resolves to nothing fails. */
    @Test
    public void openVideo() {
        // A 320x240 video of 2 s; picking it fills CalviTec's input fields checked below, duration
        // in milliseconds.
        File video = Fixtures.video("Movies/clip.mp4", "320x240", 2);
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, video);
        assertEquals(video.getPath(), CalviTec.inputPath);
        assertEquals(320, CalviTec.inputWidth);
        assertEquals(240, CalviTec.inputHeight);
        assertEquals("320x240", CalviTec.inputResolution);
        assertEquals(2000, CalviTec.inputDuration);
        assertEquals("", CalviTec.inputRotation);
        assertEquals(25, activity.frameRateInt);
        assertEquals(video.length(), CalviTec.inputFileSize);
        // The output lands in the covervout folder as the input's base name, an underscore and the
        // first six characters of the input CRC, with .mp4.
        assertTrue(activity.outputPath, activity.outputPath.matches(
                ".*/cn\\.calvitec/covervout/clip_" + CalviTec.inputCrc.substring(0, 6) + "\\.mp4"));
        Bitmap shown = ((BitmapDrawable) activity.cropImageView.getDrawable()).getBitmap();
        // The crop view starts on the frame at 0 ms.
        assertTrue(shown.sameAs(Fixtures.frame(video, 0)));

        // No provider answers this content uri, so it resolves to no path and the open ends in the
        // failure toast.
        activity.handleVideoUri(Uri.parse("content://nobody.example/video/1"));
        assertEquals(activity.getString(R.string.main_activity_open_video_failure_toast_text),
                ShadowToast.getTextOfLatestToast());

        // A video shared by another app is opened once the service is bound.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // The send intent's stream is opened as part of setup; the test waits until the frame rate
        // is set before checking the path.
        CoverActivity shared = Robolectric.buildActivity(CoverActivity.class, send).setup().get();
        Fixtures.waitUntil(() -> shared.frameRateInt > 0);
        assertEquals(video.getPath(), shared.inputPath);
    }

    /** Job 5: a seek shows the frame at that time and keeps the user's crop frame. */
    @Test
    public void pickFrame() {
        File video = Fixtures.video("Movies/seek.mp4", "320x240", 2);
        // The frame at 1000 ms is the one the seek below must show.
        Fixtures.addFrame(video, 1000);
        CoverActivity activity = Fixtures.cover();
        // A drag before any video is chosen seeks nothing.
        shadowOf(activity.timeSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.timeSeekBar, 50, true);
        Fixtures.pick(activity, video);
        RectF before = activity.cropImageView.getActualCropRect();
        // Drags the bottom-right corner 80 view pixels up and left, shrinking the frame.
        dragCorner(activity.cropImageView, 320, 240, -80);
        RectF moved = activity.cropImageView.getActualCropRect();
        assertNotEquals(before, moved);

        // Progress 50 on this 2 s video must map to frameTimeMs 1000; the new frame is shown only
        // once the main looper is idled.
        shadowOf(activity.timeSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.timeSeekBar, 50, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, activity.frameTimeMs);
        // The user's frame survives the new bitmap instead of being reset to the initial frame,
        // since it still fits inside the 320x240 image.
        assertEquals(moved, activity.cropImageView.getActualCropRect());
        Bitmap shown = ((BitmapDrawable) activity.cropImageView.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(Fixtures.frame(video, 1000)));
    }

    /** Job 6: a picture becomes the crop image with the video frame's ratio. */
    @Test
    public void coverFromPicture() throws IOException {
        File video = Fixtures.video("Movies/pic.mp4", "320x240", 1);
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/square.png");
        picture.getParentFile().mkdirs();
        // A square picture, so its ratio differs from the video's 320x240.
        Bitmap square = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, video);
        // The picture option starts an image picker for a result; the test answers it with the
        // PNG's file uri.
        activity.pictureRadioButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap shown = ((BitmapDrawable) activity.cropImageView.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        RectF frame = activity.cropImageView.getActualCropRect();
        // The frame takes the video's 4:3 ratio on the square: shrinking 400x400 about its centre
        // gives height 400 * 3 / 4 = 300 with the width kept at 400.
        assertEquals(4 / 3f, frame.width() / frame.height(), 0.01f);
        assertEquals(400, frame.width(), 1);
    }

    /** Job 11: play, info and share of the output, and their toasts. */
    @Test
    public void resultActions() throws IOException {
        Fixtures.resetFileProvider();
        File video = Fixtures.video("Movies/result.mp4", "320x240", 1);
        CoverActivity activity = Fixtures.cover();
        // Without a picked video play reports the missing input; after picking, share reports that
        // no transcode has run yet.
        activity.playVideoButton.performClick();
        assertEquals(activity.getString(R.string.transcode_activity_infile_null_toast_text), ShadowToast.getTextOfLatestToast());
        Fixtures.pick(activity, video);
        activity.shareButton.performClick();
        assertEquals(activity.getString(R.string.cover_activity_transcode_first_toast_text), ShadowToast.getTextOfLatestToast());

        // The output is made by copying the input to outputPath.
        File output = new File(activity.outputPath);
        Files.copy(video.toPath(), output.toPath());
        // Status 101 makes the info button answer with the in-progress toast; the later checks
        // need status 102.
        activity.transcodeStatus = 101;
        activity.videoInfoButton.performClick();
        assertEquals(activity.getString(R.string.transcode_activity_doing_toast_text), ShadowToast.getTextOfLatestToast());
        activity.transcodeStatus = 102;

        // No app resolves the view intent yet, so play shows the no-player toast.
        activity.playVideoButton.performClick();
        assertEquals(activity.getString(R.string.transcode_activity_not_found_player_toast_text),
                ShadowToast.getTextOfLatestToast());
        // Other apps get a content uri they may read; a file uri throws on Android 7 and later.
        Uri shared = FileProvider.getUriForFile(activity, "cn.calvitec.cover.fileprovider", output);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "video/*");
        // Registering a resolver for that exact intent lets play start it; the started intent must
        // carry the content uri and the read grant flag.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new android.content.pm.ResolveInfo());
        activity.playVideoButton.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(shared, played.getData());
        assertTrue((played.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Share wraps an ACTION_SEND with the same content uri in a chooser, read back through
        // EXTRA_INTENT.
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // An output without a bit rate shows 0.
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> "output");
        // With every file descriptor source mapped to the key "output", the retriever reads the
        // metadata stored for that key, none yet, so the bit rate shows as 0.
        activity.videoInfoButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The dialog is read only after 200 ms of main-looper time has run.
        String bare = texts(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(bare, bare.contains(activity.getString(R.string.video_info_popup_bps_text) + "0 bit/s"));

        // Over an hour shows as HH:MM:SS.
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource("output");
        // 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05; the bit rate 1234567 must show with
        // grouping commas.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1234567");
        activity.videoInfoButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        String info = texts(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(info, info.contains(output.getName()));
        assertTrue(info, info.contains(AppUtils.formatFileSize(output.length())));
        assertTrue(info, info.contains(output.getPath()));
        assertTrue(info, info.contains("01:02:05"));
        assertTrue(info, info.contains("320x240"));
        assertTrue(info, info.contains("1,234,567 bit/s"));
    }

    /** The output size rule behind the resolution picker (job 8). */
    @Test
    public void updateOutputSize() {
        CoverActivity activity = Fixtures.cover();
        // Traced: 1920x1080 at 720 gives 1280x720, the height taking the target and the width
        // scaled by 1920 / 1080.
        setInput(1920, 1080, "");
        CoverActivity.updateOutputSize(activity, 720);
        assertEquals(1280, CalviTec.outputWidth);
        assertEquals(720, CalviTec.outputHeight);
        // 1000x562 at 240 must give width 426, one below 240 * 1000 / 562 ≈ 427.05.
        setInput(1000, 562, "");
        CoverActivity.updateOutputSize(activity, 240);
        assertEquals(426, CalviTec.outputWidth);
        // Portrait 1080x1920 puts the target on the width, giving 720x1280.
        setInput(1080, 1920, "");
        CoverActivity.updateOutputSize(activity, 720);
        assertEquals(720, CalviTec.outputWidth);
        assertEquals(1280, CalviTec.outputHeight);
        // Rotation "90" turns the same portrait input into 1280x720.
        setInput(1080, 1920, "90");
        CoverActivity.updateOutputSize(activity, 720);
        assertEquals(1280, CalviTec.outputWidth);
        assertEquals(720, CalviTec.outputHeight);
        // A zero width gives the bad-source toast and leaves the previous output size, 1280 wide.
        setInput(0, 1920, "");
        CoverActivity.updateOutputSize(activity, 720);
        assertEquals(activity.getString(R.string.shortcut_activity_error_source_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1280, CalviTec.outputWidth);
    }

    /** The output name rule (job 4): CRC suffix, or _MIO without one, always .mp4. */
    @Test
    public void buildOutputPath() {
        CoverActivity activity = Fixtures.cover();
        // Only the CRC's first six characters go into the name; outputType keeps the input's
        // extension while the output is always .mp4.
        CalviTec.inputCrc = "3141592653";
        assertTrue(activity.buildOutputPath("/sdcard/a/clip.mov").endsWith("/cn.calvitec/covervout/clip_314159.mp4"));
        assertEquals("mov", activity.outputType);
        CalviTec.inputCrc = null;
        // Without a CRC the suffix is _MIO.
        assertTrue(activity.buildOutputPath("/sdcard/a/clip.mp4").endsWith("/covervout/clip_MIO.mp4"));
    }

    /** The probe fields as probeResultHandler reads them (job 4), empty values keeping earlier ones. */
    @Test
    public void probeFields() {
        CoverActivity activity = Fixtures.cover();
        activity.videoUrlPath = "/sdcard/a/in.mkv";
        activity.inputPath = "/sdcard/a/in.mkv";
        // Each code sets one probe field; code 11 with "matroska,webm" must give the format mkv.
        send(activity, 11, "matroska,webm");
        send(activity, 12, "360");
        // An empty value keeps the 360 set just before.
        send(activity, 12, "");
        send(activity, 14, "1536");
        send(activity, 17, "4500");
        // Width and height arrive separately and are joined into 640x360.
        send(activity, 21, "640");
        send(activity, 22, "360");
        send(activity, 33, "90");
        // Code 51 carries the exact frame rate and 52 the whole one; the later empty 33 and 52
        // keep 90 and 30.
        send(activity, 51, "29.97");
        send(activity, 52, "30");
        send(activity, 33, "");
        send(activity, 52, "");
        assertEquals("mkv", CalviTec.inputFormat);
        assertEquals(360, activity.inputHeightPx);
        assertEquals(1536, CalviTec.inputFileSize);
        assertEquals(4500, activity.ffDurationMs);
        assertEquals("640x360", CalviTec.inputResolution);
        assertEquals("90", CalviTec.inputRotation);
        assertEquals(29.97f, activity.frameRate, 0.001f);
        assertEquals(30, activity.frameRateInt);
        // The output is named from inputPath with the CRC suffix and .mp4 in place of .mkv.
        assertTrue(activity.outputPath.endsWith("/in_" + CalviTec.inputCrc.substring(0, 6) + ".mp4"));
        // Once these results are in, the status line shows the do-transcode note.
        assertEquals(activity.getString(R.string.cover_activity_do_transcode_note_text),
                activity.transcodingTextView.getText().toString());
    }

    /** The uri kinds handleVideoUri resolves to a path (job 4): file, and content with a _data column. */
    @Test
    public void videoUriKinds() {
        File video = Fixtures.video("Movies/kind.mp4", "160x120", 1);
        CoverActivity activity = Fixtures.cover();
        // A file uri resolves straight to its path.
        activity.handleVideoUri(Uri.fromFile(video));
        assertEquals(video.getPath(), activity.videoUrlPath);
        DataProvider.path = video.getPath();
        // Registers DataProvider under media.test, so a content uri there resolves through its
        // _data column.
        Robolectric.setupContentProvider(DataProvider.class, "media.test");
        activity.handleVideoUri(Uri.parse("content://media.test/video/7"));
        assertEquals(video.getPath(), activity.videoUrlPath);
        // An authority no provider answers leaves videoUrlPath empty rather than keeping the
        // previous path.
        activity.handleVideoUri(Uri.parse("content://nobody.example/video/7"));
        assertEquals("", activity.videoUrlPath);
        // Runs what the opens queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A provider that answers a path in its _data column. */
    public static class DataProvider extends ContentProvider {
        /**
         * Set by the test before registering, and static because Robolectric builds the provider
         * instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The crop frame rules (jobs 5 to 7): ratio kept, never below the minimum, inside the image. */
    @Test
    public void cropFrameRules() {
        File video = Fixtures.video("Movies/wide.mp4", "1280x720", 1);
        CoverActivity activity = Fixtures.cover();
        Fixtures.pick(activity, video);
        CropImageView crop = activity.cropImageView;
        // The initial frame covers the whole 1280x720 image, which already has the 16:9 ratio.
        assertEquals(new RectF(0, 0, 1280, 720), crop.getActualCropRect());
        // A huge inward drag is held at the minimum: under 16:9 resizeFrame keeps the height at
        // least minFrameSize / scale bitmap pixels, so in view pixels it is the minimum size, 120
        // here.
        dragCorner(crop, 1280, 720, -100000);
        RectF small = crop.getActualCropRect();
        // The view scale as the crop view's fit computes it, ignoring padding.
        float scale = Math.min(crop.getWidth() / 1280f, crop.getHeight() / 720f);
        assertEquals(120, small.height() * scale, 2);
        assertEquals(16 / 9f, small.width() / small.height(), 0.02f);
        // A huge outward drag from the new corner is clamped by the room up to the image's right
        // and bottom edges, still at 16:9.
        dragCorner(crop, small.right, small.bottom, 100000);
        RectF big = crop.getActualCropRect();
        assertTrue(big.right <= 1280 && big.bottom <= 720 && big.left >= 0 && big.top >= 0);
        assertEquals(16 / 9f, big.width() / big.height(), 0.02f);
    }

    /**
     * Presses at a bitmap point mapped to view pixels, moves by the same amount on both axes, then
     * lifts; for example 1280x720 in a 640x480 view has scale 0.5 and a 60 px top margin, so point
     * (1280, 720) lands at (640, 420).
     */
    private static void dragCorner(CropImageView crop, float bitmapX, float bitmapY, float by) {
        Bitmap bitmap = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        float scale = Math.min(crop.getWidth() / (float) bitmap.getWidth(), crop.getHeight() / (float) bitmap.getHeight());
        float x = (crop.getWidth() - bitmap.getWidth() * scale) / 2 + bitmapX * scale;
        float y = (crop.getHeight() - bitmap.getHeight() * scale) / 2 + bitmapY * scale;
        long now = SystemClock.uptimeMillis();
        // All three events share one time, since the crop view reads only their positions.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + by, y + by, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + by, y + by, 0));
    }

    /**
     * Sets the static input fields that updateOutputSize works from.
     */
    private static void setInput(int width, int height, String rotation) {
        CalviTec.inputWidth = width;
        CalviTec.inputHeight = height;
        CalviTec.inputRotation = rotation;
    }

    /**
     * Idles after each result, so whatever onResult posted has run before the next value is sent.
     */
    private static void send(CoverActivity activity, int code, String value) {
        activity.onResult(code, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the info dialog's seven text fields, one per line, so a single contains check can find
     * any value.
     */
    private static String texts(AlertDialog dialog) {
        StringBuilder all = new StringBuilder();
        int[] ids = {R.id.video_info_popup_file_name_text_view_id, R.id.video_info_popup_file_size_text_view_id,
                R.id.video_info_popup_resolution_text_view_id, R.id.video_info_popup_duration_text_view_id,
                R.id.video_info_popup_bps_text_view_id, R.id.video_info_popup_file_date_text_view_id,
                R.id.video_info_popup_file_path_text_view_id};
        for (int id : ids) {
            all.append(((TextView) dialog.getWindow().findViewById(id)).getText()).append('\n');
        }
        return all.toString();
    }
}
