/*
 * A fresh server is used with no login, a null executor and an unchecked init result, so each call
 * must fail at the login check before it needs anything else.
 */
package com.alvovia.fe;

import com.alvovia.fe.manager.FEConfig;
import com.alvovia.fe.manager.FEServerImp;
import com.alvovia.fe.model.ChainUploadParam;
import com.alvovia.fe.model.FileAuthorize;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * 登录前，上传、下载与授权都得到“用户未登录”的失败结果
 */
public class NotLoggedInTest {

    @Test
    public void callsBeforeLoginAreRefused() throws Exception {
        FEServerImp server = new FEServerImp();
        server.init(new FEConfig("hdfs://localhost:9000", "/files", null));
        File file = File.createTempFile("plain", ".txt");
        assertEquals("用户未登录", server.upload(new ChainUploadParam("key", file)).getMsg());
        // The temp file's parent directory exists, so only the missing login can cause the
        // refusal.
        assertEquals("用户未登录", server.download("key", "owner", file.getParent()).getMsg());
        assertEquals("用户未登录", server.authorize(new FileAuthorize("key", new HashMap<>())).getMsg());
    }
}
