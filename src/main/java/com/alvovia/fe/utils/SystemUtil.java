/*
 * Gives the local host's IP address, falling back to the loopback address when the host name
 * cannot be resolved. It also gives the project version, which is read from the fe.properties
 * classpath resource once, when the class is loaded.
 */
package com.alvovia.fe.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class SystemUtil {
    /**
     * Set during class initialisation, so the resource is read once per loaded class and every
     * call returns the same value.
     */
    private static final String PROJECT_VERSION = loadProjectVersion();

    /**
     * @return 本机IP地址
     */
    public static String getCurrentIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * @return 构建时写入 fe.properties 的项目版本
     */
    public static String getProjectVersion() {
        return PROJECT_VERSION;
    }

    private static String loadProjectVersion() {
        Properties properties = new Properties();
        try (InputStream in = SystemUtil.class.getResourceAsStream("/fe.properties")) {
            properties.load(in);
        } catch (IOException e) {
            LogUtil.e("无法读取项目版本[{}]", e.getMessage());
        }
        // After a read error the properties may lack the key, and the version is then null rather
        // than an exception.
        return properties.getProperty("version");
    }
}
