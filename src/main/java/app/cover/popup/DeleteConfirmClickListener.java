/*
 * Handles the confirm button of the delete dialog. It closes the dialog, then walks the activity's
 * shared fileItems list. Each checked entry has its file deleted, is rescanned as media, and is
 * removed from the list. Finally the grid adapter is refreshed.
 */
package app.cover.popup;

import android.util.Log;
import android.view.View;

import app.media.cover.dialog.ConfirmDialog;
import app.media.util.AppUtils;

import cn.calvitec.cover.activity.ManageVoutActivity;

import java.util.Iterator;
import java.util.Map;

public class DeleteConfirmClickListener implements View.OnClickListener {

    /**
     * Owner of fileItems and mGridAdapter, both of which onClick reads and changes.
     */
    public final ManageVoutActivity activity;
    public final ConfirmDialog dialog;

    @Override
    // ВЫЗЫВАЕТСЯ
    // при клике на кнопку подтверждения удаления в диалоге-окне подтверждения удаления
    // Удаляет все отмеченные (чекнутые в окне выбора видео) файлы видео
    public void onClick(View v) {
        Log.v("ManageVoutActivity", "mDialogButtonConfirm onClick");
        // The dialog is closed before the deletions start, so it is gone even if a deletion
        // throws.
        dialog.dismiss();

        // The explicit iterator lets entries be removed while the list is walked; removing through
        // the list itself here would throw ConcurrentModificationException.
        Iterator<Map<String, Object>> iterator = activity.fileItems.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            // Null entries and unchecked entries are left in the list untouched.
            if (null != map && (boolean)map.get("gridview_checkbox")) {
                AppUtils.deleteFile((String) map.get("gridview_file_url"));
                // The same path is rescanned after deletion so the media index stops listing the
                // file.
                AppUtils.scanMediaFile(activity, (String) map.get("gridview_file_url"));
                iterator.remove();
            }
        }
        // A single refresh runs after all removals; with nothing checked it still runs and redraws
        // an unchanged grid.
        activity.mGridAdapter.notifyDataSetChanged();

    }

    public DeleteConfirmClickListener(final ManageVoutActivity activity,
                                      final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
