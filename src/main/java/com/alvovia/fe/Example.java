/*
 * Runs one full round trip against a chain node and HDFS: it writes a temp file, initialises the
 * server, logs in as the owner, uploads the file under a fresh key and grants a reader access. It
 * then logs in as the reader, downloads into a temp directory and compares the bytes with the
 * source file. FileEncryption holds a single session, so the order of the two logins decides which
 * identity each server call runs as.
 */
package com.alvovia.fe;

import com.alvovia.fe.manager.FEConfig;
import com.alvovia.fe.manager.FEServerImp;
import com.alvovia.fe.manager.FileEncryption;
import com.alvovia.fe.model.ChainUploadParam;
import com.alvovia.fe.model.FileAuthorize;
import com.alvovia.fe.model.FileInfo;
import com.alvovia.fe.model.OperationResult;
import com.alvovia.fe.rechain.DsRepChainUtil;
import com.alvovia.fe.rechain.example.Model.Auth;
import com.alvovia.fe.utils.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 示例：文件拥有者登录、上传并授权读者，读者登录后下载。
 * 需要先启动 RepChain 节点，并用系统属性 repchain.host 指向它
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String appId = "com.alvovia.example";
        // The millisecond timestamp gives each run its own upload key.
        String key = "example-" + System.currentTimeMillis();
        File file = File.createTempFile("example", ".txt");
        Files.write(file.toPath(), "需要加密保存的文件内容".getBytes(StandardCharsets.UTF_8));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FEServerImp server = new FEServerImp();
        // init reports whether the config was accepted; the demo prints the result and carries on
        // either way.
        System.out.println("init: " + server.init(new FEConfig("hdfs://localhost:9000", "/example", executor)));

        System.out.println("owner 登录: " + FileEncryption.getInstance().login(appId, "owner"));
        System.out.println("上传: " + server.upload(new ChainUploadParam(key, file)));
        Map<String, Auth> grants = new HashMap<>();
        // The grant is keyed by the reader's chain id, built the same way login builds it
        // (appId_reader), and allows 3 reads.
        grants.put(StringUtil.chainUserId(appId, "reader"), new Auth(DsRepChainUtil.getDate(1), 3));
        System.out.println("授权 reader: " + server.authorize(new FileAuthorize(key, grants)));

        // This login overwrites the shared FileEncryption session, keys included, so every call
        // after it runs as the reader.
        System.out.println("reader 登录: " + FileEncryption.getInstance().login(appId, "reader"));
        File dir = Files.createTempDirectory("example").toFile();
        OperationResult<FileInfo> download = server.download(key, "owner", dir.getPath());
        System.out.println("下载: " + download);
        // && short-circuits, so getData() is read only after a successful download; on failure
        // this prints false.
        System.out.println("内容一致: " + (download.isSuccess() && Arrays.equals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(Paths.get(download.getData().getLocalPath())))));
        // Executors.newSingleThreadExecutor makes a non-daemon thread, so the JVM would not exit
        // without this shutdown.
        executor.shutdown();
    }
}
