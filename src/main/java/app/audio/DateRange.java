/*
 * Holds an account, a friend key and a millisecond time window.
 */
package app.audio;

import java.util.Calendar;
import java.util.Date;

public class DateRange {
    public long startTime;
    public long endTime;
    public String account;

    public String friendKey;

    public DateRange() {
    }

    public DateRange(String account, String friendKey, Date[] range) {
        this.account = account;
        this.friendKey = friendKey;

        // With exactly two dates, start is the first date and end is one calendar day after the
        // second, so a second date at midnight of the 10th gives an end at midnight of the 11th;
        // otherwise both stay 0.
        if (range != null && range.length == 2) {
            this.startTime = range[0].getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(range[1]);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            this.endTime = calendar.getTime().getTime();
        }
    }

}
