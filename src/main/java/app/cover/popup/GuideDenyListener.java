/*
 * Click handler for the deny button of the first-run guide dialog: it logs the click, closes the
 * dialog and then finishes the activity, so declining the guide leaves the screen.
 */
package app.cover.popup;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import cn.calvitec.cover.activity.CoverActivity;

public class GuideDenyListener implements View.OnClickListener {
    public final CoverActivity activity;
    public final Dialog dialog;

    public GuideDenyListener(CoverActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("CoverActivity", "denyBtn onClick");
        dialog.dismiss();
        activity.finish();
    }
}
