/*
 * Stream and file helpers for the plugin loader: closing without throwing, copying or buffering a
 * stream, hashing a file to lowercase hex SHA-256, and cutting a path to its parent directory.
 */
package com.sdk.commplatform.plugin;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final public class IoUtils {

    
	private static final String tag = IoUtils.class.getSimpleName();
	
    public IoUtils() {
        super();
    }

    /**
     * Returns false only when close throws. A null argument counts as success.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(tag, "close stream error", e);
				return false;
            }
        }
		return true;
    }

    /**
     * Copies until end of stream in 1 KB chunks and closes neither stream, so the caller keeps
     * ownership.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Reads one byte per call and holds the whole stream in memory.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toByteArray();
    }

    /**
     * 根据文件获得sha256
     */
    public static String fileSha256(String path) throws OutOfMemoryError,
            IOException {
        // Returns null if SHA-256 is unavailable or memory runs out. IO errors propagate, and the
        // stream is closed in every case.
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] bytes = new byte[1024];
            int byteCount;
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] digest = digester.digest();
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            Log.e(tag, "e = ", e);
        } catch (OutOfMemoryError e) {
            Log.e(tag, "e = ", e);
        } finally {
            in.close();
        }
        return null;
    }

    /**
     * 二进制数组转16进制字符串
     */
    public static String bytesToHex(byte[] b) {
        // Pads each byte to two hex digits. For example, 0x0A gives "0a", and -1 masked with 0xff
        // gives "ff". A 32-byte digest gives 64 characters.
        String sample = "";
        for (int i = 0; i < b.length; i++) {
            String ss = Integer.toHexString(b[i] & 0xff);
            if (ss.length() == 1) {
                sample += "0";
            }
            sample += ss;
        }
        return sample;


    }


    /**
     * For "/data/plugin/cache/a.apk" this returns "/data/plugin/cache". With no separator it
     * returns null, and "/a.apk" gives "".
     */
    public static String parentDir(final String path) {
        int index = path.lastIndexOf(File.separator);
        return index != -1 ? path.substring(0, index) : null;
    }
}
