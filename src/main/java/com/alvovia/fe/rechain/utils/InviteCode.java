/*
 * Converts ids to codes over a 32-character alphabet and back by treating them as base-32 numbers
 * written most significant digit first.
 */
package com.alvovia.fe.rechain.utils;

/**
 * id 与邀请码互转，邀请码由 32 个易辨认的字符组成
 */
public class InviteCode {
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * id 转邀请码
     *
     * @param id id，按无符号数处理
     * @return 邀请码
     */
    public static String toSerialCode(long id) {
        StringBuilder code = new StringBuilder();
        do {
            // Digits come out least significant first, hence the reverse below. For example, 33
            // gives remainder 1 ('3') and then 1 ('3'), so "33"; and 0 still yields "2" because of
            // the do-while.
            code.append(CHARS.charAt((int) Long.remainderUnsigned(id, CHARS.length())));
            id = Long.divideUnsigned(id, CHARS.length());
        } while (id != 0);
        return code.reverse().toString();
    }

    /**
     * 邀请码转 id，任意字符串都能得到一个 id：不在字符表中的字符按其编码取余映射
     *
     * @param code 邀请码
     * @return id
     */
    public static long codeToId(String code) {
        long id = 0;
        for (char c : code.toCharArray()) {
            int index = CHARS.indexOf(Character.toUpperCase(c));
            // Lower-case letters match through toUpperCase. The arithmetic wraps mod 2^64, which
            // still round-trips every id from toSerialCode, including the 13-character codes of
            // negative ids.
            id = id * CHARS.length() + (index < 0 ? c % CHARS.length() : index);
        }
        return id;
    }
}
