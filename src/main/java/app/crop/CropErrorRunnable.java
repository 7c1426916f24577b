/*
 * Wraps a crop failure so it can be posted to a handler, and runs the callback's onError with the
 * stored Throwable on whichever thread executes it.
 */
package app.crop;

import app.crop.callback.CropErrorCallback;

import cn.calvitec.cover.crop.CropImageView;

public class CropErrorRunnable implements Runnable {
    public final CropImageView view;
    public final CropErrorCallback callback;
    public final Throwable error;

    public CropErrorRunnable(CropImageView view, CropErrorCallback callback, Throwable error) {
        super();
        this.view = view;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.onError(error);
    }
}
