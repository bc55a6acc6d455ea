/*
 * Formats a millisecond timestamp, given as a string, with a SimpleDateFormat pattern in the
 * default time zone and locale. A non-numeric string throws NumberFormatException.
 */
package com.torlaren.vip.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

    /**
     * 毫秒时间转换为指定格式的时间字符串
     *
     * @param millis  毫秒数
     * @param pattern 格式，如yyyyMMddHHmmss
     */
    public static String transformDate(String millis, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }
}
