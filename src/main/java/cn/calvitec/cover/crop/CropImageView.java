package cn.calvitec.cover.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.crop.CropErrorRunnable;
import app.crop.callback.CropErrorCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cover screen's crop view: shows a bitmap fitted in the view with a crop frame over it. A drag
 * inside the frame moves it, a drag on a corner handle resizes it. The frame is kept in the bitmap's
 * pixels, so it does not depend on the view's size; CropRunnable cuts and saves those pixels.
 */
public class CropImageView extends ImageView {

    /**
     * FREE lets the frame take any ratio; setImageSize sets a fixed one.
     */
    public enum CropMode {
        FREE
    }

    /**
     * SHOW_ON_TOUCH draws the guide lines only while a finger is down.
     */
    public enum GuideShowMode {
        SHOW_ON_TOUCH
    }

    /**
     * What the current gesture does; set on ACTION_DOWN and set back to TOUCH_NONE on UP or
     * CANCEL.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_RESIZE = 2;

    /** Runs CropRunnable off the main thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Main-thread handler the crop results and errors are posted to. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** True while a crop runs. */
    public final AtomicBoolean cropping = new AtomicBoolean(false);
    /** When true, the view is redrawn after a crop's bitmap is delivered. */
    public boolean needsInvalidate;
    /**
     * A frame in bitmap pixels to keep for the next setImageBitmap (another frame of the same
     * video). That call consumes it: the field is null again afterwards.
     */
    public RectF cropRect;

    /**
     * The bitmap last given to setImageBitmap; touch, draw and crop all return early or throw
     * while it is null.
     */
    private Bitmap bitmap;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    /**
     * Part of each dimension the initial frame covers; 1 gives the whole bitmap, 0.8 insets each
     * side by 10%.
     */
    private float initialFrameScale = 1f;
    /** The frame's ratio width:height; 0 means any ratio. */
    private float ratioX;
    private float ratioY;
    /**
     * In view pixels; resizeFrame divides it by scale to get bitmap pixels.
     */
    private int minFrameSize = 50;
    /**
     * In view pixels; both how far from a corner a touch still grabs it and the diameter of the
     * drawn handle.
     */
    private float handleSize;
    private GuideShowMode guideShowMode = GuideShowMode.SHOW_ON_TOUCH;
    private boolean debug;

    /** Where the bitmap is drawn in the view: view px per bitmap px, and its top-left corner. */
    private float scale = 1f;
    private float imageLeft;
    private float imageTop;

