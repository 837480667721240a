/*
 * Formats the current local time as 17 digits down to milliseconds, using a new SimpleDateFormat
 * per call.
 */
package com.alvovia.fe.rechain.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * @return 精确到毫秒的当前时间，格式 yyyyMMddHHmmssSSS
     */
    public static String getDateNeedMs() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }
}
