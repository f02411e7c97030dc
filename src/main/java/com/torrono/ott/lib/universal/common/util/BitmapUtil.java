package com.torrono.ott.lib.universal.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    /** The bitmap that was downloaded from url into dirPath, or null when there is none. */
    public static Bitmap getLocalBitmapFromUrl(String url, String dirPath) {
        String path = FileUtil.getLocalFileNameFromUrl(url, dirPath);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
