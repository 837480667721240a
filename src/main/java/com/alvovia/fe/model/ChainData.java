/*
 * Log record for one user action, filled through setters and turned into JSON by toString through
 * the shared Gson. It has no getters, so it is only ever written out. Field names become the JSON
 * keys, so renaming a field changes the record format.
 */
package com.alvovia.fe.model;

import com.alvovia.fe.utils.GsonUtil;

/**
 * 上链的操作日志
 */
public class ChainData {
    private UserAction action;
    private String appid;
    private String coctime;
    private String ip;
    private String remark;
    private String version;
    private String content;

    public void setAction(UserAction action) {
        this.action = action;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCoctime(String coctime) {
        this.coctime = coctime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return GsonUtil.defaultGson().toJson(this);
    }
}
