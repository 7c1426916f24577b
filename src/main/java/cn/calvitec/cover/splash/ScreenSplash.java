/*
 * Shows a splash image scaled to the screen width, fetches an ad configuration, and then either
 * starts a KjSplashAd splash ad or opens CoverActivity after a one-second delay. onCreate posts
 * the config request with OkHttp, waits up to about two seconds for adLoaded, then branches on the
 * static CalviTec flags and the detected ROM. When an ad shows, the listener hides the splash
 * image. On dismissal, tryToJump together with onPause and onResume opens the main screen at once
 * if the splash is in the foreground, or at the next resume otherwise. Back and home key presses
 * are consumed while the splash is up.
 */
package cn.calvitec.cover.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.CoverActivity;
import cn.calvitec.cover.activity.CalviTec;

import com.bravonor.adsdk.Interface.KjSplashAdListener;
import com.bravonor.adsdk.Tools.KjSplashAd;

import app.media.util.AdConfigCallback;
import app.media.util.AdConfigListener;
import app.media.util.AppUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;


public class ScreenSplash extends Activity {
    public ImageView splashImageView;
    public ImageView splashDummyImageView;

    public FrameLayout adContainer;

    /**
     * Polled by the wait loop in onCreate and reset to false just before the config request is
     * sent.
     */
    public boolean adLoaded = false;
    /**
     * False until the first onResume and again after each onPause. tryToJump opens the main screen
     * only when this is already true; otherwise it sets it, so the next onResume performs the
     * jump.
     */
    public boolean canJump = false;

