/*
 * Registers users and their EC certificates on a RepChain network, then submits or queries file,
 * log and data proofs and authorizations on the chaincodes. Every call builds a Peer.Transaction,
 * serializes it, hex-encodes the bytes, wraps the hex in a JSON string and posts it through a
 * RepChainJksClient. Transactions are signed either inside the client with the node keystore
 * (createTransactionForInvoke) or with a user's own EC key through createTransactionByPrivateKey
 * and signTrans. The user-signed calls need the certificate name and PEM private key that
 * registerBlockChain returns, so a user must be registered first.
 */
package com.alvovia.fe.rechain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Timestamp;
import com.google.protobuf.util.JsonFormat;
import com.alvovia.fe.model.ChainModel;
import com.alvovia.fe.model.ChainResult;
import com.alvovia.fe.rechain.client.RepChainJksClient;
import com.alvovia.fe.rechain.crypto.ECDSASign;
import com.alvovia.fe.rechain.example.Model.Auth;
import com.alvovia.fe.rechain.example.Model.CertInfo;
import com.alvovia.fe.rechain.protos.Peer;
import com.alvovia.fe.rechain.utils.CertificateUtil;
import com.alvovia.fe.rechain.utils.DateUtil;
import com.alvovia.fe.rechain.utils.InviteCode;
import com.alvovia.fe.utils.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;

public class DsRepChainUtil {
    /**
     * Read once at class load from the system property repchain.host, with a built-in default, so
     * setting the property later has no effect on client.
     */
    private static String host = System.getProperty("repchain.host", "baas.repchain.net.cn/api/app/<APP_ID>/dschain");
    /**
     * Shared by most methods and built at class load from a keystore path, password and alias; the
     * relative path resolves against the process working directory.
     */
    private static RepChainJksClient client = new RepChainJksClient(host, "src/main/resources/jks/121000005l35120456.node1.jks", "<KEYSTORE_PASSWORD>", "121000005l35120456.node1");
    /**
     * Node identity passed to every client.createTransactionForInvoke call that does not name a
     * user certificate.
     */
    private static Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode("121000005l35120456").setCertName("node1").build();
    /**
     * DSChain version 5 receives all proof, authorization and query invocations.
     */
    private static Peer.ChaincodeId dsChain = Peer.ChaincodeId.newBuilder().setChaincodeName("DSChain").setVersion(5).build();
    /**
     * ContractCert version 1 is invoked only by registerBlockChain, for SignUpSigner and
     * SignUpCert.
     */
    private static Peer.ChaincodeId contractCert = Peer.ChaincodeId.newBuilder().setChaincodeName("ContractCert").setVersion(1).build();

