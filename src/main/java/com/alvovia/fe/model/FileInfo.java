/*
 * Mutable result payload with the file key and a local path, such as where a download wrote the
 * decrypted copy.
 */
package com.alvovia.fe.model;

/**
 * 操作结果中的文件信息
 */
public class FileInfo {
    private String key;
    private String localPath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
