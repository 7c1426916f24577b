// Stand-in for the ad SDK's AdStateListener: where the splash adapters report shows, clicks and errors.
package com.bravonor.adsdk.Interface;

/**
 * Receives the show, click and error reports of a splash ad, each under its network's tag.
 */
public interface AdStateListener {
    void show(String adType, String posId, String adKind);

    void click(String adType, String posId, String adKind);

    void error(String adType, String msg, String adTag, String posId, String code, int adStyle);
}
