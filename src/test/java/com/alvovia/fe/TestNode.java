/*
 * Starts the node at most once per JVM, on a free port found by briefly binding port 0, and keeps
 * that port for tests that use the event socket at port + 1.
 */
package com.alvovia.fe;

import java.net.ServerSocket;
import java.nio.file.Files;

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
}
