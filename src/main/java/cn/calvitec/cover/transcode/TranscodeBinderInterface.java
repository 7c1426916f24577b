/*
 * Declares the operations a bound client can call on the transcode service: run, join or exit
 * native transcode and probe jobs, register exit, media-info and progress callbacks, push
 * progress, and start or stop the foreground notification.
 */
package cn.calvitec.cover.transcode;

import app.callback.IntCallback;
import app.callback.IntStringCallback;
import app.callback.VoidCallback;

public interface TranscodeBinderInterface {
    int doFFmpegTranscode(String[] cmd, int argCount);
    int joinFFmpegTranscodeThread();
    int exitFFmpegTranscode();
    int doFFmpegProbe(String[] cmd, int argCount);
    int doFFmpegTranscodeAttach(String[] cmd, int argCount);
    int doFFmpegProbeAttach(String[] cmd, int argCount);
    void setExitThreadCallback(VoidCallback callback);
    void setMediaInfoCallback(IntStringCallback callback);
    void setProgressCallback(IntCallback callback);
    void setHwNaviProgress(int progress);
    void startServiceForeground(Class<?> activityClass);
    void stopServiceForeground();
    void setBatchNumProgress(int current, int total);
}
