/*
 * Loads feed ads from the KsAdSDK load manager at construction, sized to GlobalConstants.Width and
 * asking for count ads. Each returned ad becomes a NativeModelData holding its feed view and a
 * fresh dash-free UUID. It is then given muted video playback and an interaction listener, and
 * added to ads. The filled list goes to the model listener in one reqSuccess call. Clicks and
 * shows are passed to the model listener with a view, and to the native listener tagged with that
 * ad's id.
 */
package com.bravonor.adsdk.ks;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravonor.adsdk.Interface.NativeListener;
import com.bravonor.adsdk.Interface.NativeModelListener;
import com.bravonor.adsdk.bean.NativeModelData;
import com.bravonor.adsdk.global.GlobalConstants;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KsFeedAdLoader {
    public Context context;
    public NativeModelListener modelListener; //注册监听
    public NativeListener nativeListener; //注册监听
    public String posId;
    /**
     * Raw list of NativeModelData, one per returned ad. loadAd runs once per instance, so the list
     * holds a single batch.
     */
    public ArrayList ads = new ArrayList();
    public int count;

    public KsFeedAdLoader(Context context, String posId, NativeModelListener nativeModelListener, NativeListener nativeListener, int count) {
        this.context = context;
        this.posId = posId;
        this.modelListener = nativeModelListener;
        this.nativeListener = nativeListener;
        this.count = count;
        loadAd();
    }

    private void loadAd() {
        // posId must parse as a long, or the constructor throws NumberFormatException.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).width(GlobalConstants.Width)
                .adNum(count).build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                modelListener.reqError(msg);
                nativeListener.error("ks",msg,posId,String.valueOf(code));
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                // A null or empty result is reported to both listeners, the native listener
                // getting an empty code string.
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        NativeModelData modelData = new NativeModelData();
                        View view = list.get(i).getFeedView(context);
                        KsFeedAd ksFeedAd = list.get(i);
                        modelData.setView(view);
                        modelData.setNativeUuid(UUID.randomUUID().toString().replaceAll("-",""));
                        // The callbacks set up here read the id from modelData only when they
                        // fire, so their reports match this entry in ads.
                        bindFeedAdData(ksFeedAd,modelData);
                        ads.add(modelData);
                    }
                    modelListener.reqSuccess(ads);
                } else {
                    modelListener.reqError("ad is null!");
                    nativeListener.error("ks","ad is null!",posId,"");
                }
            }
        });
    }

    //图文播放
    private void bindFeedAdData(KsFeedAd ksFeedAd, NativeModelData modelData) {
        // Videos play muted and do not start on their own on a non-Wi-Fi connection.
        boolean videoSoundEnable = false;

        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(videoSoundEnable) //无声视频
                .dataFlowAutoStart(false) //是否在非wifi情况下自动播放
                .build();
        ksFeedAd.setVideoPlayConfig(videoPlayConfig);

        // The view passed to onAdClick and onAdShow is the one returned by this call.
        View feedView = ksFeedAd.getFeedView(context);

        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                modelListener.onAdClick(feedView);
                // The report carries the "xxl" slot label and this ad's id, with 0 and empty
                // strings in the remaining places.
                nativeListener.click("ks",0,"","",posId,"xxl",modelData.getNativeUuid());

            }

            @Override
            public void onAdShow() {
                modelListener.onAdShow(feedView);
                nativeListener.show("ks",0,"","",posId,"xxl",modelData.getNativeUuid());
            }

            // Dislike clicks are ignored.
            @Override
            public void onDislikeClicked() {

            }
        });
    }
}
