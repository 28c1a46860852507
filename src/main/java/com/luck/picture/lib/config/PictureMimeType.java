package com.luck.picture.lib.config;

import android.content.Context;

public class PictureMimeType {

    /**
     * The message shown when an item's audio file is not on the device.
     */
    public static String s(Context context) {
        return "音频文件不存在或已损坏";
    }
}
