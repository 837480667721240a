/*
 * Holds the file key and the local file for one upload; neither value is checked for null here.
 */
package com.alvovia.fe.model;

import java.io.File;

/**
 * 上传参数：文件唯一识别Key与本地文件
 */
public class ChainUploadParam {
    private String key;
    private File uploadFile;

    public ChainUploadParam(String key, File uploadFile) {
        this.key = key;
        this.uploadFile = uploadFile;
    }

    public String getKey() {
        return key;
    }

    public File getUploadFile() {
        return uploadFile;
    }
}
