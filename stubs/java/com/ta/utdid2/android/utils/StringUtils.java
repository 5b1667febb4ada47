// Stand-in for com.ta.utdid2.android.utils.StringUtils, a helper of the device-id (utdid) library
// that older Alipay SDK jars bundled. The utdid jar a registry serves (com.umeng.umsdk:utdid
// 1.1.5.3) has no class under this name, so this replaces the one method the app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
