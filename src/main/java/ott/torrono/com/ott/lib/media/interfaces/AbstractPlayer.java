/*
 * Base for Player implementations that keeps the activity, listener and audio service from the
 * constructor, and the screen size read there. Most Player methods are empty, so a subclass
 * overrides only what it supports. The notify helpers post listener callbacks to the UI thread
 * through the activity. layoutVideo maps a 1280x720 design grid to real pixels, and resolvePath
 * looks up a file with the same name, ignoring case, in another directory.
 */
package ott.torrono.com.ott.lib.media.interfaces;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FilenameFilter;

public abstract class AbstractPlayer implements Player {
	
	public static String CHANNEL_STEREO = "Stereo";
	public static String CHANNEL_LEFT = "Left";
	public static String CHANNEL_RIGHT = "Right";
	
	protected Activity activity;
	protected PlayerListener listener;
	protected AudioManager audioManager;
	
	//屏幕宽高
	protected int screenWidth;
	protected int screenHeight;
	protected FrameLayout frameLayout;
	
	public AbstractPlayer(Activity activity, PlayerListener listener) {
		this.activity = activity;
		this.listener = listener;
		audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);

		//获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Read once, so later rotation or resizing is not picked up by layoutVideo.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Empty, so the constructor's activity stays in use.
	 */
	@Override
	public void setActivity(Activity activity) {
	}

	//在dir目录下查找与path中文件名相同（忽略大小写）的文件，找到则返回该文件的路径
	public String resolvePath(String path, String dir) {
		// Returns path unchanged if either argument is null, dir is missing, path has no slash or
		// nothing matches. Example: "/a/Song.SRT" with dir "/sub" holding "song.srt" gives
		// "/sub/song.srt".
		if (path != null && dir != null) {
			File dirFile = new File(dir);
			if (dirFile.exists()) {
				int pos = path.lastIndexOf('/');
				if(pos != -1) {
					final String fileName = path.substring(pos + 1);
					String fileArray[] = dirFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename != null && filename.equalsIgnoreCase(fileName))
								return true;
							return false;
						}
					});

					if (fileArray != null && fileArray.length > 0) {
						// Avoids a doubled slash when dir already ends with one.
						if (dir.endsWith("/")) {
							path = dir + fileArray[0];
						} else {
							path = dir + "/" + fileArray[0];
						}
					}
				}
			}
		}
		return path;
	}

	@Override
	public void setSubtitle(String uri) {};

	/**
	 * Posts both error callbacks, the plain one first, to the UI thread; nothing is posted when
	 * activity is null.
	 */
	protected void notifyError(final int what, final int extra, final int reason) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onMediaError();
						listener.onMediaErrorParams(what, extra, reason);
					}
				}
			});
		}
	}


	protected void notifyCompletion() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null){
						listener.onMediaCompletion();
					}
				}
			});
		}
	}

	protected void notifyFastRewind() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null){
						listener.OnMediaFastRewindAutoPlay();
					}
				}
			});
		}

	};

	@Override
	public void seekTo(int pos){};
	@Override
	public void start(){};
	@Override
	public void release(){};
	@Override
	public void setDataSource(String url){};
	@Override
	public void setVolumeUIFlag(int flag){};
	@Override
	public void setSpeed(int speed){};

	@Override
	public void prepare() {
	}

	@Override
	public void setVideoSize(int format, int width, int height) {
	}

	@Override
	public void playClip(String url, int x, int y, int w, int h, boolean isLoop, int flag){};


	//按1280*720的坐标换算成屏幕实际像素后设置SurfaceView的位置和大小
	public void layoutVideo(final SurfaceView view, int left, int top, int width, int height){
		// Multiplying before dividing keeps integer truncation small, and -1 means the full screen
		// side. Example: on 1920x1080, left 640, top 360, width 640 and height -1 give margins 960
		// and 540 and a size of 960x1080.
		int l = screenWidth * left / 1280;
		int t = screenHeight * top / 720;
		int w;
		if(width == -1){
			w =screenWidth;
		}else{
			w = screenWidth * width / 1280;
		}
		int h;
		if(height == -1){
			h = screenHeight;
		}else{
			h = screenHeight * height / 720;
		}
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)view.getLayoutParams();

		if(param == null){
			param = new FrameLayout.LayoutParams(w, h);
		}else{
			param.width = w;
			param.height = h;
		}

		param.leftMargin = l;
		param.topMargin = t;

		final FrameLayout.LayoutParams params = param;
		// The params are applied on the UI thread, where setLayoutParams triggers the relayout.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setLayoutParams(params);
				Log.i("AbstractPlayer","设置画布大小·····");
			}
		});

	}
}
