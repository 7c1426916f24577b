// Stand-in for Umeng's UMConfigure: init keeps nothing and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Umeng's start-up settings.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Does nothing here.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
