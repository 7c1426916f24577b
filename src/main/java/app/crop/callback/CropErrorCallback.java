package app.crop.callback;

/**
 * Told when a crop or the save of its result fails.
 */
public interface CropErrorCallback {
    void onError(Throwable th);
}
