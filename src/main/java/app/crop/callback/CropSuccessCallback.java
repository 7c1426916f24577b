package app.crop.callback;

import android.graphics.Bitmap;

/**
 * Gets the cropped bitmap; a failed crop goes to onError.
 */
public interface CropSuccessCallback extends CropErrorCallback {
    /**
     * The crop result arrives here; a failure arrives through the inherited onError.
     */
    void onSuccess(Bitmap bitmap);
}
