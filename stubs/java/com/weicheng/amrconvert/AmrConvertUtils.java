// Stand-in for AmrConvert (com.weicheng.amrconvert), an Android native library no registry
// serves. It converts AMR voice files to MP3 with the ffmpeg that JAVE provides, through the
// RxFFmpegInvoke stand-in. Converted files live in the app's files dir under "amr2mp3/".
package com.weicheng.amrconvert;

import android.content.Context;

import java.io.File;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class AmrConvertUtils {

    public static void initialize() {
        RxFFmpegInvoke.getInstance().initialize();
    }

    /** Where the mp3 converted for this id lives. */
    public static String mapPath(Context context, String id) {
        return new File(context.getFilesDir(), "amr2mp3/" + id + ".mp3").getAbsolutePath();
    }

    /** Converts the AMR file src to the MP3 file dst; true when converted. */
    public static boolean amr2Mp3(Context context, String src, String dst) {
        File out = new File(dst);
        out.getParentFile().mkdirs();
        int ret = RxFFmpegInvoke.getInstance().runCommand(new String[]{"ffmpeg", "-y", "-i", src, "-c:a", "libmp3lame", dst}, null);
        return ret == 0 && out.length() > 0;
    }
}
