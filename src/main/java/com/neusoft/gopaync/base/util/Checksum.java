/*
 * Computes a CRC32 of a string as upper-case hex, logging any exception and returning "" instead.
 */
package com.neusoft.gopaync.base.util;

import java.util.Locale;
import java.util.zip.CRC32;

public class Checksum {
    /**
     * 校验码计算工具 - CRC32
     *
     * @param inStr 输入字符串
     * @return CRC32 结果，16进制，字母大写
     */
    public static String Crc32(String inStr) {
        String outStr = "";
        try {
            CRC32 crc32 = new CRC32();
            crc32.update(inStr.getBytes());
            // Long.toHexString drops leading zeros, so the result has 1 to 8 digits, e.g.
            // 0x00ABCDEF gives ABCDEF.
            outStr = Long.toHexString(crc32.getValue()).toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            Logger.d(Checksum.class.getSimpleName(), e.getMessage());
        }
        return outStr;
    }
}
