/*
 * Stand-in for the android-gif-drawable library's GifDrawable, under the name the project calls it
 * by: the published one cannot be made from a GifInfoHandle outside its package and decodes with
 * native code built for Android only. This one is not an android Drawable; it gives the size,
 * duration and frames of a GIF read by GifInfoHandle.
 */
package i.a.a;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifInfoHandle;

/**
 * A GIF drawable over a GifInfoHandle: its width, height, duration and any frame as a Bitmap.
 */
public class d {
    /** The handle the GIF was read through. */
    public GifInfoHandle g;
    /** Width of the GIF's logical screen. */
    public int q;
    /** Height of the GIF's logical screen. */
    public int r;

    /**
     * Makes the drawable for handle. The callers pass null, null, true for the other three
     * arguments, and they are not used.
     */
    public d(GifInfoHandle handle, Object unusedFirst, Object unusedSecond, boolean unusedFlag) {
        g = handle;
        q = handle.width;
        r = handle.height;
    }

    /**
     * Returns the sum of the frame delays in milliseconds.
     */
    public int getDuration() {
        int duration = 0;
        for (int delay : g.frameDelays) {
            duration += delay;
        }
        return duration;
    }

    /**
     * Returns frame frameIndex as an ARGB_8888 Bitmap of the logical screen size, drawn over the
     * frames before it as their disposal methods leave them, so a frame that covers only part of
     * the screen shows the rest from the earlier frames.
     */
    public Bitmap a(int frameIndex) {
        int[] screen = new int[q * r];
        int[] previous = null;
        for (int i = 0; i <= frameIndex; i++) {
            if ("restoreToPrevious".equals(g.disposalMethods[i])) {
                previous = screen.clone();
            }
            int left = g.frameLefts[i];
            int top = g.frameTops[i];
            int frameWidth = g.frames[i].getWidth();
            int frameHeight = g.frames[i].getHeight();
            int[] pixels = g.frames[i].getRGB(0, 0, frameWidth, frameHeight, null, 0, frameWidth);
            // Transparent pixels of a frame let the screen under it show through.
            for (int y = 0; y < frameHeight && top + y < r; y++) {
                for (int x = 0; x < frameWidth && left + x < q; x++) {
                    int pixel = pixels[y * frameWidth + x];
                    if (pixel >>> 24 != 0) {
                        screen[(top + y) * q + left + x] = pixel;
                    }
                }
            }
            if (i < frameIndex) {
                if ("restoreToBackgroundColor".equals(g.disposalMethods[i])) {
                    // The frame's area is cleared to transparent, as browsers do.
                    for (int y = top; y < top + frameHeight && y < r; y++) {
                        for (int x = left; x < left + frameWidth && x < q; x++) {
                            screen[y * q + x] = 0;
                        }
                    }
                } else if ("restoreToPrevious".equals(g.disposalMethods[i])) {
                    screen = previous;
                }
            }
        }
        return Bitmap.createBitmap(screen, q, r, Bitmap.Config.ARGB_8888);
    }
}
