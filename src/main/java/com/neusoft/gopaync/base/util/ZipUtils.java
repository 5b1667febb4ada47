/*
 * Builds and extracts zip archives with java.util.zip streams. The directory doPackage overloads
 * open a deflating ZipOutputStream on the output file, put a BufferedOutputStream in front of it
 * and hand both to packageByType, which walks the directory recursively. The list overload copies
 * its files the same way as flat entries. Closing the buffered stream finishes the archive.
 * doUnpackageFull recreates entries under a target directory, while the doUnpackageFile overloads
 * pour every entry into one target file; packing rethrows I/O errors, unpacking prints them and
 * returns false.
 */
package com.neusoft.gopaync.base.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    //压缩目录下的所有文件(压缩级别为1)
    public static boolean doPackage(File inputFileName, File outputFile)
            throws Exception {
        // Packs the files under directory inputFileName into outputFile at compression level 1;
        // entry names are relative to that directory, which gets no entry of its own, and I/O
        // errors are rethrown unchanged.
        CheckedOutputStream cos;
        ZipOutputStream zos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            // 建立zip文件输出流
            FileOutputStream fos = new FileOutputStream(outputFile);
            cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos);
            // All entry data is written through bos, so its 8 KB default buffer sits in front of
            // zos and must be flushed before each new entry begins.
            bos = new BufferedOutputStream(zos);

            // DEFLATED is already the ZipOutputStream default; with it, entries need no
            // precomputed size or CRC, which STORED would require.
            zos.setMethod(ZipOutputStream.DEFLATED);

            //设置zos的压缩级别(1-9,9为最高级别，0是不压缩)
            zos.setLevel(1);
            //开始打包
            flag = packageByType(inputFileName, zos, bos, "");

            // Closing bos closes zos, which writes the central directory, and then the checked and
            // file streams beneath it; without this the output is not a readable archive.
            bos.close();
        } catch (FileNotFoundException e) {    //文件未找到异常
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return flag;
    }

    //将多个文件压缩到一个zip包(压缩级别为1)
    public static boolean doPackage(List<File> files, File outputFile)
            throws Exception {
        // Writes each listed file as a top-level entry named by its bare file name; two files
        // sharing a name make putNextEntry throw a ZipException, rethrown as an IOException. An
        // empty list yields an archive with no entries and returns true.
        CheckedOutputStream cos;
        ZipOutputStream zos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            // 建立zip文件输出流
            FileOutputStream fos = new FileOutputStream(outputFile);
            cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos);
            bos = new BufferedOutputStream(zos);
            zos.setMethod(ZipOutputStream.DEFLATED);
            //设置zos的压缩级别(1-9,9为最高级别，0是不压缩)
            zos.setLevel(1);
            //开始打包
            for (File file : files) {
                FileInputStream fis = null;
                BufferedInputStream bis = null;
                fis = new FileInputStream(file);

                //缓冲区
                bis = new BufferedInputStream(fis, 4096);
                // putNextEntry closes the previous entry before starting this one.
                zos.putNextEntry(new ZipEntry(file
                        .getName()));
                int count;
                byte data[] = new byte[4096];
                //写入数据
                while ((count = bis.read(data)) != -1) {
                    bos.write(data, 0, count);
                }
                // Flushing pushes bos's buffered tail into the current entry; skipped, those bytes
                // would land in the next entry once putNextEntry runs.
                bos.flush();
                //关闭流
                bis.close();
            }

            bos.close();
            // Reached only after every file is copied and the archive closed; any failure leaves
            // by exception instead.
            flag = true;
        } catch (FileNotFoundException e) {    //文件未找到异常
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return flag;
    }

    //按照指定的压缩方式(压缩级别),压缩文件或者目录
    public static boolean doPackage(File inputFileName, File outputFile, int level)
            throws Exception {
        // Same as the two-argument directory overload with a caller-chosen level; setLevel accepts
        // -1 or 0 to 9 and otherwise throws IllegalArgumentException, which these catches do not
        // handle.
        CheckedOutputStream cos;
        ZipOutputStream zos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            // 建立zip文件输出流
            FileOutputStream fos = new FileOutputStream(outputFile);
            cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos);
            bos = new BufferedOutputStream(zos);

            zos.setMethod(ZipOutputStream.DEFLATED);

            //设置zos的压缩级别(1-9,9为最高级别，0是不压缩)
            zos.setLevel(level);
            //开始打包
            flag = packageByType(inputFileName, zos, bos, "");

            bos.close();
        } catch (FileNotFoundException e) {    //文件未找到异常
            throw e;
        } catch (IOException e) {
            throw e;
        }

        return flag;
    }

    /**
     * 按照文件名前缀和ZipOutputStream及BufferedOutputStream压缩文件，如果对象是文件夹则递归压缩文件夹其下所有文件；
     * <br>如命名为"AA/BB/CC.java"的ZipEntry，若其前缀为“DD/FF”，则此Entry名将变为“DD/FF/AA/BB/CC.java”
     *
     * @param inputFile
     * @param zos
     * @param bos
     * @param preName   对象名字的前缀，可以为空，若不为空，则加到zip对象名字前面，用于递归时调整zip目录结构
     * @return
     * @throws Exception
     */
    public static boolean packageByType(File inputFile, ZipOutputStream zos,
                                        BufferedOutputStream bos, String preName) throws Exception {
        // Files become entries named preName plus file name, directories recurse with a longer
        // prefix. Example: packing root holding c.txt and a/b.txt yields "c.txt" and "a" +
        // File.separator + "b.txt". Directories get no entries, so an empty subdirectory leaves no
        // trace in the archive.
        try {
            // listFiles returns null when inputFile is not a readable directory, and the loop then
            // throws NullPointerException, which the catches below do not handle.
            File[] files = inputFile.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    FileInputStream fis = null;
                    BufferedInputStream bis = null;
                    fis = new FileInputStream(file);

                    //缓冲区
                    bis = new BufferedInputStream(fis, 4096);
                    zos.putNextEntry(new ZipEntry(preName
                            + file.getName()));
                    int count;
                    byte data[] = new byte[4096];
                    //写入数据
                    while ((count = bis.read(data)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                    //关闭流
                    bis.close();
                } else {
                    // With preName "a/" and directory b on a "/" system, children are named
                    // "a/b/...".
                    String subPreName = preName + file.getName() + File.separator;
                    packageByType(file, zos, bos, subPreName);
                }
            }
            // Success is only ever reported as true; every failure leaves as an exception, so
            // callers never get false from here.
            return true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    //解压缩zip包到一个目录
    public static boolean doUnpackageFull(File zipfile, File outPathFile) {

        // Extracts each entry of zipfile below outPathFile, creating folders and overwriting
        // existing files. An I/O error is printed and false returned, possibly after some files
        // were already written.
        File zpfile;
        String outPathString = String.valueOf(outPathFile);
        File oufile;
        ZipEntry entry;
        CheckedInputStream cis;
        FileInputStream fis;
        BufferedInputStream bis;
        ZipInputStream zis;
        FileOutputStream fos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            zpfile = zipfile;
            fis = new FileInputStream(zpfile);    //打开zip文件输入流
            cis = new CheckedInputStream(fis, new CRC32());
            bis = new BufferedInputStream(cis, 4096);

            zis = new ZipInputStream(bis);

            // Canonical form resolves ".." segments, giving a fixed reference for the containment
            // check on each entry.
            String outCanonicalPath = new File(outPathString).getCanonicalPath();

            int count = 0;
            byte data[] = new byte[4096];
            // 依次打开压缩包中的文件
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                oufile = new File(outPathString, entryName);
                //跳过解压路径超出目标目录的条目
                if (!oufile.getCanonicalPath().startsWith(outCanonicalPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    oufile.mkdirs();
                    continue;
                }
                // Parents are created here because archives may list files without directory
                // entries, as those built by packageByType do.
                File fileDir = new File(oufile.getParent());
                //判断文件夹是否存在
                if (!fileDir.exists()) {
                    fileDir.mkdirs();    //创建目录
                }
                fos = new FileOutputStream(oufile);
                bos = new BufferedOutputStream(fos, 4096);
                //写入数据
                while ((count = zis.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                // Each output file is closed before getNextEntry moves on, so no handle stays open
                // across entries.
                bos.close();
            }

            // Closing zis also closes the buffered, checked and file streams beneath it.
            zis.close();
            flag = true;
        } catch (FileNotFoundException e) {    //文件未找到异常
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    //解压缩zip包中的文件到一个文件
    public static boolean doUnpackageFile(File zipfileName, File targetfile) {
        // Every entry, folder or file, is copied into the same targetfile and each new
        // FileOutputStream truncates it, so the file ends up with the last entry's bytes. An
        // archive with no entries leaves targetfile untouched and still returns true.
        File zpfile;
        ZipEntry entry;
        CheckedInputStream cis;
        FileInputStream fis;
        BufferedInputStream bis;
        ZipInputStream zis;
        FileOutputStream fos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            zpfile = zipfileName;
            fis = new FileInputStream(zpfile);    //打开zip文件输入流
            cis = new CheckedInputStream(fis, new CRC32());
            bis = new BufferedInputStream(cis, 4096);

            zis = new ZipInputStream(bis);


            int count = 0;
            byte data[] = new byte[4096];
            // 依次打开压缩包中的文件
            while ((entry = zis.getNextEntry()) != null) {
                // getParent is null when targetfile has no parent component; new File then throws
                // NullPointerException, which is not caught.
                File fileDir = new File(targetfile.getParent());
                //判断文件夹是否存在
                if (!fileDir.exists()) {
                    fileDir.mkdirs();    //创建目录
                }

                fos = new FileOutputStream(targetfile);
                bos = new BufferedOutputStream(fos, 4096);
                //写入数据
                while ((count = zis.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                bos.close();
            }

            zis.close();
            flag = true;

        } catch (FileNotFoundException e) {    //文件未找到异常
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }

    //解压缩zip包中一个文件输入流到一个文件
    public static boolean doUnpackageFile(InputStream zipfileInStream, File targetfile) {
        // Same steps as the File overload, reading the archive from the caller's stream; zis.close
        // at the end closes that stream too. If an exception occurs, the stream stays open and the
        // caller must close it.
        ZipEntry entry;
        CheckedInputStream cis;
        BufferedInputStream bis;
        ZipInputStream zis;
        FileOutputStream fos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            cis = new CheckedInputStream(zipfileInStream, new CRC32());
            bis = new BufferedInputStream(cis, 4096);

            zis = new ZipInputStream(bis);


            int count = 0;
            byte data[] = new byte[4096];
            // 依次打开压缩包中的文件
            while ((entry = zis.getNextEntry()) != null) {
                File fileDir = new File(targetfile.getParent());
                //判断文件夹是否存在
                if (!fileDir.exists()) {
                    fileDir.mkdirs();    //创建目录
                }

                fos = new FileOutputStream(targetfile);
                bos = new BufferedOutputStream(fos, 4096);
                //写入数据
                while ((count = zis.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                bos.close();
            }

            zis.close();
            flag = true;

        } catch (FileNotFoundException e) {    //文件未找到异常
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }

    //解压缩zip包中一个文件输入流到一个文件
    public static boolean doUnpackageFile(FileInputStream zipfileInStream, File targetfile) {
        // A FileInputStream argument selects this overload over the InputStream one; the body is
        // the same, so both behave identically.
        ZipEntry entry;
        CheckedInputStream cis;
        BufferedInputStream bis;
        ZipInputStream zis;
        FileOutputStream fos;
        BufferedOutputStream bos;
        boolean flag = false;
        try {
            cis = new CheckedInputStream(zipfileInStream, new CRC32());
            bis = new BufferedInputStream(cis, 4096);

            zis = new ZipInputStream(bis);


            int count = 0;
            byte data[] = new byte[4096];
            // 依次打开压缩包中的文件
            while ((entry = zis.getNextEntry()) != null) {
                File fileDir = new File(targetfile.getParent());
                //判断文件夹是否存在
                if (!fileDir.exists()) {
                    fileDir.mkdirs();    //创建目录
                }

                fos = new FileOutputStream(targetfile);
                bos = new BufferedOutputStream(fos, 4096);
                //写入数据
                while ((count = zis.read(data, 0, 4096)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.flush();
                bos.close();
            }

            zis.close();
            flag = true;

        } catch (FileNotFoundException e) {    //文件未找到异常
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }
}
