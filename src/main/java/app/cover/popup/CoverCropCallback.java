/*
 * Receives crop failures for the cover screen; onError only writes the throwable to the debug log
 * under the CoverActivity tag and shows nothing on screen.
 */
package app.cover.popup;

import android.util.Log;

import app.crop.callback.CropPostCallback;
import cn.calvitec.cover.activity.CoverActivity;

public class CoverCropCallback implements CropPostCallback {
    public final CoverActivity activity;

    public CoverCropCallback(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable th) {
        Log.d("CoverActivity", "doCropPicture onError " + th);
    }
}
