/*
 * Exercises the chain helper utilities end to end against the node started in this JVM by
 * TestNode. It covers registering users with certificates, putting a file record on chain,
 * granting a reader access, and reading the key map and cipher text back, along with the node's
 * refusals. It also checks that a transaction proof is accepted only once per order id, and that
 * the WebSocket feedback client reports the block carrying a freshly posted transaction. All tests
 * share the one node, so each uses its own user names, hashes and ids.
 */
package com.alvovia.fe;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvovia.fe.model.ChainModel;
import com.alvovia.fe.model.ChainResult;
import com.alvovia.fe.rechain.DsRepChainUtil;
import com.alvovia.fe.rechain.MyRepChainUtil;
import com.alvovia.fe.rechain.example.Model.Auth;
import com.alvovia.fe.rechain.protos.Peer;
import com.alvovia.fe.rechain.utils.CertificateUtil;
import com.alvovia.fe.rechain.websocket.wsCallBack;
import com.alvovia.fe.rechain.websocket.wsCbClient;

import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ChainTest {

    /**
     * Runs once before the tests in this class; TestNode.start returns at once if a node is
     * already running, so other test classes in the same JVM share it.
     */
    @BeforeClass
    public static void startNode() throws Exception {
        TestNode.start();
    }

    @Test
    public void fileUpChainAuthorizeAndGranteeReads() {
        ChainModel owner = DsRepChainUtil.registerBlockChain("ds_owner");
        ChainModel reader = DsRepChainUtil.registerBlockChain("ds_reader");
        // The PEM header shows the certificate came back as text; the toString pattern requires
        // both registration transaction ids and a null error message.
        assertTrue(owner.getCert().startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(owner.toString().matches(".*userTxId=\\w+, certTxId=\\w+, errorMsg=null.*"));
        PrivateKey ownerKey = owner.getPrivateKeyValue();
        PrivateKey readerKey = reader.getPrivateKeyValue();
        // This one owner signature over hash-1 is reused for the upload and for every authorize
        // call below, including the refused ones.
        String sign = DsRepChainUtil.sign(ownerKey, "hash-1");
        // ds_owner signs the upload, so the stub node records ds_owner as the owner of hash-1, and
        // every later call on hash-1 is checked against that owner.
        assertFalse(DsRepChainUtil.fileUpChain("ds_owner", owner.getCertName(), "hash-1", sign, owner.getPrivateKey(), "cipher-1", new HashMap<>()).failed());
        Map<String, String> bckeyMap = Collections.singletonMap("pk", "public-key");
        // Grants ds_reader a single read (surplus 1) with an expiry from getDate(1), and stores
        // bckeyMap for permitted readers to fetch.
        assertFalse(DsRepChainUtil.authorize(ownerKey, "ds_owner", owner.getCertName(), "hash-1", sign,
                Collections.singletonMap("ds_reader", new Auth(DsRepChainUtil.getDate(1), 1)), bckeyMap).failed());

        // The key map comes back as a JSON string in the result's reason and must equal the map
        // stored by the grant above.
        ChainResult keys = DsRepChainUtil.getCryptionWithPrivateKey(readerKey, "ds_reader", reader.getCertName(), "hash-1", "ds_owner", "sig");
        assertEquals(bckeyMap, JSON.parseObject(keys.getResult().getReason()));
        // The cipher text comes back in the reason; in the stub node only this kind of read lowers
        // the reader's remaining count.
        assertEquals("cipher-1", DsRepChainUtil.getFileInfo(readerKey, "ds_reader", reader.getCertName(), "ds_owner", "hash-1").getResult().getReason());

        //拒绝：重复上链、非拥有者授权、次数用完、授权过期、文件不存在或拥有者不符
        assertTrue(DsRepChainUtil.fileUpChain("ds_reader", reader.getCertName(), "hash-1", sign, reader.getPrivateKey(), "cipher-2", new HashMap<>()).failed());
        // ds_reader is not the owner of hash-1, so the node refuses even a grant to itself.
        assertTrue(DsRepChainUtil.authorize(readerKey, "ds_reader", reader.getCertName(), "hash-1", sign,
                Collections.singletonMap("ds_reader", new Auth(DsRepChainUtil.getDate(1), 9)), bckeyMap).failed());
        // The single read was spent by the getFileInfo call above, and the refused grant did not
        // reset the count.
        assertEquals("授权次数已用完", DsRepChainUtil.getFileInfo(readerKey, "ds_reader", reader.getCertName(), "ds_owner", "hash-1").getErr());
        // The owner's new grant replaces ds_reader's entry, with 9 reads but an expiry from
        // getDate(-1); its result is not asserted.
        DsRepChainUtil.authorize(ownerKey, "ds_owner", owner.getCertName(), "hash-1", sign,
                Collections.singletonMap("ds_reader", new Auth(DsRepChainUtil.getDate(-1), 9)), bckeyMap);
        // The node checks expiry before the remaining count, so this grant is refused as expired
        // even though it has reads left.
        assertEquals("授权已过期", DsRepChainUtil.getCryptionWithPrivateKey(readerKey, "ds_reader", reader.getCertName(), "hash-1", "ds_owner", "sig").getErr());
        // The owner id passed does not match the recorded owner of hash-1, so the lookup fails as
        // if the file did not exist.
        assertTrue(DsRepChainUtil.getFileInfo(ownerKey, "ds_owner", owner.getCertName(), "ds_reader", "hash-1").failed());
        // hash-x was never put on chain.
        assertTrue(DsRepChainUtil.getFileInfo(ownerKey, "ds_owner", owner.getCertName(), "ds_owner", "hash-x").failed());
    }

    @Test
    public void proofsOnceAndStoredTransactionComesBack() throws Exception {
        ChainModel user = MyRepChainUtil.register("my_user");
        // The proof's txid is then used to fetch the stored transaction, whose input names the
        // contract function that was called.
        JSONObject proof = MyRepChainUtil.transactionProofByPrivateKey1(user.getPrivateKey(), "my_user", user.getCertName(), "order-1", "content");
        JSONObject stored = MyRepChainUtil.getTransactionByTxid(proof.getString("txid"));
        assertEquals("transactionProof", stored.getJSONObject("ipt").getString("function"));
        // A second proof for the same order id is refused, whatever the new content, and the reply
        // carries an err field instead of a result.
        assertNotNull(MyRepChainUtil.transactionProofByPrivateKey1(user.getPrivateKey(), "my_user", user.getCertName(), "order-1", "again").getString("err"));
    }

    /**
     * The timeout ends the test if connecting or waiting for the block feedback hangs.
     */
    @Test(timeout = 20000)
    public void feedBackConfirmsBlockWithTransaction() throws Exception {
        // The event socket listens one port above the HTTP port chosen by TestNode.
        wsCbClient client = new wsCbClient("127.0.0.1:" + (TestNode.port + 1));
        assertTrue(client.connectBlocking());
        // The signing key is newly generated and never registered; the assertion relies only on
        // the id of the posted transaction.
        String pem = CertificateUtil.getPrivateKeyPem(CertificateUtil.generateKeyPair().getPrivate());
        String txid = DsRepChainUtil.transactionProofByPrivateKey2(pem, "ws_user", "cert", "data-1", "content").getString("txid");
        // Set by verifyBlock; the assertion reads it right after feedBack returns, so it depends
        // on verifyBlock having run by then.
        AtomicReference<Peer.Block> confirmed = new AtomicReference<>();
        client.feedBack(new wsCallBack() {
            public void preDoTransaction(Boolean code, JSONObject jsonObject) {
            }

            public void verifyBlock(Boolean code, Peer.Block block, String str) {
                confirmed.set(block);
            }
        }, Peer.Transaction.newBuilder().setId(txid).build());
        // The stub node pushes each accepted transaction as a block holding only that transaction,
        // so index 0 must be the one posted.
        assertEquals(txid, confirmed.get().getTransactions(0).getId());
    }
}
