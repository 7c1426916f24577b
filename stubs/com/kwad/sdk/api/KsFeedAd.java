// Stand-in for the Kuaishou ad SDK's KsFeedAd: a placeholder feed ad with a plain view, no network.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/**
 * One feed ad. It keeps the interaction listener it is given, so a caller can play its events.
 */
public class KsFeedAd {
    public View feedView;
    public KsAdVideoPlayConfig videoPlayConfig;
    public AdInteractionListener interactionListener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    /**
     * The ad's view, a plain View made on the first call and tagged with its ad; later calls give
     * the same view.
     */
    public View getFeedView(Context context) {
        if (feedView == null) {
            feedView = new View(context);
            feedView.setTag(this);
        }
        return feedView;
    }

    public void setVideoPlayConfig(KsAdVideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    public void setAdInteractionListener(AdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
