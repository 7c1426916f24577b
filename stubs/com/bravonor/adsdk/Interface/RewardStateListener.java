// Stand-in for the ad SDK's RewardStateListener: where the video adapters report readiness, shows, clicks and errors.
package com.bravonor.adsdk.Interface;

/**
 * Receives the reports of full-screen and reward video ads, each under its network's tag.
 */
public interface RewardStateListener {
    void readyShow(boolean ready, Object ad, String adType);

    void show(String adType, String posId, String adKind);

    void click(String adType, String posId, String adKind);

    void error(String adType, String msg, String adTag, String posId, String code, int adStyle);
}
