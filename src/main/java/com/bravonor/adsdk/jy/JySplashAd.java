/*
 * Wraps a JyAd splash ad. Construction builds a full-size RelativeLayout and a JyAdView tied to
 * one listener, and that listener drives everything afterwards. On exposure, the ad view and the
 * optional countdown view are moved into the layout, and the layout replaces whatever the caller's
 * container held. Failures, shows and clicks are passed to the caller's splash listener and to the
 * state listener under the "jt" label.
 */
package com.bravonor.adsdk.jy;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.imeiadx.jsdk.jy.mob.JyAd;
import cn.imeiadx.jsdk.jy.mob.JyAdListener2;
import cn.imeiadx.jsdk.jy.mob.JyAdView;

import com.bravonor.adsdk.Interface.AdStateListener;
import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.bravonor.adsdk.Utils.AdReporter;
import com.bravonor.adsdk.view.roundView;

public class JySplashAd {
    public String posId;
    public KjSplashAdListener splashListener; //注册监听
    public JyAdView adView;
    public ViewGroup adContainer;
    public AdStateListener stateListener;
    public RelativeLayout adLayout;
    public roundView roundContainer;
    public String adTag;
    public int adStyle;
    public Activity activity;

    public JySplashAd(Activity activity,String posid , String adTag, KjSplashAdListener splashListener, ViewGroup viewGroup, AdStateListener stateListener, roundView roundContainer, int adStyle) {

        this.activity = activity;
        this.adTag = adTag;
        posId = posid;
        this.splashListener = splashListener;
        adContainer = viewGroup;
        this.stateListener = stateListener;
        this.roundContainer = roundContainer;
        this.adStyle = adStyle;
        createAdView();

    }

    /**
     * The wrapper layout exists before the listener is built. adView is assigned last, and the
     * exposure callback reads that field only when it fires.
     */
    private void createAdView() {
        adLayout = new RelativeLayout(activity);
        adLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        JyAdListener2 listener = new JyAdListener2() {
            @Override
            public void onADReceive() {
                //申请到广告数据
            }
            @Override
            public void onNoAD(String errMsg) {
                //申请广告请求失败
                if ("".equals(adTag)){
                    splashListener.onFailed(errMsg);
                }
                System.out.println();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateListener.error("jt", errMsg,adTag,posId,"",adStyle);
                    }
                });
            }
            @Override
            public void onADExposure() {
                //广告展示出来:容器展示出来
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The ad takes the container's current size in pixels and is pinned to the bottom.
                // A container that has not been laid out yet reports 0 for both sizes.
                lp.width = adContainer.getWidth();
                lp.height = adContainer.getHeight();
                lp.gravity = Gravity.BOTTOM;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            adLayout.addView(adView,lp);
                            adContainer.removeAllViews();
                        if (roundContainer != null) {
                            // A view may have only one parent, and adding one that still has a
                            // parent throws. So the round view's old parent is emptied first,
                            // which also drops any siblings it had there.
                            if (roundContainer.getParent() != null){
                                ((ViewGroup)roundContainer.getParent()).removeAllViews();
                            }
                            adLayout.addView(roundContainer);
                            // The countdown starts only when a round view was supplied.
                            AdReporter.startCountdown(5, splashListener, activity, roundContainer);
                        }
                        if (adLayout.getParent() != null){
                            ((ViewGroup)adLayout.getParent()).removeAllViews();
                        }
                        adContainer.addView(adLayout);
                    }
                });
                // These calls run right away on the callback's thread, so the show can be reported
                // before the posted view changes have run.
                stateListener.show("jt", posId,"splash");
                splashListener.onAdShow();
            }
            @Override
            public void onADClicked() {
                //广告点击
                splashListener.onAdClick();
                // A click also ends the splash, so a dismiss follows straight after the click.
                splashListener.onAdDismiss();
                stateListener.click("jt", posId,"splash");
            }
            @Override
            public void onClosed() {
                //开屏倒计时结束/点击跳过
                splashListener.onAdDismiss();
            }
        };
        adView = JyAd.initNormalAdView(activity,posId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, listener, false);
        adView.setOpen(false);
    }

}
