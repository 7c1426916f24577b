/*
 * Menu handler that closes the popup and opens the video management screen, passing an extra that
 * names the caller.
 */
package app.cover.popup;

import android.content.Intent;
import android.view.View;

import cn.calvitec.cover.activity.ManageVoutActivity;

public class OpenManageVoutListener implements View.OnClickListener{

    public final MenuPopup menu;

    public OpenManageVoutListener(final MenuPopup menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(final View v) {
        menu.popupWindow.dismiss();
        //打开视频管理Manage Vout Activity
        Intent mIntent = new Intent(menu.context, ManageVoutActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        // Unlike the About and Settings handlers, no REORDER_TO_FRONT flag is added here; only
        // this "from" extra identifies the caller.
        mIntent.putExtra("from", "CoverActivity");
        menu.context.startActivity(mIntent);
    }
}
