/*
 * Holds process-wide state in public static fields that activities read and write: output limits,
 * ad and type flags, a page size, and details of the input video filled through the setInputX
 * setters. onCreate runs once per process before any activity and stores the Application in
 * instance. It then logs the version tag, installs a StrictMode VM policy, and starts the ad SDK's
 * AdCenter with its app ID and OAID setting. getVersionTag throws if the package is missing, so a
 * failed lookup stops startup.
 */
package cn.calvitec.cover.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;

import com.bravonor.adsdk.center.AdCenter;

/**
 * Application 入口
 */
public class CalviTec extends Application {
    
    public static String appVersion;
    public static int sizeLimit;
    public static int fpsLimit;
    public static int widthLimit;
    public static int heightLimit;
    public static String codecName;
    public static String formatName;
    public static String outputDirectory;
    
    /**
     * Flags are stored as String values, not ints; this class only holds them.
     */
    public static String allAdFlag = "1";
    public static String miSplashFlag = "0";
    
    public static String splashFlag = "2";
    
    public static String typeFlag = "1";
    public static String rewardFlag = "2";
    public static String zyInsertFlag = "5";
    
    public static int pageSize = 20;
    
    /**
     * The input video as CoverActivity's probe found it, and the output size picked for it.
     */
    public static String inputPath;
    public static int inputWidth;
    public static int inputHeight;
    public static String inputRotation;
    public static String inputResolution;
    public static String inputCrc;
    public static String inputFormat;
    public static long inputFileSize;
    public static int inputDuration;
    public static String inputVideoCodec;
    public static String inputPixelFormat;
    public static String inputAudioCodec;
    public static int outputWidth;
    public static int outputHeight;
    
    /**
     * Per-instance handle to the ad SDK, set in onCreate; other code reaches it through
     * instance.adCenter.
     */
    public AdCenter adCenter;
    
    /**
     * Set at the start of onCreate, so it stays null until the Application has been created.
     */
    public static CalviTec instance;
    
    public static int getDefaultCode() {
        return 0;
    }
    
    /**
     * Returns the package name and versionCode joined by a colon, e.g. code 42 gives
     * "cn.calvitec.cover:42". A missing package aborts startup.
     */
    public static String getVersionTag(Context context) {
        // Starts empty and has the versionCode appended, so a successful call returns the package
        // prefix, a colon and the code.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("cn.calvitec.cover", 0);
            version += String.valueOf(packageInfo.versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d("CalviTec", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
        return "cn.calvitec.cover:" + version;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run from the following calls can already reach the
        // Application through instance.
        instance = this;
        
        Log.i("CalviTec", "Using Debug Log:\ttrue");
        // Evaluating getVersionTag here means a missing package throws its RuntimeException during
        // Application startup.
        Log.i("CalviTec", "App Version:\t" + getVersionTag(this));
        getVersionTag(this);
        
        // Installs a process-wide VM policy built from a fresh builder with nothing added before
        // build().
        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        
        // 广告
        adCenter = AdCenter.getInstance(this);
        // The AdCenter singleton is obtained with this Application and started, then given the app
        // ID and OAID setting, in that order.
        adCenter.onCreate();
        // 初始化
        adCenter.setAppID(this, "YOUR_BRAVONOR_APP_ID");
        
        // OAID
        adCenter.setOaid(true, "");
    }
    
    public static void setInputFormat(String format) {
        // Each setter overwrites a shared static field without checks, so the last caller's value
        // is what every reader sees.
        inputFormat = format;
    }
    
    public static void setInputFileSize(long size) {
        inputFileSize = size;
    }
    
    public static void setInputDuration(int durationMs) {
        inputDuration = durationMs;
    }
    
    public static void setInputVideoCodec(String codec) {
        inputVideoCodec = codec;
    }
    
    public static void setInputPixelFormat(String pixelFormat) {
        inputPixelFormat = pixelFormat;
    }
    
    public static void setInputAudioCodec(String codec) {
        inputAudioCodec = codec;
    }
    
    public static void setLogLevel(int logLevel) {
    }
    
    public static void setTimeoutMillis(long timeoutMillis) {
    
    }
    
    public static void logMessage(String message) {
    }
    
    public static void logInfo(String message) {
    }
    
    public static void logWarning(String message) {
    }
    
    public static void logError(String message) {
    }
    
}
