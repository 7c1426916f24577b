/*
 * Loads a Kuaishou splash-screen ad at construction and shows it by putting the fragment the ad
 * provides into the caller's container. Load and show errors reach the caller's listener only when
 * adTag is the empty string, with the code and message joined. The state listener hears of each
 * error under the "ks" label. Ending, skipping and clicking all lead to onAdDismiss, and a click
 * calls onAdClick first.
 */
package com.bravonor.adsdk.ks;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravonor.adsdk.Interface.AdStateListener;
import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

public class KsSplashAdLoader {

    public KjSplashAdListener listener; //注册监听
    public String posId;
    public AdStateListener stateListener;
    public ViewGroup container;
    public String adTag;
    public int adStyle;
    public FragmentActivity activity;

    public KsSplashAdLoader(FragmentActivity activity, String posId, KjSplashAdListener splashListener, AdStateListener stateListener, ViewGroup container, String adTag,int adStyle) {
        this.activity = activity;
        this.posId = posId;
        this.listener = splashListener;
        this.stateListener = stateListener;
        this.container = container;
        this.adTag = adTag;
        this.adStyle  = adStyle;
        loadAd();
    }

    private void loadAd() {
        // posId must parse as a long, or the constructor throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, splashScreenAdListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls loadAd.
     */
    KsLoadManager.SplashScreenAdListener splashScreenAdListener = new KsLoadManager.SplashScreenAdListener() {
        @Override
        public void onError(int code, String msg) {
            //处理各种错误
            if ("".equals(adTag)){
                // The message is the code followed directly by the text, so code 5 with "err"
                // gives "5err". The same string goes to the state listener.
                listener.onFailed(code+msg);
            }
            stateListener.error("ks", code + msg,adTag,posId,String.valueOf(code),adStyle);
        }

        @Override
        public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd ksSplashScreenAd) {
            KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdClick();
                    // A click also ends the splash, so a dismiss follows right after it.
                    listener.onAdDismiss();
                    stateListener.click("ks", posId,"splash");
                }

                @Override
                public void onAdShowStart() {
                    // Here the state listener is told before the caller's listener.
                    stateListener.show("ks",posId,"splash");
                    listener.onAdShow();
                }

                @Override
                public void onAdShowError(int code, String extra) {
                    //处理广告展示的各种错误
                    if ("".equals(adTag)){
                        listener.onFailed(code+extra);
                    }
                    stateListener.error("ks", code + extra,adTag,posId,String.valueOf(code),adStyle);
                }

                @Override
                public void onAdShowEnd() {
                    //广告展示结束
                    listener.onAdDismiss();
                }

                @Override
                public void onSkippedAd() {
                    //点击跳过按钮
                    listener.onAdDismiss();
                }

            };

            // The fragment replaces whatever the container held, using the container's view id as
            // the target.
            Fragment fragment = ksSplashScreenAd.getFragment(interactionListener);
            // Nothing is shown while the activity is finishing. commitAllowingStateLoss lets the
            // transaction go through even after the activity's state has been saved, where a plain
            // commit would throw.
            if (!activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
            }
        }
    };
}
