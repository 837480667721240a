/*
 * One shared, thread-safe Gson with HTML escaping off, so <, >, & and = appear literally in JSON
 * output.
 */
package com.alvovia.fe.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * @return 共用的 Gson 实例
     */
    public static Gson defaultGson() {
        return GSON;
    }
}
