/*
 * Requests draw-style ads from the KsAdSDK load manager as soon as it is constructed, asking for
 * the slot's ad count. Each returned ad is wrapped in a DrawModelAdData carrying a fresh id and
 * the native listener. The whole list goes to the draw listener in one call. A load error reaches
 * both listeners, while an empty result reaches only the draw listener.
 */
package com.bravonor.adsdk.ks;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bravonor.adsdk.Interface.DrawModelAd;
import com.bravonor.adsdk.Interface.DrawModelListener;
import com.bravonor.adsdk.Interface.NativeListener;
import com.bravonor.adsdk.TTAd.DrawModelAdData;
import com.bravonor.adsdk.bean.DrawSlot;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KsDrawAdLoader {
    public Activity activity;
    public DrawModelListener drawListener; //注册监听
    public NativeListener nativeListener; //注册监听
    public String posId;
    public DrawSlot drawSlot;
    public KsDrawAdLoader(Activity activity, String posId, DrawSlot drawSlot, DrawModelListener drawModelListener, NativeListener nativeListener) {
        this.activity = activity;
        this.posId = posId;
        this.drawSlot = drawSlot;
        this.drawListener = drawModelListener;
        this.nativeListener = nativeListener;
        loadAd();
    }


    private void loadAd() {

        // posId must parse as a decimal long. Otherwise Long.parseLong throws
        // NumberFormatException from inside the constructor.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId))
                .adNum(drawSlot.getAdNum()).build();
        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int code, String msg) {
                drawListener.onError(msg);
                nativeListener.error("ks", msg, posId, String.valueOf(code));
            }

            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                // A null or empty list counts as no match, and the native listener is not told.
                if (list != null && !list.isEmpty()) {
                    ArrayList<DrawModelAd> drawModelAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        DrawModelAdData drawModelAdData = new DrawModelAdData(activity, null, list.get(i), posId,1);
                        // Removing the dashes from a random UUID turns its 8-4-4-4-12 groups into
                        // one 32-character hex id per ad.
                        drawModelAdData.setNativeUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                        drawModelAdData.setNativeListener(nativeListener);
                        drawModelAds.add(drawModelAdData);
                    }
                    drawListener.onNativeDrawAdLoad(drawModelAds);
                } else {
                    drawListener.onError("未匹配到合适的广告，请稍后再试");
                }
            }
        });
    }
}
