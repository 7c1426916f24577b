package cn.calvitec.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import app.media.util.AppUtils;
import cn.calvitec.cover.activity.ManageVoutActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Jobs 14, 15 and 21 of /work/shared/JOBS.md: ManageVoutActivity's grid of outputs, the menu of a
 * long-pressed item, and the GIF outputs.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageVoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private final MediaStoreStandIn mediaStore = new MediaStoreStandIn();

    @Before
    public void setUp() {
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Without this, FileProvider would keep roots resolved against an earlier test's storage,
        // and shareUri() would build wrong uris.
        Fixtures.resetFileProvider();
    }

    /** Job 14: grid newest first, thumbnails cached, stale ones pruned, check, share, delete, note. */
    @Test
    public void manageOutputsJob14() throws Exception {
        // Minutes 1, 2 and 3 give c the newest modification time, so newest-first order is c, b,
        // a.
        File a = output("a", 1), b = output("b", 2), c = output("c", 3);
        // A thumbnail cache whose video does not exist in covervout, so the load should prune it.
        File stale = new File(root, "cn.calvitec/covercache/gone.cache");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        ManageVoutActivity activity = open("CoverActivity");
        // fileItems follows grid order, so this checks the newest-first sort by modification time.
        assertEquals(Arrays.asList(c.getPath(), b.getPath(), a.getPath()), values(activity, "gridview_file_url"));
        // Thumbnails written for each, the stale one pruned from the folder and from MediaStore.
        assertEquals(Set.of("a.cache", "b.cache", "c.cache"), Set.of(stale.getParentFile().list()));
        assertEquals(Arrays.asList(stale.getPath()), mediaStore.deleted);

        // Nothing is checked yet, so delete answers with the no-selection toast and opens no
        // dialog.
        activity.mDeleteButton.performClick();
        assertEquals(text(R.string.manage_vout_activity_noselect_toast_text), ShadowToast.getTextOfLatestToast());
        // Position 0 is c, the newest; the click toggles only that item's checkbox.
        activity.mGridView.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(true, false, false), values(activity, "gridview_checkbox"));
        activity.mShareButton.performClick();
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // One checked item gives ACTION_SEND with a single content uri, not an
        // ACTION_SEND_MULTIPLE list.
        assertEquals(shareUri(c), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Checking b as well makes two, which switches sharing to ACTION_SEND_MULTIPLE with the
        // uris in grid order.
        activity.mGridView.performItemClick(null, 1, 1);
        activity.mShareButton.performClick();
        send = shared(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(shareUri(c), shareUri(b)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        activity.mAllselectButton.performClick();
        assertEquals(Arrays.asList(true, true, true), values(activity, "gridview_checkbox"));
        activity.mDeleteButton.performClick();
        // Delete asks first; the files go only after the custom dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button_id).performClick();
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(0, activity.mGridView.getAdapter().getCount());
        // One media-scan broadcast per removed file, in grid order c, b, a, so MediaStore can drop
        // them.
        assertEquals(Arrays.asList(Uri.fromFile(c), Uri.fromFile(b), Uri.fromFile(a)), shadowOf(app).getBroadcastIntents()
                .stream().filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()))
                .map(Intent::getData).collect(Collectors.toList()));

        // The note bar shows without "from" (the cover screen hides it).
        ManageVoutActivity plain = open(null);
        // Opened with no "from" extra, the note bar starts visible.
        assertEquals(View.VISIBLE, plain.mNoteLayout.getVisibility());
        plain.mXImageView.performClick();
        assertEquals(View.GONE, plain.mNoteLayout.getVisibility());
        // Closing the bar stores needDispNote as false, which is why the next open at 297 starts
        // with it hidden.
        assertFalse(app.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).getBoolean("needDispNote", true));
        assertEquals(View.GONE, open(null).mNoteLayout.getVisibility());
    }

    /** Job 14: a broken cached thumbnail of a full-HD output is made again, at tile size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenCacheIsMadeAgainSmallJob14() throws Exception {
        // A 1920x1080 output, so a thumbnail made again at tile size differs clearly from full
        // size.
        File hd = Fixtures.video("cn.calvitec/covervout/hd.mp4", "1920x1080", 1);
        // Time 1 is the key the shadow looks up for a frame requested without a time.
        ShadowMediaMetadataRetriever.addFrame(hd.getPath(), 1, Fixtures.frame(hd, 0));
        File cache = new File(root, "cn.calvitec/covercache/hd.cache");
        cache.getParentFile().mkdirs();
        // Three bytes are no decodable image, so the screen must treat this cache as broken.
        Files.write(cache.toPath(), new byte[] {1, 2, 3});
        ManageVoutActivity activity = open("CoverActivity");
        assertEquals(Arrays.asList(hd.getPath()), values(activity, "gridview_file_url"));
        // Both the grid's bitmap and the rewritten cache file are 320 wide, not 1920.
        assertEquals(320, ((Bitmap) values(activity, "gridview_thumb_nail").get(0)).getWidth());
        assertEquals(320, BitmapFactory.decodeFile(cache.getPath()).getWidth());
    }

    /** Job 15: long press → play, share, info as job 11 for that file; rename keeps the extension. */
    @Test
    public void itemMenuJob15() {
        // One output, so the popups of position 0 all act on clip.
        File clip = output("clip", 1);
        // Gives the retriever clip's real duration, size and bit rate, so the info popup shows
        // them.
        Fixtures.addMetadata(clip);
        ManageVoutActivity activity = open("CoverActivity");
        menu(activity, 0, R.id.batch_popup_window_play_text_view_id);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(clip.getPath(), play.getData().getPath());
        menu(activity, 0, R.id.batch_popup_window_share_text_view_id);
        assertEquals(shareUri(clip), shared(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        menu(activity, 0, R.id.batch_popup_window_info_text_view_id);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(clip.getPath());
        // The expected bit rate is read back through the shadow, so it is ffprobe's number; %,d
        // groups it, e.g. 123456 becomes "123,456" in an English locale.
        int bps = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        // Expected lines in id order: a 1 s clip shows "00:00:01", and the size is the 64x48 that
        // output() asks ffmpeg for.
        assertEquals(Arrays.asList(
                text(R.string.video_info_popup_file_name_text) + "clip.mp4",
                sizeText(clip),
                text(R.string.video_info_popup_file_date_text)
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clip.lastModified())),
                text(R.string.video_info_popup_file_path_text) + clip.getPath(),
                text(R.string.video_info_popup_duration_text) + "00:00:01",
                text(R.string.video_info_popup_resolution_text) + "64x48",
                text(R.string.video_info_popup_bps_text) + String.format("%,d", bps) + " bps"),
                info(R.id.video_info_popup_file_name_text_view_id, R.id.video_info_popup_file_size_text_view_id,
                        R.id.video_info_popup_file_date_text_view_id, R.id.video_info_popup_file_path_text_view_id,
                        R.id.video_info_popup_duration_text_view_id, R.id.video_info_popup_resolution_text_view_id,
                        R.id.video_info_popup_bps_text_view_id));

        // The rename dialog is the latest dialog the menu helper returns.
        Dialog rename = menu(activity, 0, R.id.batch_popup_window_rename_text_view_id);
        EditText field = rename.findViewById(R.id.rename_dialog_filename_edit_text_id);
        field.setText("renamed");
        // Only "renamed" is typed; the screen must add the old ".mp4" itself.
        File renamed = new File(clip.getParent(), "renamed.mp4");
        // As a device's MediaMetadataRetriever would read it.
        ShadowMediaMetadataRetriever.addFrame(renamed.getPath(), 1, Fixtures.frame(clip, 0));
        // The grid reloads after a rename by setting a new adapter, so a changed reference marks
        // the reload as done.
        Object before = activity.mGridAdapter;
        rename.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        Fixtures.waitUntil(() -> activity.mGridAdapter != before);
        assertEquals(Arrays.asList(renamed.getPath()), values(activity, "gridview_file_url"));
    }

    /** Job 15 faults: rename refuses an empty or a taken name with a toast and leaves the file. */
    @Test
    public void renameRefusalsJob15() {
        // Neither output gets addMetadata, so the retriever has no width, height or bit rate for
        // them.
        output("a", 1);
        output("b", 2);
        ManageVoutActivity activity = open("CoverActivity");
        // Info for outputs whose metadata holds no size or bit rate shows zeros.
        menu(activity, 0, R.id.batch_popup_window_info_text_view_id);
        assertEquals(Arrays.asList(text(R.string.video_info_popup_resolution_text) + "0x0",
                text(R.string.video_info_popup_bps_text) + "0 bps"),
                info(R.id.video_info_popup_resolution_text_view_id, R.id.video_info_popup_bps_text_view_id));
        // Position 1 is a, the older output, so renaming it to "b" collides with b.mp4.
        Dialog rename = menu(activity, 1, R.id.batch_popup_window_rename_text_view_id);
        EditText field = rename.findViewById(R.id.rename_dialog_filename_edit_text_id);
        // A name of blanks counts as empty.
        field.setText("  ");
        rename.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        assertEquals(text(R.string.rename_no_file_name_toast_text), ShadowToast.getTextOfLatestToast());
        field.setText("b");
        rename.findViewById(R.id.rename_dialog_confirm_button_id).performClick();
        assertEquals(text(R.string.rename_file_name_exist_toast_text), ShadowToast.getTextOfLatestToast());
        // After a refusal the dialog stays open for another try.
        assertTrue(rename.isShowing());
        // Neither refusal touched the folder: both files keep their names.
        assertEquals(Set.of("a.mp4", "b.mp4"), Set.of(new File(root, "cn.calvitec/covervout").list()));
    }

    /** Job 21: a GIF's thumbnail is its frame 0; info shows size, duration, WxH and loop. */
    @Test
    public void gifOutputsJob21() {
        File gif = new File(root, "cn.calvitec/gifout/anim.gif");
        gif.getParentFile().mkdirs();
        // Five frames at rate 5 make one second; -loop 0 writes a GIF that loops forever.
        Fixtures.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
                "-frames:v", "5", "-loop", "0", gif.getPath());
        ManageVoutActivity activity = open("GifActivity");
        // No frame is given to the shadow here, yet the thumbnail must match ffmpeg's frame 0
        // pixel for pixel.
        assertTrue(((Bitmap) values(activity, "gridview_thumb_nail").get(0)).sameAs(Fixtures.frame(gif, 0)));
        // GIF thumbnails go to gifcache, apart from the covervout ones.
        assertTrue(new File(root, "cn.calvitec/gifcache/anim.cache").exists());

        menu(activity, 0, R.id.batch_popup_window_info_text_view_id);
        assertEquals(Arrays.asList(sizeText(gif),
                text(R.string.video_info_popup_duration_text) + "00:00:01",
                text(R.string.gif_info_popup_resolution_text) + "64x48",
                text(R.string.gif_info_popup_loop_text) + text(R.string.gif_info_popup_loop_infinite_text)),
                info(R.id.video_info_popup_file_size_text_view_id, R.id.video_info_popup_duration_text_view_id,
                        R.id.video_info_popup_resolution_text_view_id, R.id.video_info_popup_loop_count_text_view_id));

        // A GIF removed since the grid was filled shows no loop.
        gif.delete();
        // The grid still holds the deleted GIF, so the info popup opens but can read no loop
        // count.
        menu(activity, 0, R.id.batch_popup_window_info_text_view_id);
        assertEquals(Arrays.asList(text(R.string.gif_info_popup_loop_text)), info(R.id.video_info_popup_loop_count_text_view_id));
    }

    /** A 64x48 video in covervout, modified at that minute, with its frame for MediaMetadataRetriever. */
    private File output(String name, int minute) {
        File video = Fixtures.video("cn.calvitec/covervout/" + name + ".mp4", "64x48", 1);
        // Base plus minute minutes, e.g. minute 2 gives the base plus 120000 ms, so a higher
        // minute sorts newer.
        video.setLastModified(1700000000000L + minute * 60000L);
        // Robolectric answers getFrameAtTime() with the frame at time 1.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Fixtures.frame(video, 0));
        return video;
    }

    /** ManageVoutActivity opened with that "from", once its LoadFilesTask has filled the grid. */
    private ManageVoutActivity open(String from) {
        // The "from" extra selects which folders the screen lists; null leaves it unset, as in the
        // plain note-bar case.
        Intent intent = new Intent(app, ManageVoutActivity.class);
        if (from != null) {
            intent.putExtra("from", from);
        }
        // setup() takes the activity through create, start and resume, but the grid adapter is set
        // only after the background load posts back.
        ManageVoutActivity activity = Robolectric.buildActivity(ManageVoutActivity.class, intent).setup().get();
        // waitUntil idles the main looper while waiting, which is what lets that posted result
        // run.
        Fixtures.waitUntil(() -> activity.mGridAdapter != null);
        return activity;
    }

    /** Long-presses grid item position, taps item in its popup, and returns the latest dialog. */
    private Dialog menu(ManageVoutActivity activity, int position, int item) {
        // Runs queued main-thread work first, so the grid's child views match the current adapter
        // before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = activity.mGridView;
        // The listener is called directly, with the id equal to the position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        // The popup is the latest one the application shadow saw; the item is found in its content
        // by id.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Advances the main looper 100 ms so any delayed work the item posts has run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // For play and share, which start activities instead, callers ignore this result.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Texts of the latest dialog's views, in the order the ids are given, to compare with an
     * expected list.
     */
    private static List<String> info(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString());
        }
        return texts;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private String sizeText(File file) {
        // Built from the same label and AppUtils.formatFileSize, so it matches the screen's size
        // line exactly.
        return text(R.string.main_activity_filesize_text) + AppUtils.formatFileSize(file.length());
    }

    /** The content uri other apps are handed for a file. */
    private Uri shareUri(File file) {
        // Equality checks against shared extras need this content uri, not a file uri.
        return FileProvider.getUriForFile(app, "cn.calvitec.cover.fileprovider", file);
    }

    private static Intent shared(ManageVoutActivity activity) {
        // Each call consumes the next started activity; sharing goes through a chooser, and the
        // real share intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * One value per grid item in grid order; an item without the key gives null.
     */
    private static List<Object> values(ManageVoutActivity activity, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> item : activity.fileItems) {
            values.add(item.get(key));
        }
        return values;
    }

    /**
     * MediaStore deleting rows as a device does; Robolectric's throws a SecurityException on a
     * delete through a collection uri, ending LoadFilesTask.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The first selection argument of each delete call, in call order.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The path is expected in selectionArgs[0]; reporting 0 rows lets the load carry on.
            deleted.add(selectionArgs[0]);
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows for any query.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
