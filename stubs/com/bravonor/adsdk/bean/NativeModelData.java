// Stand-in for the ad SDK's NativeModelData: one feed ad as handed to the host, its view and its uuid.
package com.bravonor.adsdk.bean;

import android.view.View;

/**
 * One loaded feed ad: the view to show and the id its show and click reports carry.
 */
public class NativeModelData {
    public View view;
    public String nativeUuid;

    public void setView(View view) {
        this.view = view;
    }

    public void setNativeUuid(String nativeUuid) {
        this.nativeUuid = nativeUuid;
    }

    public String getNativeUuid() {
        return nativeUuid;
    }
}
