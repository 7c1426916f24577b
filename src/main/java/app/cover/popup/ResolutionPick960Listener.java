package app.cover.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.cover.activity.CoverActivity;

/**
 * Resolution option 960: it clears useOriginalSize, sets the output size to 960 and starts the
 * transcode confirmation.
 */
public class ResolutionPick960Listener implements View.OnClickListener {
    public final CoverActivity activity;
    public final PopupWindow window;

    public ResolutionPick960Listener(CoverActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();

        activity.useOriginalSize = false;
        CoverActivity.updateOutputSize(activity,960);
        activity.confirmTranscode();
    }
}
