// Stand-in for the ad SDK's NativeListener: where the feed and draw adapters report shows, clicks and errors.
package com.bravonor.adsdk.Interface;

/**
 * Receives the show, click and error reports of feed and draw ads. Shows and clicks carry the
 * item's uuid.
 */
public interface NativeListener {
    void show(String adType, int index, String title, String description, String posId, String adKind, String nativeUuid);

    void click(String adType, int index, String title, String description, String posId, String adKind, String nativeUuid);

    void error(String adType, String msg, String posId, String code);
}