    private int touchMode = TOUCH_NONE;
    /**
     * Which corner is dragged; the opposite corner stays as the anchor during a resize.
     */
    private boolean resizeLeft;
    private boolean resizeTop;
    /**
     * The last touch point in view pixels, from which move deltas are taken.
     */
    private float lastX;
    private float lastY;

    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fitImage repeats FIT_CENTER's layout by hand, so another scale type would put the frame
        // off the drawn picture.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        handleSize = 14 * density;
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Shows the bitmap fitted in the view, with the frame kept from cropRect when it fits the
     * bitmap, or else the initial frame. A null bitmap shows nothing.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // Read and cleared before any check, so a kept frame is used at most once, even when the
        // bitmap is null or the frame does not fit.
        RectF keep = cropRect;
        cropRect = null;
        if (bm != null) {
            // Only a non-empty frame wholly inside the new bitmap is kept; a frame from a larger
            // picture falls back to the initial frame.
            if (keep != null && !keep.isEmpty() && new RectF(0, 0, bm.getWidth(), bm.getHeight()).contains(keep)) {
                frame.set(keep);
            } else {
                frame.set(0, 0, bm.getWidth(), bm.getHeight());
                // E.g. a 1280-wide bitmap with initialFrameScale 0.8 gives an inset of 128 on each
                // side.
                float insetX = bm.getWidth() * (1 - initialFrameScale) / 2;
                float insetY = bm.getHeight() * (1 - initialFrameScale) / 2;
                frame.inset(insetX, insetY);
                // The ratio is applied after the inset, so the initial frame can be smaller than
                // initialFrameScale alone gives.
                fitRatio();
            }
        }
        invalidate();
    }

    /**
     * The initial frame covers this part of the image in both dimensions, centred.
     */
    public void setInitialFrameScale(float initialFrameScale) {
        this.initialFrameScale = initialFrameScale;
    }

    public void setCropMode(CropMode mode) {
        // Clears the ratio; the current frame keeps its size and shape.
        ratioX = 0;
        ratioY = 0;
        invalidate();
    }

    /**
     * The frame keeps the ratio width:height from now on; the current frame shrinks about its
     * centre to the largest frame of that ratio.
     */
    public void setImageSize(int width, int height) {
        // A zero or negative side means any ratio, since fitRatio and resizeFrame skip the ratio
        // then.
        ratioX = width;
        ratioY = height;
        // Without a bitmap the ratio is only stored; the next setImageBitmap applies it to the
        // initial frame.
        if (bitmap != null) {
            fitRatio();
        }
        invalidate();
    }

    public void setMinFrameSizeInPx(int minFrameSize) {
        this.minFrameSize = minFrameSize;
    }

    public void setHandleSizeInDp(int handleSizeInDp) {
        // Converted once; the handles keep this pixel size until the next call, even if density
        // changes.
        handleSize = handleSizeInDp * getResources().getDisplayMetrics().density;
    }

    public void setGuideShowMode(GuideShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The frame in the bitmap's pixels, rounded to whole pixels; null when there is no bitmap.
     */
    public RectF getActualCropRect() {
        if (bitmap == null) {
            return null;
        }
        // The frame's edges lie within 0..width and 0..height, which are whole numbers, so
        // rounding cannot push an edge outside, e.g. 1279.6 becomes 1280.
        return new RectF(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    /**
     * The view's bitmap cut to getActualCropRect(). Throws IllegalStateException without a bitmap.
     */
    public static Bitmap cropBitmap(CropImageView view) {
        Bitmap source = view.bitmap;
        if (source == null) {
            throw new IllegalStateException("No bitmap to crop");
        }
        RectF rect = view.getActualCropRect();
        // The rounded edges make these casts exact and keep the cut within the source bitmap.
        return Bitmap.createBitmap(source, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
    }

    /**
     * Writes the bitmap as PNG to uri. Throws when the uri can't be opened or the PNG not written.
     */
    public static void saveBitmap(CropImageView view, Bitmap bitmap, Uri uri) throws IOException {
        // try-with-resources closes the stream whether compress succeeds, returns false or throws.
        try (OutputStream out = view.getContext().getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + uri);
            }
        }
    }

    /**
     * Posts the error to the view's handler, so the callback's onError runs on the main thread.
     */
    public static void postError(CropImageView view, CropErrorCallback callback, Throwable error) {
        // Can be called from the executor's thread, because handler is bound to the main looper.
        view.handler.post(new CropErrorRunnable(view, callback, error));
    }

    /**
     * Shrinks the frame about its centre to the largest frame of the ratio, when one is set.
     */
    private void fitRatio() {
        // No ratio set, so the frame is left as it is.
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        float width = frame.width();
        float height = frame.height();
        // Cross products avoid dividing: a frame wider than the ratio loses width, otherwise
        // height, e.g. 1280x720 at 4:3 becomes 960x720.
        if (width * ratioY > height * ratioX) {
            width = height * ratioX / ratioY;
        } else {
            height = width * ratioY / ratioX;
        }
        // The centre is kept and the frame only shrinks, so it stays inside the bitmap.
        float centerX = frame.centerX();
        float centerY = frame.centerY();
        frame.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    /**
     * Computes where FIT_CENTER draws the bitmap: scaled to fit inside the padding, centred.
     */
    private void fitImage() {
        // Recomputed on every touch and draw because the view's size and padding can change
        // between layouts.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller factor makes both sides fit, e.g. 1280x720 in 640x480 gives 0.5 and a 60 px
        // band above and below.
        scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        imageLeft = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2;
        imageTop = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a bitmap lets the touch go to the parent.
        if (bitmap == null) {
            return false;
        }
        fitImage();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = imageLeft + frame.left * scale;
                float top = imageTop + frame.top * scale;
                float right = imageLeft + frame.right * scale;
                float bottom = imageTop + frame.bottom * scale;
                // The corner test runs first, so a touch near a corner inside the frame resizes
                // rather than moves.
                boolean nearLeft = Math.abs(x - left) <= handleSize;
                boolean nearRight = Math.abs(x - right) <= handleSize;
                boolean nearTop = Math.abs(y - top) <= handleSize;
                boolean nearBottom = Math.abs(y - bottom) <= handleSize;
                // A horizontal and a vertical edge must both be near, so only corners resize; a
                // touch near one edge inside the frame moves it.
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    touchMode = TOUCH_RESIZE;
                    resizeLeft = nearLeft;
                    resizeTop = nearTop;
                } else if (x >= left && x <= right && y >= top && y <= bottom) {
                    touchMode = TOUCH_MOVE;
                } else {
                    touchMode = TOUCH_NONE;
                    // Returning false from ACTION_DOWN means the rest of this gesture is not
                    // delivered to the view.
                    return false;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // The view-pixel delta divided by scale is in bitmap pixels, e.g. 30 px at
                    // scale 0.5 moves the frame 60 bitmap pixels.
                    moveFrame((x - lastX) / scale, (y - lastY) / scale);
                } else if (touchMode == TOUCH_RESIZE) {
                    // Resize takes the absolute touch point, not a delta, so the corner follows
                    // the finger.
                    resizeFrame((x - imageLeft) / scale, (y - imageTop) / scale);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, are consumed without changing the frame.
        return true;
    }

    /**
     * Moves the frame by dx, dy bitmap pixels, stopping at the image's edges.
     */
    private void moveFrame(float dx, float dy) {
        // Clamps the offset so the frame stays inside the bitmap; its size never changes here.
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to x, y (bitmap pixels) while the opposite corner stays. The frame
     * stays inside the image, not below the minimum size, and keeps its ratio when one is set.
     */
    private void resizeFrame(float x, float y) {
        float anchorX = resizeLeft ? frame.right : frame.left;
        float anchorY = resizeTop ? frame.bottom : frame.top;
        // Room from the anchor to the image edge in the drag direction; the frame may not grow
        // past it.
        float roomX = resizeLeft ? anchorX : bitmap.getWidth() - anchorX;
        float roomY = resizeTop ? anchorY : bitmap.getHeight() - anchorY;
        // Dragging past the anchor gives a negative size, which the minimum below then lifts.
        float width = resizeLeft ? anchorX - x : x - anchorX;
        float height = resizeTop ? anchorY - y : y - anchorY;
        // E.g. a minFrameSize of 50 at scale 0.5 gives 100 bitmap pixels.
        float min = minFrameSize / scale;
        if (ratioX > 0 && ratioY > 0) {
            // The side pulled further leads; the other follows the ratio.
            width = Math.max(width, height * ratioX / ratioY);
            // Both sides end at least min: for 16:9 the width floor is min*16/9, so the height is
            // min.
            width = Math.max(width, Math.max(min, min * ratioX / ratioY));
            // Room is applied after the minimum, so with less room than the minimum the frame goes
            // below the minimum to stay inside.
            width = Math.min(width, Math.min(roomX, roomY * ratioX / ratioY));
            height = width * ratioY / ratioX;
        } else {
            // Without a ratio each side is floored and capped alone; here too room wins over the
            // minimum.
            width = Math.min(Math.max(width, min), roomX);
            height = Math.min(Math.max(height, min), roomY);
        }
        float left = resizeLeft ? anchorX - width : anchorX;
        float top = resizeTop ? anchorY - height : anchorY;
        frame.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first so the overlay, frame and handles go on top of it.
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        fitImage();
        float imageRight = imageLeft + bitmap.getWidth() * scale;
        float imageBottom = imageTop + bitmap.getHeight() * scale;
        float left = imageLeft + frame.left * scale;
        float top = imageTop + frame.top * scale;
        float right = imageLeft + frame.right * scale;
        float bottom = imageTop + frame.bottom * scale;

        // Dim the image outside the frame.
        canvas.drawRect(imageLeft, imageTop, imageRight, top, overlayPaint);
        // Top and bottom bands span the image's full width, and the side bands only the frame's
        // height, so no area is dimmed twice.
        canvas.drawRect(imageLeft, bottom, imageRight, imageBottom, overlayPaint);
        canvas.drawRect(imageLeft, top, left, bottom, overlayPaint);
        canvas.drawRect(right, top, imageRight, bottom, overlayPaint);

        // Guides show only while a move or resize is in progress.
        if (guideShowMode == GuideShowMode.SHOW_ON_TOUCH && touchMode != TOUCH_NONE) {
            float thirdX = (right - left) / 3;
            float thirdY = (bottom - top) / 3;
            canvas.drawLine(left + thirdX, top, left + thirdX, bottom, guidePaint);
            canvas.drawLine(left + 2 * thirdX, top, left + 2 * thirdX, bottom, guidePaint);
            canvas.drawLine(left, top + thirdY, right, top + thirdY, guidePaint);
            canvas.drawLine(left, top + 2 * thirdY, right, top + 2 * thirdY, guidePaint);
        }

        canvas.drawRect(left, top, right, bottom, framePaint);
        // Handles are drawn with handleSize as diameter while touches count up to handleSize away,
        // so the grab area is larger than the circle.
        float radius = handleSize / 2;
        canvas.drawCircle(left, top, radius, handlePaint);
        canvas.drawCircle(right, top, radius, handlePaint);
        canvas.drawCircle(left, bottom, radius, handlePaint);
        canvas.drawCircle(right, bottom, radius, handlePaint);
    }
}
