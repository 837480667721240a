/*
 * Grant request made of a file key and a map from each grantee's chain id, as
 * StringUtil.chainUserId builds it, to an Auth. The map is kept by reference.
 */
package com.alvovia.fe.model;

import com.alvovia.fe.rechain.example.Model.Auth;

import java.util.Map;

/**
 * 授权参数：文件唯一识别Key，以及按被授权用户链上id给出的授权
 */
public class FileAuthorize {
    private String key;
    private Map<String, Auth> authorizeValue;

    public FileAuthorize(String key, Map<String, Auth> authorizeValue) {
        this.key = key;
        this.authorizeValue = authorizeValue;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Auth> getAuthorizeValue() {
        return authorizeValue;
    }
}
