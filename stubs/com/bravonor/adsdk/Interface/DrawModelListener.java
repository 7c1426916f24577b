// Stand-in for the ad SDK's DrawModelListener: the draw ad events its host is told of.
package com.bravonor.adsdk.Interface;

import java.util.List;

/**
 * Told when draw ads arrive or fail.
 */
public interface DrawModelListener {
    void onNativeDrawAdLoad(List<DrawModelAd> list);

    void onError(String msg);
}
