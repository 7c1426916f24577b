/*
 * Menu handler that closes the popup and opens the Settings screen with the launcher action.
 */
package app.cover.popup;

import android.content.Intent;
import android.view.View;

import cn.calvitec.cover.activity.SettingsActivity;

public class OpenSettingsClickListener implements View.OnClickListener{

    public final MenuPopup menu;

    public OpenSettingsClickListener(final MenuPopup menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.popupWindow.dismiss();
        Intent mIntent = new Intent(menu.context, SettingsActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        // REORDER_TO_FRONT reuses an existing Settings activity from the task rather than adding
        // another.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        menu.context.startActivity(mIntent);
    }
}
