/*
 * Handles the reply to the ad-config request. On HTTP 200 it parses the JSON body, copies each
 * present string flag and a positive page size into CalviTec statics, and then sets adLoaded. A
 * failed call or a non-200 reply changes no flag and only sets adLoaded.
 */
package app.media.util;

import android.util.Log;

import cn.calvitec.cover.activity.CalviTec;
import cn.calvitec.cover.splash.ScreenSplash;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the remote ad config to CalviTec statics and then sets adLoaded so the splash screen can
 * continue.
 */
public final class AdConfigCallback implements Callback {
    /**
     * Each path that sets adLoaded casts this to ScreenSplash.AdConfigReceiver, so it must be that
     * type.
     */
    public final AdConfigListener callback;

    public AdConfigCallback(AdConfigListener callback) {
        this.callback = callback;
    }

    /**
     * A network failure leaves every CalviTec value as it was.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        ((ScreenSplash.AdConfigReceiver) callback).screenSplash.adLoaded = true;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once before the status check; OkHttp's string() consumes it, so it
        // cannot be read again.
        String jsonStr = response.body().string();
        Log.v("AdConfig", "onResponse code " + response.code());
        // Any status other than 200 skips parsing entirely.
        if (HttpURLConnection.HTTP_OK == response.code()) {
            Log.v("AdConfig", "adconfig jsonStr " + jsonStr);
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                String flag = jObject.optString("flag", null);
                // optString with a null fallback returns null for a missing key, so a missing key
                // keeps the current value.
                if (null != flag) CalviTec.allAdFlag = flag;
                String misplash = jObject.optString("misplash", null);
                if (null != misplash) CalviTec.miSplashFlag = misplash;
                String splash = jObject.optString("splash", null);
                if (null != splash) CalviTec.splashFlag = splash;
                String type = jObject.optString("type", null);
                if (null != type) CalviTec.typeFlag = type;
                String reward = jObject.optString("reward", null);
                if (null != reward) CalviTec.rewardFlag = reward;
                String zyinsert = jObject.optString("zyinsert", null);
                if (null != zyinsert) CalviTec.zyInsertFlag = zyinsert;
                // optInt returns 0 for a missing or non-numeric value. With the check below,
                // {"space":8} sets pageSize to 8, while a missing, 0 or negative value keeps the
                // current pageSize.
                int space = jObject.optInt("space");
                Log.v("AdConfig", "space is " + space);
                if (space > 0) CalviTec.pageSize = space;
                ((ScreenSplash.AdConfigReceiver) callback).screenSplash.adLoaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else ((ScreenSplash.AdConfigReceiver) callback).screenSplash.adLoaded = true;
    }
}
