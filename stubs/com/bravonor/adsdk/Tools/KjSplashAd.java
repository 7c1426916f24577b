// Stand-in for the ad SDK's KjSplashAd: the splash entry, which here always loads through the
// project's JySplashAd.
package com.bravonor.adsdk.Tools;

import android.app.Activity;
import android.view.ViewGroup;

import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.bravonor.adsdk.Utils.AdReporter;
import com.bravonor.adsdk.jy.JySplashAd;
import com.bravonor.adsdk.view.roundView;

/**
 * Loads a splash ad into container. The empty ad tag lets a failure reach listener.
 */
public class KjSplashAd {
    public JySplashAd splashAd;

    public KjSplashAd(Activity activity, String posId, ViewGroup container, KjSplashAdListener listener) {
        splashAd = new JySplashAd(activity, posId, "", listener, container, new AdReporter(), new roundView(activity), 0);
    }
}
