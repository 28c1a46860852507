// Stand-in for RxFFmpeg (io.microshow:rxffmpeg), an Android native library no registry serves
// for the JVM. It hands the ffmpeg arguments on to the ffmpeg executable that JAVE
// (ws.schild:jave-core with its linux x86_64 / arm64 native binaries) provides.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class RxFFmpegInvoke {

    /** Told how a command ended. */
    public interface IFFmpegListener {
        void onFinish();

        void onError(String message);
    }

    private static RxFFmpegInvoke instance;
    private String executable;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /** Finds (and unpacks, the first time) JAVE's ffmpeg executable. */
    public synchronized void initialize() {
        if (executable == null) {
            executable = new DefaultFFMPEGLocator().getExecutablePath();
        }
    }

    /**
     * Runs ffmpeg with these arguments (a leading "ffmpeg" is the program name and is dropped).
     * Returns 0 on success, -1 on failure. The listener may be null.
     */
    public int runCommand(String[] command, IFFmpegListener listener) {
        initialize();
        List<String> args = new ArrayList<>();
        args.add(executable);
        List<String> given = Arrays.asList(command);
        args.addAll(given.size() > 0 && "ffmpeg".equals(given.get(0)) ? given.subList(1, given.size()) : given);
        String error;
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                output.write(buf, 0, n);
            }
            int exit = process.waitFor();
            if (exit == 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return 0;
            }
            error = "ffmpeg exit " + exit + ": " + output;
        } catch (Exception e) {
            error = "ffmpeg failed: " + e;
        }
        Log.e("RxFFmpegInvoke", error);
        if (listener != null) {
            listener.onError(error);
        }
        return -1;
    }
}
