/*
 * Signs contract-invoke transactions with a private key read from a JKS keystore, and posts
 * serialised transactions to a RepChain node over plain HTTP. The one-argument constructor leaves
 * the key unset; only the four-argument form loads it. Posting does not throw: a connection or
 * parse failure comes back as a JSON object whose err field holds the reason, the same shape
 * ChainResult reads.
 */
package com.alvovia.fe.rechain.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovia.fe.rechain.DsRepChainUtil;
import com.alvovia.fe.rechain.protos.Peer;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Collections;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * RepChain 节点客户端：用密钥库中的私钥签名交易，并提交到节点
 */
public class RepChainJksClient {
    private final String host;
    /**
     * This stays null unless the keystore constructor ran, and it is not final because that
     * constructor sets it after delegating to this(host).
     */
    private PrivateKey privateKey;

    /**
     * 只用于提交已签名交易的客户端
     *
     * @param host 节点地址，如 localhost:8081
     */
    public RepChainJksClient(String host) {
        this.host = host;
    }

    /**
     * @param host     节点地址
     * @param jksPath  密钥库路径
     * @param password 密钥库与私钥的密码
     * @param alias    私钥别名
     */
    public RepChainJksClient(String host, String jksPath, String password, String alias) {
        this(host);
        // The key is loaded once at construction, so each signing reuses it instead of reopening
        // the keystore.
        privateKey = DsRepChainUtil.getPrivateKeyFromJks(jksPath, password, alias);
    }

    /**
     * 构造调用合约的交易，并用密钥库中的私钥签名
     *
     * @param certId      签名者证书标识
     * @param chaincodeId 合约标识
     * @param function    合约方法
     * @param param       参数
     * @return 已签名的交易
     */
    public Peer.Transaction createTransactionForInvoke(Peer.CertId certId, Peer.ChaincodeId chaincodeId, String function, String param) {
        // The single param is wrapped in a one-element immutable list because the signing helper
        // takes a list of arguments.
        return DsRepChainUtil.createTransactionByPrivateKey(privateKey, certId, chaincodeId, function, Collections.singletonList(param));
    }

    /**
     * 提交交易
     *
     * @param json 交易字节十六进制串的 JSON 字符串
     * @return 节点应答；无法连接节点时为 {"err": 原因}
     */
    public JSONObject postTranByString(String json) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost post = new HttpPost("http://" + host + "/transaction/postTranByString");
            post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            CloseableHttpResponse response = httpClient.execute(post);
            // An error status gets no special handling: its body is parsed like any other, and a
            // body that is not JSON throws into the catch below.
            return JSON.parseObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            JSONObject result = new JSONObject();
            result.put("err", "无法提交交易: " + e.getMessage());
            return result;
        }
    }
}
