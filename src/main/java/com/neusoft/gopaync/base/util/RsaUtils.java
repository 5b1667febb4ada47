/*
 * Encrypts sensitive text with the embedded server public key and returns it as Base64, and checks
 * login passwords against a fixed strength rule.
 */
package com.neusoft.gopaync.base.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 敏感数据（密码、手势、证件号）上送前的 RSA 加密，以及登录密码强度规则。
 * <p>
 * The app holds only the server's public key; the server decrypts with its private key.
 */
public class RsaUtils {

    /** 服务端 RSA 公钥（2048 位，X.509 SubjectPublicKeyInfo，Base64） */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp4Q0AHgbERi45Na6zsUuiPo4zFnovT6D0wJY+lOYa12bZDID2PT6CbyqOLnTTLEk8cxjzAaf2NSXvGXB0bZVSxtPRfBtvNwlrONNcRKhjvYv8DuibcsshUU2IlNo+xOuLxKT3r9K3kNXn5HNg3htt24FAFcvWUNInGMWyR6AtrAeci6Z9mGUJIcZHKL2FK5SaDnjKg49qfdSwjdJytuq3N7HtDRboRmoJvrImnrMd7YiOuivDvlUPfc0MvfJTJQg82dhhJYITAt7ZPFYVbQ52mVHRdLopTcXCyTfkSB7+1tb00VTRM19MEQkH5IKt6QiKNXvW04QfsOdIN2VM94bGQIDAQAB";

    /**
     * PKCS#1 v1.5 padding leaves room for at most the key length in bytes minus 11. Because
     * doFinal encrypts a single block, longer UTF-8 text fails and the method yields null.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 用服务端公钥加密 UTF-8 明文，返回不换行的 Base64 密文。
     * PKCS#1 填充每次加密结果不同。明文为 null 或加密失败时返回 null。
     */
    public static String encryptByRSA(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            // The key is decoded and rebuilt on every call; nothing is cached between calls.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line, so it can be sent as a single field.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a malformed key or an unsupported algorithm, is logged and
            // reported as null, so callers must check for null.
            Logger.e(RsaUtils.class, e.getMessage());
            return null;
        }
    }

    /**
     * 登录密码规则：8-16 位，由字母、数字和英文符号组成（不含空格），且至少含一个字母和一个数字。
     */
    public static boolean isPasswordSafe(String password) {
        // The range 0x21–0x7E is printable ASCII without space, so "abc 1234" or any Chinese
        // character fails here, as does a length of 7 or 17.
        if (password == null || !password.matches("[\\x21-\\x7E]{8,16}")) {
            return false;
        }
        // Both checks must hold: "abcdefgh" fails for lacking a digit, "12345678" fails for
        // lacking a letter, and "abc12345" passes.
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }
}
