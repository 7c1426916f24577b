/*
 * Loads one Kuaishou full-screen video ad at construction and passes its lifecycle to the caller's
 * listener and to a state listener under the "ks" label. After a load, only the first ad in the
 * list is kept in fullScreenAd. bindAd then reports it ready, attaches the interaction listener
 * and starts the polling timer that fires onFullVideooCached. Load failures reach the caller's
 * listener only when adTag is the empty string, while the state listener hears of every failure.
 */
package com.bravonor.adsdk.ks;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bravonor.adsdk.Interface.KjFullScreenVideoAdInteractionListener;
import com.bravonor.adsdk.Interface.RewardStateListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KsFullScreenAdLoader {
    public KjFullScreenVideoAdInteractionListener listener;
    public String posId;
    public KsFullScreenVideoAd fullScreenAd;
    public Timer timer;
    public RewardStateListener stateListener;
    public String adTag;
    public int adStyle;

    public KsFullScreenAdLoader(Activity activity, String posId, KjFullScreenVideoAdInteractionListener listener, RewardStateListener stateListener, String adTag, int adstyle) {
        this.posId = posId;
        this.listener = listener;
        this.stateListener = stateListener;
        this.adTag = adTag;
        this.adStyle = adstyle;
        loadAd();
    }

    private void loadAd() {
        fullScreenAd = null;

        // posId must parse as a long, or the constructor throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();

        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // If the SDK gives no load manager, nothing is requested and neither listener is ever
        // called.
        if (loadManager != null) {
            loadManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    // With a non-empty adTag, only the state listener learns of the error, along
                    // with the SDK's numeric code as a string.
                    if ("".equals(adTag)){
                        listener.onFailed(msg);
                    }
                    stateListener.error("ks", msg,adTag,posId, String.valueOf(code),adStyle);
                }

                @Override
                public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                    // Only the first ad is used and any others are ignored. A null or empty list
                    // is reported with the fixed code "40409".
                    if (list != null && list.size() > 0) {
                        fullScreenAd = list.get(0);
                        bindAd(fullScreenAd);
                    } else {
                        if ("".equals(adTag)){
                            listener.onFailed("未匹配到合适广告，请稍后再试");
                        }
                        stateListener.error("ks", "未匹配到合适广告，请稍后再试",adTag,posId,"40409",adStyle);
                    }
                }
            });
        }
    }

    private void bindAd(KsFullScreenVideoAd fullScreenAd) {
        if (fullScreenAd != null) {

            // Success and readiness are reported before the interaction listener is attached, and
            // readyShow receives the ad object itself.
            listener.onAdLoadSuccess();
            stateListener.readyShow(true,fullScreenAd,"ks");
            fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdVideoClick();
                    stateListener.click("ks", posId,"fullscreenvideo");
                }

                @Override
                public void onPageDismiss() {
                    // Closing the ad page is what the caller sees as onAdClose.
                    listener.onAdClose();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                }

                @Override
                public void onVideoPlayEnd() {
                    //视频播放完成
                    listener.onVideoComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    // The show is counted when the video starts playing, not when it loads.
                    listener.onAdShow();
                    stateListener.show("ks",posId,"fullscreenvideo");
                }

                @Override
                public void onSkippedVideo() {
                    listener.onSkippedVideo();
                }
            });
            // Polls every second, starting after one second, until the ad reports it is enabled.
            // The timer is then cancelled. It is made here, once an ad has arrived, so a failed
            // load leaves no timer thread. The callback runs on the Timer's background thread, not
            // the UI thread.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The check reads the field, which at this point holds the same ad that was
                    // passed to bindAd.
                    if (KsFullScreenAdLoader.this.fullScreenAd.isAdEnable()) {
                        listener.onFullVideooCached();
                        timer.cancel();
                    }
                }
            }, 1000,1000);
        }
    }
}
