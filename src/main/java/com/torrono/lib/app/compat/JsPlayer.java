/*
 * Exposes one media player to a WebView's JavaScript through @JavascriptInterface methods, each
 * forwarding to whichever Player is currently in mMediaPlayer. The constructor has
 * Injection.injectMedia fill both candidate players, then selects the native one with
 * initJsPlayer(0). Later initJsPlayer calls release the current player and select the native
 * player for type 0 or the third-party player for any other type. The deprecated play methods
 * switch players at once and post the actual open 600 ms later on the handler, cancelling the
 * previously queued open. Most forwarders do nothing while mMediaPlayer is null, as it is after
 * releasePlayer.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectChannel;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.BaseConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import ott.torrono.com.ott.lib.media.interfaces.Player;

/**
 * 播放器适配类，供 JS 调用
 */
@SuppressWarnings("unused")
public class JsPlayer {

    private static final String TAG = "JsPlayer";

    /**
     * Filled by Injection.injectMedia during construction; initJsPlayer selects it for every media
     * type other than 0.
     */
    @Inject(injectTarget = InjectTarget.MEDIA, injectType = InjectType.NATIVE)
    public Player mThirdPartyMediaPlayer;

    /**
     * Filled by the same injection call; selected for media type 0, which is also the type chosen
     * on construction.
     */
    @Inject(injectChannel = InjectChannel.SPECIFICED, injectTarget = InjectTarget.MEDIA, injectType = InjectType.NATIVE)
    public Player mNativeMediaPlayer;

    /**
     * Target of every forwarded JS call; it holds one of the two injected players, or null from
     * releasePlayer until the next initJsPlayer.
     */
    public Player mMediaPlayer;

    private Intent mRTSPServiceIntent;
    /**
     * As a non-zero type it makes initJsPlayer select the third-party player; the mix methods pass
     * the literal 4.
     */
    public static final int MEDIA_TYPE_MIX = 4;// 混合播放器类型
    /**
     * Last type handed to initJsPlayer; releasePlayer tests it for 2, and the channel-switch
     * methods pass it to the volume boost.
     */
    private int mMediaType = -1;// 媒体播放器类型
    private PlayerListener mMediaCallback;//媒体播放器回调信息
    private String mChannelCode;
    private FrameLayout mMainLayout;
    private View mLoadingLayout;
    /**
     * Only ever set to true in this class, so the volume boost happens at most once per instance.
     */
    private boolean mIsVolumeUp = false;// 是否已经调高过音量
    /**
     * Cleared by release(), so the next getInstance call builds a fresh instance with its new
     * arguments.
     */
    private static JsPlayer mInstance;
    public Activity mAct;
    /**
     * The single delayed open currently queued; each deprecated play method removes it before
     * queuing its own, so only the latest request runs.
     */
    private Runnable pendingRunnable;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the delayed opens
     * run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Order matters: injection must fill both player fields before initJsPlayer(0) selects one and
     * before setActivity is called on each. Otherwise these calls hit null fields. At this point
     * mMediaPlayer is still null, so the release inside initJsPlayer has nothing to stop.
     */
    private JsPlayer(Activity context, String channelCode, PlayerListener mediaCallback, FrameLayout mainLayout, View loadingLayout) {
        this.mAct = context;
        this.mChannelCode = channelCode;
        this.mMediaCallback = mediaCallback;
        this.mMainLayout = mainLayout;
        this.mLoadingLayout = loadingLayout;

        Injection.injectMedia(this, context, channelCode, mainLayout, loadingLayout, mediaCallback);
        initJsPlayer(0);

        mNativeMediaPlayer.setActivity(mAct);
        mThirdPartyMediaPlayer.setActivity(mAct);
    }

