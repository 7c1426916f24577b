/*
 * Loads one Kuaishou reward video ad at construction and passes its lifecycle to the caller's
 * listener and to a state listener under the "ks" label. Only the first ad from a load is kept in
 * rewardAd. bindAd reports it ready, attaches the interaction listener and starts a timer that
 * polls until the ad is enabled, then calls videoCached. Load failures reach the caller only when
 * adTag is the empty string, while the state listener is told of each one.
 */
package com.bravonor.adsdk.ks;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bravonor.adsdk.Interface.RewardStateListener;
import com.bravonor.adsdk.Interface.RewardVideoADListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KsRewardVideoAdLoader {
    public RewardVideoADListener listener;
    public String posId;
    public KsRewardVideoAd rewardAd;

    public Timer timer;
    public RewardStateListener stateListener;
    public String adTag;
    public int adStyle;

    public KsRewardVideoAdLoader(Activity activity, RewardVideoADListener listener, String posId, String adTag, RewardStateListener stateListener,int adstyle) {
        this.listener = listener;
        this.posId = posId;
        this.adTag = adTag;
        this.stateListener = stateListener;
        this.adStyle = adstyle;
        loadAd();
    }

    private void loadAd() {

        // posId must parse as a long, or the constructor throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();

        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // Without a load manager nothing is requested, and no callback ever arrives.
        if (loadManager != null) {
            loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if ("".equals(adTag)){
                        listener.videoAdFailed(msg);
                    }
                    stateListener.error("ks", msg,adTag,posId, String.valueOf(code),adStyle);

                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                    // Extra ads in the list are ignored. A null or empty list is reported with the
                    // fixed code "40409".
                    if (list != null && list.size() > 0) {
                        rewardAd = list.get(0);
                        bindAd(rewardAd);
                    } else {
                        if ("".equals(adTag)){
                            listener.videoAdFailed("未匹配到合适广告，请稍后再试");
                        }
                        stateListener.error("ks", "未匹配到合适广告，请稍后再试",adTag,posId,"40409",adStyle);
                    }
                }
            });
        }
    }

    private void bindAd(KsRewardVideoAd rewardAd) {
        if (rewardAd != null) {

            // videoLoadSuccess and readyShow come before the interaction listener is attached, and
            // readyShow is handed the ad itself.
            listener.videoLoadSuccess();
            stateListener.readyShow(true,rewardAd,"ks");
            rewardAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.videoADClick();
                    stateListener.click("ks", posId,"rewardVideo");
                }

                @Override
                public void onPageDismiss() {
                    // Closing the ad page maps to videoAdClose.
                    listener.videoAdClose();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                }

                @Override
                public void onVideoPlayEnd() {
                    //视频播放完成
                    listener.videoRewardVerify();
                    listener.videoPlayComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    // The show is reported when playback starts.
                    listener.videoADShow();
                    stateListener.show("ks",posId,"rewardVideo");
                }

                @Override
                public void onRewardVerify() {
                }
            });
            // Polls every second, starting after one second, until the ad is enabled, then cancels
            // the timer. The timer is made here, once an ad has arrived, so a failed load leaves
            // no timer thread. videoCached fires on the Timer's background thread.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // This reads the rewardAd field, the same object that was passed to bindAd.
                    if (KsRewardVideoAdLoader.this.rewardAd.isAdEnable()) {
                        listener.videoCached();
                        timer.cancel();
                    }
                }
            }, 1000,1000);
        }
    }
}
