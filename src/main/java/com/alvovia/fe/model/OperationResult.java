/*
 * Success-or-failure outcome with a message and a payload, created only through the two factories.
 * A success always has a null msg, while a failure may still carry data. toString renders it as
 * JSON through the shared Gson, which leaves out null fields.
 */
package com.alvovia.fe.model;

import com.alvovia.fe.utils.GsonUtil;

/**
 * 操作结果
 *
 * @param <T> 结果数据类型
 */
public class OperationResult<T> {
    private boolean success;
    private String msg;
    private T data;

    private OperationResult(boolean success, String msg, T data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public static <T> OperationResult<T> success(T data) {
        return new OperationResult<>(true, null, data);
    }

    public static <T> OperationResult<T> failed(String msg, T data) {
        return new OperationResult<>(false, msg, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return GsonUtil.defaultGson().toJson(this);
    }
}
