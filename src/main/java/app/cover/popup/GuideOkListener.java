/*
 * Click handler for the accept button of the first-run guide: it records that the guide has been
 * seen, closes the dialog and asks the activity to request its permissions.
 */
package app.cover.popup;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.calvitec.cover.activity.CoverActivity;

public class GuideOkListener implements View.OnClickListener {
    public final CoverActivity activity;
    public final SharedPreferences preferences;
    public final Dialog dialog;

    public GuideOkListener(CoverActivity activity, SharedPreferences preferences, Dialog dialog) {
        this.activity = activity;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.v("CoverActivity", "okBtn onClick");
        SharedPreferences.Editor editor = preferences.edit();
        // Writing false under isAppFirstGuide marks the guide as done in the preferences passed in
        // by the caller.
        editor.putBoolean("isAppFirstGuide", false);
        // commit writes synchronously, so the flag is stored before the dialog closes and the
        // permission request starts.
        editor.commit();
        dialog.dismiss();
        activity.requestPermissions();
    }
}
