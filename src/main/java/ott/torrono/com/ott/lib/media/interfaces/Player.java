/*
 * Contract a media player implements: opening a source through the openSource variants or
 * setDataSource and prepare, transport control, window and video geometry, audio channel and mode,
 * subtitles, and queries of position, duration, buffering and readiness. It holds no state, so
 * each implementation sets the units and ranges of the int arguments.
 */
package ott.torrono.com.ott.lib.media.interfaces;

import android.app.Activity;

public interface Player {

	//版本
	public String getVersion();
	void setSpeedLevel(int reverseLevel);
	//授权
	void setStreamUrl(String streamurl);
	//声道切换
	void setChannel(int channelNo);
	//声音模式
	void setAudioMode(int mode);
	//缓存大小
	void setBufferSize(int MS);
	//重复播放
	void setRepeatCount(int repeat);

	void setSpeed(int speed);

	//断点播放
	void seekTo(int position);
	
	void setScreenSize(int width, int height);
	
	void setVideoRect(int left, int top, int width, int height);
	
	//设置窗口尺寸
	void setVideoSize(int format, int width, int height);
	
	//断点续播
	void openSource(int repeat, String addr);
	/**
	 * openSourceAt extends openSource with three int options and a debug value; openSourceFull
	 * takes the same arguments plus a string.
	 */
	void openSourceAt(int repeat, String addr, int model, int transform, int resolution, int debug);
	void openSourceFull(int repeat, String addr, String str, int model, int transform, int resolution, int debug);
	//传字符串
	void openSourceWithName(int repeat, String addr, String str);
	//带播放来源类型
	void openSourceWithType(int repeat, String addr, int typeSource);


	/**
	 * 设置Activity，用于显示Video
	 * @param activity
	 */
	void setActivity(Activity activity);
	
	/**
	 * 从开始播放
	 */
	void start();
	
	/**
	 * 暂停播放
	 */
	void pause();

	void pausePlayback();
	
	/**
	 * 继续播放
	 */
	void resume();
	
	/**
	 * 停止播放
	 */
	void stop();

	/**
	 * 视频缓冲函数
	 * @return 0-100%（缓冲百分比）
	 */
	int getBufferedPercent();

	/**
	 * 重置播放器
	 */
	void reset();
	
	/**
	 * 是否播放完成。该方法已废弃
	 * @return
	 */
	@Deprecated
	boolean isFinished();
	
	/**
	 * 回收播放器资源
	 */
	void release();
	
	/**
	 * 是否正在播放
	 * @return
	 */
	boolean isPlaying();
	
	/**
	 * Player播放器是否就绪
	 * @return
	 */
	boolean isReady();

	/**
	 * 获取播放时间
	 * @return
	 */
	int getPosition();
	
	/**
	 * 获取视频时长
	 * @return
	 */
	int getDuration();
	
	/**
	 * 设置数据源
	 */
	void setDataSource(String url);

	//字幕
	void setSubtitle(String subtitleUri);
	void setSubtitleOffset(String offset, int ms);
	void setSubtitleArea(String pos, int x, int y, int width, int height);

	void playClip(String videoAddr, int left, int top, int bottom, int width, boolean isFull, int position);

	void prepare();

	void setVolumeUIFlag(int flag);

}
