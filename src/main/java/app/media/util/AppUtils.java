package app.media.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * File, text and device helpers shared by the screens.
 */
public final class AppUtils {
    /**
     * The ROM found by ScreenSplash, kept once detected.
     */
    public static String romName;
    public static String romVersion;

    private AppUtils() {
    }

    /**
     * Folder of a run's work files (cover.png, cover.mp4, raw.mp4, filelist.txt) beside the
     * output folders; made when missing.
     */
    public static String getWorkDirectory() {
        // Under the external storage root; a failed mkdirs is not reported and the path is
        // returned anyway.
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/work");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void appendToFile(String path, String text) {
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(text);
        } catch (IOException e) {
            // The IOException is printed, not thrown, so a caller cannot tell a failed append,
            // which may have written part of the text.
            e.printStackTrace();
        }
    }

    /**
     * "/a/b/clip.mp4" gives "clip.mp4".
     */
    public static String getFileName(String path) {
        // A path without '/' gives the whole string, because lastIndexOf returns -1 and the
        // substring starts at 0.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * "/a/b/clip.mp4" gives "mp4"; a name without a dot gives "".
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        // The dot is looked for in the name, not the path, so "/a.b/clip" gives "" and not
        // "b/clip".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * "/a/b/clip.mp4" gives "clip".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Bytes as readable text, e.g. 1536 gives "1.50 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Dividing once up front makes 1024 give "1.00 KB"; the loop stops at TB, so larger sizes
        // show as many thousands of TB.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * Milliseconds as HH:MM:SS.mmm, as ffmpeg's -ss and -t take them, e.g. 3500 gives
     * "00:00:03.500".
     */
    public static String formatTime(long ms) {
        // Hours do not wrap at 24, e.g. 90000000 gives "25:00:00.000".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    public static int dp2px(float dp) {
        // Adds 0.5 to round to the nearest pixel for positive dp, e.g. 1.5 dp at density 2.0 gives
        // 3 px; the system density is used, not a context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The _data column (the file path) of the first row the query gives, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the result has no _data column; a null cursor
                // or no rows gives null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /**
     * A system property's value, empty when unset.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any lookup
            // failure gives "", the same as an unset key.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * Asks the media scanner to scan that file.
     */
    public static void scanMediaFile(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * A content uri through which another app may read that file; a file uri would throw
     * FileUriExposedException on Android 7 and later.
     */
    public static Uri getContentUri(Context context, File file) {
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Deletes that path's MediaStore row.
     */
    public static void removeFromMediaStore(Context context, String path) {
        // Only rows whose _data equals the path exactly are deleted; the file itself stays on
        // disk.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
