/*
 * Formats a message by filling {} placeholders and prints it to standard error.
 */
package com.alvovia.fe.utils;

public class LogUtil {

    /**
     * 输出错误日志
     *
     * @param pattern 日志格式，每个 {} 依次由参数替换
     * @param args    参数
     */
    public static void e(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Each argument fills the next {}. Extra arguments are dropped and unfilled {} stay in the
        // text, so e("a{}b{}", 1) prints a1b{}; a null argument prints as null.
        for (Object arg : args) {
            int index = pattern.indexOf("{}", start);
            if (index < 0) break;
            sb.append(pattern, start, index).append(arg);
            start = index + 2;
        }
        System.err.println(sb.append(pattern.substring(start)));
    }
}
