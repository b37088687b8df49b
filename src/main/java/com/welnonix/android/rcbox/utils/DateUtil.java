/*
 * Formats timestamps with shared SimpleDateFormat instances. Before each relative format they are
 * reset to the device's default time zone, so the day and time shown follow the current zone
 * setting.
 */
package com.welnonix.android.rcbox.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化工具
 */
public class DateUtil {

    public static final SimpleDateFormat SDF_YMD_HMS_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * 让格式化使用系统当前的时区（格式对象创建后用户可能修改了时区）
     */
    public static void setTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        SDF_YMD_HMS_SSS.setTimeZone(timeZone);
        SDF_YMD.setTimeZone(timeZone);
        SDF_HM.setTimeZone(timeZone);
    }

    /**
     * 简历更新时间：今天显示“今天 HH:mm”，昨天显示“昨天 HH:mm”，更早显示“yyyy-MM-dd”
     *
     * @param millis 毫秒时间戳
     */
    public static String formatResumeUpdateTime(long millis) {
        setTimeZone();
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        // Both calendars are read in the default zone, so "today" means the local calendar day,
        // not the last 24 hours.
        if (isSameDay(today, target)) {
            return "今天 " + SDF_HM.format(target.getTime());
        }
        // Calendar.add carries over year ends, so on a year's first day this moves to the previous
        // year's last day, which is why isSameDay compares the year too; future times on another
        // day fall through to the plain date.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(today, target)) {
            return "昨天 " + SDF_HM.format(target.getTime());
        }
        return SDF_YMD.format(target.getTime());
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
