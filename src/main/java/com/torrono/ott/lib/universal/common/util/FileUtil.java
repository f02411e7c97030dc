/*
 * Static helpers that create, write, read, copy and delete files, derive names from URL strings,
 * and unzip into a folder. Most methods do nothing, or return null or false, for a null path. I/O
 * failures propagate as IOException except in closeQuietly.
 */
package com.torrono.ott.lib.universal.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil
{
	/**
	 * Missing parent folders are made first so createNewFile can succeed. An existing file is
	 * returned untouched, and a null path returns null.
	 */
	public static File createFile(String filePath) throws IOException
	{
		File file = null;

		if (filePath != null)
		{
			file = new File(filePath);

			if (!file.exists())
			{
				if (!file.getParentFile().exists())
				{
					file.getParentFile().mkdirs();
				}

				file.createNewFile();
			}
		}

		return file;
	}

	public static void deleteFile(String filePath)
	{
		if (filePath != null)
		{
			File file = new File(filePath);

			if (file.exists())
			{
				file.delete();
			}
		}
	}

	public static void deleteFile(File file)
	{
		if (file != null && file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Replaces the file's whole content with str. Unlike createFile, it does not create parent
	 * folders.
	 */
	public static void saveString(String filePath, String str) throws IOException
	{
		if (filePath != null)
		{
			File file = new File(filePath);

			if (!file.exists())
			{
				file.createNewFile();
			}

			if (file.exists())
			{
				FileWriter fileWriter = new FileWriter(filePath);
				BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
				bufferWriter.write(str);
				bufferWriter.close();
				fileWriter.close();
			}
		}
	}

	/**
	 * Appends to the existing content. The path and text are also logged under the CrashHandler
	 * tag through the debug-gated Log.
	 */
	public static void addString(String filePath, String str) throws IOException
	{
		if (filePath != null)
		{
			File file = new File(filePath);
			Log.e("CrashHandler", file.getAbsolutePath().toString());
			Log.e("CrashHandler", str);

			if (!file.exists())
			{
				file.createNewFile();
			}

			FileWriter fileWriter = new FileWriter(filePath, true);
			BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
			bufferWriter.write(str);
			bufferWriter.close();
			fileWriter.close();
		}
	}

	/**
	 * Lines are joined with their line breaks removed, so a file holding "a", newline, "b" reads
	 * back as "ab". Returns null for a null path or a missing file.
	 */
	public static String getString(String filePath) throws IOException
	{
		String str = null;

		if (filePath != null)
		{
			File file = new File(filePath);

			if (file.exists())
			{
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader);
				StringBuffer stringBuffer = new StringBuffer();
				String readLine;

				while ((readLine = bufferReader.readLine()) != null)
				{
					stringBuffer.append(readLine);
				}

				bufferReader.close();
				fileReader.close();

				str = stringBuffer.toString();
			}
		}
		return str;
	}

	/**
	 * Does nothing when the path already exists, whether as a file or a folder.
	 */
	public static void createDir(String dir)
	{
		if (dir != null)
		{
			File file = new File(dir);

			if (!file.isFile() && !file.exists())
			{
				file.mkdirs();
			}
		}
	}

	/**
	 * File.delete removes only an empty directory; deleteAll handles a folder with contents.
	 */
	public static void deleteDir(String dir)
	{
		if (dir != null)
		{
			File file = new File(dir);

			if (file.exists())
			{
				file.delete();
			}
		}
	}

	/**
	 * The target is overwritten from its start and filled in 2048-byte chunks. A missing source
	 * copies nothing.
	 */
	public static void copyFile(String from, String to) throws IOException
	{
		if (from != null && to != null)
		{
			File fromFile = new File(from);
			File toFile = new File(to);

			if (fromFile.exists())
			{
				if (!toFile.exists())
				{
					toFile.createNewFile();
				}

				FileInputStream inStream = new FileInputStream(fromFile);
				FileOutputStream outStream = new FileOutputStream(toFile);

				byte[] buf = new byte[2048];
				int bytesRead;

				while ((bytesRead = inStream.read(buf, 0, 2048)) > 0)
				{
					outStream.write(buf, 0, bytesRead);
				}

				outStream.flush();
				outStream.close();
				inStream.close();
			}
		}
	}
	
	/**
	 * Returns the last path segment without its extension; "dir/sub/clip.ts" gives "clip". A
	 * trailing "/" gives "", and a string with no "/" is returned unchanged.
	 */
	public static final String getFilenameFromUrl(final String url)
	{
		String value = url;
		if (value != null)
		{
			int index = value.lastIndexOf('/');
			if (index >= 0)
			{
				if (index == value.length() - 1)
				{
					value = "";
				}
				else
				{
					int dotIndex = value.lastIndexOf('.');
					if (dotIndex < 0)
					{
						value = value.substring(index + 1);
					}
					else
					{
						value = value.substring(index + 1, dotIndex);
					}
				}
			}
		}

		return value;
	}

	/**
	 * Returns the extension with its dot; "dir/clip.ts" gives ".ts". Returns "" when the last dot
	 * is not after the last "/", as in "dir.v/clip", or when the dot ends the string.
	 */
	public static final String getExtnameFromUrl(final String url)
	{
		String value = url;
		if (value != null)
		{
			int index = value.lastIndexOf('.');
			if (index > value.lastIndexOf('/'))
			{
				if (index == value.length() - 1)
				{
					value = "";
				}
				else
				{
					value = value.substring(index);
				}
			}
			else
			{
				value = "";
			}
		}

		return value;
	}

	/**
	 * Drops the last "/" and everything after it; "dir/sub/clip.ts" gives "dir/sub". A string with
	 * no "/" is left unchanged.
	 */
	public static final String getUrlPath(final String url)
	{
		String value = url;
		if (value != null)
		{
			int index = value.lastIndexOf('/');
			if (index >= 0)
			{
				value = value.substring(0, index);
			}
		}

		return value;
	}

	/**
	 * Builds localPath/<CommonUtil.md5(url)><extension>. isExistFile(url, localPath) checks for a
	 * file at this name.
	 */
	public static String getLocalFileNameFromUrl(String url, String localPath)
	{
		String fileName = null;
		if (url != null && localPath != null) {
			String temp = getExtnameFromUrl(url);
			fileName = String.format("%s/%s",localPath,CommonUtil.md5(url) + temp);
		}
		return fileName;
	}

	public static boolean isExistFile(String url, String localPath)
	{
		if (url != null && localPath != null) {
			String filePath = getLocalFileNameFromUrl(url,localPath);
			if(filePath != null) {
				return new File(filePath).exists();
			}
		}
		return false;
	}

	public static boolean isExistFile(String filePath)
	{
		if (filePath != null) {
			return new File(filePath).exists();
		}
		return false;
	}

	/**
	 * Each entry's canonical path is compared with the canonical target folder plus a separator. A
	 * directory entry's last character, its trailing separator, is stripped before mkdirs, and a
	 * separator is appended before the check so the target folder itself still matches.
	 */
	public static void unzip(String zipFile, String targetDir) throws IOException {
		int BUFFER = 1024;
		String strEntry;

		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(fis);
		String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
		ZipEntry entry;
		while((entry = zis.getNextEntry()) != null) {
			int count;
			byte data[] = new byte[BUFFER];
			strEntry = entry.getName();

			if (entry.isDirectory()) {
				strEntry = strEntry.substring(0,strEntry.length()-1);
				File file = new File(targetDir+File.separator+strEntry);
				// skip entries that would land outside the target directory
				if (!(file.getCanonicalPath() + File.separator).startsWith(targetPath)) {
					continue;
				}
				file.mkdirs();
				continue;
			}

			File file = new File(targetDir+File.separator+strEntry);
			// skip entries that would land outside the target directory
			if (!file.getCanonicalPath().startsWith(targetPath)) {
				continue;
			}
			File dir = file.getParentFile();
			if(dir !=null && !dir.exists()) {
				dir.mkdirs();
			}
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			// ZipInputStream.read returns -1 at the end of the current entry, so each file
			// receives only its own bytes.
			while ((count = zis.read(data)) != -1) {
				fos.write(data, 0, count);
				fos.flush();
			}
			fos.close();
		}
		zis.close();
	}

	/**
	 * Recurses depth-first so each folder is emptied before its own delete, which File.delete
	 * needs.
	 */
	public static void deleteAll(File file) {
		if (file != null) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					} else {
						deleteAll(f);
					}
				}
			}
			if (file.exists() && file.isDirectory()) {
				file.delete();
			}
		}
	}

	/** Closes c if it is not null; a failure to close is printed, not thrown. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
