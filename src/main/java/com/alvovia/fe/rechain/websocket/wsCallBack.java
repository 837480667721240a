package com.alvovia.fe.rechain.websocket;

import com.alibaba.fastjson.JSONObject;
import com.alvovia.fe.rechain.protos.Peer;

/**
 * 回调
 *
 */
public interface wsCallBack {

    /**
     * 预交易处理，提前返回
     *
     * @param code
     * @param jsonObject
     */
    void preDoTransaction(Boolean code, JSONObject jsonObject);

    /**
     * 出块后回调验证结果
     *
     * @param code
     * @param block
     * @param str
     */
    void verifyBlock(Boolean code, Peer.Block block, String str);
}
