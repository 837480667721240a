/*
 * Checked exception that carries only a message and no cause.
 */
package com.alvovia.fe.exception;

/**
 * 文件加密操作失败时抛出的异常，消息即返回给调用方的失败原因
 */
public class FEException extends Exception {

    public FEException(String message) {
        super(message);
    }
}
