// Stand-in for the ad SDK's KjSplashAdListener: the splash ad events its host is told of.
package com.bravonor.adsdk.Interface;

/**
 * Told when a splash ad fails, shows, is clicked or is dismissed.
 */
public interface KjSplashAdListener {
    void onFailed(String msg);

    void onAdShow();

    void onAdClick();

    void onAdDismiss();

    void onAdReWard(int i);
}
