/*
 * String helpers for pages stored on the device: one maps "localhost" addresses to local files
 * under a storage root, the other builds a relative link from a page under a hyy folder to a file
 * in the sibling pic folder.
 */
package com.neusoft.si.j2clib.base.speech;

import android.text.TextUtils;

import java.io.File;

public class UrlUtils {

    public static String refactorUrl(String url, String storageRootPath) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // "localhost"开头的地址替换为本地存储中的文件地址
        if ("INSIDE_ASSETS".equals("INSIDE_ASSETS") && url.startsWith("localhost")) {
            return "file:///" + storageRootPath + url.substring(9);
        }
        return url;
    }

    /**
     * Builds a relative path from the page at src to the file named in realPath inside the pic
     * folder.
     */
    public static String generateDisUrl(String src, String realPath) {
        String disUrl;
        File file = new File(realPath);
        String fileName = file.getName();
        // Adding 5 skips past "/hyy/", so for ".../hyy/a/b/c.html" relFileName is "a/b/c.html".
        int start = src.indexOf("/hyy/") + 5;
        String relFileName = src.substring(start);
        String[] terms = relFileName.split("/");
        StringBuffer dir = new StringBuffer();
        // One "../" per folder level above the page: "a/b/c.html" splits into 3 terms, giving
        // "../../pic/" + fileName.
        for (int i = 0; i < terms.length - 1; i++) {
            dir.append("../");
        }
        dir.append("pic/" + fileName);
        disUrl = dir.toString();
        return disUrl;
    }

}