    /**
     * 获取播放器对象
     */
    public synchronized static JsPlayer getInstance(Activity context, String channelCode, PlayerListener mediaCallback, FrameLayout mainLayout, View loadingLayout) {
        // The method is static synchronized, so the inner block re-enters the class lock it
        // already holds. Arguments are used only on the first call; later callers get the existing
        // instance with its original activity, layouts and callback.
        if (mInstance == null) {
            synchronized (JsPlayer.class) {
                if (mInstance == null) {
                    mInstance = new JsPlayer(context, channelCode, mediaCallback, mainLayout, loadingLayout);
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化播放器
     *
     * @param mediaType 0 : 系统自带播放器
     *                  其他 : 第三方播放器
     */
    @JavascriptInterface
    public synchronized void initJsPlayer(int mediaType) {
        LTLog.d(TAG, " >>> 选择播放器类型 initJsPlayer(...)mediaType:" + mediaType);
        // The type is stored before releasePlayer runs, so the type-2 check inside releasePlayer
        // sees the requested type.
        this.mMediaType = mediaType;
        // For example, initJsPlayer(4) stores 4, lets releasePlayer halt and null the old player,
        // then picks mThirdPartyMediaPlayer because 4 is not 0.
        releasePlayer();// 切换播放器先释放播放器
        if (mediaType == 0) {
            mMediaPlayer = mNativeMediaPlayer;
        } else {
            mMediaPlayer = mThirdPartyMediaPlayer;
        }
    }

    /**
     * 选择播放器类型，同 {@link #initJsPlayer(int)}
     */
    @Deprecated
    @JavascriptInterface
    public void switchPlayer(int playerType) {
        initJsPlayer(playerType);
    }

    /**
     * 初始化音乐播放器
     *
     * @param bufferSize 缓冲时间
     */
    @JavascriptInterface
    public void initKalaokPlayer(int bufferSize) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, " >>> 初始化音乐播放器 initKalaokPlayer(...)");
            mMediaPlayer.setBufferSize(bufferSize);
        }
    }

    /**
     * 全屏播放
     * @param url 播放地址
     */
    @JavascriptInterface
    public void initMediaPlayer(String url) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, " >>> 全屏播放 initMediaPlayer(...)url:" + url);
            mMediaPlayer.setSubtitle(url);
        }
    }

    /**
     * 全屏播放
     * @param url 播放地址
     * @param type 类型
     */
    @JavascriptInterface
    public void initMediaPlayer(String url, int type) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, " >>> 全屏播放 initMediaPlayer(...)url:" + url + " type:" + type);
            mMediaPlayer.setSubtitleOffset(url, type);
        }
    }

    /**
     * 播放小窗口视频或者音频
     * @param url 播放地址
     * @param left 左外边距
     * @param top 上边距
     * @param width 宽度
     * @param height 高度
     */
    @JavascriptInterface
    public void initMediaPlayer(String url, int left, int top, int width, int height) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, " >>> 小视频 initMediaPlayer(...)url:" + url + "left:" + left + "top:" + top + "width:" + width + "height:" + height);
            mMediaPlayer.setSubtitleArea(url, left, top, width, height);
        }
    }

    /**
     * 指定视频时间位置播放视频和播放音频
     * @param position 指定视频时间位置 单位s 转为ms
     * @param url      视频地址
     */
    @JavascriptInterface
    public void playByPosition(int position, String url) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 指定视频时间位置播放 playByPosition(...)position:" + position + "url:" + url);
            // Seconds become milliseconds, e.g. position 90 opens at 90000. Positions above
            // 2147483 overflow the int product.
            mMediaPlayer.openSource(1_000 * position, url);
        }
    }

    /**
     * 指定时间位置全屏播放视频或者音频
     * @param position 播放时间 秒
     * @param url      播放地址
     * @param type 类型
     */
    @JavascriptInterface
    public void playByPosition(int position, String url, int type) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 指定时间位置全屏播放视频或者音频 playByPosition(...)position:" + position + "url:" + url + "type:" + type);
            mMediaPlayer.openSourceWithType(1_000 * position, url, type);
        }
    }

    /**
     * 指定时间位置指定视频大小播放音频或者视频
     * @param position 播放时间 秒
     * @param url      播放地址
     * @param left    视频左外边距
     * @param top     视频上边距
     * @param width   视频宽度
     * @param height  视频高度
     */
    @JavascriptInterface
    public void playByPosition(int position, String url, int left, int top, int width, int height) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 指定时间位置指定视频大小播放 playByPosition(...)position:" + position + "url:" + url + "left:" + left + "top:" + top + "width:" + width + "height:" + height);
            mMediaPlayer.openSourceAt(1_000 * position, url, left, top, width, height);
        }
    }

    /**
     * @param mediaType 播放器类型
     * @param position  播放时间 秒
     * @param url       播放地址
     */
    @Deprecated
    @JavascriptInterface
    public void playBySpecificMp(int mediaType, int position, String url) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 选择播放器类型暂时失效,指定时间位置播放视频或播放音频 playBySpecificMp(...)" + "playerType:" + mediaType + "position:" + position + "url:" + url);
            // Delegates with type 1 to the overload that switches players and delays the open.
            playBySpecificMp(mediaType, position, url, 1);
        }
    }

    /**
     * 指定播放器全屏播放视频或者音频
     * @param mediaType 播放器类型 可设置(0:指定自带播放器  其他:指定第三方播放器)
     * @param position  播放时间 秒
     * @param url       播放地址
     * @param type      类型
     */
    @Deprecated
    @JavascriptInterface
    public void playBySpecificMp(int mediaType, int position, String url, int type) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 选择播放器类型,指定时间位置播放视频或播放音频 playBySpecificMp(...) 失效了" + "playerType:" + mediaType + "position:" + position + "url:" + url + "type:" + type);
            // 取消上一次尚未执行的延迟播放
            handler.removeCallbacks(pendingRunnable);
            // Captures the arguments and runs later under the instance lock, the same lock
            // initJsPlayer and releasePlayer take, so it cannot interleave with a player switch.
            // It rechecks mMediaPlayer because a release may occur within the 600 ms delay.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (JsPlayer.this) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.openSourceWithType(1_000 * position, url, type);
                            // Raises the music volume only when mediaType is not 0, and only the
                            // first time.
                            upMusicVolume(mediaType);
                        }
                    }
                }
            };
            // The switch happens now, before the posted open, so the open 600 ms later reaches the
            // newly selected player; e.g. mediaType 0 opens on the native player.
            initJsPlayer(mediaType);
            handler.postDelayed(pendingRunnable, 600);
        }
    }

    /**
     * 指定播放器指定位置播放视频或者音频
     * @param mediaType 播放器类型
     * @param position  播放时间 秒
     * @param url       播放地址
     * @param left       视频左外边距
     * @param top        视频上边距
     * @param width      视频宽度
     * @param height     视频高度
     */
    @Deprecated
    @JavascriptInterface
    public void playBySpecificMp(int mediaType, int position, String url, int left, int top, int width, int height) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 选择播放器类型,指定时间位置播放视频或播放音频 playBySpecificMp(...) 失效了" + "playerType:" + mediaType + "position:" + position + "url:" + url + "left:" + left + "top:" + top + "width:" + width + "height:" + height);
            // 取消上一次尚未执行的延迟播放
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (JsPlayer.this) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.openSourceAt(1_000 * position, url, left, top, width, height);
                            upMusicVolume(mediaType);
                        }
                    }
                }
            };
            // Same switch-then-delay sequence as the full-screen overload, with the open going
            // through openSourceAt.
            initJsPlayer(mediaType);
            handler.postDelayed(pendingRunnable, 600);
        }
    }

    /**
     * 使用混合播放器设置视频位置  视频大小播放
     */
    @Deprecated
    @JavascriptInterface
    public void initMixMediaPlayer(String audioUrl, String videoUrl, int left, int top, int width, int height) {
        // Position -1 means no start position; the log line runs after the delayed open has been
        // queued.
        playMixByPosition(-1, audioUrl, videoUrl, left, top, width, height);
        LTLog.d(TAG, ">>> 使用混合播放器设置视频位置视频大小播放,失效 initMixMediaPlayer(...)" +
                "audioUrl:" + audioUrl + "videoUrl:" + videoUrl + "left:" + left + "top:" + top + "width:" + width + "height:" + height);
    }

    /**
     * 使用混合播放器指定时间位置设置视频位置视频大小播放
     */
    @Deprecated
    @JavascriptInterface
    public void playMixByPosition(int position, String audioUrl, String videoUrl, int left, int top, int width, int height) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 使用混合播放器指定时间位置设置视频位置视频大小播放,失效 playMixByPosition(...)" + "position:" + position + "audioUrl:" + audioUrl + "videoUrl:" + videoUrl + "left:" + left + "top:" + top + "width:" + width + "height:" + height);
            // 取消上一次尚未执行的延迟播放
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (JsPlayer.this) {
                        if (mMediaPlayer != null) {
                            // A position of -1 passes through unchanged; any other value is
                            // converted to milliseconds, e.g. 30 becomes 30000.
                            mMediaPlayer.openSourceFull(position == -1 ? position : 1_000 * position, audioUrl, videoUrl, left, top, width, height);
                        }
                    }
                }
            };
            // 4 is MEDIA_TYPE_MIX; being non-zero, it selects the third-party player.
            initJsPlayer(4);// 切换混合播放器
            handler.postDelayed(pendingRunnable, 600);
        }
    }

    /**
     * 使用混合播放器播放
     */
    @Deprecated
    @JavascriptInterface
    public void initMixMediaPlayer(String audioUrl, String videoUrl) {
        playMixByPosition(-1, audioUrl, videoUrl);
        LTLog.d(TAG, "使用混合播放器 initMixMediaPlayer(...)" +
                " audioUrl:" + audioUrl + "videoUrl:" + videoUrl);
    }

    /**
     * 使用混合播放器指定时间位置播放
     *
     * @param position 播放时间 (单位秒)，-1 表示不指定
     * @param audioUrl 音频播放地址
     * @param videoUrl 视频播放地址
     */
    @Deprecated
    @JavascriptInterface
    public void playMixByPosition(int position, String audioUrl, String videoUrl) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>>  使用混合播放器指定时间位置设置视频位置视频大小播放,失效 playMixByPosition(...)" + "position:" + position + "audioUrl:" + audioUrl + "videoUrl:" + videoUrl);
            // 取消上一次尚未执行的延迟播放
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (JsPlayer.this) {
                        if (mMediaPlayer != null) {
                            // Same -1 passthrough as the windowed mix overload, with both URLs
                            // handed to openSourceWithName.
                            mMediaPlayer.openSourceWithName(position == -1 ? position : 1_000 * position, audioUrl, videoUrl);
                        }
                    }
                }
            };
            initJsPlayer(4);// 切换混合播放器
            handler.postDelayed(pendingRunnable, 600);
        }
    }

    /**
     * 停止
     */
    @JavascriptInterface
    public void stop() {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 停止播放 stop()");
            // Forwards to prepare(), the same call releasePlayer makes before dropping the player.
            mMediaPlayer.prepare();
        }
    }

    /**
     * 暂停
     */
    @JavascriptInterface
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pausePlayback();
        }
    }

    /**
     * 重新开始
     */
    @JavascriptInterface
    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 从头开始播放
     */
    @JavascriptInterface
    public void playFromStart() {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 从头开始播放 playFromStart()");
            mMediaPlayer.resume();
        }
    }

    /**
     * 指定时间位置开始播放
     * 正在播放且距结束不足 6 秒时，直接停止并回调播放完成
     * @param type 类型
     * @param second 时间 秒
     */
    @JavascriptInterface
    public void playByTime(int type, int second) {
        if (mMediaPlayer != null) {//提前判断播放完成，回调结束
            LTLog.d(TAG, ">>> 指定时间位置开始播放 playByTime(...)" + "type:" + type + "second:" + second);
            // If the player is playing and its duration minus the requested second is under 6,
            // playback stops and completion is reported instead of seeking. For example, duration
            // 120 with second 116 gives 4, which is under 6, so completion is reported.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mMediaPlayer.getDuration() - second < 6) {
                stop();
                if (mMediaCallback != null) {
                    mMediaCallback.onMediaCompletion();//直接回调播放完成
                }
            } else {
                // Otherwise the type and second are passed through setScreenSize.
                mMediaPlayer.setScreenSize(type, second);
            }
        }
    }

    /**
     * 设置视频快进
     */
    @JavascriptInterface
    public void fastForward(int speed) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 视频快进 fastForward(...)speed:" + speed);
            mMediaPlayer.setAudioMode(speed);
        }
    }

    /**
     * 视频快退
     */
    @JavascriptInterface
    public void fastRewind(int speed) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 视频快退 fastRewind(...)speed:" + speed);
            mMediaPlayer.setChannel(speed);
        }
    }

    /**
     * 切换音频声道
     */
    @JavascriptInterface
    public void switchAudioChannel() {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, "");
            LTLog.d(TAG, ">>> 切换前声道前声道" + getCurrentAudioChannel());
            LTLog.d(TAG, ">>> 切换音频声道 switchAudioChannel()");
            // The switch itself is forwarded as stop(); the logs before and after report the
            // channel string from getVersion.
            mMediaPlayer.stop();
            upMusicVolume(mMediaType);
            LTLog.d(TAG, ">>> 切换前声道后 声道" + getCurrentAudioChannel());
            LTLog.d(TAG, "");
        }
    }

    private void upMusicVolume(int mediaType) {
        // Applies only to non-native types, and only once. The cast truncates, e.g. volume 8
        // becomes 12 and volume 5 becomes 7. Flag 0 changes the volume without showing the system
        // volume UI.
        if (mediaType != 0 && !mIsVolumeUp) {// 非系统播放器时只调高一次音量
            AudioManager am = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (am.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.5), 0);
            mIsVolumeUp = true;
        }
    }

    /**
     * 切换音频声道
     *
     * @param type 音频声道类型
     */
    @JavascriptInterface
    public void switchAudioChannel(int type) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, "");
            LTLog.d(TAG, ">>> 切换前声道前声道" + getCurrentAudioChannel());
            LTLog.d(TAG, ">>> 切换音频声道 switchAudioChannel(...)type:" + type);
            mMediaPlayer.setSpeedLevel(type);
            upMusicVolume(mMediaType);
            LTLog.d(TAG, ">>> 切换前声道后 声道" + getCurrentAudioChannel());
            LTLog.d(TAG, "");
        }
    }

    /**
     * 获取当前音频声道
     */
    @JavascriptInterface
    public String getCurrentAudioChannel() {
        // Reports AbstractPlayer.CHANNEL_STEREO when no player is selected; otherwise it reports
        // the player's getVersion result.
        return mMediaPlayer == null ? ott.torrono.com.ott.lib.media.interfaces.AbstractPlayer.CHANNEL_STEREO : mMediaPlayer.getVersion();
    }

    /**
     * 设置或者取消静音
     * @param muteFlag 静音标记
     */
    @JavascriptInterface
    public void setMuteFlag(int muteFlag) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 设置或者取消静音 setMuteFlag(...)muteFlag:" + muteFlag);
            mMediaPlayer.setRepeatCount(muteFlag);
        }
    }

    /**
     * 获取当前播放时间
     *
     * @return 当前时间
     */
    @JavascriptInterface
    public int getCurrentPlayTime() {
        // Returns 0 when no player is selected, as do the duration and position getters below.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getPosition();
    }

    /**
     * 获取媒体时长
     */
    @JavascriptInterface
    public int getMediaDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    /**
     * 获取当前播放位置
     */
    @JavascriptInterface
    public int getCurrentPosition() {
        // The value comes from getBufferedPercent.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getBufferedPercent();
    }

    /**
     * 重新播放
     */
    @JavascriptInterface
    public void replay() {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 重新开始播放一个视频 replay()");
            mMediaPlayer.reset();
        }
    }

    /**
     * 是否正在播放
     *
     * @return true:播放中
     */
    @JavascriptInterface
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        } else {
            LTLog.d(TAG, ">>> 判断是否正在播放视频 isPlaying() -> " + mMediaPlayer.isPlaying());
            return mMediaPlayer.isPlaying();
        }
    }

    /**
     * 是否满足记录播放状态的条件
     *
     * @return true:满足
     */
    @JavascriptInterface
    public boolean isNeedReplay() {
        if (mMediaPlayer == null) {
            return false;
        } else {
            LTLog.d(TAG, ">>> 是否满足记录播放状态的条件 isNeedReplay() -> " + mMediaPlayer.isFinished());
            return mMediaPlayer.isFinished();
        }
    }

    /**
     * 设置重新定位的播放地址
     *
     * @param relocatePlayUrl 定位的地址
     */
    @JavascriptInterface
    public void relocatePlayUrl(String relocatePlayUrl) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 设置是否需要重新定位播放地址 relocatePlayUrl(...)" + "relocatePlayUrl:" + relocatePlayUrl);
            mMediaPlayer.setStreamUrl(relocatePlayUrl);
        }
    }

    /**
     * 是否在播放视频
     *
     * @return true:播放中
     */
    @JavascriptInterface
    public boolean isPlayingVideo() {
        if (mMediaPlayer == null) {
            return false;
        } else {
            LTLog.d(TAG, ">>> 判断是否正在播放视频 isPlayingVideo() -> " + mMediaPlayer.isReady());
            return mMediaPlayer.isReady();
        }
    }

    /**
     * 获取推荐的播放器
     */
    @Deprecated
    @JavascriptInterface
    public int getRecommendPlayer() {
        LTLog.d(TAG, ">>> getRecommendPlayer()");
        // Always returns 0, which initJsPlayer maps to the native player.
        return 0;
    }

    /**
     * 设置音量 UI 标记
     *
     * @param flag 标记
     */
    @JavascriptInterface
    public void setAudioVolumeUIFlag(int flag) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> setAudioVolumeUIFlag()" + "flag:" + flag);
            mMediaPlayer.setVolumeUIFlag(flag);
        }
    }

    /**
     * 设置进度条 UI 标记
     *
     * @param flag 标记
     */
    @JavascriptInterface
    public void setProgressBarUIFlag(int flag) {
        LTLog.i("info", "setProgressBarUIFlag");
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(flag);
        }
    }


    /**
     * 开启打分功能，需要插入 USB 麦克风
     */
    @JavascriptInterface
    public void start(String lyricDataString) {
        // Scoring proceeds only if checkMIC finds the USB audio device; without it the call only
        // logs, even when a player is selected.
        if (!checkMIC()) {
            LTLog.d(TAG, ">>> 开启打分失败，请插入麦克风, url--" + lyricDataString);
        } else if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 开启打分功能 start(...)url" + lyricDataString);
            mMediaPlayer.setDataSource(lyricDataString);
        }
    }

    /**
     *关闭打分功能
     */
    @JavascriptInterface
    public void stopRecord() {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 关闭打分功能 stopRecord(...)");
            // Forwards to release(); mMediaPlayer still refers to the same player afterwards.
            mMediaPlayer.release();
        }
    }

    @JavascriptInterface
    public void setSurfaceView(int left, int top, int width, int height) {
        if (mMediaPlayer != null) {
            LTLog.d(TAG, ">>> 在不停止播放过程中设置播放器的位置及大小 setSurfaceView(...)" +
                    "leftMargin:" + left + "topMargin:" + top + "width:" + width + "height:" + height
            );
            mMediaPlayer.setVideoRect(left, top, width, height);
        }
    }

    /**
     * 获取媒体播放器编码
     */
    @JavascriptInterface
    public String getPlayerCode() {
        return BaseConfig.MEDIA_PLAYER_CODE;
    }

    /**
     * Returned as Object, so callers must cast; it is null after releasePlayer.
     */
    public Object getMediaPlayer() {
        return mMediaPlayer;
    }

    public void release() {
        // Halts the current player and drops the singleton, so later getInstance calls construct a
        // new instance.
        releasePlayer();
        mInstance = null;
    }

    /**
     * Nulling mMediaPlayer turns every forwarder into a no-op until initJsPlayer selects a player
     * again.
     */
    public synchronized void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.prepare();
            mMediaPlayer = null;
        }
        if (mMediaType == 2) {
            stopRTSPService();
        }
    }

    public void startRTSPService() {
    }

    /**
     * Stops the service only when both the activity and the service intent are present.
     */
    public void stopRTSPService() {
        if (mAct != null) {
            if (mRTSPServiceIntent != null) {
                mAct.stopService(mRTSPServiceIntent);
            }
        }
    }

    //check USBmicrophone
    private boolean checkMIC() {
        // Runs cat on /proc/bus/input/devices and returns true on the first line whose trimmed
        // text contains a fixed USB audio device name. Any exception, such as a failed exec, is
        // printed and counts as no microphone. The finally block destroys the process on every
        // path, including the early return.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if(line.trim().contains("C-Media Electronics Inc. USB Audio Device")) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }


    @JavascriptInterface
    public void initMediaPlayer(String url, int left, int top, int width, int height, boolean onTop, int time) {
        // The time is logged as milliseconds and passed to playClip without the
        // seconds-to-milliseconds conversion used by playByPosition.
        Log.e("wtf", "onTop:" + onTop + ", millisecond:" + time);
        if (mMediaPlayer != null) {
            mMediaPlayer.playClip(url, left, top, width, height, onTop, time);
        }
    }

    @JavascriptInterface
    public void translate(int x, int y, int z) {
        if (mMediaPlayer != null) {
            // Forwards the three coordinates unchanged to setVideoSize.
            mMediaPlayer.setVideoSize(x, y, z);
        }
    }
}
