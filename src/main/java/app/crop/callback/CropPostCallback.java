package app.crop.callback;

/**
 * Told after the cropped bitmap is saved; a failed save goes to onError.
 */
public interface CropPostCallback extends CropErrorCallback {
}
