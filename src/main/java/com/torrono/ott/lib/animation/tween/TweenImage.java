/*
 * Plays a frame animation in an ImageView from a list of image URLs whose files are cached in the
 * app's files directory. setTweenPics starts playback at once when the first frame's file exists;
 * otherwise it has TweenUtil.savePics download the frames and starts from its callback.
 * startAnimation builds the local paths on a worker thread, then on the main looper stores them in
 * mPath and creates or restarts the inner FramesSequenceAnimation. That inner class shares mIndex,
 * mPath, mDuration, mDelay and mOneShot with the outer view and reads them on every tick, so
 * setter changes take effect on the next frame.
 */
package com.torrono.ott.lib.animation.tween;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 播放帧动画，帧图片先下载保存到文件目录下，再按顺序显示。
 */
public class TweenImage extends ImageView {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mRunnable;
	private String[] mPics;
	private String[] mPath;
	private int mDuration = 100;//默认100毫秒
	private int mDelay = 100;//默认100毫秒
	private boolean mOneShot = false;
	private FramesSequenceAnimation mFramesSequenceAnimation;
	/**
	 * Index of the frame last shown; -1 means the next tick starts at the first frame. Both replay
	 * and the inner animation write it.
	 */
	private int mIndex;

	public TweenImage(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * @param pics 完整的加载地址，例如：[ "https://xxxx/image1/1.jpeg", "https://xxxx/image1/2.jpeg" ]
	 */
	public void setTweenPics(String[] pics) {
		if (pics != null && pics.length > 0) {
			this.mPics = pics;
			// Only the first frame's file is checked; if it exists, the remaining frames are
			// assumed to be on disk and no download is attempted.
			if (checkFirstFrameExist(mPics[0])) {
				startAnimation();
			} else {
				// onSaveFinish runs on the download thread after every URL was tried, whether or
				// not each download succeeded; startAnimation touches the view only through a
				// main-looper post.
				TweenUtil.savePics(mContext, mPics, new TweenUtil.ITweenCallback() {
					@Override
					public void onSaveFinish() {
						startAnimation();
					}
				});
			}
		}

	}

	/**
	 * 设置动画帧间间隔,默认为100毫秒
	 */
	public void setTweenDuration(int duration) {
		if (duration > 0) {
			this.mDuration = duration;
		}
	}

	/**
	 * 设置动画是否只播放一次，默认为false（循环播放）
	 */
	public void setTweenOneShot(boolean oneShot) {
		this.mOneShot = oneShot;
	}

	/**
	 * 设置动画循环播放的间隔，单位是毫秒，默认100毫秒
	 */
	public void setTweenDelay(int delay) {
		if (delay >= 0) {
			this.mDelay = delay;
		}
	}

	/**
	 * 用于控制是否重新播放动画
	 *
	 * @param replay true表示重新播放，false表示不重新播放
	 */
	public void replay(boolean replay) {
		if (mFramesSequenceAnimation != null && replay) {
			mIndex = -1;
			mFramesSequenceAnimation.stop();
			mFramesSequenceAnimation.start();
		}
	}

	/**
	 * The worker thread only computes paths; mPath, the view and the animation object are changed
	 * inside the posted runnable, so that work runs on the main thread.
	 */
	private void startAnimation() {
		if (mPics != null && mPics.length > 0) {
			new Thread(new Runnable() {
				public void run() {
					final String[] pics = mPics;
					final String[] path = new String[pics.length];
					for (int i = 0; i < pics.length; i++) {
						path[i] = mContext.getFilesDir() + File.separator + TweenUtil.getPicName(pics[i]);
					}
					mRunnable = new Runnable() {
						@Override
						public void run() {
							// mPath must be assigned before the animation is constructed, because
							// the constructor reads mPath[0].
							mPath = path;
							if (mFramesSequenceAnimation == null) {
								mFramesSequenceAnimation = new FramesSequenceAnimation(TweenImage.this);
							}
							mFramesSequenceAnimation.start();
						}
					};
					if (mHandler != null) {
						mHandler.post(mRunnable);
					}
				}
			}).start();
		}
	}

	private boolean checkFirstFrameExist(String url) {
		String oldPath = mContext.getFilesDir().getAbsolutePath() + File.separator + TweenUtil.getPicName(url);

		File oldFile = new File(oldPath);

		if (oldFile.exists()) {
			return true;
		}

		return false;
	}

	private class FramesSequenceAnimation {
		private boolean mShouldRun;
		private SoftReference<ImageView> mSoftReferenceImageView;
		private Handler mHandler = new Handler(Looper.getMainLooper());
		private boolean mIsRunning;
		private BitmapFactory.Options mBitmapOptions;
		private Bitmap mBitmap = null;
		private Runnable runnable;

		public FramesSequenceAnimation(ImageView imageView) {
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
			mShouldRun = false;
			mIsRunning = false;
			String firstFrame = mPath[0];
			// Decodes the first frame with bounds-only options; when the view then holds a bitmap,
			// a bitmap of the same size and config is allocated and set as inBitmap so frame
			// decodes can write into its memory.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			imageView.setImageBitmap(BitmapFactory.decodeFile(firstFrame, options));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Drawable drawable = imageView.getDrawable();
				if (drawable != null) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null) {
						mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
						mBitmapOptions = new BitmapFactory.Options();
						mBitmapOptions.inBitmap = mBitmap;
						mBitmapOptions.inMutable = true;
						mBitmapOptions.inSampleSize = 1;
						mBitmapOptions.inJustDecodeBounds = true;
					}
				}
			}
		}

		/**
		 * Maps an out-of-range index, including the -1 set after a finished round, to 0 and stores
		 * it, so the frame shown and mIndex stay in step.
		 */
		private String getNext() {
			if (mIndex >= mPath.length || mIndex < 0) {
				mIndex = 0;
			}
			return mPath[mIndex];
		}

		/**
		 * Calling start while a loop is still scheduled only sets mShouldRun again and lets that
		 * loop continue; replay depends on this, since stop merely clears the flag.
		 */
		public synchronized void start() {
			mShouldRun = true;
			if (mIsRunning) {
				return;
			}
			runnable = new Runnable() {
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					// A stopped animation or a collected view ends the loop without rescheduling,
					// and clears mIsRunning so a later start posts a fresh runnable.
					if (!mShouldRun || imageView == null) {
						mIsRunning = false;
						return;
					}
					mIsRunning = true;
					mIndex++;
					// Reschedules after mDuration while frames remain; at the end of a round it
					// either rests for mDelay when looping or stops when one-shot. Example with
					// three frames looping: ticks show frames 0, 1, 2 at mDuration spacing; the
					// fourth tick raises mIndex to 3, resets it to -1 and posts after mDelay, and
					// getNext below turns -1 into 0, so frame 0 is shown and held for mDelay.
					if (!(!mOneShot && mIndex >= mPath.length)) {
						if (mIndex < mPath.length) {
							mHandler.removeCallbacks(this);//防止重复调用后可能无法删除原来的消息
							mHandler.removeCallbacksAndMessages(null);
							mHandler.postDelayed(this, mDuration);
						} else {
							mHandler.removeCallbacks(this);
							mHandler.removeCallbacksAndMessages(null);
							mIsRunning = false;
							mIndex = -1;
						}
					} else {//循环播放时一轮结束，等待间隔后重新开始
						mIndex = -1;
						mHandler.removeCallbacks(this);//防止重复调用后可能无法删除原来的消息
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(this, mDelay);
					}

					// Frames are decoded only while isShown reports true, but the index keeps
					// advancing either way.
					if (imageView.isShown()) {
						String path = getNext();
						if (mBitmap != null) {    // so Build.VERSION.SDK_INT >= 11
							Bitmap bitmap = null;
							try {
								bitmap = BitmapFactory.decodeFile(path, mBitmapOptions);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
							// If decoding into the reused bitmap gives null, the frame is decoded
							// without options and the reused bitmap is recycled, so later ticks
							// take the plain decode branch.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageBitmap(BitmapFactory.decodeFile(path));
								mBitmap.recycle();
								mBitmap = null;
							}
						} else {
							try {
								imageView.setImageBitmap(BitmapFactory.decodeFile(path));
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			if (mHandler != null) {
				mHandler.post(runnable);
			}
		}

		/**
		 * Only clears the flag; an already posted tick still runs once and then ends the loop.
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}

		public void destroy(){
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		/**
		 * Clears pending ticks and drops the handler; after this, start skips posting because
		 * mHandler is null.
		 */
		public void removeCallBack(){
			if(runnable != null){
				mHandler.removeCallbacks(runnable);//防止重复调用后可能无法删除原来的消息
				mHandler.removeCallbacksAndMessages(null);
				runnable = null;
				mHandler = null;
			}
		}
	}


	/**
	 * Removes the outer pending start runnable, then stops the loop, recycles the reused bitmap
	 * and discards the animation, so the next setTweenPics builds a new one.
	 */
	public void stopAnimation() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mFramesSequenceAnimation != null) {
			mFramesSequenceAnimation.stop();
			mFramesSequenceAnimation.destroy();
			mFramesSequenceAnimation.removeCallBack();
			mFramesSequenceAnimation = null;
		}

	}

}
