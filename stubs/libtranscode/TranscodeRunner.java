/*
 * Stand-in for the app's native FFmpeg library for Android ("transcode"): the JNI bridge
 * stubs/native/transcode.c hands each native of Transcode to this class, which runs Debian's
 * ffmpeg and ffprobe as processes and reports back through Transcode's callbacks.
 */
package libtranscode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.calvitec.cover.transcode.Transcode;

/**
 * Runs one ffmpeg or ffprobe command at a time. Each command is the first argCount entries of cmd;
 * the entries after them are leftovers of longer commands and are not passed on.
 */
public class TranscodeRunner {

    /**
     * The running ffmpeg or ffprobe, stopped by exitTranscode.
     */
    private static volatile Process process;

    /**
     * The background thread of the last doTranscode or doProbe, waited for by joinThread.
     */
    private static volatile Thread thread;

    /**
     * Stops the running process, which then ends as a failure.
     */
    public static int exitTranscode() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
        return 0;
    }

    public static int joinThread() {
        Thread running = thread;
        if (running != null) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    /**
     * Starts the run in the background and returns 0; joinThread waits for it.
     */
    public static int doTranscode(Transcode transcode, String[] cmd, int argCount) {
        String[] command = Arrays.copyOf(cmd, argCount);
        thread = new Thread(() -> transcode(transcode, command), "transcode");
        thread.start();
        return 0;
    }

    /**
     * Runs the probe in the background, as doTranscode does, but without exitThreadCallback: the
     * app takes that callback for the end of a transcode stage.
     */
    public static int doProbe(Transcode transcode, String[] cmd, int argCount) {
        String[] command = Arrays.copyOf(cmd, argCount);
        thread = new Thread(() -> probe(transcode, command), "probe");
        thread.start();
        return 0;
    }

    /**
     * Like doTranscode, but runs on the caller's thread and returns ffmpeg's exit code.
     */
    public static int doTranscodeAttach(Transcode transcode, String[] cmd, int argCount) {
        return transcode(transcode, Arrays.copyOf(cmd, argCount));
    }

    /**
     * Like doProbe, but runs on the caller's thread and returns ffprobe's exit code.
     */
    public static int doProbeAttach(Transcode transcode, String[] cmd, int argCount) {
        return probe(transcode, Arrays.copyOf(cmd, argCount));
    }

    /**
     * Runs ffmpeg, reporting 0 to 99 from the "time=" of its stats against the longest duration
     * known (the inputs' "Duration:" or a -t argument), then 100 on success or -200 on failure,
     * then exitThreadCallback.
     */
    private static int transcode(Transcode transcode, String[] command) {
        double total = 0;
        for (int i = 1; i + 1 < command.length; i++) {
            if ("-t".equals(command[i])) {
                total = Math.max(total, seconds(command[i + 1]));
            }
        }
        int exitCode;
        try {
            Process running = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process = running;
            // ffmpeg ends its stats lines with '\r', so lines are split on either end.
            Reader err = new InputStreamReader(running.getErrorStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                int at = line.indexOf("Duration: ");
                if (at >= 0) {
                    total = Math.max(total, seconds(token(line, at + "Duration: ".length())));
                }
                at = line.indexOf("time=");
                if (at >= 0 && total > 0) {
                    double time = seconds(token(line, at + "time=".length()));
                    transcode.progressCallback((int) Math.max(0, Math.min(99, time * 100 / total)));
                }
                line.setLength(0);
            }
            exitCode = running.waitFor();
        } catch (IOException | InterruptedException e) {
            exitCode = -1;
        }
        transcode.progressCallback(exitCode == 0 ? 100 : -200);
        transcode.exitThreadCallback();
        return exitCode;
    }

    /**
     * Runs ffprobe and reports the format and the first video and audio streams through
     * probeCallback, in the order the app reads them. A file ffprobe can't read reports nothing.
     */
    private static int probe(Transcode transcode, String[] command) {
        Map<String, String> format = new HashMap<>();
        List<Map<String, String>> streams = new ArrayList<>();
        int exitCode;
        try {
            Process running = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process = running;
            BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream()));
            // A stream's [SIDE_DATA] lines, such as rotation, go into that stream's map.
            Map<String, String> section = new HashMap<>();
            String line;
            while ((line = out.readLine()) != null) {
                int at = line.indexOf('=');
                if (line.equals("[STREAM]")) {
                    section = new HashMap<>();
                    streams.add(section);
                } else if (line.equals("[FORMAT]")) {
                    section = format;
                } else if (at > 0) {
                    section.putIfAbsent(line.substring(0, at), line.substring(at + 1));
                }
            }
            exitCode = running.waitFor();
        } catch (IOException | InterruptedException e) {
            exitCode = -1;
        }
        if (exitCode != 0) {
            return exitCode;
        }

        Map<String, String> video = new HashMap<>();
        Map<String, String> audio = new HashMap<>();
        for (Map<String, String> stream : streams) {
            // A cover picture is a video stream too; it is not the video.
            if (video.isEmpty() && "video".equals(stream.get("codec_type"))
                    && !"1".equals(stream.get("DISPOSITION:attached_pic"))) {
                video = stream;
            } else if (audio.isEmpty() && "audio".equals(stream.get("codec_type"))) {
                audio = stream;
            }
        }

        report(transcode, 11, format.get("format_name"));
        report(transcode, 12, video.get("height"));
        report(transcode, 14, format.get("size"));
        String duration = value(format, "duration");
        if (duration != null) {
            report(transcode, 17, String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
        }
        report(transcode, 20, video.get("codec_name"));
        report(transcode, 21, video.get("width"));
        report(transcode, 22, video.get("height"));
        report(transcode, 24, video.get("pix_fmt"));
        report(transcode, 30, audio.get("codec_name"));

        // The app looks for "90" or "270" in the rotation text: a display matrix gives the angle
        // counterclockwise, so it is turned into the clockwise angle a rotate tag holds.
        String rotation = video.get("TAG:rotate");
        String matrixRotation = value(video, "rotation");
        if (rotation == null && matrixRotation != null) {
            rotation = String.valueOf((360 - Math.round(Double.parseDouble(matrixRotation))) % 360);
        }
        if (!"0".equals(rotation)) {
            report(transcode, 33, rotation);
        }

        String rate = video.get("avg_frame_rate");
        if (rate == null || rate.startsWith("0/")) {
            rate = video.get("r_frame_rate");
        }
        if (rate != null && rate.indexOf('/') > 0) {
            double fps = Double.parseDouble(rate.substring(0, rate.indexOf('/')))
                    / Double.parseDouble(rate.substring(rate.indexOf('/') + 1));
            if (fps > 0) {
                report(transcode, 51, String.format(Locale.US, "%.2f", fps));
                report(transcode, 52, String.valueOf(Math.round(fps)));
            }
        }
        return exitCode;
    }

    /**
     * Reports a field only when ffprobe gave it.
     */
    private static void report(Transcode transcode, int code, String text) {
        if (text != null && !text.equals("N/A")) {
            transcode.probeCallback(code, text);
        }
    }

    /**
     * A field's value, or null when ffprobe gave none or "N/A".
     */
    private static String value(Map<String, String> section, String key) {
        String text = section.get(key);
        return "N/A".equals(text) ? null : text;
    }

    /**
     * The text from start up to the next space or comma.
     */
    private static String token(CharSequence line, int start) {
        int end = start;
        while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != ',') {
            end++;
        }
        return line.subSequence(start, end).toString();
    }

    /**
     * Seconds of an ffmpeg time such as "00:00:02.00", "01:02.5" or "2"; 0 for "N/A".
     */
    private static double seconds(String time) {
        double seconds = 0;
        try {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
