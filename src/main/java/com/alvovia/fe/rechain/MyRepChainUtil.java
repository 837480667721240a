/*
 * Registers users and their certificates on a blockchain node, submits signed log-proof and query
 * transactions to its contracts, and reads transactions back over HTTP. Every submission
 * serialises a protobuf transaction, hex-encodes it, wraps it as a JSON string and posts it
 * through the one shared client. Some transactions are signed by the node's own identity from the
 * keystore. Others are signed by a user's EC private key through createTransactionByPrivateKey and
 * signTrans. Registration must come first: a SignUpSigner call, a pause, then SignUpCert, after
 * which a user can sign proofs with the returned key and cert name.
 */
package com.alvovia.fe.rechain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Timestamp;
import com.google.protobuf.util.JsonFormat;
import com.alvovia.fe.model.ChainModel;
import com.alvovia.fe.rechain.client.RepChainJksClient;
import com.alvovia.fe.rechain.crypto.ECDSASign;
import com.alvovia.fe.rechain.example.Model.CertInfo;
import com.alvovia.fe.rechain.protos.Peer;
import com.alvovia.fe.rechain.utils.CertificateUtil;
import com.alvovia.fe.rechain.utils.DateUtil;
import com.alvovia.fe.rechain.utils.InviteCode;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class MyRepChainUtil {
	/**
	 * Read once at class load from the system property, with the fallback used when it is unset;
	 * the same value feeds the client and the read URLs in getTransactionByTxid, so both go to one
	 * node.
	 */
	private static String host = System.getProperty("repchain.host", "192.168.100.177:8081");
	/**
	 * Shared by every method in the class; its alias argument is the credit code and cert name of
	 * certId joined by a dot, and the keystore path is a relative string.
	 */
	private static RepChainJksClient client = new RepChainJksClient(host,"src/main/resources/jks/121000005l35120456.node1.jks","<KEYSTORE_PASSWORD>","121000005l35120456.node1");
	/**
	 * Identity used when the node signs a transaction itself through
	 * client.createTransactionForInvoke.
	 */
	private static Peer.CertId certId = Peer.CertId.newBuilder().setCreditCode("121000005l35120456").setCertName("node1").build();


	/**
	 * Each chaincode id pairs a contract name with a version; coalLog takes the log-proof calls,
	 * contractCert the signer and certificate registration.
	 */
	private static Peer.ChaincodeId coalLog = Peer.ChaincodeId.newBuilder().setChaincodeName("CoalLog").setVersion(3).build();
	private static Peer.ChaincodeId contractCert = Peer.ChaincodeId.newBuilder().setChaincodeName("ContractCert").setVersion(1).build();

	/**
	 * Registers a signer whose name, credit code and single cert name all equal openid. The node's
	 * certId signs the transaction, not the user, and the node's response is only printed.
	 */
	public static void registerUser(String openid) {

		ArrayList<String> certNames = new ArrayList<>();
		certNames.add(openid);
		// 生成用户
		Peer.Signer signer = Peer.Signer.newBuilder().setName(openid).setCreditCode(openid).setMobile("").addAllCertNames(certNames).build();
		Peer.Transaction signUpSigner = null;
		try {
			signUpSigner = client.createTransactionForInvoke(certId, contractCert,
					"SignUpSigner", JsonFormat.printer().print(signer));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wire form: protobuf bytes become lowercase hex, and JSON.toJSONString wraps that hex in
		// quotes; for example bytes 0x0a 0x20 become 0a20, posted as "0a20" with the quotes.
		String t = Hex.encodeHexString(signUpSigner.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(t));

		System.out.println(result);
	}

	public static void signCert(String openid, String pemCer) {

		// Both instants are shifted from now, by 8 hours (28,800,000 ms) and 16 hours (57,600,000
		// ms); the int products fit before widening to long.
		long regMillis = System.currentTimeMillis() + 3600 * 8 * 1000;
		long unRegMillis = System.currentTimeMillis() + 3600 * 16 * 1000;
		// Seconds and nanos are split from milliseconds; for example 1,700,028,800,123 ms gives
		// seconds 1,700,028,800 and nanos 123 × 1,000,000 = 123,000,000, which stays below one
		// billion.
		Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) (regMillis % 1000) * 1000000).build();
		Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) (unRegMillis % 1000) * 1000000).build();

		Peer.Certificate certificate = Peer.Certificate.newBuilder().setCertificate(pemCer)
				.setAlgType("SHA256withECDSA").setCertValid(true)
				.setRegTime(regTime).setUnregTime(unRegTime).build();
		CertInfo certInfo = null;
		try {
			// The certificate is parsed back into a JSON value so it nests as an object inside the
			// CertInfo JSON, not as a quoted string; credit code and cert name are both openid.
			certInfo = new CertInfo(openid, openid, JSON.parse(JsonFormat.printer().print(certificate)));
		} catch (InvalidProtocolBufferException ex){
			ex.printStackTrace();
		}
		Peer.Transaction signCert = null;
		try {
			signCert = client.createTransactionForInvoke(certId, contractCert,
					"SignUpCert", JSON.toJSONString(certInfo));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		String t = Hex.encodeHexString(signCert.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(t));
		System.out.println(result);
	}

	/**
	 * Same flow as signCert, except the certificate is registered under the given certName rather
	 * than under openid.
	 */
	public static void signCert1(String openid, String certName, String pemCer) {

		long regMillis = System.currentTimeMillis() + 3600 * 8 * 1000;
		long unRegMillis = System.currentTimeMillis() + 3600 * 16 * 1000;
		Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) (regMillis % 1000) * 1000000).build();
		Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) (unRegMillis % 1000) * 1000000).build();

		Peer.Certificate certificate = Peer.Certificate.newBuilder().setCertificate(pemCer)
				.setAlgType("SHA256withECDSA").setCertValid(true)
				.setRegTime(regTime).setUnregTime(unRegTime).build();
		CertInfo certInfo = null;
		try {
			certInfo = new CertInfo(openid, certName, JSON.parse(JsonFormat.printer().print(certificate)));
		} catch (InvalidProtocolBufferException ex){
			ex.printStackTrace();
		}
		Peer.Transaction signCert = null;
		try {
			signCert = client.createTransactionForInvoke(certId, contractCert,
					"SignUpCert", JSON.toJSONString(certInfo));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		String t = Hex.encodeHexString(signCert.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(t));
		System.out.println(result);
	}

	/**
	 * 使用私钥创建交易，用户签名由用户私钥进行签名
	 *
	 * @param privateKey   客户端私钥
	 * @param certId       签名者证书标识
	 * @param chaincodeId  合约标识
	 * @param functionName 交易接口
	 * @param params       参数
	 * @return 交易
	 */
	public static Peer.Transaction createTransactionByPrivateKey(PrivateKey privateKey, Peer.CertId certId,
															Peer.ChaincodeId chaincodeId, String functionName,
															List<String> params) throws Exception {
		// A random UUID with its four dashes removed gives a 32-character hex transaction id.
		String txid = UUID.randomUUID().toString().replace("-", "");
		// Each element of params becomes one contract argument, in list order.
		Peer.ChaincodeInput ipt = Peer.ChaincodeInput.newBuilder().setFunction(functionName).addAllArgs(params).build();
		Peer.Transaction primaryTrans = Peer.Transaction.newBuilder().setId(txid)
				.setType(Peer.Transaction.Type.CHAINCODE_INVOKE)
				.setCid(chaincodeId).setIpt(ipt).build();
		// The transaction is built complete but unsigned and then signed over its own bytes.
		return signTrans(primaryTrans, privateKey, certId);
	}

	/**
	 * Signs the serialised unsigned transaction with SHA1withECDSA and attaches the signature with
	 * the signer's certId and a local timestamp. The signed bytes exclude the signature field, so
	 * any field set after this call would not be covered.
	 */
	private static Peer.Transaction signTrans(Peer.Transaction transaction, PrivateKey privateKey, Peer.CertId certId) throws Exception {
		byte[] sig = new ECDSASign().sign(privateKey,
				transaction.toByteArray(), "SHA1withECDSA");

		// The local signing time uses the same 8-hour shift as the certificate times elsewhere in
		// this class.
		long millis = System.currentTimeMillis() + 3600 * 8 * 1000;

		Peer.Signature signature = Peer.Signature.newBuilder().setCertId(certId)
				.setTmLocal(Timestamp.newBuilder().setSeconds(millis / 1000)
						.setNanos((int) (millis % 1000) * 1000000))
				.setSignature(ByteString.copyFrom(sig)).build();
		// Protobuf messages are immutable, so the signature is added through a builder copy and a
		// new message is returned.
		Peer.Transaction.Builder builder = transaction.toBuilder();
		builder.setSignature(signature);
		return builder.build();
	}

	/**
	 * Queries getCert on contractCert, signed with the user's own key; the certId and the
	 * {"name","creditCode"} argument both use openid for name and credit code.
	 */
	public static void getCertFromChain(String openid, String priKeyStr) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(priKeyStr, "EC");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", openid);
		jsonObject.put("creditCode", openid);
		List<String> param = new ArrayList<>();
		param.add(JSON.toJSONString(jsonObject));
		Peer.Transaction tGetCert = null;
		try {
			Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(openid).build();
			tGetCert = createTransactionByPrivateKey(privateKey, userCertId, contractCert, "getCert", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tProofStr = Hex.encodeHexString(tGetCert.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
	}

	/**
	 * Same as getCertFromChain, but the cert name is passed separately and the call goes to
	 * coalLog instead of contractCert.
	 */
	public static void getCertFromChain1(String openid, String certName, String priKeyStr) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(priKeyStr, "EC");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", certName);
		jsonObject.put("creditCode", openid);
		List<String> param = new ArrayList<>();
		param.add(JSON.toJSONString(jsonObject));
		Peer.Transaction tGetCert = null;
		try {
			Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(certName).build();
			tGetCert = createTransactionByPrivateKey(privateKey, userCertId, coalLog, "getCert", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tProofStr = Hex.encodeHexString(tGetCert.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
	}

	/**
	 * Records a log proof: one JSON argument with logId and logContent goes to logProof on
	 * coalLog, signed by the user's key under the cert name openid. Prints the transaction and
	 * returns the node's JSON response.
	 */
	public static JSONObject transactionProofByPrivateKey(String strPrivateKey, String openid, String orderId, String content) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey, "EC");
		JSONObject jsonObject = new JSONObject();
		List<String> list = new ArrayList<>();
		jsonObject.put("logId", orderId);
		jsonObject.put("logContent", content);
		list.add(JSON.toJSONString(jsonObject));
		Peer.Transaction tProof = null;
		try {
			Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(openid).build();
			tProof = createTransactionByPrivateKey(privateKey, userCertId, coalLog, "logProof", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(tProof);
		String tProofStr = Hex.encodeHexString(tProof.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
		return result;
	}

	/**
	 * Overload that signs under an explicit certName and returns the response without printing.
	 */
	public static JSONObject transactionProofByPrivateKey(String strPrivateKey, String openid, String certName, String orderId, String content) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey, "EC");
		JSONObject jsonObject = new JSONObject();
		List<String> list = new ArrayList<>();
		jsonObject.put("logId", orderId);
		jsonObject.put("logContent", content);
		list.add(JSON.toJSONString(jsonObject));
		Peer.Transaction tProof = null;
		try {
			Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(certName).build();
			tProof = createTransactionByPrivateKey(privateKey, userCertId, coalLog, "logProof", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tProofStr = Hex.encodeHexString(tProof.toByteArray());
		return client.postTranByString(JSON.toJSONString(tProofStr));
	}

	/**
	 * Builds its single JSON argument with the keys shown and calls transactionProof on coalLog,
	 * signed under the given certName.
	 */
	public static JSONObject transactionProofByPrivateKey1(String strPrivateKey, String openid, String certName, String orderId, String content) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey, "EC");
		JSONObject jsonObject = new JSONObject();
		List<String> list = new ArrayList<>();
		jsonObject.put("oderId", orderId);
		jsonObject.put("content", content);
		list.add(JSON.toJSONString(jsonObject));
		Peer.Transaction tProof = null;
		try {
			Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(certName).build();
			tProof = createTransactionByPrivateKey(privateKey, userCertId, coalLog, "transactionProof", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(tProof);
		String tProofStr = Hex.encodeHexString(tProof.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
		return result;
	}

	private static void getTransaction(String key, String openid, String strPrivateKey) {
		PrivateKey privateKey = CertificateUtil.loadPrivateKey(strPrivateKey, "EC");
		// Encoding a Java string as JSON adds quotes, so key abc is sent as "abc" with the quotes.
		String param = JSON.toJSONString(key);
		List<String> paramList = new ArrayList<>();
		paramList.add(param);
		Peer.Transaction tGet = null;
		Peer.CertId userCertId = Peer.CertId.newBuilder().setCreditCode(openid).setCertName(openid).build();
		try {
			// The user signs this getLog call under cert name openid, sent to the contractCert id.
			tGet = createTransactionByPrivateKey(privateKey, userCertId, contractCert, "getLog", paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String tProofStr = Hex.encodeHexString(tGet.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
	}

	/**
	 * Calls getLog on coalLog with the key as a quoted JSON string, signed by the node's identity.
	 */
	private static void getLog(String key) {
		String param = JSON.toJSONString(key);
		System.out.println(param);
		Peer.Transaction tProof = null;
		try {
			tProof = client.createTransactionForInvoke(certId, coalLog, "getLog", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(tProof);
		String tProofStr = Hex.encodeHexString(tProof.toByteArray());
		JSONObject result = client.postTranByString(JSON.toJSONString(tProofStr));
		System.out.println(result);
	}

	/**
	 * Full registration: a signer transaction, a two-second pause, a fresh key pair and
	 * certificate, then a certificate transaction. On success the map holds cert, privateKey,
	 * usertxid, certtxid and certName. If the certificate response has an err field, the map holds
	 * only err.
	 */
	public static Map<String, String> registerBlockChain(String openid) throws InterruptedException {


		Map<String,String> userMap = new HashMap<>();

		//        用于注册user的字段
		String certName = openid + InviteCode.toSerialCode(InviteCode.codeToId(openid))+DateUtil.getDateNeedMs();

		ArrayList<String> certNames = new ArrayList<>();
		certNames.add(certName);

		// 生成用户
		Peer.Signer signer = Peer.Signer.newBuilder().setName(openid).setCreditCode(openid).setMobile("").addAllCertNames(certNames).build();
		Peer.Transaction signUpSigner = null;
		try {
			signUpSigner = client.createTransactionForInvoke(certId, contractCert,
					"SignUpSigner", JsonFormat.printer().print(signer));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String t = Hex.encodeHexString(signUpSigner.toByteArray());
		JSONObject signUpSignerResult = client.postTranByString(JSON.toJSONString(t));
		System.out.println(signUpSignerResult);

		// Waits two seconds after posting the signer before posting its certificate, so the two
		// transactions go out in that order with a gap.
		Thread.sleep(2000);

		// 生成用户证书
		String[] certInfo = new String[]{openid, "ISCAS", "ISCAS", "CN", "GUIYANG", "GUIZHOU"};
		// A new key pair is made on every call; the private key is handed back to the caller as
		// PEM and kept nowhere in this class.
		KeyPair keyPair = CertificateUtil.generateKeyPair();
		Certificate certificate = CertificateUtil.generateCert(certInfo, keyPair, "BC");
		PrivateKey privateKey = keyPair.getPrivate();
		String pemCert = CertificateUtil.getPemCertString(certificate);
		String privateKeyStr = CertificateUtil.getPrivateKeyPem(privateKey);

		System.out.println(pemCert);

		long regMillis = System.currentTimeMillis() + 3600 * 8 * 1000;
		long unRegMillis = System.currentTimeMillis() + 3600 * 16 * 1000;
		Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) (regMillis % 1000) * 1000000).build();
		Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) (unRegMillis % 1000) * 1000000).build();

		Peer.Certificate certificate1 = Peer.Certificate.newBuilder().setCertificate(pemCert)
				.setAlgType("SHA256withECDSA").setCertValid(true)
				.setRegTime(regTime).setUnregTime(unRegTime).build();
		CertInfo certInfo1 = null;
		try {
			certInfo1 = new CertInfo(openid, certName, JSON.parse(JsonFormat.printer().print(certificate1)));
		} catch (InvalidProtocolBufferException ex){
			ex.printStackTrace();
		}
		Peer.Transaction signCert = null;
		try {
			signCert = client.createTransactionForInvoke(certId, contractCert,
					"SignUpCert", JSON.toJSONString(certInfo1));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		String t1 = Hex.encodeHexString(signCert.toByteArray());
		JSONObject signUpCerResult = client.postTranByString(JSON.toJSONString(t1));

		System.out.println(signUpCerResult);

		// Only the certificate response is checked for err; the signer response is used just for
		// its txid, which is null if that key is absent.
		if (signUpCerResult.getString("err") != null) {
			userMap.put("err",signUpCerResult.getString("err"));
			return userMap;
		}
		userMap.put("cert",pemCert);
		userMap.put("privateKey",privateKeyStr);
		userMap.put("usertxid",signUpSignerResult.getString("txid"));
		userMap.put("certtxid",signUpCerResult.getString("txid"));
		userMap.put("certName",certName);
		return userMap;
	}


	/**
	 * Same registration flow as registerBlockChain, but the result goes into a ChainModel; on err
	 * only the error message is set.
	 */
	public static ChainModel register(String openid) throws InterruptedException {

		ChainModel chainModel = new ChainModel();
		//        用于注册user的字段
		String certName = openid + InviteCode.toSerialCode(InviteCode.codeToId(openid))+DateUtil.getDateNeedMs();

		ArrayList<String> certNames = new ArrayList<>();
		certNames.add(certName);

		// 生成用户
		Peer.Signer signer = Peer.Signer.newBuilder().setName(openid).setCreditCode(openid).setMobile("").addAllCertNames(certNames).build();
		Peer.Transaction signUpSigner = null;
		try {
			signUpSigner = client.createTransactionForInvoke(certId, contractCert,
					"SignUpSigner", JsonFormat.printer().print(signer));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String t = Hex.encodeHexString(signUpSigner.toByteArray());
		JSONObject signUpSignerResult = client.postTranByString(JSON.toJSONString(t));
		System.out.println(signUpSignerResult);

		Thread.sleep(2000);

		// 生成用户证书
		String[] certInfo = new String[]{openid, "ISCAS", "ISCAS", "CN", "GUIYANG", "GUIZHOU"};
		KeyPair keyPair = CertificateUtil.generateKeyPair();
		Certificate certificate = CertificateUtil.generateCert(certInfo, keyPair, "BC");
		PrivateKey privateKey = keyPair.getPrivate();
		String pemCert = CertificateUtil.getPemCertString(certificate);
		String privateKeyStr = CertificateUtil.getPrivateKeyPem(privateKey);

		long regMillis = System.currentTimeMillis() + 3600 * 8 * 1000;
		long unRegMillis = System.currentTimeMillis() + 3600 * 16 * 1000;
		Timestamp regTime = Timestamp.newBuilder().setSeconds(regMillis / 1000).setNanos((int) (regMillis % 1000) * 1000000).build();
		Timestamp unRegTime = Timestamp.newBuilder().setSeconds(unRegMillis / 1000).setNanos((int) (unRegMillis % 1000) * 1000000).build();

		Peer.Certificate certificate1 = Peer.Certificate.newBuilder().setCertificate(pemCert)
				.setAlgType("SHA256withECDSA").setCertValid(true)
				.setRegTime(regTime).setUnregTime(unRegTime).build();
		CertInfo certInfo1 = null;
		try {
			certInfo1 = new CertInfo(openid, certName, JSON.parse(JsonFormat.printer().print(certificate1)));
		} catch (InvalidProtocolBufferException ex){
			ex.printStackTrace();
		}
		Peer.Transaction signCert = null;
		try {
			signCert = client.createTransactionForInvoke(certId, contractCert,
					"SignUpCert", JSON.toJSONString(certInfo1));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		String t1 = Hex.encodeHexString(signCert.toByteArray());
		JSONObject signUpCerResult = client.postTranByString(JSON.toJSONString(t1));

		System.out.println(signUpCerResult);

		if (signUpCerResult.getString("err") != null) {
			chainModel.setErrorMsg(signUpCerResult.getString("err"));
			return  chainModel;
		}
		chainModel.setCert(pemCert);
		chainModel.setPrivateKey(privateKeyStr);
		chainModel.setUserTxId(signUpSignerResult.getString("txid"));
		chainModel.setCertTxId(signUpCerResult.getString("txid"));
		chainModel.setCertName(certName);
		return chainModel;
	}


	/**
	 * Makes a new HTTP client per call and parses the body as a JSON object with key order kept.
	 * On any exception, including a body that is not a JSON object and fails the cast, it returns
	 * the empty ordered object created first.
	 */
	public static JSONObject doGet(String url){
		HttpClient client = HttpClientBuilder.create().build();
		HttpGet get = new HttpGet(url);
		// The true flag makes the object keep insertion order, matching the OrderedField parse
		// below.
		JSONObject jsonObject = new JSONObject(true);
		try{
			HttpResponse result = client.execute(get);
			String str = EntityUtils.toString(result.getEntity());
			jsonObject = (JSONObject)JSONObject.parse(str,Feature.OrderedField);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject getTransactionByTxid(String txid) {
		// The txid is appended to the path without URL encoding.
		JSONObject jsonObject = doGet("http://" + host + "/transaction/" + txid);
		System.out.println(jsonObject);
		return jsonObject;
	}

	public static void testInvoke(String openid) {
		System.out.println(openid);
	}

	/**
	 * Prints a sample PEM key and certificate, then registers a fixed openid; the key pair printed
	 * here is separate from the one registerBlockChain creates.
	 */
	public static void main(String[] args) throws InterruptedException {
		String[] certInfo = new String[]{"demo-user", "ISCAS", "ISCAS", "CN", "GUIYANG", "GUIZHOU"};
		KeyPair keyPair = CertificateUtil.generateKeyPair();
		Certificate certificate = CertificateUtil.generateCert(certInfo, keyPair, "BC");
		PrivateKey privateKey = keyPair.getPrivate();
		String pemCert = CertificateUtil.getPemCertString(certificate);
		String privateKeyStr = CertificateUtil.getPrivateKeyPem(privateKey);
		System.out.println(privateKeyStr);
		System.out.println(pemCert);

		registerBlockChain("demo-openid-0001");


	}
}
