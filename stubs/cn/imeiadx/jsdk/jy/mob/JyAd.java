// Stand-in for the Jy ad network's JyAd: makes placeholder ad views, no network.
package cn.imeiadx.jsdk.jy.mob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes Jy ad views.
 */
public class JyAd {

    /**
     * Returns a placeholder JyAdView, then tells listener onADReceive and onADExposure on the main
     * thread. The size and the last argument are not used here.
     */
    public static JyAdView initNormalAdView(Context context, String posId, int width, int height, JyAdListener2 listener, boolean option) {
        JyAdView adView = new JyAdView(context, listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
        return adView;
    }
}
