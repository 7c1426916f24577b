// Stand-in for the ad SDK's DrawModelAd: one draw ad as handed to the host.
package com.bravonor.adsdk.Interface;

/**
 * One loaded draw ad. The project calls nothing on it; DrawModelAdData is the one kind.
 */
public interface DrawModelAd {
}
