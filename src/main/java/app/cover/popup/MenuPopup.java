/*
 * Shows the main menu as a drop-down popup under an anchor view. Each call to show inflates a
 * fresh layout, creates a new PopupWindow stored in popupWindow, and binds four menu entries to
 * listeners. Every listener receives this object. Each one dismisses popupWindow and uses context
 * to start its target.
 */
package app.cover.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.cover.R;

/**
 * 封装我们创建的弹出窗口(PopupWindow)
 */
public class MenuPopup {

    public Context context;
    public View anchorView;
    /**
     * Null until show() runs; the listeners dereference it on click, so they depend on show()
     * having been called first.
     */
    public PopupWindow popupWindow;

    public MenuPopup(final Context context, final View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_layout, null);
        // The final true makes the popup focusable, so it takes key events such as Back while it
        // is open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView voutTextView = (TextView) contentView.findViewById(R.id.popup_window_vout_text_view_id);
        TextView joinQqTextView = (TextView) contentView.findViewById(R.id.popup_window_join_qq_text_view_id);
        TextView settingsTextView = (TextView) contentView.findViewById(R.id.popup_window_settings_text_view_id);
        TextView aboutTextView = (TextView) contentView.findViewById(R.id.popup_window_about_text_view_id);

        voutTextView.setOnClickListener(new OpenManageVoutListener(this));
        joinQqTextView.setOnClickListener(new JoinQqClickListener(this));
        settingsTextView.setOnClickListener(new OpenSettingsClickListener(this));
        aboutTextView.setOnClickListener(new OpenAboutClickListener(this));

        // The popup is placed 30 pixels below the anchor's bottom edge with no horizontal shift.
        popupWindow.showAsDropDown(anchorView, 0, 30);
    }
}
