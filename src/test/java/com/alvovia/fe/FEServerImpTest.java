/*
 * Drives the file-encryption server through its public calls against the chain node in this JVM
 * and the local-directory HDFS service. It covers config checks in init, upload and its refusals,
 * owner grants, downloads by owner and grantee, and the node's refusals as they show up in result
 * messages. It also round-trips the XOR file helpers, checks that an asynchronous upload reports
 * through the callback, and checks that an action log lands on chain with its content. One server
 * and one executor are shared by all tests, and the current user is switched with login, so each
 * test logs in first and uses its own keys and users.
 */
package com.alvovia.fe;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovia.fe.manager.FECallback;
import com.alvovia.fe.manager.FEConfig;
import com.alvovia.fe.manager.FEServerImp;
import com.alvovia.fe.manager.FileEncryption;
import com.alvovia.fe.model.ChainUploadParam;
import com.alvovia.fe.model.FileAuthorize;
import com.alvovia.fe.model.ChainResult;
import com.alvovia.fe.model.FileInfo;
import com.alvovia.fe.model.OperationResult;
import com.alvovia.fe.model.UserAction;
import com.alvovia.fe.rechain.DsRepChainUtil;
import com.alvovia.fe.rechain.MyRepChainUtil;
import com.alvovia.fe.rechain.example.Model.Auth;
import com.alvovia.fe.utils.ChainDataUtil;
import com.alvovia.fe.utils.FileUtil;
import com.alvovia.fe.utils.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class FEServerImpTest {
    private static final String APP = "com.alvovia.test";
    /**
     * Passed to the server through its config; with one thread, tasks given to it run one at a
     * time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final FEServerImp SERVER = new FEServerImp();
    /**
     * UTF-8 bytes of non-ASCII text; every download is compared with this array byte for byte.
     */
    private static final byte[] CONTENT = "加密保存的内容".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void setUp() throws Exception {
        // TestNode must run before init, because it sets the system properties that point
        // repchain.host at the local node and give the HDFS stub a fresh root directory.
        TestNode.start();
        FileEncryption.getInstance().mLogSwitch = false;
        assertTrue(SERVER.init(new FEConfig("hdfs://namenode:9000", "/files", EXECUTOR)));
    }

    @Test
    public void initRefusesInvalidConfig() {
        FEServerImp server = new FEServerImp();
        // A scheme other than hdfs is refused, and so is a blank directory; a separate server
        // keeps the shared one initialised.
        assertFalse(server.init(new FEConfig("http://namenode:9000", "/files", EXECUTOR)));
        assertFalse(server.init(new FEConfig("hdfs://namenode:9000", " ", EXECUTOR)));
    }

    @Test
    public void uploadAuthorizeThenGranteeAndOwnerDownload() throws Exception {
        login("alice");
        // The upload makes alice the owner of k1, and the grant gives bob one read.
        assertTrue(SERVER.upload(new ChainUploadParam("k1", newFile())).isSuccess());
        assertTrue(SERVER.authorize(grant("k1", "bob", DsRepChainUtil.getDate(1), 1)).isSuccess());
        // The owner downloads without needing a grant, and the bytes must match CONTENT, so the
        // stored file was decrypted back.
        assertArrayEquals(CONTENT, downloaded(SERVER.download("k1", "alice", newDir())));
        // After switching user, the owner argument stays alice, so bob reads alice's file through
        // his single grant.
        login("bob");
        assertArrayEquals(CONTENT, downloaded(SERVER.download("k1", "alice", newDir())));
    }

    @Test
    public void uploadRefusals() throws Exception {
        login("carol");
        // A real directory, used below both as the parent of a missing file and as an upload
        // source.
        File folder = new File(newDir());
        // Each call breaks one rule while the rest are valid, so each message names that rule:
        // blank key, null file, missing path, then a directory.
        assertEquals("无效的文件唯一识别Key", SERVER.upload(new ChainUploadParam(" ", newFile())).getMsg());
        assertEquals("找不到本地文件", SERVER.upload(new ChainUploadParam("k2", null)).getMsg());
        assertTrue(SERVER.upload(new ChainUploadParam("k2", new File(folder, "missing"))).getMsg().startsWith("找不到本地文件["));
        assertTrue(SERVER.upload(new ChainUploadParam("k2", folder)).getMsg().startsWith("无法上传文件夹["));
        assertTrue(SERVER.upload(new ChainUploadParam("k2", newFile())).isSuccess());
        // Uploading the same key k2 again is refused with a message naming the key.
        assertEquals("文件[Key: k2]已上链", SERVER.upload(new ChainUploadParam("k2", newFile())).getMsg());
    }

    @Test
    public void downloadAndAuthorizeRefusals() throws Exception {
        login("dave");
        SERVER.upload(new ChainUploadParam("k3", newFile()));
        SERVER.upload(new ChainUploadParam("k4", newFile()));
        // grant returns a mutable HashMap, so frank can be added next to erin with an expiry from
        // getDate(-1) and five reads.
        Map<String, Auth> grants = grant("k3", "erin", DsRepChainUtil.getDate(1), 1).getAuthorizeValue();
        grants.put(StringUtil.chainUserId(APP, "frank"), new Auth(DsRepChainUtil.getDate(-1), 5));
        // One authorize call carries both grants.
        assertTrue(SERVER.authorize(new FileAuthorize("k3", grants)).isSuccess());
        // An empty key is refused with the same message as the blank key in uploadRefusals.
        assertEquals("无效的文件唯一识别Key", SERVER.authorize(grant("", "erin", DsRepChainUtil.getDate(1), 1)).getMsg());

        login("erin");
        // The bad download directory is refused without spending erin's read, because the next
        // download still succeeds on a grant of one.
        assertTrue(SERVER.download("k3", "dave", "/no/such/dir").getMsg().startsWith("无效的下载路径["));
        assertTrue(SERVER.download("k3", "dave", newDir()).isSuccess());
        // erin's single read was spent by the download above.
        assertEquals("授权次数已用完", SERVER.download("k3", "dave", newDir()).getMsg());
        // erin is not the owner of k3, so she cannot grant, not even to herself.
        assertEquals("只有文件拥有者可以授权", SERVER.authorize(grant("k3", "erin", DsRepChainUtil.getDate(1), 9)).getMsg());
        // dave owns k4 but granted nobody, so erin has no entry for it.
        assertEquals("未授权", SERVER.download("k4", "dave", newDir()).getMsg());
        login("frank");
        // frank still has reads left, but his expiry came from getDate(-1), and expiry is reported
        // before the count.
        assertEquals("授权已过期", SERVER.download("k3", "dave", newDir()).getMsg());
    }

    @Test
    public void asynResultReachesCallbackAndXorRestoresBytes() throws Exception {
        login("grace");
        File file = newFile();
        // The XOR key byte 0x5a is non-zero, so every byte changes and the first byte must differ;
        // applying the same byte again restores CONTENT.
        File encrypted = FileUtil.encFile(file, (byte) 0x5a);
        assertNotEquals(CONTENT[0], Files.readAllBytes(encrypted.toPath())[0]);
        File decrypted = FileUtil.xorCalculation(encrypted, new File(encrypted.getPath() + ".dec"), (byte) 0x5a);
        assertArrayEquals(CONTENT, Files.readAllBytes(decrypted.toPath()));

        // Completed from the callback; the timed get keeps a lost callback from hanging the test.
        CompletableFuture<OperationResult<FileInfo>> result = new CompletableFuture<>();
        SERVER.uploadAsyn(new ChainUploadParam("k5", file), new FECallback() {
            public void uploadResult(OperationResult<FileInfo> r) {
                result.complete(r);
            }

            public void downloadResult(OperationResult<FileInfo> r) {
            }

            public void authorizeResult(OperationResult<Boolean> r) {
            }
        });
        // The reported FileInfo must carry the key given in the upload parameter.
        assertEquals("k5", result.get(30, TimeUnit.SECONDS).getData().getKey());
        assertTrue(result.get().isSuccess());
    }

    @Test
    public void actionLogGoesOnChain() throws Exception {
        login("heidi");
        // The test fetches the stored transaction by txid and parses its first argument, which is
        // the log proof JSON the node received.
        ChainResult log = ChainDataUtil.logChain("a.txt", UserAction.DATACOC);
        JSONObject proof = JSON.parseObject(MyRepChainUtil.getTransactionByTxid(log.getTxid())
                .getJSONObject("ipt").getJSONArray("args").getString(0));
        // The log id starts with DS-LOG-, then the app id, then the action name.
        assertTrue(proof.getString("logId").startsWith("DS-LOG-" + APP + "-DATACOC-"));
        JSONObject content = JSON.parseObject(proof.getString("logContent"));
        // The text names the chain user id, app and user joined by an underscore as in
        // chainUserId, followed by the file name.
        assertEquals("用户" + APP + "_heidi对a.txt文件上链", content.getString("content"));
        assertEquals("1.0.0", content.getString("version"));
    }

    private static void login(String userId) {
        // Login must succeed, and later server calls act for this app and user until the next
        // login.
        assertTrue(FileEncryption.getInstance().login(APP, userId));
    }

    /**
     * Builds a single grant keyed by chainUserId(APP, reader); for bob that key is
     * com.alvovia.test_bob.
     */
    private static FileAuthorize grant(String key, String reader, String expire, int surplus) {
        Map<String, Auth> grants = new HashMap<>();
        grants.put(StringUtil.chainUserId(APP, reader), new Auth(expire, surplus));
        return new FileAuthorize(key, grants);
    }

    private static File newFile() throws Exception {
        // A fresh temp file on each call, so repeated uploads never share a path.
        File file = File.createTempFile("plain", ".txt");
        Files.write(file.toPath(), CONTENT);
        return file;
    }

    private static String newDir() throws Exception {
        // Each call makes a new existing directory, so separate downloads never overwrite each
        // other's files.
        return Files.createTempDirectory("download").toString();
    }

    private static byte[] downloaded(OperationResult<FileInfo> result) throws Exception {
        // If the download failed, its message becomes the assertion message; otherwise the file at
        // the reported local path is read back.
        assertTrue(result.getMsg(), result.isSuccess());
        return Files.readAllBytes(Paths.get(result.getData().getLocalPath()));
    }
}
