/*
 * Computes the lowercase hex MD5 of a string using one MessageDigest created when the class loads;
 * a missing MD5 provider fails class loading with a RuntimeException.
 */
package com.neusoft.si.j2clib.base.speech;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * One shared instance; digest() resets it after each call, so successive calls do not mix
     * input.
     */
    private static final MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String md5StringFor(String s) {
        // getBytes() uses the platform default charset, so the same text could hash differently
        // under another default.
        byte[] result = digest.digest(s.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
            // 0x0a gives 266 → "10a" → "0a", keeping the leading zero.
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
