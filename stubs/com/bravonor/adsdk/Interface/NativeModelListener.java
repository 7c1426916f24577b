// Stand-in for the ad SDK's NativeModelListener: the feed ad events its host is told of.
package com.bravonor.adsdk.Interface;

import android.view.View;

import com.bravonor.adsdk.bean.NativeModelData;

import java.util.List;

/**
 * Told when feed ads arrive or fail, and when one of their views is shown or clicked.
 */
public interface NativeModelListener {
    void reqSuccess(List<NativeModelData> list);

    void reqError(String msg);

    void onAdShow(View view);

    void onAdClick(View view);
}
