/*
 * A user's chain identity as registration returns it: the certificate and PEM private key, the
 * certificate name, the two registration transaction ids, and an error message.
 * FileEncryption.login checks errorMsg first and fills in appId and userId only when it is null.
 * The same type, with userId null, stands for the logged-out state.
 */
package com.alvovia.fe.model;

import com.alvovia.fe.rechain.utils.CertificateUtil;

import java.security.PrivateKey;

/**
 * 用户在链上的身份：证书、私钥与注册交易
 */
public class ChainModel {
    private String appId;
    private String userId;
    private String cert;
    private String privateKey;
    private String certName;
    private String userTxId;
    private String certTxId;
    /**
     * A non-null value marks a failed registration; login stops on it and keeps the previous
     * session.
     */
    private String errorMsg;

    /**
     * @return 调用方应用包名
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return 用户在链上的id
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    /**
     * @return PEM 格式的私钥
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * @return 由 PEM 私钥加载的 EC 私钥
     */
    public PrivateKey getPrivateKeyValue() {
        // The PEM is parsed again on every call; a null or malformed value throws
        // IllegalArgumentException from CertificateUtil.
        return CertificateUtil.loadPrivateKey(privateKey, "EC");
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public void setUserTxId(String userTxId) {
        this.userTxId = userTxId;
    }

    public void setCertTxId(String certTxId) {
        this.certTxId = certTxId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * cert and privateKey are left out, so printing the model does not output key material.
     */
    @Override
    public String toString() {
        return "ChainModel{appId=" + appId + ", userId=" + userId + ", certName=" + certName
                + ", userTxId=" + userTxId + ", certTxId=" + certTxId + ", errorMsg=" + errorMsg + "}";
    }
}
