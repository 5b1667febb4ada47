/*
 * Checks RsaUtils against the stub server's RSA private key, decrypting here with plain JDK
 * classes what the app encrypts. It also probes the password rule at its edges.
 * decryptWithServerKey reads the PEM file, strips its armour lines and whitespace, and decrypts
 * Base64 input with PKCS#1 v1.5 padding. The round trip therefore passes only if the app encrypts
 * to the matching public key with that padding and encodes text as UTF-8.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilsTest {

    private static String decryptWithServerKey(String cipherText) throws Exception {
        // Relative to the working directory, so the test runs from the module root that holds the
        // stub data.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/data/rsa_private_key.pem")),
                StandardCharsets.US_ASCII);
        // The regex drops BEGIN and END lines of any label, but PKCS8EncodedKeySpec still needs an
        // unencrypted PKCS#8 key, so a PKCS#1 key file would fail in generatePrivate.
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Decoded as UTF-8, so the Chinese characters in the test text only match if the app
        // encoded them the same way.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    @Test
    public void serverPrivateKeyDecryptsWhatTheAppEncrypts() throws Exception {
        String first = RsaUtils.encryptByRSA("abc12345密码");
        String second = RsaUtils.encryptByRSA("abc12345密码");
        // One line of Base64, so it can go into a URL path or a form field as it is.
        assertFalse(first.contains("\n"));
        // PKCS#1 v1.5 padding adds random bytes, so the same text encrypts differently each time,
        // yet both results decrypt.
        assertNotEquals(first, second);
        assertEquals("abc12345密码", decryptWithServerKey(first));
        assertEquals("abc12345密码", decryptWithServerKey(second));
    }

    @Test
    public void passwordNeedsEightToSixteenCharsWithLettersAndDigits() {
        // Underscore is accepted alongside letters and digits.
        assertTrue(RsaUtils.isPasswordSafe("abcd1234"));
        assertTrue(RsaUtils.isPasswordSafe("Abc_123456789012"));
        // Both length bounds are inclusive: 8 and 16 characters pass, 7 and 17 fail.
        assertFalse(RsaUtils.isPasswordSafe("abc1234"));           // 7
        assertFalse(RsaUtils.isPasswordSafe("abc12345678901234")); // 17
        // Digits alone or letters alone fail; both kinds must appear.
        assertFalse(RsaUtils.isPasswordSafe("12345678"));
        assertFalse(RsaUtils.isPasswordSafe("abcdefgh"));
        // A space or a Chinese character fails, even with letters and digits present.
        assertFalse(RsaUtils.isPasswordSafe("abcd 1234"));
        assertFalse(RsaUtils.isPasswordSafe("密码abcd1234"));
    }
}
