package com.luck.picture.lib.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of durations (in ms) and times (ms since the epoch) for the voice lists and the player.
 */
public class DateUtils {

    /**
     * A voice bubble's length, in WeChat's manner: 3" or 1'05".
     */
    public static String formatVoiceDurationTime(long duration) {
        long seconds = (duration + 500) / 1000;
        if (seconds < 60) {
            return seconds + "\"";
        }
        return String.format(Locale.getDefault(), "%d'%02d\"", seconds / 60, seconds % 60);
    }

    /**
     * A record row's length: 00:03, or 1:02:03 from an hour on.
     */
    public static String formatRecordDuration(long duration) {
        return formatClock(duration);
    }

    /**
     * The player's position and length labels: 00:03, or 1:02:03 from an hour on.
     */
    public static String formatPlayerTime(long duration) {
        return formatClock(duration);
    }

    /**
     * A record's date and time: 2024-05-06 13:45.
     */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A voice's time of day (its day is its group's title): 13:45.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    private static String formatClock(long duration) {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
