/*
 * Downloads one archive over HTTP into the app's private files directory on a background thread,
 * reporting progress and a final status through a listener. Calling setDownloadListener both
 * registers the listener and, the first time only, starts the thread, so run and from it
 * downloadFileAPK never begin without a listener in place. Before fetching, downloadFileAPK marks
 * some sibling paths for deletion at JVM exit and replaces any earlier copy of the archive with an
 * empty file. Listener callbacks fire on the thread running downloadFileAPK, which is the worker
 * thread started here.
 */
package com.torrono.lrcsparkour.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lua.AppActivity;

public class DownloadAction implements Runnable {
	public static final String Mon_FileName = "36Mob";
    /**
     * These two status codes are what onFinished receives; callers compare against them to choose
     * between unpacking and giving up.
     */
    public static final  int DOWNLOAD_SUCCESS=100;//下载文件成功
    public static final  int DOWNLOAD_FAILED=101;//下载文件失败
    /**
     * Size of the buffer used for each chunk copied from the response stream into the file.
     */
    private static final int BUFFER_SIZE = 8096;
    /**
     * onProgress receives a whole percentage from 0 to 100, and onFinished receives
     * DOWNLOAD_SUCCESS or DOWNLOAD_FAILED once the transfer ends.
     */
    public interface DownloadListener {
        void onProgress(int progress);
        void onFinished(int status);
    }
    private DownloadListener downloadListener;
    /**
     * Guards against a second thread: later calls to setDownloadListener only swap the listener.
     */
    private boolean started;
   
    //2.定义3个重要的实例变量
    private Context context;
    private String urlAddress;
    private String packageName;
    //3.定义构造方法
    public DownloadAction(Context context,String urlAddress,String packageName) {
        super();
        this.context = context;
        this.packageName =packageName;
        this.urlAddress = urlAddress;
    }
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (!started) {
            started = true;
            //开启线程处理下载的网络工作
            new Thread(this).start();
        }
    }

    /*4.下载的功能*/
    public void downloadFileAPK() {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpConn = null;
        long completeLength = 0;
        int readLength = 0;
        try {
        	URL url = new URL(urlAddress);
            // Target is <filesDir>/<packageName>.zip, so a packageName of "abc" gives
            // <filesDir>/abc.zip.
            String saveSDCardPath =String.format("%s%s%s.zip", context.getFilesDir(),File.separatorChar, packageName);
            String LuaSourcePath =String.format("%s%s%s%s", context.getFilesDir(),File.separatorChar, AppActivity.h, "/src");
    		File file =new File(LuaSourcePath);
    		// deleteOnExit only marks the path for removal when the JVM exits normally; nothing is
    		// deleted at this point.
    		file.deleteOnExit();
    		String LuaResPath =String.format("%s%s%s%s", context.getFilesDir(),File.separatorChar, AppActivity.h, "/res");
    		file =new File(LuaResPath);
    		file.deleteOnExit();
    		String LuaLtPath =String.format("%s%s%s", context.getFilesDir(),File.separatorChar, ".LT");
    		file =new File(LuaLtPath);
    		file.deleteOnExit();
    		file =new File(saveSDCardPath);	
    	    System.out.println("--->"+saveSDCardPath);
		    // Deleting and then recreating leaves an empty file, so startPoint below is 0 and the
		    // Range header later asks for bytes=0-, the whole body.
		    file.delete();

    		file.createNewFile();//必须先进行创建操作
      		long startPoint = file.length();//从0开始计算 第一次进来后 为0
      		System.out.println("File startPosition:"+startPoint);
            //打开链接
             httpConn = (HttpURLConnection) url.openConnection();
             httpConn.setConnectTimeout(10 * 1000);
             httpConn.setReadTimeout(10 * 1000);
             httpConn.connect();
             // completeLength comes from this first connection's Content-Length and is what both
             // progress and success are measured against; it is -1 when the server sends no
             // length.
             completeLength=httpConn.getContentLength();
    		System.out.println("File completeLength:"+completeLength);

              //本地文件存在且下载完整 startPoint== completeLength
            if(startPoint == completeLength) {
            	System.out.println("File \u5df2\u7ecf\u4e0b\u8f7d\u597d\u4e86");
                return ;
            }
            //    重新连接

            httpConn.disconnect();//断开连接
            httpConn=null;
            // A fresh connection is opened because request properties such as Range must be set
            // before connect is called.
            httpConn = (HttpURLConnection) url.openConnection();
            System.out.println("File \u5f00\u59cb\u7ee7\u7eed\u4e0b\u8f7d...");
            httpConn.setConnectTimeout(10 * 1000);
            httpConn.setReadTimeout(10 * 1000);
            httpConn.setRequestMethod("GET");//设置HTTP请求使用的方法
            httpConn.setRequestProperty("Range","bytes="+startPoint+"-");
            //建立实际的连接
            httpConn.connect();

            //获取数据的总长度
            long fileLength = httpConn.getContentLength();
            //打开输入流对象，获取连接返回的数据
           InputStream in = httpConn.getInputStream();
            //加入输入缓冲流到内存中
            bis = new BufferedInputStream(in);
            //创建一个输出流 进行写操作
            fos = new FileOutputStream(file );
            byte []b = new byte[BUFFER_SIZE];
            int len = -1;
            while((len= bis.read(b)) != -1) {
                fos.write(b,0,len);//写入文件
                readLength += len;
                //通知UI 更新进度
              
                if (completeLength > 0) {
                    // The float cast avoids integer division: 4096 of 8192 bytes gives 0.5 * 100 =
                    // 50; with no known length (completeLength -1) no progress is reported.
                    downloadListener.onProgress((int) (( readLength / (float) completeLength) * 100));
                }
            }

            fos.flush();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos!=null) {
                    fos.close();
                    fos = null;
                }
                if(bis != null) {
                    bis.close();
                    bis = null;
                }
                if(httpConn!=null) {
                    httpConn.disconnect();
                    httpConn=null;
                }

            // Success means the bytes copied equal the first response's Content-Length; an
            // exception mid-transfer or a missing length leaves them unequal, so DOWNLOAD_FAILED
            // is sent.
            if(readLength==completeLength) {
                downloadListener.onFinished(DownloadAction.DOWNLOAD_SUCCESS);
                System.out.println("File \u6210\u529f\u4e0b\u8f7d\u5230\u672c\u5730SD\u5361\u4e2d");
            }else {
            	 System.out.println("File \u4e0b\u8f7d\u5931\u8d25");
                 //通知UI 下载失败
                 downloadListener.onFinished(DownloadAction.DOWNLOAD_FAILED);
            }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
	public void run() {
		//干活的方法
		downloadFileAPK();
	}

}
