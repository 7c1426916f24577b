// Stand-in for the ad SDK's DrawSlot: what a host asks of a draw ad load.
package com.bravonor.adsdk.bean;

/**
 * A draw ad request: how many ads to load.
 */
public class DrawSlot {
    public int adNum;

    public DrawSlot(int adNum) {
        this.adNum = adNum;
    }

    public int getAdNum() {
        return adNum;
    }
}
