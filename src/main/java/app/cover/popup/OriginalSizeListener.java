package app.cover.popup;

import android.view.View;
import android.widget.PopupWindow;

import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.activity.CoverActivity;

/**
 * Original size option: it sets useOriginalSize and the output size to the input's before confirming,
 * so the re-scale stage keeps the input size whatever an earlier run chose.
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

        activity.useOriginalSize = true;
        CalviTec.outputWidth = CalviTec.inputWidth;
        CalviTec.outputHeight = CalviTec.inputHeight;
        activity.confirmTranscode();
    }
}
