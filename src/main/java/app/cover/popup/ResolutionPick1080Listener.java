package app.cover.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.cover.activity.CoverActivity;

/**
 * Resolution option 1080: it clears useOriginalSize, sets the output size to 1080 and starts the
 * transcode confirmation.
 */
public class ResolutionPick1080Listener implements View.OnClickListener {
    public final CoverActivity activity;
    public final PopupWindow window;

    public ResolutionPick1080Listener(CoverActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();

        activity.useOriginalSize = false;
        CoverActivity.updateOutputSize(activity,1080);
        activity.confirmTranscode();
    }
}
