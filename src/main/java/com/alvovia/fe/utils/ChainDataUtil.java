/*
 * Static helpers that put file records, authorizations and audit logs on a chain through
 * DsRepChainUtil, and read file records back. Each call takes the current ChainModel from the
 * FileEncryption singleton. File operations prefix the file key with the app id through fileHash
 * and sign that prefixed key with the model's private key before making the request. fileAuthorize
 * stores an RSA public key together with the file-info key encrypted under the matching private
 * key. queryFileChain reads that pair back, recovers the key, decrypts the AES file record and
 * logs the query.
 */
package com.alvovia.fe.utils;

import com.google.gson.reflect.TypeToken;
import com.alvovia.fe.aop.Check;
import com.alvovia.fe.exception.FEException;
import com.alvovia.fe.manager.FileEncryption;
import com.alvovia.fe.model.ChainData;
import com.alvovia.fe.model.ChainFile;
import com.alvovia.fe.model.ChainModel;
import com.alvovia.fe.model.ChainResult;
import com.alvovia.fe.model.FileAuthorize;
import com.alvovia.fe.model.UserAction;
import com.alvovia.fe.rechain.DsRepChainUtil;

import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChainDataUtil {

    /**
     * 文件上链
     *
     * @param key      文件哈希。不能为空
     * @param fileInfo 文件信息。不能为空。参照{@link ChainFile}
     * @return 操作结果
     */
    @Check
    public static ChainResult fileInfoUpChain(String key, String fileInfo) {
        ChainModel chainModel = FileEncryption.getInstance().getChain();
        // The key is prefixed before signing, so the signature covers the chain key; e.g. app id
        // "app1" and hash "abc" are signed as "app1_abc".
        key = fileHash(key);
        String signature = DsRepChainUtil.sign(chainModel.getPrivateKeyValue(), key);
        return DsRepChainUtil.fileUpChain(FileEncryption.getInstance().getChain().getUserId(), chainModel.getCertName(), key, signature, chainModel.getPrivateKey(), fileInfo, new HashMap<>());
    }

    /**
     * 查询文件在链上的文件归属者 文件哈希，授权 链上用户Id 授权否
     *
     * @param key         文件哈希。不能为空
     * @param fileOwnerId 文件拥有者id。不能为空。
     * @return 操作结果
     */
    @Check
    public static ChainResult checkFileOnTheChain(String key, String fileOwnerId) {
        ChainModel chainModel = FileEncryption.getInstance().getChain();
        //使用自己的私钥生成签名，去区块链请求数据
        PrivateKey privateKey = chainModel.getPrivateKeyValue();
        key = fileHash(key);
        String signature = DsRepChainUtil.sign(privateKey, key);
        // fileOwnerId goes to the chain exactly as given here, whereas queryFileChain first maps
        // it through StringUtil.chainUserId.
        return DsRepChainUtil.getCryptionWithPrivateKey(privateKey, FileEncryption.getInstance().getChain().getUserId(), chainModel.getCertName(), key, fileOwnerId, signature);
    }

    /**
     * 查询文件上链信息
     *
     * @param key         文件哈希。不能为空
     * @param fileOwnerId 文件拥有者id。不能为空
     * @return 文件信息
     */
    @Check
    public static ChainFile queryFileChain(String key, String fileOwnerId) throws FEException {
        ChainModel chainDataModel = FileEncryption.getInstance().getChain();
        //使用自己的私钥生成签名，去区块链请求数据
        PrivateKey privateKey = chainDataModel.getPrivateKeyValue();
        key = fileHash(key);
        String signature = DsRepChainUtil.sign(privateKey, key);
        // The owner id is converted with the app id before both chain reads below, so callers pass
        // the bare owner id.
        fileOwnerId = StringUtil.chainUserId(FileEncryption.getInstance().getChain().getAppId(), fileOwnerId);
        ChainResult chainResult = DsRepChainUtil.getCryptionWithPrivateKey(privateKey, FileEncryption.getInstance().getChain().getUserId(), chainDataModel.getCertName(), key, fileOwnerId, signature);

        // Each chain step throws FEException carrying the chain error, so decryption never runs on
        // a failed result.
        if (chainResult.failed()) {
            throw new FEException(chainResult.getErr());
        }
        //上链信息，包含公钥和加密文件上链信息的对称密钥
        String fileCipher = chainResult.getResult().getReason();
        // The reason text is the JSON map written by fileAuthorize, with the keys pk and
        // fileSecret.
        Map<String, String> fileInfoMap = GsonUtil.defaultGson().fromJson(fileCipher, new TypeToken<Map<String, String>>() {
        }.getType());
        String pk = fileInfoMap.get("pk");
        String fileSecret = fileInfoMap.get("fileSecret");
        //使用公钥解密文本中的对称密钥
        String fileInfoSecretKey = EncryptionUtil.publicDecrypt(fileSecret, pk);


        // The second read fetches the file record itself, which is encrypted with the key
        // recovered above.
        ChainResult fileSecretInfoResult = DsRepChainUtil.getFileInfo(privateKey, FileEncryption.getInstance().getChain().getUserId(), chainDataModel.getCertName(), fileOwnerId, key);
        if (fileSecretInfoResult.failed()) {
            throw new FEException(fileSecretInfoResult.getErr());
        }
        // Every double quote is stripped from this reason before AES decryption with the recovered
        // key, and the plaintext is then parsed as a ChainFile.
        String fileSecretInfo = fileSecretInfoResult.getResult().getReason();

        //使用对称密钥解密
        fileSecretInfo = EncryptionUtil.aesDecrypt(fileSecretInfo.replaceAll("\"", ""), fileInfoSecretKey);

        ChainFile chainFile = GsonUtil.defaultGson().fromJson(fileSecretInfo, ChainFile.class);

        // A successful read is itself logged as a DATAQYC action; if that log fails, the method
        // throws instead of returning the record.
        ChainResult queryLogChain = logChain(chainFile.getFileName(), UserAction.DATAQYC);
        if (queryLogChain.failed()) {
            throw new FEException(queryLogChain.getErr());
        }
        return chainFile;
    }

    /**
     * 授权用户访问授权
     *
     * @param param 授权信息。参考{@link FileAuthorize}
     * @return 操作结果
     */
    @Check
    public static ChainResult fileAuthorize(FileAuthorize param) {
        ChainModel chainModel = FileEncryption.getInstance().getChain();
        String key = fileHash(param.getKey());
        PrivateKey privateKey = chainModel.getPrivateKeyValue();
        String signature = DsRepChainUtil.sign(privateKey, key);
        Map<String, String> markerInfo = new HashMap<>();
        //生成公钥 私钥
        Map<String, String> asymmetricKey = EncryptionUtil.generateRSAKey();
        // A fresh RSA pair is generated on each call. Only the public half is stored; the private
        // half is used once to encrypt the file-info key and is not kept after this method.
        String pk = asymmetricKey.get("publicKey");//公钥
        String sk = asymmetricKey.get("privateKey");//私钥
        //使用私钥加密密钥，密钥用来加密文件信息
        String fileSecret = EncryptionUtil.privateEncrypt(FileEncryption.getInstance().getFileInfoEncryptKey(), sk);

        //存入公钥，方便用户解密
        markerInfo.put("pk", pk);
        // These two entries are what queryFileChain later reads back as pk and fileSecret to
        // recover the file-info key.
        markerInfo.put("fileSecret", fileSecret);
        return DsRepChainUtil.authorize(privateKey, FileEncryption.getInstance().getChain().getUserId(), chainModel.getCertName(), key, signature,
                param.getAuthorizeValue(), markerInfo);
    }

    /**
     * 上传日志上链
     *
     * @param fileName 文件名
     * @return 上链结果
     */
    @Check
    public static ChainResult logFileUploadChain(String fileName) {
        return logChain(fileName, UserAction.FILEUP);
    }

    /**
     * 下载日志上链
     *
     * @param fileName 文件名
     * @return 上链结果
     */
    @Check
    public static ChainResult logFileDownloadChain(String fileName) {
        return logChain(fileName, UserAction.FILEDOWN);
    }

    /**
     * 解密日志上链
     *
     * @param fileName 文件名
     * @return 上链结果
     */
    @Check
    public static ChainResult logFileDecodeChain(String fileName) {
        return logChain(fileName, UserAction.DECODE);
    }

    /**
     * 操作日志上链
     *
     * @param fileName      文件名
     * @param userAction    操作类型
     * @return 操作结果
     */
    @Check
    public static ChainResult logChain(String fileName, UserAction userAction) {
        ChainModel chainModel = FileEncryption.getInstance().getChain();
        // Log entries use a freshly generated key rather than the file hash, and an empty remark.
        // This call passes getPrivateKey(), while the file methods sign with getPrivateKeyValue().
        return DsRepChainUtil.logUpChain(chainModel.getPrivateKey(), FileEncryption.getInstance().getChain().getUserId(), chainModel.getCertName(), generateKey(userAction), value(fileName, userAction, ""));
    }

    /**
     * 生成key
     *
     * @param action 操作类型
     * @return chain data model key str
     */
    private static String generateKey(UserAction action) {
        // The trailing number always has four digits: Math.random() gives r in [0,1), so
        // (r*9+1)*1000 lies in [1000,10000); e.g. r=0.5 gives 5500. Two entries for the same app
        // and action in the same millisecond collide only if their random numbers match.
        String format = "DS-LOG-%s-%s-%s-%d";
        return String.format(Locale.CHINA, format, FileEncryption.getInstance().getChain().getAppId(), action.toString(), DateUtil.getDateWithMS(),
                (int) ((Math.random() * 9 + 1) * 1000));
    }

    /**
     * 生成对应的 value
     *
     * @param fileName 文件名
     * @param action   操作
     * @param remark   备注
     * @return chain data model value str
     */
    private static String value(String fileName, UserAction action, String remark) {
        ChainData value = new ChainData();
        value.setAction(action);
        value.setAppid(FileEncryption.getInstance().getChain().getAppId());
        value.setCoctime(DateUtil.getDateWithMS());
        value.setIp(SystemUtil.getCurrentIP());
        value.setRemark(remark);
        value.setVersion(SystemUtil.getProjectVersion());
        String content = "";
        String userId = FileEncryption.getInstance().getChain().getUserId();
        String format = "用户%s对%s文件%s";
        // Only these five actions get content text; any other UserAction leaves content empty.
        // E.g. user u1, file a.txt and FILEUP give 用户u1对a.txt文件上传.
        if (action == UserAction.FILEUP) {
            content = String.format(format, userId, fileName, "上传");
        } else if (action == UserAction.FILEDOWN) {
            content = String.format(format, userId, fileName, "下载");
        } else if (action == UserAction.DECODE) {
            content = String.format(format, userId, fileName, "解密");
        } else if (action == UserAction.DATACOC) {
            content = String.format(format, userId, fileName, "上链");
        } else if (action == UserAction.DATAQYC) {
            content = String.format(format, userId, fileName, "查询");
        }
        value.setContent(content);

        // The stored value is whatever ChainData.toString produces for the fields set above.
        return value.toString();
    }

    /**
     * 生成在链上唯一的key
     *
     * @param key md5文件hash
     * @return 唯一文件查询key
     */
    @Check
    public static String fileHash(String key) {
        // Every file method here applies this prefix itself, so callers pass the raw hash; an
        // already prefixed key would gain a second prefix, e.g. app1_app1_abc.
        return FileEncryption.getInstance().getChain().getAppId() + "_" + key;
    }
}
