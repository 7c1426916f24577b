// Stand-in for the Jy ad network's JyAdView: a plain view showing the word AD, no network.
package cn.imeiadx.jsdk.jy.mob;

import android.content.Context;
import android.widget.TextView;

/**
 * A placeholder ad. It keeps the listener it was made with, so a caller can play its events.
 */
public class JyAdView extends TextView {
    public JyAdListener2 listener;
    public boolean open;

    public JyAdView(Context context, JyAdListener2 listener) {
        super(context);
        this.listener = listener;
        setText("AD");
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
