// Stand-in for the ad SDK's AdReporter: the splash countdown, and the AdStateListener that logs
// shows, clicks and errors instead of reporting them to a server.
package com.bravonor.adsdk.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravonor.adsdk.Interface.AdStateListener;
import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.bravonor.adsdk.view.roundView;

/**
 * Logs the reports of splash ads, and counts a splash ad down.
 */
public class AdReporter implements AdStateListener {

    /**
     * Shows seconds, seconds - 1, ... 1 on badge, one each second on the main thread, then tells
     * listener onAdDismiss one second after the last.
     */
    public static void startCountdown(int seconds, KjSplashAdListener listener, Activity activity, roundView badge) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < seconds; i++) {
            final String secondsLeft = String.valueOf(seconds - i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    badge.setText(secondsLeft);
                }
            }, i * 1000L);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismiss();
            }
        }, seconds * 1000L);
    }

    @Override
    public void show(String adType, String posId, String adKind) {
        Log.i("AdReporter", "show " + adType + " " + posId + " " + adKind);
    }

    @Override
    public void click(String adType, String posId, String adKind) {
        Log.i("AdReporter", "click " + adType + " " + posId + " " + adKind);
    }

    @Override
    public void error(String adType, String msg, String adTag, String posId, String code, int adStyle) {
        Log.e("AdReporter", "error " + adType + " " + posId + " " + code + " " + msg);
    }
}
