package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;

import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Small helpers shared across the app: sizes, storage, file and export names, dates, text and
 * stored configs.
 */
public class CommonUtils {

    /** dp to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The navigation bar's height: the filter popups add it to the space below their view, so
     * their dimmed background reaches the bottom of the screen.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Free bytes on the storage the exports are written to. */
    public static long getFreeSpace(Context context) {
        return new File(StoragePaths.externalRoot).getUsableSpace();
    }

    /**
     * The friend key of a WeChat voice file: its name is "msg_", twelve digits of time, then seven
     * characters naming the chat partner, and a message part ("msg_240105123000ab12cd3ef45678.amr"
     * gives "ab12cd3"). Other names (the exported files) have none: "".
     */
    public static String getFriendKey(String fileName) {
        if (fileName == null || !fileName.startsWith("msg_") || fileName.length() < 4 + 19) {
            return "";
        }
        return fileName.substring(4 + 12, 4 + 19);
    }

    /** An export's file name (without extension): the friend's name and the recording's time. */
    public static String getExportName(Context context, String friendKey, String friendName, long time) {
        return friendName + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
    }

    /** The day of a time, as group titles and the membership end date show it. */
    public static String formatDay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** Opens a QQ chat with this number; without a QQ app that takes it, a toast says so. */
    public static void openQqChat(Context context, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(context, "抱歉，您未安装手机QQ或安装的版本不支持，请先安装新版本QQ！");
        }
    }

    /**
     * The range text of two pickers, "yyyy-MM-dd - yyyy-MM-dd", which FilterDate shows and keeps as
     * its tag; PictureUtils.parseDateRange reads it back.
     */
    public static String getDateRangeText(DatePicker start, DatePicker end) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(start.getYear(), start.getMonth(), start.getDayOfMonth());
        String text = formatDay(calendar.getTimeInMillis());
        calendar.set(end.getYear(), end.getMonth(), end.getDayOfMonth());
        return text + " - " + formatDay(calendar.getTimeInMillis());
    }

    /** Null, empty or only blanks. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * The stored text of a named config: the system property of that name, else the file
     * ".SystemConfig/name" on external storage; null when neither holds any.
     */
    public static String readConfig(String name) {
        String text = System.getProperty(name);
        if (isNotBlank(text)) {
            return text;
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
            if (isExternalStorageMounted() && file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Writes the entries into the named shared preferences. */
    public static void putPrefs(Context context, String prefsName, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /** External storage is mounted. */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
