package com.alvovia.fe;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import repchain.RepChainNode;

/**
 * 在本 JVM 中启动 RepChain 节点替身，repchain.host 指向它，HDFS 替身使用新的临时目录
 */
public class TestNode {
    public static int port;

    public static synchronized void start() throws Exception {
        if (port != 0) return;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RepChainNode.start(port);
        System.setProperty("repchain.host", "127.0.0.1:" + port);
        System.setProperty("hdfs.stub.root", Files.createTempDirectory("hdfs").toString());
    }

    /**
     * @param days 距今天数，负数为过去
     * @return 授权到期时间
     */
    public static String expire(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L));
    }
}
