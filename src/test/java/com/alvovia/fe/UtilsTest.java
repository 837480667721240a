/*
 * Checks the standalone helpers without the chain node. It covers AES and RSA round trips and
 * checks that decrypting with a wrong key or null input raises FEException. It also covers EC
 * keys, certificates and signatures across PEM conversion, the string and invite-code rules, and
 * the file-name helpers.
 */
package com.alvovia.fe;

import com.alvovia.fe.exception.FEException;
import com.alvovia.fe.rechain.crypto.ECDSASign;
import com.alvovia.fe.rechain.utils.CertificateUtil;
import com.alvovia.fe.rechain.utils.InviteCode;
import com.alvovia.fe.utils.EncryptionUtil;
import com.alvovia.fe.utils.FileUtil;
import com.alvovia.fe.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UtilsTest {

    @Test
    public void aesAndRsaRoundTripAndWrongKeyFails() throws Exception {
        // The plaintext holds non-ASCII characters, so the round trip also covers character
        // encoding.
        String cipher = EncryptionUtil.aesEncrypt("{\"fileName\":\"文件\"}", "key-1");
        assertEquals("{\"fileName\":\"文件\"}", EncryptionUtil.aesDecrypt(cipher, "key-1"));
        Map<String, String> rsa = EncryptionUtil.generateRSAKey();
        // Encrypted with the private key, so only the matching public key restores it; otherPk
        // below must fail.
        String secret = EncryptionUtil.privateEncrypt("key-1", rsa.get("privateKey"));
        assertEquals("key-1", EncryptionUtil.publicDecrypt(secret, rsa.get("publicKey")));
        String otherPk = EncryptionUtil.generateRSAKey().get("publicKey");
        failed(() -> EncryptionUtil.aesDecrypt(cipher, "key-2"));
        failed(() -> EncryptionUtil.publicDecrypt(secret, otherPk));
        // failed catches only FEException, so a null input that threw anything else would error
        // the test.
        failed(() -> EncryptionUtil.publicDecrypt(null, null));
    }

    @Test
    public void certificateKeySignsAndVerifiesAfterPemRoundTrip() throws Exception {
        KeyPair keyPair = CertificateUtil.generateKeyPair();
        // The six subject fields and the provider name BC go to generateCert; the test checks only
        // that CN=user appears in the subject.
        String pemCert = CertificateUtil.getPemCertString(CertificateUtil.generateCert(
                new String[]{"user", "Org", "Unit", "CN", "GUIYANG", "GUIZHOU"}, keyPair, "BC"));
        byte[] data = "fileHash".getBytes(StandardCharsets.UTF_8);
        // The private key goes to PEM and back before signing, and the public key comes from the
        // parsed certificate, so a valid signature shows both conversions kept the key pair
        // intact.
        byte[] sig = new ECDSASign().sign(CertificateUtil.loadPrivateKey(CertificateUtil.getPrivateKeyPem(keyPair.getPrivate()), "EC"), data, "SHA1withECDSA");
        // The certificate is parsed with the JDK's own X.509 factory, which is independent of the
        // library's helpers.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pemCert.getBytes(StandardCharsets.US_ASCII)));
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=user"));
        Signature verifier = Signature.getInstance("SHA1withECDSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(sig));
    }

    @Test
    public void stringRulesAndInviteCode() {
        assertTrue(StringUtil.hdfsUrlValid("hdfs://namenode:9000"));
        assertTrue(StringUtil.hdfsUrlValid("hdfs://localhost"));
        assertFalse(StringUtil.hdfsUrlValid("http://namenode:9000"));
        assertFalse(StringUtil.hdfsUrlValid("hdfs://"));
        assertFalse(StringUtil.hdfsUrlValid(null));
        // A whitespace-only string counts as empty.
        assertFalse(StringUtil.notEmpty("  "));
        assertEquals("app_user", StringUtil.chainUserId("app", "user"));
        // Encoding an id and decoding it again must give back the same number, 123456789.
        assertEquals(123456789L, InviteCode.codeToId(InviteCode.toSerialCode(123456789L)));
        // Any text decodes to some id, and encoding that id yields only the digits 2 to 9 and
        // capital letters.
        assertTrue(InviteCode.toSerialCode(InviteCode.codeToId("app_用户-1")).matches("[2-9A-Z]+"));
    }

    @Test
    public void fileNameHelpers() throws Exception {
        File file = File.createTempFile("name", ".txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // For an existing file the name is returned; for a path that does not exist the result is
        // null.
        assertEquals(file.getName(), FileUtil.obtainFileName(file.getPath()));
        assertNull(FileUtil.obtainFileName(file.getPath() + ".missing"));
        // The remote name is the prefix, an underscore, 32 hex digits and the local extension; the
        // temp file name is random, so the expected digest can depend only on the content abc.
        assertEquals("app_900150983cd24fb0d6963f7d28e17f72.txt", FileUtil.generateRemoteFileName("app", file));
        // The name is the last path segment of the URL.
        assertEquals("a.txt", FileUtil.obtainFileNameFromURL("hdfs://host:9000/dir/a.txt"));
    }

    /**
     * Lets lambdas that throw the checked FEException be passed to failed.
     */
    private interface Decrypt {
        void run() throws FEException;
    }

    /**
     * Passes only when run throws FEException; returning normally fails the test, and other
     * exceptions propagate.
     */
    private static void failed(Decrypt decrypt) {
        try {
            decrypt.run();
            fail("解密应当失败");
        } catch (FEException expected) {
        }
    }
}
