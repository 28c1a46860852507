/*
 * Decides whether to show a rate prompt, reading state only and writing none. It answers false
 * when AppState.isShmsEnabled() is true, when the prompt has been shown two or more times, when
 * the user has rated, or when the last shown day equals today. Otherwise it answers true only when
 * the recording count read from MMKV is above zero.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;


import com.tencent.mmkv.MMKV;

import app.model.AppState;
import app.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评分引导者，用于引导用户评分
 */
public class RatePrompter {

    public static boolean shouldShowRatePrompt(Context context) {
        // 审核状态
        if (AppState.isShmsEnabled()) {
            return false;
        }

        // 已经提示2次
        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(context);
        }
        int numShow = PrefsUtil.prefs.getInt("p.show.rate.num", 0);
        if (numShow >= 2) {
            return false;
        }

        // 已经评过分
        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(context);
        }
        boolean hasRate = PrefsUtil.prefs.getBoolean("p.has.rate", false);
        if (hasRate) {
            return false;
        }

        // 是否同一天
        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(context);
        }
        String lastDay = PrefsUtil.prefs.getString("p.show.rate.lastday", "");
        Boolean isToday = false;
        if (!TextUtils.isEmpty(lastDay)) {
            // Days are compared as yyyyMMdd strings in the default time zone, so a stored value in
            // any other form never matches and never blocks the prompt.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String today = sdf.format(new Date(System.currentTimeMillis()));
            isToday = lastDay.equalsIgnoreCase(today);
        }
        if (isToday) {
            return false;
        }

        // 读取录音计数
        int recordCount = 0;
        // Any exception in this lookup is swallowed and leaves the count at 0, which makes the
        // answer false.
        try {
            MMKV mmkv = MMKV.d("brandCommon2");
            recordCount += mmkv.a("recNum");
        } catch (Exception e) {
            // ignore
        }
        if (recordCount > 0) {
            return true;
        }

        return false;
    }

}
