// Stand-in for the Jy ad network's JyAdListener2: the events of one Jy ad.
package cn.imeiadx.jsdk.jy.mob;

/**
 * Told when a Jy ad arrives or fails, shows, is clicked and closes.
 */
public interface JyAdListener2 {
    void onADReceive();

    void onNoAD(String errMsg);

    void onADExposure();

    void onADClicked();

    void onClosed();
}
