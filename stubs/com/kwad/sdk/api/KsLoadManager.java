// Stand-in for the Kuaishou ad SDK's KsLoadManager: answers every load at once with placeholder
// ads, no network.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Loads ads. Each load answers its listener before it returns, with as many placeholder ads as the
 * scene asks; a scene asking for 0 gets an empty list (a splash load gets onError).
 */
public class KsLoadManager {

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> list);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> list);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        if (scene.adNum > 0) {
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        } else {
            listener.onError(0, "no ad");
        }
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        listener.onFeedAdLoad(ads(scene, KsFeedAd::new));
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        listener.onDrawAdLoad(ads(scene, KsDrawAd::new));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        listener.onFullScreenVideoAdLoad(ads(scene, KsFullScreenVideoAd::new));
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        listener.onRewardVideoAdLoad(ads(scene, KsRewardVideoAd::new));
    }

    /**
     * As many placeholder ads as the scene asks for.
     */
    private static <T> List<T> ads(KsScene scene, Supplier<T> ad) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) {
            list.add(ad.get());
        }
        return list;
    }
}
