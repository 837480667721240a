/*
 * Holds the remote storage location and the thread pool, set once in the constructor with no
 * setters, and is passed to FEService.init.
 */
package com.alvovia.fe.manager;

import java.util.concurrent.ExecutorService;

/**
 * 远程存储配置
 */
public class FEConfig {
    private String mDepositoryURL;
    private String mDepositoryDirPath;
    /**
     * The pool for the asynchronous operations is supplied by the caller, and Example shuts it
     * down itself.
     */
    private ExecutorService mExecutorService;

    /**
     * @param depositoryURL     远程存储地址，如 hdfs://host:port
     * @param depositoryDirPath 远程目录，如 /files
     * @param executorService   异步操作使用的线程池
     */
    public FEConfig(String depositoryURL, String depositoryDirPath, ExecutorService executorService) {
        // Values are stored as given with no checks here, so validity is left to init.
        mDepositoryURL = depositoryURL;
        mDepositoryDirPath = depositoryDirPath;
        mExecutorService = executorService;
    }

    public String getDepositoryURL() {
        return mDepositoryURL;
    }

    public String getDepositoryDirPath() {
        return mDepositoryDirPath;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
