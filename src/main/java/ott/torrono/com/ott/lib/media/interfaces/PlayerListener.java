/*
 * Callbacks through which a player reports start, seek resume, completion, errors, video size and
 * grade to its host.
 */
package ott.torrono.com.ott.lib.media.interfaces;

public interface PlayerListener {
	
	void onMediaStart();//媒体开始
	//快进快退后自动播放
	void OnMediaFastRewindAutoPlay();
	void onMediaCompletion();//媒体播完
	void onMediaError();//媒体出错
	void onVideoSizeChange(int format, int size );//尺寸改变宽X高
	void onGrade(String param);
	//带参数的出错回调
	void onMediaErrorParams(int what, int extra, int reason);
}
