/*
 * Click handler for the popup menu entry that closes the popup and opens an external app through a
 * custom-scheme URI, built from a fixed prefix with a group key appended.
 */
package app.cover.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class JoinQqClickListener implements View.OnClickListener {

    public final MenuPopup menu;

    public JoinQqClickListener(final MenuPopup menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.popupWindow.dismiss();
        //外部Intent访问QQ群-------------------------
        Intent intent =  new Intent();
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
                + "YOUR_QQ_GROUP_KEY";
        intent.setData(Uri.parse(url));
        // If no app can handle the URI, or the start fails, the exception is swallowed and the
        // click does nothing further.
        try { menu.context.startActivity(intent); } catch (Exception ignored) { }
    }
}
