package app.cover.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Puts a row's thumbnail Bitmap into its ImageView, which SimpleAdapter cannot do; every other
 * value is left to SimpleAdapter.
 */
public class ThumbnailViewBinder implements SimpleAdapter.ViewBinder {
    public final Context context;

    public ThumbnailViewBinder(Context context) {
        this.context = context;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Returning false for every other pair lets SimpleAdapter bind text and image resource ids
        // itself; true means this view is done.
        if (view instanceof ImageView && data instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) data);
            return true;
        }
        return false;
    }
}
