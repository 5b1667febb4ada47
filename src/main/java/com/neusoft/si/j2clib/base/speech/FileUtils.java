/*
 * File helpers for copying files, unpacking an assets folder to disk, writing a stream to a file,
 * deleting directory trees and reading a file into bytes. copyFilesFromAssets is the main entry:
 * it clears and recreates the destination, walks the asset tree with AssetManager.list, recurses
 * into entries that list children and writes leaf entries through readInputStream. deleteDir and
 * deleteDirWihtFile supply the recursive delete it uses before copying. Errors are logged or
 * printed and swallowed, so callers get no signal of a failed copy.
 */
package com.neusoft.si.j2clib.base.speech;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final String separator = File.separator;

    /**
     * copy单个文件
     */
    public static void copyFile(String srcFile, String destFile) {
        try {
            File srcPath = new File(srcFile);
            // The parent folder of the destination is created first so that the FileOutputStream
            // below can open the file.
            String destParent = new File(destFile).getParent();
            File destPath = new File(destParent);
            if (!destPath.exists()) {
                destPath.mkdirs();
            }
            // A missing source file makes the call do nothing, with no log.
            if (srcPath.exists()) {
                InputStream in = new FileInputStream(new File(srcFile));
                FileOutputStream out = new FileOutputStream(new File(destFile));
                byte[] buffer = new byte[1444];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            Log.e("FileStorageHelper", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Copies an assets folder, or a single asset file, into destDir. A null or empty assetsDir, or
     * one equal to the separator, means the assets root.
     */
    public static void copyFilesFromAssets(Context context, String assetsDir, String destDir) {
        if (TextUtils.isEmpty(destDir)) {
            return;
        }
        // One trailing separator is removed so the paths joined below get exactly one separator
        // between parts.
        if (destDir.endsWith(separator)) {
            destDir = destDir.substring(0, destDir.length() - 1);
        }

        String dir = "";
        if (!TextUtils.isEmpty(assetsDir)) {
            if (!assetsDir.equals(separator)) {
                if (assetsDir.endsWith(separator)) {
                    assetsDir = assetsDir.substring(0, assetsDir.length() - 1);
                }
                dir = assetsDir;
            }
        }
        AssetManager assetMgr = context.getAssets();

        try {
            File path = new File(destDir);
            // An existing destination is deleted with its whole contents and recreated, so after
            // the copy it holds only what came from assets.
            if (!path.exists()) {
                path.mkdirs();
            } else {
                deleteDir(destDir);
                path.mkdirs();
            }

            // AssetManager.list returns the children of a folder; for a file it returns an empty
            // array, which is how the else branch below detects a single-file asset.
            String assets[] = assetMgr.list(dir);
            if (assets.length > 0) {
                for (String subFileName : assets) {
                    String subFilePath;
                    if (!TextUtils.isEmpty(dir)) {
                        subFilePath = dir + separator + subFileName;
                    } else {
                        subFilePath = subFileName;
                    }
                    String[] tmp = assetMgr.list(subFilePath);

                    // A path that lists children is treated as a folder and copied by a recursive
                    // call into destDir/subFileName; otherwise it is opened and written as a file.
                    if (!TextUtils.isEmpty(subFilePath) && tmp.length > 0) {
                        copyFilesFromAssets(context, subFilePath, (destDir + separator + subFileName));
                    } else {
                        InputStream inputStream = assetMgr.open(subFilePath);
                        FileUtils.readInputStream((destDir + separator + subFileName), inputStream);
                    }
                }
            } else {
                InputStream inputStream = assetMgr.open(dir);
                // For a single-file asset the name is cut from the last separator onward, or the
                // whole path is used when it has none.
                String fileName = dir.contains(separator) ? (dir.substring(dir.lastIndexOf(separator), dir.length())) : dir;
                FileUtils.readInputStream(destDir + separator + fileName, inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes all bytes of inputStream to storageFile, replacing any existing file, and closes both
     * streams on success.
     */
    public static void readInputStream(String storageFile, InputStream inputStream) {
        File file=new File(storageFile);
        try {
            // A stream reporting no available bytes produces no file at all, so empty assets are
            // not copied.
            if(inputStream.available()<=0){
                return;
            }
            if(file.exists()){
                file.delete();
            }
            FileOutputStream fos=new FileOutputStream(file);
            // The buffer is sized by available(), which for asset streams is usually the full
            // length, so the loop often finishes in one read.
            byte[] buffer=new byte[inputStream.available()];
            int lenght=0;
            while((lenght=inputStream.read(buffer))!=-1){
                fos.write(buffer, 0, lenght);
            }
            fos.flush();
            fos.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void deleteDir(String deleteThisPath) {
        File file = new File(deleteThisPath);
        deleteDirWihtFile(file);
    }


    /**
     * Deletes files first and then recurses into subfolders, because File.delete removes a
     * directory only when it is empty. A null, missing or non-directory argument is ignored.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file);
            }
        }
        // The directory itself is removed last, once its children are gone.
        dir.delete();
    }
    
    
    
    /**
     * Reads a whole file into memory through a 1 KB buffer; returns null if the file cannot be
     * opened or read.
     */
    public static byte[] fileToBytes(String filePath) {  
        File file=new File(filePath);
        byte[] datas = null;
        FileInputStream fis=null;
        ByteArrayOutputStream bos=null;
        try {  
            fis=new FileInputStream(file);
            bos = new ByteArrayOutputStream();  
            byte[] tmps = new byte[1024];  
            int len;
            while ((len = fis.read(tmps)) != -1) {  
                bos.write(tmps, 0, len);  
            }  
            // Set only after the whole file has been read, so a read failure partway leaves datas
            // null.
            datas = bos.toByteArray();
        } catch (FileNotFoundException e) {  
            Log.e("FileStorageHelper", e.getMessage());
        } catch (IOException e) {
            Log.e("FileStorageHelper", e.getMessage());
        } finally {  
            try {
                if (bos != null) {
                    bos.close();  
                }

            } catch (IOException e) {
                Log.e("FileStorageHelper", e.getMessage());
            }
            try {

                if (fis != null) {
                    fis.close();

                }
            } catch (IOException e) {
                Log.e("FileStorageHelper", e.getMessage());

            }
        }
        return datas;  
    }


}
