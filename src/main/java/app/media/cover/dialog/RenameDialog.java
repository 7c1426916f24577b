package app.media.cover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.calvitec.cover.R;

/**
 * Rename dialog with a title, a file name field and cancel / confirm buttons; callers fill them in.
 */
public class RenameDialog extends Dialog {
    public RenameDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rename_dialog);
    }
}
