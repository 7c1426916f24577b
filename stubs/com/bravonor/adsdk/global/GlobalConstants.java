// Stand-in for the ad SDK's GlobalConstants: the ad width the adapters ask for.
package com.bravonor.adsdk.global;

/**
 * Values shared by the ad adapters.
 */
public class GlobalConstants {
    /**
     * Width in pixels asked of feed ads. Nothing here sets it, so it stays 0.
     */
    public static int Width;
}