    {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Receives the KjSplashAd callbacks; only onAdShow, onAdDismiss and onFailed change what the
     * screen does.
     */
    public KjSplashAdListener adListener = new KjSplashAdListener() {
        @Override
        public void onFailed(String msg) {
            Log.i("ScreenSplash", "KJ onFailed" + msg);
            // A failed ad opens the main screen after one second without going through canJump.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //直接跳转主界面
                    goToMainActivity(ScreenSplash.this);
                }
            }, 1000);
        }

        @Override
        public void onAdShow() {
            Log.i("ScreenSplash", "KJ show");

            // The ad will be shown when remove the overlap of splash image view. 
            splashImageView.setVisibility(View.GONE);
        }

        @Override
        public void onAdClick() {
            Log.i("ScreenSplash", "KJ onAdClick");
        }

        @Override
        public void onAdDismiss() {
            Log.i("ScreenSplash", "KJ dismiss");
            // Dismissal goes through tryToJump, so the jump waits for onResume if the screen is
            // paused.
            onAdDismissed(ScreenSplash.this);
        }

        @Override
        public void onAdReWard(int i) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        splashDummyImageView = (ImageView) findViewById(R.id.splash_dummy_image_view_id);
        splashImageView = (ImageView) findViewById(R.id.splash_image_view_id);

        Bitmap splashBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.splash);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Keeps the image's aspect ratio at full screen width; the division is done in double so
        // it is not truncated. Example: a 1080-pixel-wide screen and a 720x1280 bitmap give 1080 /
        // 720 = 1.5, times 1280 = 1920. Integer division would give 1 and leave the height at
        // 1280.
        int imageHeight = (int) (screenWidth*1.0/splashBitmap.getWidth()*splashBitmap.getHeight());

        Bitmap resizeBitmap = Bitmap.createScaledBitmap(splashBitmap, screenWidth, imageHeight, true);
        // When the scaled image is taller than the screen, for example 1920 against 1800, FIT_XY
        // stretches it to the view's bounds instead of using the default FIT_CENTER.
        if (imageHeight > screenHeight) {
            splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        splashImageView.setBackgroundColor(Color.WHITE);
        splashImageView.setImageBitmap(resizeBitmap);

        splashDummyImageView.setVisibility(View.GONE);

        adLoaded = false;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();
        // An empty form body, so the request is a POST with no fields.
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("http://www.covers.example/adcover/adconfigv1.php");
        requestBuilder.method("POST", formBody);
        Call call = client.newCall(requestBuilder.build());
        // enqueue returns immediately and the response is handled on OkHttp's threads; the wait
        // loop below is what links the result back to this flow.
        call.enqueue(new AdConfigCallback(new AdConfigReceiver(this)));

        // Wait up to about two seconds for the ad configuration request.
        try {
            int count = 0;
            // The loop runs at most 200 rounds of 10 ms, about two seconds. After that the current
            // CalviTec flags are used whatever they hold.
            while (!adLoaded && count < 200) {
                Thread.sleep(10);
                count++;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the code then goes on with whatever CalviTec flags
            // are set.
            e.printStackTrace();
        }

        Log.v("ScreenSplash", "allAdFlag " + CalviTec.allAdFlag
                + ", misplash " + CalviTec.miSplashFlag
                + ", splash " + CalviTec.splashFlag
                + ", reward " + CalviTec.rewardFlag
                + ", type " + CalviTec.typeFlag
                + ", zyinsert " + CalviTec.zyInsertFlag
                + ", space " + CalviTec.pageSize);

        // Ads are considered only when allAdFlag is "1" and splashFlag is not "0". Otherwise the
        // main screen opens after one second.
        if ("1".equals(CalviTec.allAdFlag) && !"0".equals(CalviTec.splashFlag)) {
            // Detect the ROM once and cache its name and version.
            String romName = AppUtils.romName;
            if (romName == null) {
                // Each probe assigns the property it reads to romVersion, so after the chain
                // romVersion holds the value of the property that matched, Build.DISPLAY for
                // Flyme, or "unknown". Example: with an empty MIUI property and a set EMUI
                // property, romName becomes "EMUI" and romVersion holds the EMUI value.
                if (!TextUtils.isEmpty(AppUtils.romVersion = AppUtils.getSystemProperty("ro.miui.ui.version.name"))) {
                    AppUtils.romName = "MIUI";
                } else if (!TextUtils.isEmpty(AppUtils.romVersion = AppUtils.getSystemProperty("ro.build.version.emui"))) {
                    AppUtils.romName = "EMUI";
                } else if (!TextUtils.isEmpty(AppUtils.romVersion = AppUtils.getSystemProperty("ro.build.version.opporom"))) {
                    AppUtils.romName = "OPPO";
                } else if (!TextUtils.isEmpty(AppUtils.romVersion = AppUtils.getSystemProperty("ro.vivo.os.version"))) {
                    AppUtils.romName = "VIVO";
                } else if (!TextUtils.isEmpty(AppUtils.romVersion = AppUtils.getSystemProperty("ro.smartisan.version"))) {
                    AppUtils.romName = "SMARTISAN";
                } else if ((AppUtils.romVersion = Build.DISPLAY).toUpperCase().contains("FLYME")) {
                    AppUtils.romName = "FLYME";
                } else {
                    AppUtils.romVersion = "unknown";
                    // Devices that match none of the probes are named by their upper-cased
                    // manufacturer.
                    AppUtils.romName = Build.MANUFACTURER.toUpperCase();
                }
                romName = AppUtils.romName;
            }
            // On MIUI, a miSplashFlag of "1" skips the ad entirely.
            if (romName.equals("MIUI")) {
                // MIUI:
                if ("1".equals(CalviTec.miSplashFlag)) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //直接跳转主界面
                            goToMainActivity(ScreenSplash.this);
                        }
                    }, 1000);
                } else {
                    if (!"0".equals(CalviTec.splashFlag)) {
                        // The ad object is not stored; its outcome reaches this screen only
                        // through adListener, and the ad is drawn into adContainer.
                        new KjSplashAd(this, "YOUR_SPLASH_AD_ID", adContainer, adListener);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //直接跳转主界面
                                goToMainActivity(ScreenSplash.this);
                            }
                        }, 1000);
                    }
                }
            } else {
                // Others:
                if (!"0".equals(CalviTec.splashFlag)) {
                    new KjSplashAd(this, "YOUR_SPLASH_AD_ID", adContainer, adListener);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //直接跳转主界面
                            goToMainActivity(ScreenSplash.this);
                        }
                    }, 1000);
                }
            }
        } else {
            // With ads turned off by the flags, the splash image stays on screen for one second
            // before the main screen opens.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //直接跳转主界面
                    goToMainActivity(ScreenSplash.this);
                }
            }, 1000);
        }
    }

    /**
     * The ad config listener handed to AdConfigCallback, which sets adLoaded on the ScreenSplash
     * it holds.
     */
    public static class AdConfigReceiver implements AdConfigListener {
        /**
         * The activity whose adLoaded flag the config result updates.
         */
        public final ScreenSplash screenSplash;

        public AdConfigReceiver(ScreenSplash screenSplash) {
            this.screenSplash = screenSplash;
        }
    }

    /**
     * Entry point from the listener's onAdDismiss; all the decision logic is in tryToJump.
     */
    public static void onAdDismissed(ScreenSplash activity) {
        activity.tryToJump();
    }

    /**
     * finish after startActivity removes the splash from the back stack, so Back from
     * CoverActivity does not return here.
     */
    public static void goToMainActivity(ScreenSplash activity) {
        Log.d("ScreenSplash", "goToMainActivity...");
        Intent intent = new Intent(activity, CoverActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public final void tryToJump() {
        if (canJump) {
            goToMainActivity(ScreenSplash.this);
        } else {
            canJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these key presses so they cannot leave the splash; all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("ScreenSplash", "onPause canJump " + canJump);
        // Blocks an ad dismissal that arrives while the screen is paused from jumping at once;
        // tryToJump then only sets the flag.
        canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ScreenSplash", "onResume canJump " + canJump);
        // A dismissal that arrived while paused left canJump true, so the deferred jump happens
        // here. On a first resume the flag is still false and is just set.
        if (canJump) {
            tryToJump();
        }
        canJump = true;
    }
}
