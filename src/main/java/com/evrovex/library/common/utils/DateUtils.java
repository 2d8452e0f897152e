/*
 * Formats second-based server timestamps for display as absolute dates, relative "N ago" labels
 * and countdowns to a target time. Each method multiplies or divides by 1000 where it meets the
 * millisecond Date API. MINUTE, HOUR and DAY are in seconds, so all the arithmetic stays in
 * seconds.
 */
package com.evrovex.library.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，服务器返回的时间戳单位为秒
 */
public class DateUtils {

    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 以当前时间生成文件名，精确到毫秒，如 20240102150405123
     */
    public static String createFileName() {
        // A new SimpleDateFormat per call keeps these static methods usable from several threads,
        // since the formatter holds mutable state.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /**
     * 秒级时间戳格式化为 yyyy-MM-dd
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * 秒级时间戳（字符串）按pattern格式化
     */
    public static String stamp2Date(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 发布时间：刚刚、N分钟前、N小时前、N天前，超过7天显示日期
     * A time in the future counts as just now.
     */
    public static String getAddTime(long seconds) {
        // Example: a post 7200 seconds old fails the MINUTE and HOUR checks and passes DAY, so the
        // result is 7200 / 3600 = 2, giving "2小时前".
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // Exactly seven days (diff 604800) already falls through to the plain date.
        return formatDate(seconds);
    }

    /**
     * 从from到date（yyyy-MM-dd HH:mm:ss）还剩多久，如 "3天5小时"、"2小时10分钟"、"40分钟"
     *
     * @param from 起点的秒级时间戳，0表示现在
     * A date already past, or one that cannot be parsed, gives "0分钟".
     */
    public static String dateDiff(String date, int from) {
        long end;
        try {
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            end = 0;
        }
        long start = from == 0 ? System.currentTimeMillis() / 1000 : from;
        long diff = Math.max(0, end - start);
        // Example: diff 7800 gives days 0, hours 7800 % 86400 / 3600 = 2 and minutes 7800 % 3600 /
        // 60 = 10, so the result is "2小时10分钟". Minutes are dropped once days is positive.
        long days = diff / DAY;
        long hours = diff % DAY / HOUR;
        long minutes = diff % HOUR / MINUTE;
        if (days > 0) {
            return days + "天" + hours + "小时";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }
}
