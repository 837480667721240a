/*
 * File record that toString serialises to JSON; it holds the app and owner, the stored file's name
 * and URL, and the one-byte key for the file contents.
 */
package com.alvovia.fe.model;

import com.alvovia.fe.utils.GsonUtil;

/**
 * 加密后保存在链上的文件信息
 */
public class ChainFile {
    private String appId;
    private String ownerId;
    private String fileName;
    private String fileURL;
    /**
     * This is a Java byte, so Gson writes it as a signed number from -128 to 127, and a
     * FileEncryption key above 127 appears negative.
     */
    private byte secretKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public byte getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(byte secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String toString() {
        return GsonUtil.defaultGson().toJson(this);
    }
}
