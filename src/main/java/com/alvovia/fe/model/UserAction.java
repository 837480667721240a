package com.alvovia.fe.model;

/**
 * 上链日志的操作类型
 */
public enum UserAction {
    /** 上传 */
    FILEUP,
    /** 下载 */
    FILEDOWN,
    /** 解密 */
    DECODE,
    /** 上链 */
    DATACOC,
    /** 查询 */
    DATAQYC
}
