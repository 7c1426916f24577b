// Stand-in for Umeng analytics' MobclickAgent: records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page and session reports. Each call does nothing here.
 */
public class MobclickAgent {

    public enum PageMode {
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
