/*
 * Clickable text span that opens the bundled privacy page from the app's assets through
 * CoverActivity.openWebPage, titled with the privacy title string from the activity's resources.
 */
package app.cover.popup;

import android.text.style.ClickableSpan;
import android.view.View;

import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.CoverActivity;

public class PrivacyLinkSpan extends ClickableSpan {
    public final CoverActivity activity;

    public PrivacyLinkSpan(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CoverActivity.openWebPage(activity, "file:///android_asset/cover_video_privacy.html",
                (String) activity.getText(R.string.about_activity_privacy_title));
    }
}
