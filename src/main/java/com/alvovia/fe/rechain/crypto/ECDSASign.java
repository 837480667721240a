package com.alvovia.fe.rechain.crypto;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * ECDSA 签名
 */
public class ECDSASign {

    /**
     * 签名
     *
     * @param privateKey 私钥
     * @param data       待签名数据
     * @param algorithm  签名算法，如 SHA1withECDSA
     * @return 签名
     */
    public byte[] sign(PrivateKey privateKey, byte[] data, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("签名失败", e);
        }
    }
}
