/*
 * Menu action that opens the rename dialog for the popup's file: it closes the popup menu, shows a
 * RenameDialog, fills its title and name field from the holder's path, and wires the two buttons
 * to RenameCancelListener and RenameConfirmListener, which share this dialog and holder.
 */
package app.cover.popup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.media.cover.dialog.RenameDialog;
import app.media.util.AppUtils;
import cn.calvitec.cover.R;

public class RenameClickListener implements View.OnClickListener {
    public final VoutInfoPopup holder;

    public RenameClickListener(VoutInfoPopup holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.popupWindow.dismiss();
        final RenameDialog dialog = new RenameDialog(holder.context);
        dialog.show();
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.rename_dialog_title_text_view_id);
        EditText dialogFileName = (EditText) dialog.findViewById(
                R.id.rename_dialog_filename_edit_text_id);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.rename_dialog_cancel_button_id);
        Button dialogButtonConfirm = (Button) dialog.findViewById(
                R.id.rename_dialog_confirm_button_id);
        String title = holder.context.getString(R.string.transcode_activity_rename_btn_text);
        // With a null path the name field stays empty and the title carries no extension;
        // otherwise the field gets only the name part and the title shows the extension as
        // "(.ext)", so the user edits the name without the extension.
        if (null != holder.filePath) {
            String nameOnly = AppUtils.getFileNameWithoutExtension(holder.filePath);
            String nameSuffix = AppUtils.getFileExtension(holder.filePath);
            dialogFileName.setText(nameOnly);
            title += "(." + nameSuffix + ")";
        }
        dialogTitle.setText(title);

        dialogButtonCancel.setText(R.string.activity_dialog_cancel);
        dialogButtonConfirm.setText(R.string.activity_dialog_confirm);
        dialogButtonCancel.setOnClickListener(new RenameCancelListener(holder, dialog));
        // The confirm listener gets the EditText itself, not its text, so it reads whatever the
        // user has typed at the moment of confirming.
        dialogButtonConfirm.setOnClickListener(new RenameConfirmListener(holder, dialogFileName,
                dialog));
    }
}
