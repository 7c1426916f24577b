/*
 * Stand-in for the android-gif-drawable library's GifDrawable: the published one cannot be made
 * from a GifInfoHandle outside its package and decodes with native code built for Android only.
 * This one is not an android Drawable; it gives the size, duration and frames of a GIF read by
 * GifInfoHandle.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

/**
 * A GIF drawable over a GifInfoHandle: its width, height, duration and any frame as a Bitmap.
 */
public class GifDrawable {
    /** The handle the GIF was read through. */
    private final GifInfoHandle handle;
    /** Width of the GIF's logical screen. */
    private final int width;
    /** Height of the GIF's logical screen. */
    private final int height;

    /**
     * Makes the drawable for handle. The callers pass null, null, true for the other three
     * arguments, and they are not used.
     */
    public GifDrawable(GifInfoHandle handle, Object unusedFirst, Object unusedSecond,
            boolean unusedFlag) {
        this.handle = handle;
        width = handle.width;
        height = handle.height;
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Returns the loop count: 0 plays forever.
     */
    public int getLoopCount() {
        return handle.getLoopCount();
    }

    /**
     * Returns the sum of the frame delays in milliseconds.
     */
    public int getDuration() {
        int duration = 0;
        for (int delay : handle.frameDelays) {
            duration += delay;
        }
        return duration;
    }

    /**
     * Returns frame frameIndex as an ARGB_8888 Bitmap of the logical screen size, drawn over the
     * frames before it as their disposal methods leave them, so a frame that covers only part of
     * the screen shows the rest from the earlier frames.
     */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        int[] screen = new int[width * height];
        int[] previous = null;
        // A negative frameIndex skips this loop and gives a fully transparent bitmap in this stub,
        // whereas the library's seekToFrameAndGet throws IndexOutOfBoundsException.
        for (int i = 0; i <= frameIndex; i++) {
            if ("restoreToPrevious".equals(handle.disposalMethods[i])) {
                previous = screen.clone();
            }
            int left = handle.frameLefts[i];
            int top = handle.frameTops[i];
            int frameWidth = handle.frames[i].getWidth();
            int frameHeight = handle.frames[i].getHeight();
            int[] pixels = handle.frames[i].getRGB(0, 0, frameWidth, frameHeight, null, 0, frameWidth);
            // Transparent pixels of a frame let the screen under it show through.
            for (int y = 0; y < frameHeight && top + y < height; y++) {
                for (int x = 0; x < frameWidth && left + x < width; x++) {
                    int pixel = pixels[y * frameWidth + x];
                    if (pixel >>> 24 != 0) {
                        screen[(top + y) * width + left + x] = pixel;
                    }
                }
            }
            if (i < frameIndex) {
                if ("restoreToBackgroundColor".equals(handle.disposalMethods[i])) {
                    // The frame's area is cleared to transparent, as browsers do.
                    for (int y = top; y < top + frameHeight && y < height; y++) {
                        for (int x = left; x < left + frameWidth && x < width; x++) {
                            screen[y * width + x] = 0;
                        }
                    }
                } else if ("restoreToPrevious".equals(handle.disposalMethods[i])) {
                    screen = previous;
                }
            }
        }
        return Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
    }
}
