// Stand-in for the ad SDK's KjFullScreenVideoAdInteractionListener: the full-screen video events its host is told of.
package com.bravonor.adsdk.Interface;

/**
 * Told as a full-screen video ad loads, caches, shows, is clicked, skipped, plays to the end and
 * closes.
 */
public interface KjFullScreenVideoAdInteractionListener {
    void onAdLoadSuccess();

    void onFullVideooCached();

    void onAdShow();

    void onAdVideoClick();

    void onSkippedVideo();

    void onVideoComplete();

    void onAdClose();

    void onFailed(String msg);
}
