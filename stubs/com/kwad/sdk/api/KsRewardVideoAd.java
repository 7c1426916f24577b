// Stand-in for the Kuaishou ad SDK's KsRewardVideoAd: a placeholder reward video ad, no network.
package com.kwad.sdk.api;

/**
 * One reward video ad, always ready. It keeps the interaction listener it is given, so a caller
 * can play its events.
 */
public class KsRewardVideoAd {
    public RewardAdInteractionListener interactionListener;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public boolean isAdEnable() {
        return true;
    }
}
