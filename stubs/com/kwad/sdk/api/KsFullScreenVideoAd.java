// Stand-in for the Kuaishou ad SDK's KsFullScreenVideoAd: a placeholder full-screen video ad, no
// network.
package com.kwad.sdk.api;

/**
 * One full-screen video ad, always ready. It keeps the interaction listener it is given, so a
 * caller can play its events.
 */
public class KsFullScreenVideoAd {
    public FullScreenVideoAdInteractionListener interactionListener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public boolean isAdEnable() {
        return true;
    }
}
