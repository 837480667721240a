/*
 * String-level crypto helpers built on the JCA. The AES pair uses GCM with a fresh random 12-byte
 * IV placed in front of the ciphertext, and a key derived from any string by hashing. The RSA pair
 * encrypts with a private key and decrypts with the public one, taking keys in the Base64 form
 * generateRSAKey returns. Encryption and key generation fail with unchecked exceptions. Decryption
 * failures, bad input included, become FEException.
 */
package com.alvovia.fe.utils;

import com.alvovia.fe.exception.FEException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    /**
     * GCM takes a 12-byte IV directly; aesDecrypt reads the same number of bytes back from the
     * front of its input.
     */
    private static final int IV_LENGTH = 12;

    /**
     * AES加密
     *
     * @param content 明文
     * @param key     密钥字符串
     * @return Base64 密文，前 12 字节为随机 IV
     */
    public static String aesEncrypt(String content, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per call, because GCM needs a distinct IV for each encryption under
            // one key; it also makes equal plaintexts encrypt differently.
            new SecureRandom().nextBytes(iv);
            byte[] cipher = aesCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
            // copyOf puts the IV in the first 12 bytes and zero-pads to full length, then
            // arraycopy fills in the rest. For example, a 5-byte plaintext gives 5 + 16 tag = 21
            // cipher bytes, 33 bytes in total, and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipher.length);
            System.arraycopy(cipher, 0, out, IV_LENGTH, cipher.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES解密
     *
     * @param content {@link #aesEncrypt}得到的密文
     * @param key     密钥字符串
     * @return 明文
     * @throws FEException 密钥错误或密文无效
     */
    public static String aesDecrypt(String content, String key) throws FEException {
        try {
            byte[] in = Base64.getDecoder().decode(content);
            // The first 12 bytes are the IV. Input shorter than that makes the doFinal length
            // below negative, which throws and ends as FEException.
            Cipher cipher = aesCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH));
            // GCM verifies the tag here, so a wrong key or altered data throws AEADBadTagException
            // instead of returning wrong text.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            // The cause is dropped, so callers see only this message.
            throw new FEException("文件信息解密失败");
        }
    }

    private static Cipher aesCipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Any string becomes a 16-byte AES-128 key, namely the first half of its SHA-256 digest. A
        // null key throws NullPointerException, which aesEncrypt lets through and aesDecrypt turns
        // into FEException.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag is appended to the ciphertext on encrypt and checked on decrypt.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /**
     * 生成RSA密钥对
     *
     * @return Base64 编码的 "publicKey" 与 "privateKey"
     */
    public static Map<String, String> generateRSAKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus: with PKCS#1 padding, one encryption takes at most 256 - 11 = 245
            // bytes of input.
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            Map<String, String> keyMap = new HashMap<>();
            // The public key is encoded as X.509 SubjectPublicKeyInfo and the private key as
            // PKCS#8, the forms publicDecrypt and privateEncrypt parse.
            keyMap.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            keyMap.put("privateKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
            return keyMap;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA私钥加密
     *
     * @param content    明文
     * @param privateKey Base64 私钥
     * @return Base64 密文
     */
    public static String privateEncrypt(String content, String privateKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            // This is a single RSA block, so content over 245 UTF-8 bytes with a 2048-bit key
            // throws and surfaces as IllegalStateException. Bad Base64 in privateKey escapes as
            // IllegalArgumentException.
            return Base64.getEncoder().encodeToString(rsaCipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA公钥解密
     *
     * @param content   {@link #privateEncrypt}得到的密文
     * @param publicKey Base64 公钥
     * @return 明文
     * @throws FEException 没有可用的公钥或公钥不匹配
     */
    public static String publicDecrypt(String content, String publicKey) throws FEException {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            // A public key from a different key pair fails the padding check, and that ends as
            // FEException.
            return new String(rsaCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new FEException("无法解密文件密钥，文件未授权");
        }
    }

    private static Cipher rsaCipher(int mode, Key key) throws GeneralSecurityException {
        // ECB here just means one RSA block per call, with no chaining.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
