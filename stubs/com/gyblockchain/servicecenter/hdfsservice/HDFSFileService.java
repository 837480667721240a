/*
 * 替身：代替 HDFS 文件服务。文件保存在本机根目录（系统属性 hdfs.stub.root，
 * 默认为临时目录下的 hdfs-stub）中，hdfs://host:port/path 映射为 根目录/path。
 */
package com.gyblockchain.servicecenter.hdfsservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HDFSFileService {
    private final File root = new File(System.getProperty("hdfs.stub.root",
            new File(System.getProperty("java.io.tmpdir"), "hdfs-stub").getPath()));

    public boolean exists(String url) {
        return local(url).exists();
    }

    public boolean upload(String localPath, String url) throws IOException {
        File target = local(url);
        target.getParentFile().mkdirs();
        Files.copy(new File(localPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    public boolean download(String url, String localDir) throws IOException {
        File source = local(url);
        if (!source.isFile()) return false;
        Files.copy(source.toPath(), new File(localDir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    private File local(String url) {
        return new File(root, url.replaceFirst("^hdfs://[^/]*", ""));
    }
}
