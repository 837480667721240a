/*
 * Creates and converts a user's key material: a P-256 key pair, a one-year self-signed X.509
 * certificate for it, and PEM text for both the certificate and the private key, plus parsing
 * PKCS#8 PEM back into a key. The Bouncy Castle provider is registered when the class loads,
 * before any method can run, so callers can pass "BC" as generateCert's provider. getPrivateKeyPem
 * produces exactly the format loadPrivateKey accepts.
 */
package com.alvovia.fe.rechain.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * 用户密钥与证书
 */
public class CertificateUtil {
    /**
     * One 365-day year in milliseconds: 365*24*60*60*1000 = 31,536,000,000. That is beyond int
     * range, so the 365L literal keeps the product in long arithmetic.
     */
    private static final long CERT_VALID_MILLIS = 365L * 24 * 60 * 60 * 1000;

    static {
        // Runs once when the class loads and leaves an already installed BC provider as it is.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成EC密钥对
     *
     * @return secp256r1 密钥对
     */
    public static KeyPair generateKeyPair() {
        try {
            // This takes whichever installed provider offers EC first; addProvider puts BC at the
            // end of the list, so BC is used only if no earlier provider does.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // secp256r1 is NIST P-256, which suits the SHA256withECDSA signature used below.
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("无法生成密钥对", e);
        }
    }

    /**
     * 生成自签名证书
     *
     * @param subject  {CN, O, OU, C, L, ST}
     * @param keyPair  密钥对
     * @param provider 签名使用的安全提供者，如 BC
     * @return X.509 证书
     */
    public static Certificate generateCert(String[] subject, KeyPair keyPair, String provider) {
        // subject needs at least six entries in CN, O, OU, C, L, ST order; a shorter array throws
        // ArrayIndexOutOfBoundsException before the try.
        X500Name name = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, subject[0]).addRDN(BCStyle.O, subject[1]).addRDN(BCStyle.OU, subject[2])
                .addRDN(BCStyle.C, subject[3]).addRDN(BCStyle.L, subject[4]).addRDN(BCStyle.ST, subject[5]).build();
        // One timestamp is both the serial number and the start of validity, so two certificates
        // made in the same millisecond share a serial.
        long now = System.currentTimeMillis();
        try {
            // The certificate is self-signed: name is both subject and issuer, the key pair's own
            // private key signs it, and validity runs from now to now plus CERT_VALID_MILLIS.
            return new JcaX509CertificateConverter().setProvider(provider).getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now), new Date(now + CERT_VALID_MILLIS), name, keyPair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(provider).build(keyPair.getPrivate())));
        } catch (Exception e) {
            // Builder, signer and converter errors of any type come out as one unchecked
            // exception, with the underlying one as its cause.
            throw new IllegalStateException("无法生成证书", e);
        }
    }

    /**
     * @param certificate 证书
     * @return PEM 格式的证书
     */
    public static String getPemCertString(Certificate certificate) {
        try {
            // getEncoded gives the DER bytes that toPem wraps.
            return toPem("CERTIFICATE", certificate.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("无法编码证书", e);
        }
    }

    /**
     * @param privateKey 私钥
     * @return PEM 格式（PKCS#8）的私钥
     */
    public static String getPrivateKeyPem(PrivateKey privateKey) {
        return toPem("PRIVATE KEY", privateKey.getEncoded());
    }

    /**
     * 由 PEM 加载私钥
     *
     * @param pem       PEM 格式（PKCS#8）的私钥
     * @param algorithm 密钥算法，如 EC
     * @return 私钥
     */
    public static PrivateKey loadPrivateKey(String pem, String algorithm) {
        try {
            // Removes every -----...----- marker with an upper-case label, such as PRIVATE KEY,
            // and all whitespace, leaving only the Base64 body.
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (GeneralSecurityException | RuntimeException e) {
            // RuntimeException is caught too, so a null pem or bad Base64 is reported as an
            // invalid key instead of an NPE or a decoding error.
            throw new IllegalArgumentException("无效的私钥", e);
        }
    }

    private static String toPem(String type, byte[] der) {
        // The MIME encoder splits the Base64 into 64-character lines but adds no separator after
        // the last one, so a \n is added explicitly before the END marker.
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
