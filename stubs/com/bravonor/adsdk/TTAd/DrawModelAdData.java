// Stand-in for the ad SDK's DrawModelAdData: a DrawModelAd over a Kuaishou KsDrawAd.
package com.bravonor.adsdk.TTAd;

import android.app.Activity;

import com.bravonor.adsdk.Interface.DrawModelAd;
import com.bravonor.adsdk.Interface.NativeListener;
import com.kwad.sdk.api.KsDrawAd;

/**
 * One draw ad handed to the host. It only holds what KsDrawAdLoader gives it.
 */
public class DrawModelAdData implements DrawModelAd {
    public Activity activity;
    /**
     * An ad of another network. KsDrawAdLoader passes null.
     */
    public Object otherAd;
    public KsDrawAd ksDrawAd;
    public String posId;
    public int adType;
    public String nativeUuid;
    public NativeListener nativeListener;

    public DrawModelAdData(Activity activity, Object otherAd, KsDrawAd ksDrawAd, String posId, int adType) {
        this.activity = activity;
        this.otherAd = otherAd;
        this.ksDrawAd = ksDrawAd;
        this.posId = posId;
        this.adType = adType;
    }

    public void setNativeUuid(String nativeUuid) {
        this.nativeUuid = nativeUuid;
    }

    public void setNativeListener(NativeListener nativeListener) {
        this.nativeListener = nativeListener;
    }
}
