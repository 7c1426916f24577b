/*
 * Runs native transcode and probe jobs inside a bound Android service, and reports their progress
 * to a client callback and an optional foreground notification. A client binds through onBind,
 * gets a TranscodeBinder, registers its callbacks, and then starts jobs through the binder, which
 * hands each call to a native method in the loaded "transcode" library. Progress reaches
 * progressCallback, which passes it to the client's IntCallback and refreshes the notification
 * only after startServiceForeground has built it. The callbacks, the notification objects and
 * bIsForeground live on the service, so every binder returned by onBind shares them. onCreate must
 * run before setForeground, because setForeground uses mNotifyManager.
 */
package cn.calvitec.cover.transcode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.calvitec.cover.R;
import cn.calvitec.cover.activity.CoverActivity;

import app.callback.IntCallback;
import app.callback.IntStringCallback;
import app.callback.VoidCallback;

public class Transcode extends Service {

    static { System.loadLibrary("transcode"); }

    /******************************************************************************************************
     *
     * Parameter Definition Section
     *
     ******************************************************************************************************/
    public static final String TAG = "Transcode";

    /**
     * One channel id serves both the notification channel and the builder, so the notification is
     * always posted on the channel created in setForeground.
     */
    public String CHANNEL_ID = "cn.calvitec.cover";
    public String CHANNEL_NAME = "calvitec";

    /**
     * The same id is used by startForeground, notify and cancel, so each progress update replaces
     * the foreground notification instead of adding a new one.
     */
    public int NOTIFY_ID = 314159265;
    public NotificationManager mNotifyManager;
    public Notification mNotification;
    public NotificationCompat.Builder mBuilder;
    /**
     * Binder calls write this flag and progressCallback reads it, possibly on another thread;
     * volatile makes a write visible to those reads.
     */
    public volatile boolean bIsForeground = false;
    public Class<?> mCurrentClass;

    /**
     * The three client callbacks start as null and are set through the binder; exitThreadCallback
     * and progressCallback check for null before calling theirs.
     */
    public VoidCallback mExitThreadCallback;
    public IntStringCallback mMediaInfoCallback;
    public IntCallback mProgressCallback;

    /**
     * Written only by setBatchNumProgress.
     */
    public int mBatchCurrentIndex = 0;
    public int mBatchCount = 1;

    /**
     * Each method logs and then delegates to the service's native methods or fields. The private
     * constructor means only onBind creates binders.
     */
    public class TranscodeBinder extends Binder implements TranscodeBinderInterface {
        private TranscodeBinder() {
        }

        public int doFFmpegTranscode(String[] cmd, int argCount) {
            Log.v(TAG, "doFFmpegTranscode");
            return doTranscode(cmd, argCount);
        }

        public int joinFFmpegTranscodeThread() {
            Log.v(TAG, "joinFFmpegTranscodeThread");
            return joinThread();
        }

        public int exitFFmpegTranscode() {
            Log.v(TAG, "exitFFmpegTranscode");
            return exitTranscode();
        }

        public int doFFmpegProbe(String[] cmd, int argCount) {
            Log.v(TAG, "doFFmpegProbe");
            return doProbe(cmd, argCount);
        }

        public int doFFmpegTranscodeAttach(String[] cmd, int argCount) {
            Log.v(TAG, "doFFmpegTranscodeAttach");
            return doTranscodeAttach(cmd, argCount);
        }

        public int doFFmpegProbeAttach(String[] cmd, int argCount) {
            Log.v(TAG, "doFFmpegProbeAttach");
            return doProbeAttach(cmd, argCount);
        }

        public void setExitThreadCallback(VoidCallback callback) {
            Log.v(TAG, "setExitThreadCallback");
            mExitThreadCallback = callback;
        }

        public void setMediaInfoCallback(IntStringCallback callback) {
            Log.v(TAG, "setMediaInfoCallback");
            mMediaInfoCallback = callback;
        }


        public void setProgressCallback(IntCallback callback) {
            Log.v(TAG, "setProgressCallback");
            mProgressCallback = callback;
        }

        /**
         * Sends a progress value from the client through the same path as native progress, so the
         * client callback and the notification are both updated.
         */
        public void setHwNaviProgress(int progress) {
            progressCallback(progress);
        }

        /**
         * The flag is set before the notification is built, so progress updates that arrive
         * afterwards keep their notification instead of cancelling it.
         */
        public void startServiceForeground(Class<?> activityClass) {
            Transcode.this.bIsForeground = true;
            setForeground(activityClass);
        }

