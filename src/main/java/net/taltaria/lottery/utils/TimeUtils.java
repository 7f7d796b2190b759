/*
 * Formats and compares times for display: millisecond timestamps become strings in fixed patterns,
 * yyyy-MM-dd dates become relative day names or weekday names, and further methods test for today
 * or a recent interval, give "ago" labels from timestamps in seconds, and print durations in days,
 * hours, minutes and seconds. The SimpleDateFormat constants are static, so every caller shares
 * the same instances. getStringDate and getBBSStringDate take seconds, while getTime takes
 * milliseconds.
 */
package net.taltaria.lottery.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    /**
     * Each pattern uses the device's default locale and time zone as they are when the class
     * loads.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_NO_YEAR = new SimpleDateFormat("MM-dd HH:mm:ss");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_NO_YEAR_NO_SECOND = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_MONTH_DAY = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_NO_SEC = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final String TODAY = "今天";
    public static final String TOMORROW = "明天";
    public static final String AFTER_TOMORROW = "后天";
    public static final String YESTERDAY = "昨天";
    public static final String BEFORE_YESTERDAY = "前天";
    public static final String SUNDAY = "星期日";
    public static final String MONDAY = "星期一";
    public static final String TUESDAY = "星期二";
    public static final String WEDNESDAY = "星期三";
    public static final String THURSDAY = "星期四";
    public static final String FRIDAY = "星期五";
    public static final String SATURDAY = "星期六";
    public static final SimpleDateFormat DATE_FORMAT_HOURMINUTE = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");

    public static String getTime(long milliseconds) {
        return getTime(milliseconds, DEFAULT_DATE_FORMAT);
    }

    /**
     * milliseconds counts from the epoch; the pattern and time zone come from sdf.
     */
    public static String getTime(long milliseconds, SimpleDateFormat sdf) {
        Date dat = new Date(milliseconds);
        return sdf.format(dat);
    }

    /**
     * 取当前毫秒数
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 取当前日期时间
     */
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * 取当前日期
     */
    public static String getCurrentTimeInString(SimpleDateFormat sdf) {
        return getTime(getCurrentTimeInLong(), sdf);
    }

    /**
     * 将时间间隔转换成星期X的方法
     */
    public static String getWeekDetail(String time) {
        Calendar current = Calendar.getInstance(); // 当前日期
        Calendar calendar = Calendar.getInstance(); // 要显示的日期
        // DateFormat.parse(String) needs only the leading text to match, so a date followed by a
        // time part still parses.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); // 时间日期格式化
        try {
            current.setTime(new Date()); // 系统时间
            // Both calendars are cut back to midnight so that their difference is a whole number
            // of days.
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MILLISECOND, 0);
            calendar.setTime(df.parse(time));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0); // 因为时间都反映是零点，所以必须要先把当前时间和要显示时间的时、分、秒、毫秒钟设置了
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable input yields an empty string, not a day name.
            return "";
        }
        // Divides by 86,400,000 ms per day: a target two midnights ahead gives 2, which falls
        // through to the weekday name.
        int days = (int) ((calendar.getTimeInMillis() - current.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        // 取给定日期与系统日期的天数差
        return getWeekDetail(days, calendar);
    }

    /**
     * 通过星期代码取得中文名表示，如果是当天则显示"今天",昨天显示"昨天"
     */
    private static String getWeekDetail(int days, Calendar calendar) {
        // Only offsets of -1, 0 and 1 get relative names; any other offset, such as 2 or -5, gives
        // the weekday name of the target date.
        switch (days) {
            case 0:
                return TODAY;
            case -1:
                return YESTERDAY;
            case 1:
                return TOMORROW;
            default:
                int k = calendar.get(Calendar.DAY_OF_WEEK);
                switch (k) {
                    case Calendar.SATURDAY:
                        return SATURDAY;
                    case Calendar.SUNDAY:
                        return SUNDAY;
                    case Calendar.MONDAY:
                        return MONDAY;
                    case Calendar.TUESDAY:
                        return TUESDAY;
                    case Calendar.WEDNESDAY:
                        return WEDNESDAY;
                    case Calendar.THURSDAY:
                        return THURSDAY;
                    case Calendar.FRIDAY:
                        return FRIDAY;
                    default:
                        return null;
                }
        }
    }

    /**
     * 取得星期
     */
    public static String getWeek(String time) {
        // Returns only the weekday character, e.g. Calendar.SUNDAY gives "天". If parsing
        // fails, c keeps the current time, so today's weekday is returned.
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK is always one of the seven constants, so exactly one check matches and one
        // character is returned.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Week += "天";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            Week += "六";
        }
        return Week;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(String time) {
        if (StringUtils.isBlank(time)) {
            return false;
        }
        try {
            // Compares with today's date in yyyy-MM-dd form, so a value with a time part or
            // without zero-padded month and day returns false.
            boolean isToday = time.equalsIgnoreCase(DATE_FORMAT_DATE.format(new Date()));
            if (isToday) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 判断时间是否在多少小时之内
     */
    public static boolean isInHours(long hours, long time) {
        // hours is compared directly with a millisecond difference, so the window must be passed
        // in milliseconds, e.g. 2 hours as 7,200,000; a time at or after now gives false.
        long curTime = System.currentTimeMillis();
        long interval = curTime - time;
        if (interval > 0 && interval < hours) {
            return true;
        }
        return false;
    }

    /**
     * 根据时间返回几分钟前
     */
    public static String getStringDate(long time, SimpleDateFormat sdf) {
        // The input is in seconds since the epoch. A future time returns null, and a difference of
        // exactly 0 ms skips to the formatted branch. For 150 s ago the difference is 150,000 ms,
        // which gives minute 2 and the minutes-ago label; 30 s ago gives minute 0 and the just-now
        // label.
        time = time * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long millionSeconds = calendar.getTimeInMillis() - time;
        if (millionSeconds < 0) {
            return null;
        } else if (millionSeconds > 0 && millionSeconds < 1000 * 60 * 60) {// 1小时内
            int minute = (int) (millionSeconds / (1000 * 60));
            if (minute == 0) {
                return "刚刚";
            }
            return minute + "分钟前";
        } else {
            return getTime(time, sdf);
        }
    }

    /**
     * 根据时间返回刚刚或格式化时间(论坛)
     */
    public static String getBBSStringDate(long time, SimpleDateFormat sdf) {
        // Works like getStringDate, except that within the hour only an age under one minute gets
        // the just-now label; ages of 1 to 59 minutes are formatted with sdf like older times.
        time = time * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long millionSeconds = calendar.getTimeInMillis() - time;
        if (millionSeconds < 0) {
            return null;
        } else if (millionSeconds > 0 && millionSeconds < 1000 * 60 * 60) {// 1小时内
            int minute = (int) (millionSeconds / (1000 * 60));
            if (minute == 0) {
                return "刚刚";
            }
            return getTime(time, sdf);
        } else {
            return getTime(time, sdf);
        }
    }

    public static String formatDateTime(long seconds) {
        // Zero or negative input returns the zero-duration label.
        if (seconds <= 0) {
            return "0'00''";
        }

        // 90061 s splits into 1 day, 1 h, 1 min and 1 s, giving 1天1小时01'01''. Minutes and seconds
        // are padded to two digits, while days and hours are not.
        long days = seconds / (60 * 60 * 24);
        long hours = (seconds % (60 * 60 * 24)) / (60 * 60);
        long minutes = (seconds % (60 * 60)) / (60);
        long secondes = (seconds % (60));
        // Leading zero units are dropped, but minutes always appear: 125 s gives 02'05'' and 5 s
        // gives 00'05''.
        return days > 0 ? (days + "天" + hours + "小时" + (minutes <= 9 ? "0" : "") + minutes + "'"
                + (secondes <= 9 ? "0" : "") + secondes + "''") : (hours > 0 ? (hours + "小时"
                + (minutes <= 9 ? "0" : "") + minutes + "'" + (secondes <= 9 ? "0" : "") + secondes + "''")
                : minutes > 0 ? ((minutes <= 9 ? "0" : "") + minutes + "'" + (secondes <= 9 ? "0" : "")
                + secondes + "''") : "00'" + (secondes <= 9 ? "0" : "") + secondes + "''");
    }
}
