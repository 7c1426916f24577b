package app.cover.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.cover.activity.CoverActivity;

/**
 * Original size option: it sets pendingFlag and leaves the output size unchanged before
 * confirming.
 */
public class OriginalSizeListener implements View.OnClickListener {
    public final CoverActivity activity;
    public final PopupWindow window;

    public OriginalSizeListener(CoverActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();

        activity.pendingFlag = true;
        activity.confirmTranscode();
    }
}