        /**
         * stopForeground(true) removes the foreground notification. The cancel then clears any
         * copy of it that notify has posted, when setForeground has already created the
         * notification objects.
         */
        public void stopServiceForeground() {
            Transcode.this.bIsForeground = false;
            stopForeground(true);
            if (mNotification != null && mBuilder != null && mNotifyManager != null) {
                mNotifyManager.cancel(NOTIFY_ID);
            }
        }

        public void setBatchNumProgress(int current, int total) {
            mBatchCurrentIndex = current;
            mBatchCount = total;
        }
    }

    /******************************************************************************************************
     *
     * Private Operations Section
     *
     ******************************************************************************************************/

    private void setForeground(Class<?> activityClass) {
        // Saves the activity class so the notification's tap intent can open it.
        Log.d(TAG, "setForeground Enter");
        this.mCurrentClass = activityClass;
        // Notification channels exist only from API 26 on. Minimum importance and no sound keep
        // the notification quiet, and creating a channel whose id already exists does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);
            mNotifyManager.createNotificationChannel(channel);
        }
        // The builder is kept in a field so progressCallback can update this same notification
        // later.
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, mCurrentClass), 0);
        // The progress bar starts at 0 out of 100, which matches the percent scale used by
        // progressCallback.
        mNotification = mBuilder
                .setContentTitle(getString(R.string.transcode_activity_service_notify_title))
                .setContentText(getString(R.string.transcode_activity_service_notify_text))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.launcher)
                .setColor(Color.parseColor("#01bc0d"))
                .setSound(null)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher))
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setAutoCancel(true)
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pi)
                .build();
        // Makes the service foreground under NOTIFY_ID. Later notify and cancel calls in
        // progressCallback use the same id.
        startForeground(NOTIFY_ID, mNotification);
        Log.d(TAG, "startForeground Exit");
    }

    /******************************************************************************************************
     *
     * Override Operations Section
     *
     ******************************************************************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned for each bind, but all of them act on this one service
        // instance.
        Log.v(TAG, "onBind");
        return new TranscodeBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched here, before any binder exists, because setForeground and progressCallback call
        // this manager.
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        // Removes any foreground notification before the service is torn down.
        stopForeground(true);
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    /******************************************************************************************************
     *
     * JNI Operations Section
     *
     ******************************************************************************************************/

    public native int exitTranscode();

    /**
     * The native methods below are implemented in the library loaded by the static block. Their
     * int results are passed back unchanged to the binder's callers.
     */
    public native int joinThread();

    public native int doTranscode(String[] cmd, int argCount);

    public native int doProbe(String[] cmd, int argCount);

    public native int doTranscodeAttach(String[] cmd, int argCount);

    public native int doProbeAttach(String[] cmd, int argCount);

    /**
     * Calls the client's exit callback, or does nothing when none is registered.
     */
    public void exitThreadCallback() {
        if (mExitThreadCallback != null) {
            mExitThreadCallback.onComplete();
        }
    }

    /**
     * Passes an info code and its string value from a probe on to the client's media-info
     * callback.
     */
    public void probeCallback(int infoCode, String value) {
        mMediaInfoCallback.onResult(infoCode, value);
    }

    /**
     * The client callback is notified first. The notification is touched only once setForeground
     * has created the builder and notification.
     */
    public void progressCallback(int progress) {
        if (mProgressCallback != null) {
            mProgressCallback.onProgress(progress);
        }
        if (mNotification != null && mBuilder != null && mNotifyManager != null) {
            Log.v(TAG, " Object class name " + mCurrentClass + " Batch class name " + CoverActivity.class);
            // Below 100 the title uses the in-progress text, otherwise the complete text. For
            // example, 42 gives the running title followed by " 42%" and the bar at 42/100, while
            // 100 gives the complete title followed by " 100%".
            mBuilder
                    .setContentTitle(getString(progress < 100 ? R.string.transcode_activity_service_notify_title : R.string.transcode_activity_service_notify_complete_title) + " " + String.valueOf(progress) + "%")
                    .setProgress(100, progress, false)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.launcher)
                    .setColor(Color.parseColor("#01bc0d"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher))
                    .setWhen(System.currentTimeMillis());
            // An IllegalArgumentException from notify is swallowed, so a failed notification
            // update does not interrupt progress reporting.
            try {
                mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
            } catch (IllegalArgumentException ignored) {
            }

            // When the service is not foreground, the notification just posted is cancelled at
            // once, so no progress notification remains after stopServiceForeground.
            if (!bIsForeground) {
                try {
                    mNotifyManager.cancel(NOTIFY_ID);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }
}
