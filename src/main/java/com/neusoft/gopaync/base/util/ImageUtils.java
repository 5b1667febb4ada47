/*
 * Turns Base64 image text from the server into a .jpg file in the app temp directory and hands
 * back its path. It logs and returns null when the data is bad or the write fails.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;
import android.util.Base64;

import com.neusoft.gopaync.core.util.AppDirUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件生成
 */
public class ImageUtils {

    /**
     * 将接口返回的 Base64 图片数据写入应用临时目录下的 fileName + ".jpg"（已存在则覆盖）。
     * 数据可带 "data:image/...;base64," 前缀。
     *
     * @return 文件的绝对路径；数据无法解码或写入失败时返回 null
     */
    public static String generateImage(Context context, String imgData, String fileName) {
        if (imgData == null) {
            return null;
        }
        String data = imgData;
        // Everything up to and including "base64," is cut off, e.g. "data:image/png;base64,QUJD"
        // becomes "QUJD"; text without the marker is decoded whole.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        // The name always gets ".jpg" whatever the decoded format is, and the same fileName
        // overwrites the earlier file.
        File file = new File(AppDirUtils.getAppTempPath(context), fileName + ".jpg");
        FileOutputStream out = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below so the caller sees null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return file.getAbsolutePath();
        } catch (IllegalArgumentException e) {
            Logger.e(ImageUtils.class, e.getMessage());
        } catch (IOException e) {
            Logger.e(ImageUtils.class, e.getMessage());
        } finally {
            // Closing here in finally runs on success and on failure alike.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
