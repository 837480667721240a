package com.alvovia.fe.utils;

public class StringUtil {

    /**
     * 校验HDFS地址
     *
     * @param url 地址，如 hdfs://host:9000
     * @return 是否为 hdfs://主机[:端口] 形式的地址
     */
    public static boolean hdfsUrlValid(String url) {
        return url != null && url.matches("hdfs://[\\w.-]+(:\\d{1,5})?");
    }

    /**
     * 非空校验
     *
     * @param str 字符串
     * @return 不为 null 且不全是空白
     */
    public static boolean notEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 生成用户在链上的id
     *
     * @param appId  当前应用包名
     * @param userId 用户id
     * @return 链上用户id
     */
    public static String chainUserId(String appId, String userId) {
        return appId + "_" + userId;
    }
}
