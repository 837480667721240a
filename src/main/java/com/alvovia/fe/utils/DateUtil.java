/*
 * Delegates to the rechain DateUtil so both packages produce the same timestamp format.
 */
package com.alvovia.fe.utils;

public class DateUtil {

    /**
     * @return 精确到毫秒的当前时间，格式 yyyyMMddHHmmssSSS
     */
    public static String getDateWithMS() {
        return com.alvovia.fe.rechain.utils.DateUtil.getDateNeedMs();
    }
}
