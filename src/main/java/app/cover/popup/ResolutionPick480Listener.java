package app.cover.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.cover.activity.CoverActivity;

/**
 * Resolution option 480: it clears useOriginalSize, sets the output size to 480 and starts the
 * transcode confirmation.
 */
public class ResolutionPick480Listener implements View.OnClickListener {
    public final CoverActivity activity;
    public final PopupWindow window;

    public ResolutionPick480Listener(CoverActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();

        activity.useOriginalSize = false;
        CoverActivity.updateOutputSize(activity,480);
        activity.confirmTranscode();
    }
}
