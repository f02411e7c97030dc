/*
 * Lists only the regular files directly inside one directory.
 */
package com.torrono.ott.lib.log.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 目录工具类
 */
public class DirUtil {

    /**
     * 列出目录下的文件(不含子目录)，目录不存在时返回null
     */
    public static Collection<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        // File.listFiles gives null when the path is not a readable directory, and that null is
        // passed on; an empty directory gives an empty collection.
        if (files == null) {
            return null;
        }
        Collection<File> result = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result;
    }
}
