/*
 * Receives the outcome of the three asynchronous FEService operations, one method each, with the
 * same result type as the matching synchronous call.
 */
package com.alvovia.fe.manager;

import com.alvovia.fe.model.FileInfo;
import com.alvovia.fe.model.OperationResult;

/**
 * 异步操作的回调，由调用方实现
 */
public interface FECallback {

    void uploadResult(OperationResult<FileInfo> result);

    void downloadResult(OperationResult<FileInfo> result);

    void authorizeResult(OperationResult<Boolean> result);
}
