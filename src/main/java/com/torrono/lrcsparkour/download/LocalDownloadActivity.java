/*
 * Runs the same progress screen as the download flow but skips the network: onCreate goes straight
 * to unZipRes, which extracts an archive through UnzipMonitor.LocalUnzip and enters the game once
 * progress reaches 100. Before extracting, it overwrites the static AppActivity.h with a fixed
 * value, so any later reader of that field sees it. View updates go through helpers that post to
 * the UI thread, and an unzip failure shows a toast and finishes the activity.
 */
package com.torrono.lrcsparkour.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.lib.app.R;
import com.torrono.lrcsparkour.LaunchActivity;
import com.torrono.lrcsparkour.unzip.UnzipMonitor;

import java.io.File;

import org.cocos2dx.lua.AppActivity;

public class LocalDownloadActivity extends Activity {
	
	
	String packageName = "";
 ProgressBar download_progressBar;//进度条 

 TextView tv_progress;//进度提示框
 
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.lrcsparkour_download);
     //2.实例化两个控件
     this.download_progressBar = (ProgressBar) findViewById(R.id.Theme_AppCompat_DayNight_Dialog);
     this.tv_progress= (TextView) findViewById(R.id.Theme_AppCompat_DayNight_Dialog_Alert);
     
     Intent intent = getIntent();
	 // packageName from the intent is used only by enterGame once extraction completes.
	 packageName = intent.getStringExtra("packageName"); 
     
			// Called directly from onCreate, so the status text and the 100 ms sleep in unZipRes
			// run on the UI thread.
			unZipRes();


 }
 
 
 /**
  * Each helper posts its work with runOnUiThread so it can be called from whatever thread
  * UnzipMonitor reports on.
  */
 public  void UpdateProgress(final int progress){
	 runOnUiThread(new Runnable() {
		 public void run() {
			
			 download_progressBar.setProgress(progress);
			
		 }
	 });
 }
 
 public  void UIThread(final String text){
	 runOnUiThread(new Runnable() {
		 public void run() {
			 Toast.makeText(LocalDownloadActivity.this, text, Toast.LENGTH_SHORT).show();
			
			 
		 }
	 });
 }
 
 public  void updateText(final String text){
	 runOnUiThread(new Runnable() {
		 public void run() {
			 tv_progress.setText(text);
		 }
	 });
 }
 
 
 public void unZipRes(){
     //3.创建一个下载后解压的目录
	 updateText( "\u6e38\u620f\u8d44\u6e90\u52a0\u8f7d\u5b8c\u6bd5,\u51c6\u5907\u89e3\u538b\u8d44\u6e90\u5305,\u8bf7\u7a0d\u7b49!!");
	    try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    
     
     final UnzipMonitor monitor= new UnzipMonitor(LocalDownloadActivity.this, new UnzipMonitor.UnzipListener() {
         @Override
         public void onProgress(int progress) {
        	 updateText(String.format("\u6b63\u5728\u89e3\u538b\u6e38\u620f\u8d44\u6e90\u5305,\u5f53\u524d\u8fdb\u5ea6%d%s", progress,"%" ));
        	 UpdateProgress(progress);
        	 // Completion is signalled here when progress reaches 100, by calling onFinished with
        	 // the code 10002 that the success branch checks.
        	 if(progress==100){
            	 onFinished(10002);
             }
         }

         @Override
         public void onFinished(int status) {
        	 if(status==10002){
        		 updateText( "\u6e38\u620f\u8d44\u6e90\u52a0\u8f7d\u5b8c\u6bd5,\u795d\u4f60\u6e38\u620f\u6109\u5feb");
        		 try {
     				Thread.sleep(100);
     			} catch (InterruptedException e) {
     				e.printStackTrace();
     			}
        		 
     			//解压完毕进入游戏
     			enterGame(packageName);
        	 }else if(status==UnzipMonitor.UNZIP_FAILED){
        		 UIThread("\u89e3\u538b\u5931\u8d25\uff0c\u7a0d\u540e\u91cd\u8bd5\uff01");
        		 LocalDownloadActivity.this.finish();
        	 }
         }
     });
     
     
     // This assignment must come before the paths below, since both are built from it.
     AppActivity.h = "com.torrono.molifangjing";

     //需要解压的文件
     String zipPath =new String("/"+AppActivity.h+".zip");
     
     // Extraction goes into <filesDir>/<AppActivity.h>/, created first if it does not exist.
     String unzipDirPath =String.format("%s%s%s/", this.getFilesDir(),File.separatorChar,AppActivity.h);
     File file = new File(unzipDirPath);
     if(!file.exists()){
     	file.mkdirs();
     }
     
     monitor.LocalUnzip(zipPath, unzipDirPath);
 }

 
 public void enterGame(String packageName){
	 
		System.out.println(LaunchActivity.parameters(packageName));
		
		// For these two package names the launch parameters are only printed; any other name is
		// passed to AppActivity.a with them.
		if(packageName.equals("com.lutong.peiqi") || packageName.equals("com.lutong.wangwang")){
			
			System.out.println(LaunchActivity.parameters(packageName));
				
		}else{
			AppActivity.a(this, LaunchActivity.parameters(packageName),true);
		}
		
 }

}
