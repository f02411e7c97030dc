/*
 * Downloads animation frames over HTTP into the app's files directory, naming each file after the
 * last three slash-separated segments of its URL so TweenImage can rebuild the same paths with
 * getPicName. savePics works on a new thread, skips URLs without a PNG or JPEG extension and files
 * already on disk, writes each 200 response to its path and deletes a partly written file on
 * failure. saveImage does the same for one URL under an image subfolder and records the target
 * path in a static field. Both call their callback from the worker thread after all work ends,
 * successful or not.
 */
package com.torrono.ott.lib.animation.tween;

import android.content.Context;

import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 保存图片工具类
 */
public class TweenUtil {
	/**
	 * Last path chosen by saveImage; it is static, so concurrent calls overwrite each other.
	 */
	private static String picPathImage;

	/**
	 * @param url
	 * @return 返回url地址中的后三级文件夹路径，例如：image1/1/1.jpg
	 */
	public static String getPicName(String url) {
		String name = null;
		String[] items = url.split("/");
		if (items.length >= 3) {
			name = items[items.length - 3] + File.separator + items[items.length - 2] + File.separator + items[items.length - 1];
		}
		return name;
	}

	/**
	 * @param url
	 * @return 返回url地址文件的文件夹路径，例如：image1/1
	 */
	public static String getPicDir(String url) {
		String name = null;
		String[] items = url.split("/");
		if (items.length >= 3) {
			// Same split as getPicName without the file name, so the example URL yields image1/1,
			// the folder that must exist before the file is written.
			name = items[items.length - 3] + File.separator + items[items.length - 2];
		}
		return name;
	}

	/**
	 * 保存图片到文件目录下
	 *
	 * @param context
	 * @param pics    图片地址，该地址必须是以/分隔，并且图片路径必须符合image1/1/1.jpg
	 */
	public static void savePics(final Context context, final String[] pics, final ITweenCallback callback) {
		if (pics != null && pics.length > 0) {
			new Thread(new Runnable() {
				public void run() {
					for (String pic : pics) {
						// Only the listed extensions are downloaded; other URLs are skipped
						// silently and still count as finished for the callback.
						if (pic.endsWith(".PNG") || pic.endsWith(".png") || pic.endsWith(".JPG") || pic.endsWith(".jpg") || pic.endsWith(".JPEG") || pic.endsWith(".jpeg")) {
							String oldPath = context.getFilesDir() + File.separator + getPicName(pic);

							File oldFile = new File(oldPath);

							if (oldFile.exists()) {//存在就不再保存了
								continue;
							}

							HttpURLConnection con = null;
							InputStream is = null;
							OutputStream os = null;
							File f = null;
							// done turns true only after the whole body is copied, so the finally
							// block deletes any file left by a failed write; a non-200 reply
							// creates no file.
							boolean done = false;
							try {
								con = (HttpURLConnection) new URL(pic).openConnection();

								if (200 == con.getResponseCode()) {
									is = con.getInputStream();


									String dir = context.getFilesDir().getAbsolutePath() + File.separator + getPicDir(pic);//获取文件夹路径
									String path = context.getFilesDir().getAbsolutePath() + File.separator + getPicName(pic);//获取文件路径

									File file = new File(dir);
									if (!file.exists()) {
										// The mkdirs result is not checked; if the folder cannot
										// be made, FileOutputStream throws and the IOException
										// branch handles it.
										file.mkdirs();
									}
									f = new File(path);

									os = new FileOutputStream(f);
									int len;
									byte[] buffer = new byte[1024];
									while (-1 != (len = is.read(buffer))) {
										os.write(buffer, 0, len);
									}
									is.close();
									os.close();
									done = true;
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The streams are already closed on success; closing them again
								// here covers the exception paths.
								FileUtil.closeQuietly(is);
								FileUtil.closeQuietly(os);
								if (con != null) {
									con.disconnect();
								}
								if (!done && f != null) {
									f.delete();
								}
							}
						}
					}
					if (callback != null) {
						callback.onSaveFinish();
					}
				}
			}).start();
		}
	}


	public static interface ITweenCallback {
		void onSaveFinish();
	}

	/**
	 * 获取保存在文件目录下的完整图片路径
	 *
	 * @return
	 */
	public static String getpicPathImage() {
		return picPathImage;
	}
	/**
	 * 保存图片到文件目录下的image文件夹中
	 *
	 * @param context
	 * @param callback
	 */
	public static void saveImage(final Context context, final String pic, final ITweenCallback



			callback) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection con = null;
				InputStream is = null;
				OutputStream os = null;
				try {
					con = (HttpURLConnection) new URL(pic).openConnection();

					if (200 == con.getResponseCode()) {
						is = con.getInputStream();

						String image = "image";
						String dir = context.getFilesDir().getAbsolutePath() + File.separator + image + File.separator + getPicDir(pic);//获取文件夹路径
						String path = context.getFilesDir().getAbsolutePath() + File.separator + image + File.separator + getPicName(pic);//获取文件路径
						// The path is stored as soon as a 200 reply arrives, before the bytes are
						// written, so readers should wait for onSaveFinish; on any other reply the
						// previous value stays.
						picPathImage = path;

						File file = new File(dir);
						if (!file.exists()) {
							file.mkdirs();
						}
						File f = new File(path);

						os = new FileOutputStream(f);
						int len;
						byte[] buffer = new byte[1024];
						while (-1 != (len = is.read(buffer))) {
							os.write(buffer, 0, len);
						}
						is.close();
						os.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtil.closeQuietly(is);
					FileUtil.closeQuietly(os);
					if (con != null) {
						con.disconnect();
					}
				}
				// This runs after the finally block on every path, so the callback also fires when
				// the download failed.
				if (callback != null) {
					callback.onSaveFinish();
				}
			}
		}).start();
	}

}
