package cn.calvitec.cover;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.transcode.Transcode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Test inputs made with Debian's ffmpeg, and the parts of the host the tests play: the Transcode
 * binding, MediaMetadataRetriever's answers (taken from the real file with ffmpeg / ffprobe) and
 * waiting for the background runs.
 */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Merges stderr into stdout so a failing tool's own message ends up in the AssertionError. All
     * output is read before waitFor(), so the child cannot stall on a full pipe. A nonzero exit or
     * an interrupt fails the test.
     */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + "\n" + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A video with sound under external storage, e.g. size "320x240". */
    static File video(String name, String size, int seconds, String... outputOptions) {
        // Goes under external storage so that each test's own storage root holds the file.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The folder must exist before ffmpeg writes into it.
        file.getParentFile().mkdirs();
        // Both lavfi sources never end, so "-t" is what limits the file to the given seconds. "-y"
        // overwrites any file left by an earlier run.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds),
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac"));
        // Extra options land before the output path, so they apply to this output file.
        command.addAll(Arrays.asList(outputOptions));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** The frame of a video (or a picture) at ms, decoded from a PNG that ffmpeg writes. */
    static Bitmap frame(File media, long ms) {
        // The PNG name carries ms, so frames of one file at different times never share a path.
        File png = new File(media.getPath() + "." + ms + ".png");
        // The seek is given in seconds, e.g. 1500 ms gives "1.5".
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(ms / 1000.0), "-i", media.getPath(),
                "-frames:v", "1", png.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        return bitmap;
    }

    /** Lets MediaMetadataRetriever give the video's frame at ms. */
    static void addFrame(File video, long ms) {
        // The shadow keys frames by time in microseconds, e.g. 2 ms gives 2000.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, frame(video, ms));
    }

    /**
     * Lets MediaMetadataRetriever, opened by path or by a FileDescriptor of the file, answer the
     * file's duration, size, bit rate and first frame, as ffprobe reads them.
     */
    static void addMetadata(File video) {
        // Maps a FileDescriptor back to its path, so the metadata added under the path also
        // answers a retriever opened by descriptor.
        DataSource.setFileDescriptorTransform(Fixtures::pathOf);
        // Prints width and height from the stream, then duration and bit_rate from the format, one
        // bare value per line. The v[0..3] reads below rely on that order.
        String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration,bit_rate", "-of", "default=nw=1:nk=1",
                video.getPath()).trim().split("\\s+");
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, v[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, v[1]);
        // ffprobe gives duration in seconds and the key wants whole ms, e.g. "1.023000" gives
        // "1023".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(v[2]) * 1000)));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, v[3]);
    }

    /**
     * Reads the descriptor's private int through reflection and resolves it through /proc, so this
     * works only where /proc exists. The offset plays no part.
     */
    private static String pathOf(FileDescriptor fd, long offset) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Path.of("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets the folders FileProvider kept for the process, as each test has its own storage. */
    static void resetFileProvider() {
        try {
            // Without this, the static map would keep the previous test's folders and map files
            // against them.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, while the background runs go on; fails after 60 s. */
    static void waitUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, checked before each round.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the work that background threads posted to the paused main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the background threads time to post before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Serves CoverActivity's bindService with a real Transcode's binder, as the system would. */
    static Transcode bindTranscode() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first, so bindService connects to this instance's binder.
        Transcode service = Robolectric.setupService(Transcode.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Transcode.class),
                service.onBind(new Intent(app, Transcode.class)));
        return service;
    }

    /** CoverActivity after its first-run guide was accepted, bound to Transcode. */
    static CoverActivity cover() {
        return coverController().get();
    }

    /** As cover(), with the controller kept to pause and resume the screen. */
    static ActivityController<CoverActivity> coverController() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the guide flag is stored before setup() starts the
        // activity.
        app.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("isAppFirstGuide", false).commit();
        // The binding is registered before setup(), which runs the activity up to resumed.
        bindTranscode();
        ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class).setup();
        // Delivers callbacks the activity posted during setup, such as the service connection.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks the video through the cover screen's picker and waits for its probe. */
    static void pick(CoverActivity activity, File video) {
        // Adds the frame at 0 before the pick, so it is there when the picked file is probed.
        addFrame(video, 0);
        activity.prevButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // frameRateInt turning positive is the sign that the probe has finished.
        waitUntil(() -> activity.frameRateInt > 0);
    }
}
