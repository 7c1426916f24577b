// Stand-in for the ad SDK's AdCenter: keeps the app id and OAID setting it is given, sends nothing.
package com.bravonor.adsdk.center;

import android.content.Context;

/**
 * The ad SDK's entry, one per process.
 */
public class AdCenter {
    private static AdCenter instance;

    public Context context;
    public String appId;
    public boolean oaidEnabled;
    public String oaid;

    public static AdCenter getInstance(Context context) {
        if (instance == null) {
            instance = new AdCenter();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Nothing to start here.
     */
    public void onCreate() {
    }

    public void setAppID(Context context, String appId) {
        this.appId = appId;
    }

    public void setOaid(boolean oaidEnabled, String oaid) {
        this.oaidEnabled = oaidEnabled;
        this.oaid = oaid;
    }
}
