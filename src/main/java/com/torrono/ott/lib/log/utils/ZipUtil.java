/*
 * Packs a collection of files into a single flat zip archive.
 */
package com.torrono.ott.lib.log.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {

    /**
     * 将文件压缩进zipFile(覆盖已有文件)，每个文件以文件名为条目；zipFile本身不被压缩进去
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        // Opening the output stream truncates any existing file at zipFile.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buf = new byte[4096];
            for (File file : files) {
                // Skipping the target lets callers pass a directory listing that includes the zip
                // itself without reading their own output.
                if (file.equals(zipFile)) {
                    continue;
                }
                // Entries use the file name only, so two files with the same name in different
                // folders make ZipOutputStream throw a duplicate-entry ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }
}
