/*
 * Menu handler that closes the popup and opens the About screen with the launcher action.
 */
package app.cover.popup;

import android.content.Intent;
import android.view.View;

import cn.calvitec.cover.activity.AboutActivity;

public class OpenAboutClickListener implements View.OnClickListener {

    public final MenuPopup menu;

    public OpenAboutClickListener(final MenuPopup menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.popupWindow.dismiss();
        Intent mIntent = new Intent(menu.context, AboutActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        // REORDER_TO_FRONT brings an already running About activity to the front instead of
        // stacking another copy.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        menu.context.startActivity(mIntent);
    }
}
