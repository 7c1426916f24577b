// Stand-in for the ad SDK's RewardVideoADListener: the reward video events its host is told of.
package com.bravonor.adsdk.Interface;

/**
 * Told as a reward video ad loads, caches, shows, is clicked, plays to the end and closes.
 */
public interface RewardVideoADListener {
    void videoLoadSuccess();

    void videoCached();

    void videoADShow();

    void videoADClick();

    void videoRewardVerify();

    void videoPlayComplete();

    void videoAdClose();

    void videoAdFailed(String msg);
}
