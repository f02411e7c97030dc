/*
 * File and media helpers: take a frame from a video as a Bitmap, build fixed temp-file locations
 * in internal and external storage, encode a Bitmap as PNG bytes, and read or copy asset files.
 * Each method stands alone. Errors are printed and yield null or no result.
 */
package com.torrono.lrcsparkour.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public final class FileUtils
{
	public  Bitmap getVideoThumbnail(String videoPath){   
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);   
            // With no time argument the retriever picks the frame itself. A bad path throws above,
            // so bitmap stays null, and the finally block releases the retriever in every case.
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException ex) {   
        		ex.printStackTrace();
        } catch (RuntimeException ex) {   
        		ex.printStackTrace();
        } finally {   
            try {   
                retriever.release();   
            } catch (RuntimeException | IOException ex) {  
            		ex.printStackTrace();
            }   
        }   
        return bitmap;   
    }
	
	public static Uri getCropPhotoFilePath(Context context){		
		String filepath = context.getFilesDir().toString();
		filepath = String.format("%s%s%s%s", filepath, File.separator, "parkour_shot_temp", ".jpg");
		return Uri.fromFile(new File(filepath));
	}
	
	public static File getFilePath(Context context){
		// When the file is absent, its parent directories and an empty file are created so callers
		// get an existing file. On IOException the File is still returned, even though it may not
		// exist.
		File file = new File(Environment.getExternalStorageDirectory(), "TinChat/tinchat_camera_temp.jpg");
		if(!file.exists())
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return file;
	}
	
	public static byte[] Bitmap2Bytes(Bitmap bm) {
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      // PNG is lossless, so the quality value of 100 has no effect on the output.
	      bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	      return baos.toByteArray();
	}
	
	public static String getFromAssets(String fileName,Context context){       
      try {   
      	InputStream inputReader = context.getResources().getAssets().open(fileName);
      	ByteArrayOutputStream out = new ByteArrayOutputStream();
      	byte[] buffer = new byte[1024];
      	int count;
      	while ((count = inputReader.read(buffer)) != -1) {
      		out.write(buffer, 0, count);
      	}
      	inputReader.close();
      	// The whole asset is buffered first and then decoded as UTF-8. Any failure returns null.
      	return new String(out.toByteArray(), "UTF-8");
      } catch (Exception e) {   
          e.printStackTrace();   
      }  
      return null; 
	}
	
	public static void xcopyFileFromAssets(Context context, String srcFile, String dstPath)
	{	
		byte[] buffer = new byte[1024*1024];
		try
		{
			try (InputStream is = context.getResources().getAssets().open(srcFile))
			{
			File file = new File(dstPath);
			// Hidden targets, meaning names that start with a dot on Android, are skipped
			// silently. For an existing file createNewFile does nothing, and FileOutputStream
			// truncates it, so earlier content is replaced.
			if (!file.isHidden())
			{
				file.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(file))
				{
				int byteCount=0;
				// The loop stops when read returns 0 or -1.
				while((byteCount=is.read(buffer))>0)
				{
					fos.write(buffer, 0, byteCount);
				}
				}
			}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
