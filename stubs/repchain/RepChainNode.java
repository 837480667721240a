/*
 * 替身：代替 RepChain 节点，只供本机测试与示例使用。
 * HTTP（启动参数给出的端口）：POST …/transaction/postTranByString 提交交易，GET …/transaction/{txid} 取回已接受的交易。
 * 在内存中执行本库用到的合约方法，调用者取自交易签名中的 CertId，不校验签名；
 * 应答 {"txid":…, "result":{"reason":…}} 或 {"txid":…, "err":…}。
 * WebSocket（HTTP 端口 + 1）的 /event：每笔被接受的交易以只含它的区块作为 Peer.Event 推送。
 * 启动：RepChainNode <HTTP端口>
 */
package repchain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovia.fe.rechain.protos.Peer;
import com.google.protobuf.util.JsonFormat;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.codec.binary.Hex;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class RepChainNode {
    private final Map<String, Peer.Transaction> transactions = new HashMap<>();
    private final Set<String> signers = new HashSet<>();
    private final Map<String, String> certs = new HashMap<>();
    private final Map<String, JSONObject> files = new HashMap<>();
    private final Set<String> proofs = new HashSet<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final WebSocketServer events;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    public static void start(int port) throws Exception {
        RepChainNode node = new RepChainNode(port + 1);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = path.endsWith("/transaction/postTranByString")
                    ? node.post(JSON.parseObject(exchange.getRequestBody(), String.class))
                    : node.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        http.start();
        node.started.await();
        System.out.println("RepChain 节点替身: http " + port + ", ws " + (port + 1) + "/event");
    }

    private RepChainNode(int eventPort) {
        events = new WebSocketServer(new InetSocketAddress(eventPort)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onMessage(WebSocket conn, String message) {
            }

            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            public void onStart() {
                started.countDown();
            }
        };
        events.setReuseAddr(true);
        events.start();
    }

    private synchronized String get(String txid) throws IOException {
        Peer.Transaction transaction = transactions.get(txid);
        return transaction == null ? "{\"err\":\"交易不存在\"}" : JsonFormat.printer().print(transaction);
    }

    private synchronized String post(String hex) {
        JSONObject reply = new JSONObject(true);
        String function = null;
        String caller = null;
        try {
            Peer.Transaction transaction = Peer.Transaction.parseFrom(Hex.decodeHex(hex));
            reply.put("txid", transaction.getId());
            function = transaction.getIpt().getFunction();
            caller = transaction.getSignature().getCertId().getCreditCode();
            JSONObject result = new JSONObject();
            result.put("reason", invoke(caller, function.toLowerCase(), JSON.parseObject(transaction.getIpt().getArgs(0))));
            reply.put("result", result);
            transactions.put(transaction.getId(), transaction);
            events.broadcast(Peer.Event.newBuilder().setBlk(Peer.Block.newBuilder().addTransactions(transaction)).build().toByteArray());
        } catch (Exception e) {
            reply.put("err", String.valueOf(e.getMessage()));
        }
        System.out.println("[node] " + function + " caller=" + caller + " -> " + (reply.containsKey("err") ? "err: " + reply.get("err") : "ok"));
        return reply.toJSONString();
    }

    private String invoke(String caller, String function, JSONObject param) throws Exception {
        switch (function) {
            case "signupsigner":
                signers.add(param.getString("creditCode"));
                return param.getString("creditCode");
            case "signupcert": {
                String owner = param.getString("creditCode");
                String certKey = owner + "/" + param.getString("name");
                require(signers.contains(owner), "用户不存在: " + owner);
                require(!certs.containsKey(certKey), "证书已存在: " + certKey);
                certs.put(certKey, param.getJSONObject("cert").getString("certificate"));
                return certKey;
            }
            case "getcert": {
                String pem = certs.get(param.getString("creditCode") + "/" + param.getString("name"));
                require(pem != null, "证书不存在");
                return pem;
            }
            case "fileproof": {
                String fileHash = param.getString("fileHash");
                require(!files.containsKey(fileHash), "文件已存在: " + fileHash);
                param.put("owner", caller);
                param.put("authMap", new JSONObject());
                param.put("bckeyMap", new JSONObject());
                files.put(fileHash, param);
                return fileHash;
            }
            case "getcryptionwithpermission":
                return readable(caller, param, false).getJSONObject("bckeyMap").toJSONString();
            case "getcryptinfo":
                return readable(caller, param, true).getString("cryptInfo");
            case "authorize": {
                JSONObject file = files.get(param.getString("fileHash"));
                require(file != null && caller.equals(file.getString("owner")), "只有文件拥有者可以授权");
                file.getJSONObject("authMap").putAll(param.getJSONObject("authMap"));
                file.put("bckeyMap", param.getJSONObject("bckeyMap"));
                return param.getString("fileHash");
            }
            case "logproof":
                return proof(function, param.getString("logId"));
            case "dataproof":
                return proof(function, param.getString("dataId"));
            case "transactionproof":
                return proof(function, param.getString("oderId"));
            default:
                throw new IllegalStateException("未知的合约方法: " + function);
        }
    }

    /**
     * 拥有者，或授权未过期且有剩余次数的被授权者可读；consume 时被授权者的读取用掉一次
     */
    private JSONObject readable(String caller, JSONObject param, boolean consume) throws Exception {
        JSONObject file = files.get(param.getString("fileHash"));
        require(file != null && file.getString("owner").equals(param.getString("ownerCreditCode")), "文件不存在");
        if (!caller.equals(file.getString("owner"))) {
            JSONObject auth = file.getJSONObject("authMap").getJSONObject(caller);
            require(auth != null, "未授权");
            require(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(auth.getString("expire")).after(new Date()), "授权已过期");
            require(auth.getIntValue("surplus") > 0, "授权次数已用完");
            if (consume) auth.put("surplus", auth.getIntValue("surplus") - 1);
        }
        return file;
    }

    private String proof(String function, String id) {
        require(proofs.add(function + "/" + id), "记录已存在: " + id);
        return id;
    }

    private static void require(boolean ok, String err) {
        if (!ok) throw new IllegalStateException(err);
    }
}
