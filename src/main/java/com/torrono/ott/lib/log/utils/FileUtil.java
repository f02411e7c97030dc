/*
 * Manages the log cache folder on device storage: it picks a root directory, creates nested
 * folders, appends log lines to files, deletes old date-named logs, zips files and reports free
 * space. The cache folder is the root from getRootDir plus the cache path from LogConfig's
 * builder, so LogConfig must hold a context and builder before delFile or recordStringLog run.
 * Progress and results are reported through Printer.
 */
package com.torrono.ott.lib.log.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.torrono.ott.lib.log.LogConfig;
import com.torrono.ott.lib.log.Printer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

/**
 * 
 * 文件工具类
 *
**/
public class FileUtil {
	
	/**
	 * 删除文件夹中指定天数（包含）之前的文件
	 * 
	 * @param days
	 */
	public static void delFile(final int days) {
		// The folder is rebuilt from LogConfig on each call, so it follows the current builder
		// settings.
		String logFle = getRootDir(LogConfig.getCtx())
				+ LogConfig.getBuilder().getCachePath();
		File fileDir = new File(logFle);
		
		if (!fileDir.exists()) {
			return;
		}
		Printer.println("日志文件缓存天数： " + "【" + days + "】");
		File[] files = fileDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only files with the configured suffix are checked; the name must begin with a
			// yyyy-MM-dd date for the age check.
			if (file.getName().endsWith(LogConfig.getBuilder().getSuffix())) {
				final String name = file.getName();
				Printer.println("目标日志文件： " + name);
				Printer.println("与今日相隔天数： " + DateUtil.getCurDifferDay(name));
				// The absolute value means future-dated files count too; for example, with days =
				// 7, files 10 days old or 10 days ahead are deleted, while one 3 days old is kept.
				// A name that fails to parse counts as 0 days, so it is deleted only when days is
				// 0 or less.
				if (Math.abs(DateUtil.getCurDifferDay(name)) >= days) {
					boolean res = file.delete();// 删除文件
					if (res) {
						Printer.println("【删除[" + name + "]日志成功】");
					}
				} else {
					Printer.println("【未过期日志文件】");
				}
				Printer.println("");
			}
		}
	}

	/**
	 * 删除指定目录下所有文件 包含目录本身
	 */
	public static void delDir(File filePath) {
		// Deletes depth-first: children are removed before their parent, since a directory that
		// still has entries cannot be deleted.
		if (!filePath.exists()) {
			return;
		} else {
			if (filePath.isFile()) {
				filePath.delete();
			} else if (filePath.isDirectory()) {
				File files[] = filePath.listFiles();
				// When the directory listing cannot be read, the directory itself is also left in
				// place.
				if (files == null) {
					return;
				}
				for (int i = 0; i < files.length; i++) {
					delDir(files[i]);
				}
			}
			filePath.delete();
		}
	}


    /**
     * 外部存储已挂载或不可移除时使用外部存储，否则使用应用缓存目录
     */
    public static String getRootDir(Context context) {
        // External storage is used either when it is mounted or when it cannot be removed; the
        // returned path always ends with a separator.
        boolean useExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable();
        if (useExternalStorage) {
            return Environment.getExternalStorageDirectory().getPath()
                    + File.separator;
        } else {
            return context.getCacheDir().getPath() + File.separator;
        }
    }



    /**
	 * 保存错误信息到文件中
	 * 
	 * @param filePath
	 * @param text
	 */
	public static void recordStringLog(String filePath, String text) {
		File dir = new File(filePath);

        // The cache folder is created even when filePath lies elsewhere, and it is not checked
        // whether that file's parent folder exists.
        String filePaths = getRootDir(LogConfig.getCtx())
				+ LogConfig.getBuilder().getCachePath();

        File fplib = new File(filePaths);
        if(!(fplib.exists())){
            fplib.mkdirs();
        }

        if (!dir.exists()) {
			try {
				// 在指定的文件夹中创建文件
				dir.createNewFile();
			} catch (IOException e) {
                e.printStackTrace();
            }
		}
		// The writer is opened in append mode, so each call adds text plus a line break to the end
		// of the file.
		try (FileWriter fstream = new FileWriter(dir, true); // true代表追加写入
				BufferedWriter out = new BufferedWriter(fstream)) {
			out.write(text);
			out.newLine(); // 换行
			out.close();
			fstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 压缩文件 Collection 不要传null
	 */
	public static void zipFile(Collection<File> files, File zipFile) {
		// Delegates to ZipUtil; an IOException is printed and the method returns normally, so
		// callers cannot tell whether the zip was written.
		try {
			ZipUtil.zipFiles(files, zipFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据指定的String类型数组 创建memory/sdcard 下的 级联目录
	 */
	public static void crSdFile(Context context, String... str) {
		// Each argument becomes one level under the root; for example, ("log", "today") creates
		// root/log/ and then root/log/today/.
		int len = str.length;
		String strDir = getRootDir(context);
		for (int i = 0; i < len; i++) {
			strDir = strDir + str[i] + "/";
			File file = new File(strDir);
			if (!file.exists()) {// 目录不存在
				// mkdir creates one level at a time, which works only because the parent was
				// handled in the step before.
				boolean isT = file.mkdir();
                Printer.println("创建缓存文件" + strDir + "是否成功:" + isT);
			}
		}
	}


	/**
	 * 检测SD卡剩余空间
	 * 
	 * @param context
	 */
	public static void sdCardSize(Context context) {
		long blockSize = 0;
		long totalBlocks = 0;
		long availableBlocks = 0;
		long availableSize = 0;
		long totlaSize = 0;

		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();

		StatFs stat = null;
		try {
			// A storage path that StatFs cannot read ends the method without printing anything.
			stat = new StatFs(path.getPath());
		} catch (Exception e) {
			return;
		}
		// 获取block的SIZE
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && stat != null) {
			// The long getters are used on API 18 and later; older versions fall back to the int
			// getters, and the multiplication below is still done in long.
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();// 获取BLOCK数量
			availableBlocks = stat.getAvailableBlocksLong();// 可使用的Block的数量
		} else {
			if (stat == null) {
				return;
			}
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();// 获取BLOCK数量
			availableBlocks = stat.getAvailableBlocks();// 可使用的Block的数量
		}
		// 计算所剩空间 * 闪存一个块的大小
		availableSize = availableBlocks * blockSize;// 注意这里使用的是availableSize:剩余空间
		// 计算总空间 * 闪存一个块的大小
		totlaSize = totalBlocks * blockSize;// 注意这里使用的是totlaSize:总空间
		// Both byte counts are block count times block size; for example, 1,000,000 blocks of 4096
		// bytes is 4,096,000,000 bytes before formatting.
		String str_totalsize = Formatter.formatFileSize(context, totlaSize);
		String str_availableSize = Formatter.formatFileSize(context, availableSize);

        Printer.println("总磁盘容量：" + str_totalsize);
        Printer.println("可用磁盘容量：" + str_availableSize);
	}

}
