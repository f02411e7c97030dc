/*
 * Shows a centered image as a loading indicator. The view tree is built lazily: the first start()
 * call runs init, which makes this layout fill its parent, centers a vertical LinearLayout in it
 * and puts one ImageView of the configured size inside. Because init runs only while mImageView is
 * null, setAnimationResId and setSize take effect only when called before the first start().
 * start() then picks the animation path by comparing the resource id with the default.
 */
package com.torrono.lib.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.lib.app.R;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;

public class MyProgressBar extends RelativeLayout {

	private ImageView mImageView;

	/**
	 * The default id selects the tween animation branch in start(); any other id must give an
	 * AnimationDrawable, because start() casts the image's drawable to that type.
	 */
	private int mResId = R.drawable.loading;

	/**
	 * Width and height are in the units DisplayUtil.dip2px takes; init passes both through it, and
	 * both default to 100.
	 */
	private int mWidth = 100;

	private int mHeight = 100;

	private Context mContext;

	public MyProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@SuppressLint("NewApi")
	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setAnimationResId(int resId) {
		mResId = resId;
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	private void init(Context context) {

		mContext = context;
		setLayoutParams(new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		android.widget.RelativeLayout.LayoutParams rParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = new LinearLayout(context);
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(rParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(context, mWidth),
				DisplayUtil.dip2px(context, mHeight));
		mImageView = new ImageView(context);
		// FIT_XY stretches the drawable to exactly the width and height in lParams, whatever its
		// own aspect ratio.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setLayoutParams(lParams);
		mImageView.setImageResource(mResId);
		linearLayout.addView(mImageView);
	}

	public void start() {

		if (mImageView == null) {
			init(mContext);
		}

		if (mResId == R.drawable.loading) {
			Animation operatingAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.loading);
			mImageView.setAnimation((AnimationSet) operatingAnim);
			((AnimationSet) operatingAnim).start();
		} else {
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView
					.getDrawable();
			mAnimationDrawable.start();
		}
	}
}