    /**
     * Registers a signer whose name, credit code and single certificate name are all the openid,
     * with an empty mobile, through signUpSigner on DSChain under the node identity; the response
     * is printed, not returned.
     */
    public static void registerUser(PrivateKey privateKey, String openid) {
        ArrayList<String> certNames = new ArrayList<>();
        certNames.add(openid);
        Peer.Signer signer = Peer.Signer.newBuilder().setName(openid).setCreditCode(openid).setMobile("")
                .addAllCertNames(certNames).build();
        Peer.Transaction signUpSigner = null;
        try {
            // The signer goes in as protobuf JSON text, so its field names follow JsonFormat's
            // camel-case output.
            signUpSigner = client.createTransactionForInvoke(certId, dsChain, "signUpSigner", JsonFormat.printer().print(signer));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the build above threw, signUpSigner is still null and this line throws
        // NullPointerException; the earlier exception is only printed.
        String t = Hex.encodeHexString(signUpSigner.toByteArray());
        // JSON.toJSONString of a String adds quotes, so hex ab12 is posted as the JSON literal
        // "ab12".
        JSONObject result = client.postTranByString(JSON.toJSONString(t));
        System.out.println(result);
    }

    /**
     * Registers pemCer as certName for openid through signUpCert on DSChain, signed by the node
     * identity, and prints the response.
     */
    public static void signCert(PrivateKey privateKey, String openid, String certName, String pemCer) {
        //签名证书
            long regMillis = System.currentTimeMillis() + 8 * 60 * 60 * 1000;
            // Registration time is now plus 8 hours (28,800,000 ms) and unregistration now plus 16
            // hours, leaving an 8-hour window between them.
            long unRegMillis = System.currentTimeMillis() + 16 * 60 * 60 * 1000;
            // Milliseconds split into seconds and nanos: 1,700,000,000,123 ms gives seconds
            // 1,700,000,000 and nanos 123 × 1,000,000 = 123,000,000.
            Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) ((regMillis % 1000) * 1000000)).build();
            Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) ((unRegMillis % 1000) * 1000000)).build();
            Peer.Certificate certificate = Peer.Certificate.newBuilder().setCertificate(pemCer).setAlgType("SHA256withECDSA").setCertValid(true)
                    .setRegTime(regTime).setUnregTime(unRegTime).build();
            CertInfo certInfo = null;
        try {
            // JsonFormat output is reparsed by fastjson so CertInfo holds the certificate as a
            // nested object rather than an escaped string.
            certInfo = new CertInfo(openid,certName,JSON.parse(JsonFormat.printer().print(certificate)));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        Peer.Transaction signCert = null;
        try {
            signCert = client.createTransactionForInvoke(certId,dsChain,"signUpCert",JSON.toJSONString(certInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String t = Hex.encodeHexString(signCert.toByteArray());
        JSONObject result = client.postTranByString(JSON.toJSONString(t));
        System.out.println(result);
    }

    /**
     * 文件信息上链，需要用户密钥和证书授权
     * @return 上链结果
     */
    public static ChainResult fileUpChain(String OpenId,String certName,String fileHash,String signature,String strPrivateKey,String cryptInfo,Map<String,String> fileInfo){
        //JSON<FileProof>
        JSONObject jsonObject = new JSONObject();
        // The four fields become one JSON string, sent as the only chaincode argument; fileInfo
        // ends up as a nested object.
        List<String> list = new ArrayList<>();
        jsonObject.put("fileHash",fileHash);
        jsonObject.put("signature",signature);
        jsonObject.put("cryptInfo",cryptInfo);
        jsonObject.put("fileInfo",fileInfo);
        list.add(JSON.toJSONString(jsonObject));
        // The PEM key must belong to the certificate registered as certName for OpenId, because
        // that pair is the CertId attached to the signature.
        PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey,"EC");
        Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(OpenId).setCertName(certName).build();
        Peer.Transaction transaction = createTransactionByPrivateKey(privateKey,userCertId,dsChain,"fileProof",list);
        String tProofStr = Hex.encodeHexString(transaction.toByteArray());
        JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
        // The response goes through its string form into ChainResult with Gson; fields missing
        // from the response keep their defaults.
        ChainResult chainResult = GsonUtil.defaultGson().fromJson(result.toString(), ChainResult.class);
        return chainResult;
    }

    /**
     * Returns null when the file cannot be read, the password is wrong, or the alias is absent,
     * since every exception is caught and only printed.
     */
    public static PrivateKey getPrivateKeyFromJks(String jks_path,String password,String alias){
        File jks_file = new File(jks_path);
        PrivateKey privateKey = null;
        try {
            // Uses the JVM's default keystore type, and the store password at 117 is also used as
            // the key password at 118.
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = new FileInputStream(jks_file);
            char[] pwd = password.toCharArray();
            store.load(fis, pwd);
            Key sk = store.getKey(alias, pwd);// 证书密钥
            // An alias holding a key that is not a PrivateKey throws ClassCastException, which the
            // catch turns into a null result.
            privateKey = (PrivateKey) sk;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return privateKey;
    }

    /**
     * 签名
     * @param privateKey
     * @param hash
     * @return
     */
    public static String sign(PrivateKey privateKey, String hash){
       // hash.getBytes() uses the platform default charset, so a non-ASCII hash can yield
       // different bytes on differently configured JVMs; the signature is returned in standard
       // Base64 with padding.
       byte[] sig = new ECDSASign().sign(privateKey,hash.getBytes(),"SHA1withECDSA");
        String signature = Base64.getEncoder().encodeToString(sig);
        return signature;
    }

    public static String getDate(int day){
        long current = System.currentTimeMillis();//当前时间毫秒数
        // day*24*60*60 is computed in int, then multiplied by 1000L as long: day 10 gives 864,000
        // × 1000 = 864,000,000 ms; a negative day gives a past time.
        long time = day*24*60*60*1000L + current;
        Date date = new Date(time);
        // Formats in the JVM default time zone with a 24-hour clock, e.g. 2020-01-01 13:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        String s = dateFormat.format(date);
        return s;
    }

    /**
     * 根据name和creditcode获取
     * @param name
     * @param creditCode
     * @throws Exception
     */
    private static void getCert(String name,String creditCode) throws Exception {
        // Queries DSChain getCert by name and creditCode under the node identity; the response is
        // discarded.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name",name);
        jsonObject.put("creditCode",creditCode);
        String param = JSON.toJSONString(jsonObject);
        Peer.Transaction tProof = null;
        try {
            tProof = client.createTransactionForInvoke(certId,dsChain,"getCert",param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    public static Peer.Transaction createTransactionByPrivateKey(PrivateKey privateKey, Peer.CertId certId, Peer.ChaincodeId chaincodeId, String functionName,List<String> params) {
        // Random UUID with its four dashes removed, giving a 32-character hex transaction id.
        String txid = UUID.randomUUID().toString().replace("-", "");
        // The params become the chaincode arguments in list order; each caller here passes a
        // single JSON string.
        Peer.ChaincodeInput ipt = Peer.ChaincodeInput.newBuilder().setFunction(functionName).addAllArgs(params).build();
        Peer.Transaction primaryTrans = Peer.Transaction.newBuilder().setId(txid).setType(Peer.Transaction.Type.CHAINCODE_INVOKE).setCid(chaincodeId).setIpt(ipt).build();
        // Signing has to come after every other field is set, because the signature covers the
        // serialized bytes.
        return signTrans(primaryTrans,privateKey, certId);
    }

    private static Peer.Transaction signTrans(Peer.Transaction transaction,PrivateKey privateKey,Peer.CertId certId){
        // The signature covers the transaction as serialized before setSignature, so changing any
        // field afterwards would no longer match it.
        byte[] sig = new ECDSASign().sign(privateKey,transaction.toByteArray(),"SHA1withECDSA");
        // Shifted 8 hours ahead, the same offset used for certificate registration times.
        long millis = System.currentTimeMillis() + 8*60*60*1000;//时区调整
        // The int cast happens before the multiplication, which still fits: remainder 456 gives
        // 456,000,000 nanos, and the largest, 999,000,000, is below the int limit.
        Peer.Signature signature = Peer.Signature.newBuilder().setCertId(certId).setTmLocal(Timestamp.newBuilder().setSeconds(millis/1000).setNanos((int)(millis%1000)*1000000)).setSignature(ByteString.copyFrom(sig)).build();
        Peer.Transaction.Builder builder = transaction.toBuilder();
        builder.setSignature(signature);
        return builder.build();
    }

    /**
     * 注册openId获得私钥和证书
     * @param openid
     * @return
     */
    public static ChainModel registerBlockChain(String openid){
        ChainModel model = new ChainModel();
        // Joins openid, a serial code derived from it by InviteCode, and a DateUtil date string;
        // this name is both registered and returned to the caller.
        String certName = openid + InviteCode.toSerialCode(InviteCode.codeToId(openid))+ DateUtil.getDateNeedMs();
        //先注册用户上链
        ArrayList<String> certNames = new ArrayList<>();
        certNames.add(certName);
        Peer.Signer signer = Peer.Signer.newBuilder().setName(openid).setCreditCode(openid).setMobile("")
                .addAllCertNames(certNames).build();
        Peer.Transaction signUpSigner = null;
        try {
            // Registration here targets ContractCert with capitalized function names, unlike
            // registerUser and signCert, which use DSChain.
            signUpSigner = client.createTransactionForInvoke(certId, contractCert, "SignUpSigner", JsonFormat.printer().print(signer));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String t = Hex.encodeHexString(signUpSigner.toByteArray());
        // Kept only so its txid can be returned; this result is not checked for errors.
        JSONObject signUpSignerResult = client.postTranByString(JSON.toJSONString(t));
        //用户上链时间长，等待两秒生成证书
        try {
            // The fixed two-second pause is the only ordering between the signer post and the
            // certificate post; an interrupt is printed, its flag is cleared by the catch, and
            // registration continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //生成用户私钥和证书
        String certInfo[] = {openid,"ExampleOrg","ExampleOrg","CN","GUIYANG","GUIZHOU"};
        // A fresh key pair on each call; within this code the private key leaves only as PEM in
        // the returned model.
        KeyPair keyPair = CertificateUtil.generateKeyPair();
        // Self-generated certificate from the subject array, through the provider named BC (Bouncy
        // Castle).
        Certificate certificate = CertificateUtil.generateCert(certInfo, keyPair, "BC");
        PrivateKey privateKey = keyPair.getPrivate();
        String pemCert = CertificateUtil.getPemCertString(certificate);
        String privateKeyStr = CertificateUtil.getPrivateKeyPem(privateKey);
        //证书上链
        long regMillis = System.currentTimeMillis() + 8 * 60 * 60 * 1000;
        long unRegMillis = System.currentTimeMillis() + 16 * 60 * 60 * 1000;
        Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) ((regMillis % 1000) * 1000000)).build();
        Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) ((unRegMillis % 1000) * 1000000)).build();
        Peer.Certificate certificate1 = Peer.Certificate.newBuilder().setCertificate(pemCert).setAlgType("SHA256withECDSA").setCertValid(true)
                .setRegTime(regTime).setUnregTime(unRegTime).build();
        CertInfo certInfo1 = null;
        try {
            certInfo1 = new CertInfo(openid,certName,JSON.parse(JsonFormat.printer().print(certificate1)));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        Peer.Transaction signCert = null;
        try {
            signCert = client.createTransactionForInvoke(certId,contractCert,"SignUpCert",JSON.toJSONString(certInfo1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String t2 = Hex.encodeHexString(signCert.toByteArray());
        JSONObject signUpCerResult = client.postTranByString(JSON.toJSONString(t2));
        //构造返回对象，返回交易id、证书和私钥
        if(signUpCerResult.getString("err") != null){
            model.setErrorMsg(signUpCerResult.getString("err"));
            return model;
        }else{
            model.setCert(pemCert);
            model.setPrivateKey(privateKeyStr);
            // Taken from the signer post whether or not that post reported an error.
            model.setUserTxId(signUpSignerResult.getString("txid"));
            model.setCertTxId(signUpCerResult.getString("txid"));
            model.setCertName(certName);
            return model;
        }
    }



    /**
     * Requests file decryption info by hash for the owner, handing the owner's CertId to the
     * client's builder rather than signing with a user key; the response is discarded.
     */
    private static void getCryptionWithPermission(String fileHash,String ownerCreditCode,String certName,String signature) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileHash",fileHash);
        jsonObject.put("signature",signature);
        jsonObject.put("ownerCreditCode",ownerCreditCode);
        String param = JSON.toJSONString(jsonObject);
        Peer.Transaction tProof = null;
        try {
            Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(ownerCreditCode).setCertName(certName).build();
            tProof = client.createTransactionForInvoke(userCertId,dsChain,"getCryptionWithPermission",param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    private static void getAuthInfo(String fileHash) throws Exception {
        // A bare string serialized by fastjson becomes a quoted JSON literal, and that literal is
        // the chaincode argument.
        String param = JSON.toJSONString(fileHash);
        Peer.Transaction tProof = null;
        try {
            tProof = client.createTransactionForInvoke(certId,dsChain,"getAuthInfo",param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    /**
     * Same getAuthInfo query as above, but signed with the given key under creditCode and
     * certName; the response is discarded.
     */
    private static void getAuthInfoByPrivateKey(PrivateKey privateKey,String creditCode,String certName,String fileHash) throws Exception {
        String param = JSON.toJSONString(fileHash);
        Peer.Transaction tProof = null;
        List<String> list = new ArrayList<>();
        list.add(param);
        try {
            Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode(creditCode).setCertName(certName).build();
            tProof = createTransactionByPrivateKey(privateKey,certId,dsChain,"getAuthInfo",list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }
    /**
     *  操作日志上链
     * @param strPrivateKey 私钥序列化后的字符串 PEM格式
     * @param openid
     * @param certName
     * @param orderId 日志id 可用订单号
     * @param content 上链内容
     * @return
     */
    public static ChainResult logUpChain(String strPrivateKey,String openid, String certName, String orderId, String content){
        // Expects a PEM-encoded EC private key, as returned by registerBlockChain.
        PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey,"EC");
        JSONObject jsonObject = new JSONObject();
        List<String> list = new ArrayList<>();
        jsonObject.put("logId",orderId);
        jsonObject.put("logContent",content);
        list.add(JSON.toJSONString(jsonObject));
        Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(certName).build();
        // Sends logId and logContent as one JSON argument to logProof, signed by the user's key.
        Peer.Transaction transaction = createTransactionByPrivateKey(privateKey,userCertId,dsChain,"logProof",list);
        String tProofStr = Hex.encodeHexString(transaction.toByteArray());
        JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
        ChainResult chainResult = GsonUtil.defaultGson().fromJson(result.toString(), ChainResult.class);
        return chainResult;
    }

    /**
     * Same flow as logUpChain but with dataId and dataContent sent to dataProof, returning the raw
     * response JSON instead of a ChainResult.
     */
    public static JSONObject transactionProofByPrivateKey2(String strPrivateKey,String openid,String certName,String orderId,String content) {
        PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey,"EC");
        JSONObject jsonObject = new JSONObject();
        List<String> list = new ArrayList<>();
        jsonObject.put("dataId",orderId);
        jsonObject.put("dataContent",content);
        list.add(JSON.toJSONString(jsonObject));
        Peer.Transaction tProof = null;
        try {
            Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(certName).build();
            tProof = createTransactionByPrivateKey(privateKey,userCertId,dsChain,"dataProof",list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
        return result;
    }

    private static void getTransaction(String key,String openid,String strPrivateKey) {
        PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey,"EC");
        String param = JSON.toJSONString(key);
        List<String> paramList = new ArrayList<>();
        paramList.add(param);
        Peer.Transaction tGet = null;
        // Uses openid as both credit code and certificate name, which matches the naming in
        // registerUser, not the generated names from registerBlockChain.
        Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(openid).build();
        try {
            tGet = createTransactionByPrivateKey(privateKey,userCertId,dsChain,"getLog",paramList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tGet.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    /**
     * Reads a log entry by key through getLog under the node identity; the response is discarded.
     */
    private static void getLog(String key) {
        String param = JSON.toJSONString(key);
        Peer.Transaction tProof = null;
        try {
            tProof = client.createTransactionForInvoke(certId,dsChain,"getLog",param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    /**
     * Reads a data entry by key through getData under the node identity; the response is
     * discarded.
     */
    private static void getData(String key) {
        String param = JSON.toJSONString(key);
        Peer.Transaction tProof = null;
        try {
            tProof = client.createTransactionForInvoke(certId,dsChain,"getData",param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        client.postTranByString(JSON.toJSONString(tProofStr));
    }

    /**
     * Asks for a file's decryption info: creditCode and certName identify the requester whose key
     * signs, while ownerCreditCode and signature identify the file owner's proof.
     */
    public static ChainResult getCryptionWithPrivateKey(PrivateKey privateKey,String creditCode,String certName,String fileHash,String ownerCreditCode,String signature){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileHash",fileHash);
        jsonObject.put("signature",signature);
        jsonObject.put("ownerCreditCode",ownerCreditCode);
        String param = JSON.toJSONString(jsonObject);
        List<String> list = new ArrayList<>();
        list.add(param);
        Peer.Transaction tProof = null;
        Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode(creditCode).setCertName(certName).build();
        try {
            tProof = createTransactionByPrivateKey(privateKey,certId,dsChain,"getCryptionWithPermission",list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tProofStr = Hex.encodeHexString(tProof.toByteArray());
        // Posts through a new client built from host alone rather than the shared keystore client;
        // the transaction is already signed here.
        RepChainJksClient client = new RepChainJksClient(host);
        JSONObject transactionResult = client.postTranByString(JSON.toJSONString(tProofStr));
        ChainResult chainResult = GsonUtil.defaultGson().fromJson(transactionResult.toString(), ChainResult.class);
        return chainResult;
    }

    /**
     * Queries getCryptInfo for fileHash owned by fileOwnerId, signed by the requesting userId's
     * key, and posts through a host-only client like getCryptionWithPrivateKey.
     */
    public static ChainResult getFileInfo(PrivateKey privateKey,String userId,String certName,String fileOwnerId,String fileHash){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileHash",fileHash);
        jsonObject.put("ownerCreditCode",fileOwnerId);
        String param = JSON.toJSONString(jsonObject);
        List<String> list = new ArrayList<>();
        list.add(param);
        Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode(userId).setCertName(certName).build();
        Peer.Transaction transaction = createTransactionByPrivateKey(privateKey,certId,dsChain,"getCryptInfo",list);
        String tProofStr = Hex.encodeHexString(transaction.toByteArray());
        RepChainJksClient client = new RepChainJksClient(host);
        JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
        ChainResult chainResult = GsonUtil.defaultGson().fromJson(result.toString(), ChainResult.class);
        return chainResult;
    }

    public static ChainResult authorize(PrivateKey privateKey, String creditCode, String certName, String fileHash,String ownerSignature,Map<String,Auth> authMap,Map<String,String> bcKeyMap) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileHash",fileHash);
        jsonObject.put("ownerSignature",ownerSignature);
        jsonObject.put("authMap",authMap);
        // The JSON key is spelled bckeyMap, so the chaincode sees it under that exact name.
        jsonObject.put("bckeyMap",bcKeyMap);
        String param = JSON.toJSONString(jsonObject);
        List<String> list = new ArrayList<>();
        list.add(param);
        Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode(creditCode).setCertName(certName).build();
        Peer.Transaction transaction = createTransactionByPrivateKey(privateKey,certId,dsChain,"authorize",list);
        String tProofStr = Hex.encodeHexString(transaction.toByteArray());
        // Posted through the shared client; the response becomes a ChainResult the same way as in
        // fileUpChain.
        JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
        ChainResult chainResult = GsonUtil.defaultGson().fromJson(result.toString(), ChainResult.class);
        return chainResult;
    }

    public static void main(String[] args) throws Exception {
        String openId = "ijsghgsoopdpjgjhth2612351143";
        // Runs the whole flow from scratch: registering, then using the returned key and
        // certificate name.
        ChainModel chainModel = registerBlockChain(openId);
        System.out.println(chainModel);
        String privateKeyStr = chainModel.getPrivateKey();
        String certName = chainModel.getCertName();
        System.out.println("privateKey loaded = " + (privateKeyStr != null));
        System.out.println("certName = " + certName);
        String fileHash = "vz5ga3f15h4s6gdrhhfg2";
        // Reloading the PEM string checks that the returned key string parses back into an EC key.
        PrivateKey privateKey  = CertificateUtil.loadPrivateKey(privateKeyStr,"EC");
        // The owner signature over the file hash string, as getCryptionWithPrivateKey expects it.
        String signature = sign(privateKey, fileHash);
        //授权
        Map<String,Map<String,String>> authMap = new HashMap<>();
        Map<String,String> m1 = new HashMap<>();
        // Ten days ahead: 10 × 86,400,000 = 864,000,000 ms added to now.
        String time = getDate(10);
        m1.put("expire",time);
        m1.put("surplus","10000");
        Map<String,String> m2 = new HashMap<>();
        m2.put("expire",time);
        m2.put("surplus","2");
        authMap.put("202007081124",m2);
        authMap.put("121000005l35120456",m1);
        Map<String,String> fileInfo = new HashMap<>();
        fileInfo.put("name","test file");
        // The requester and the owner are the same openId, so the user queries their own file; the
        // result is not used.
        getCryptionWithPrivateKey(privateKey,openId,certName,fileHash,openId,signature);
    }
}
