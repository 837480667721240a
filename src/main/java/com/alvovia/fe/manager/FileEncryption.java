/*
 * Process-wide singleton that holds the current login session. login registers the chain user,
 * then stores that identity along with a fresh one-byte file key and a random text key for file
 * info. Each later successful login overwrites all three, so one user is active at a time. A
 * failed login returns early and leaves the previous session in place. CheckAspect reads getChain
 * to decide whether anyone is logged in.
 */
package com.alvovia.fe.manager;

import com.alvovia.fe.model.ChainModel;
import com.alvovia.fe.rechain.DsRepChainUtil;
import com.alvovia.fe.utils.LogUtil;
import com.alvovia.fe.utils.StringUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 当前登录用户：链上身份，以及其上传与授权使用的密钥
 */
public class FileEncryption {
    private static final FileEncryption INSTANCE = new FileEncryption();
    public boolean mLogSwitch = true;
    /**
     * It starts as an empty ChainModel, so getChain never returns null and a null userId means
     * logged out.
     */
    private ChainModel mChain = new ChainModel();
    private byte mFileEncryptKey;
    private String mFileInfoEncryptKey;

    private FileEncryption() {
    }

    public static FileEncryption getInstance() {
        return INSTANCE;
    }

    /**
     * 登录：在链上注册用户，取得证书与私钥
     *
     * @param appId  当前应用包名
     * @param userId 用户id
     * @return 登录成功与否
     */
    public boolean login(String appId, String userId) {
        if (!StringUtil.notEmpty(appId) || !StringUtil.notEmpty(userId)) {
            printlnErr("无效的应用包名或用户id");
            return false;
        }
        String chainUserId = StringUtil.chainUserId(appId, userId);
        ChainModel chain = DsRepChainUtil.registerBlockChain(chainUserId);
        if (chain.getErrorMsg() != null) {
            printlnErr(chain.getErrorMsg());
            return false;
        }
        chain.setAppId(appId);
        chain.setUserId(chainUserId);
        SecureRandom random = new SecureRandom();
        // nextInt(255) yields 0..254, so the key is 1..255 and never 0, a value that would leave
        // XORed bytes unchanged; values above 127 become negative when cast to byte.
        mFileEncryptKey = (byte) (random.nextInt(255) + 1);
        // This is 128 random bits written in base 36, which comes to at most 25 characters.
        mFileInfoEncryptKey = new BigInteger(128, random).toString(36);
        // The session is replaced only here, after registration succeeded and the keys were made.
        mChain = chain;
        return true;
    }

    /**
     * @return 当前用户的链上身份，未登录时其 userId 为空
     */
    public ChainModel getChain() {
        return mChain;
    }

    /**
     * @return 加密文件内容使用的异或字节
     */
    public byte getFileEncryptKey() {
        return mFileEncryptKey;
    }

    /**
     * @return 加密链上文件信息使用的对称密钥
     */
    public String getFileInfoEncryptKey() {
        return mFileInfoEncryptKey;
    }

    private void printlnErr(String msg) {
        if (mLogSwitch)
            LogUtil.e("FileEncryptionError[{}]", msg);
    }
}
