/*
 * Turns dates into Chinese relative phrases, or into one of two caller-given formats, and compares
 * dates by local calendar day or year. formatRelative sorts the time since the date into minute,
 * hour, day and week ranges, and falls back to a formatter past three weeks. isToday and isSameDay
 * build on dayDifference. The nested formatter puts a period-of-day word in front of a 12-hour
 * clock time.
 */
package com.welranex.app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 格式化为相对时间，超过三周则按年份选用格式
     * @param date 要格式化的时间
     * @param thisYearFormat 同一年时使用的格式
     * @param dateFormat 不同年时使用的格式
     * @return 格式化结果，出错时为null
     */
    public static String formatRelative(Date date, DateFormat thisYearFormat, DateFormat dateFormat) {
        // Stays null if anything inside the try throws, for example a null date or null formatter,
        // so callers must handle a null result.
        String relativePart = null;
        try {
            Date dateNow = new Date();
            long timeDiff = dateNow.getTime() - date.getTime();
            long days;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateNow);
            int yearNow = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);

            // A date in the future gives a negative count of seconds and lands in the first
            // branch.
            int seconds = (int) (timeDiff / 1000);
            if (seconds < 60) {
                relativePart = "刚刚";
            }
            else if (seconds >= 60 && seconds < 60 * 60) {
                int minute = seconds / 60;
                relativePart = minute + "分钟前";

            }
            else if (seconds >= 60 * 60 && seconds < 60 * 60 * 24) {
                int hours = seconds / 3600;//小时
                relativePart = hours + "小时前";

            }
            else if (seconds >= 60 * 60 * 24 && seconds < 60 * 60 * 24 * 2) {
                relativePart = "昨天";

            }
            else if (seconds >= 60 * 60 * 24 * 2 && seconds < 60 * 60 * 24 * 3) {
                relativePart = "前天";

            }
            else if (seconds >= 60 * 60 * 24 * 3 && seconds < 60 * 60 * 24 * 7) {
                // Example: 5 days ago is 432000 seconds, and 432000 / 86400 = 5, giving "5天前".
                days = seconds / (60 * 60 * 24);//天前
                relativePart = days + "天前";

            }
            else if (seconds >= 60 * 60 * 24 * 7 && seconds < 60 * 60 * 24 * 21) {
                // Example: 20 days ago is 1728000 seconds, and 1728000 / 604800 = 2, giving "2周前";
                // 21 days or more falls through to the formatters.
                days = seconds / (60 * 60 * 24 * 7);//周前
                relativePart = days + "周前";

            }
            else {
                if (yearNow == year) {
                    relativePart = thisYearFormat.format(date);
                }
                else {
                    relativePart = dateFormat.format(date);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return relativePart;
    }

    /**
     * 是否是 同一天的时间
     */
    public static boolean isToday(Date date) {
        // The difference is taken in local whole days, so any time of the current local day counts
        // as today.
        return isSameDay(date, new Date());
    }

    /**
     * 是否是 同一年的
     */
    public static boolean isThisYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year1 = cal.get(Calendar.YEAR);
        cal.setTime(new Date());
        int year2 = cal.get(Calendar.YEAR);
        return (year1 == year2);
    }

    public static boolean isSameDay(Date date, Date other) {
        return dayDifference(date, other) == 0;
    }

    public static long dayDifference(Date date, Date other) {
        // Whole local days since the epoch are compared, so month and year count. For example, the
        // 5th of two months gives the days between them.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding the zone and DST offsets moves the instant onto local wall time before dividing
        // by a day in milliseconds, so the day number changes at local midnight; for example,
        // 23:30 and 00:30 the next morning differ by one.
        long day1 = (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
        cal.setTime(other);
        long day2 = (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
        return day1 - day2;
    }

    /**
     * 获取时间 部分的 格式化
     */
    public static class TimeOfDayFormatter {

        String[] dayOfTimes = new String[]{"凌晨", "上午", "下午", "晚上"};
        /**
         * "hh" is the 12-hour clock, so without the prefix 09:00 and 21:00 would read alike; the
         * prefix tells them apart.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");

        public String format(long timeMillis) {
            int dayOfTime = periodOfDay(timeMillis);
            String time = timeFormat.format(timeMillis);
            // periodOfDay returns only 0 to 3, matching the four entries of dayOfTimes.
            String prefix = dayOfTimes[dayOfTime];
            return prefix + time;
        }

        /**
         * 获取 当前 时间属于一天中的某一个 部分
         */
        public static int periodOfDay(long timeMillis) {

            // Hours 6–11 give 1, 12–17 give 2 and 18–23 give 3, each an index into dayOfTimes.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timeMillis));

            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 0–5 map to 0 (凌晨).
            if (hourOfDay < 6) {
                return 0;
            }
            else if (hourOfDay < 12) {
                return 1;
            }
            else if (hourOfDay < 18) {
                return 2;
            }
            else {
                return 3;
            }
        }
    }

}
