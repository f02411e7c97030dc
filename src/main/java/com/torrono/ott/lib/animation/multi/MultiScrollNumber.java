/*
 * Shows an integer as a horizontal row of UpDownTextView children, one per decimal digit, that
 * scroll to each new value. setNumber splits the number into digits, lowest first, and compares
 * them with the digits from the previous call. When the digit count changes, it rebuilds the whole
 * row through posted runnables. Otherwise it re-scrolls only the views whose digit changed. Size,
 * color and cell dimensions are read only while the row is rebuilt.
 */
package com.torrono.ott.lib.animation.multi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torrono.ott.lib.animation.R;
import com.torrono.ott.lib.animation.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多位数字滚动
 */
public class MultiScrollNumber extends LinearLayout
{

	private Context mContext;

	/**
	 * Digits of the latest number, lowest digit first; mPrimaryNumbers keeps the previous call's
	 * digits so changed positions can be found.
	 */
	private List<String> mTargetNumbers = new ArrayList<>();
	private List<String> mPrimaryNumbers = new ArrayList<>();
	/**
	 * Kept in left-to-right order, so the view for digit index i sits at size - (i + 1).
	 */
	private List<UpDownTextView> upDownTextViews = new ArrayList<>();
	private boolean isOne = false;

	/**
	 * If converting 35 gives exactly 35, the size falls back to 50; otherwise the converted value
	 * is used.
	 */
	private int textSize = UiUtils.dimen2px(getContext(), 35.0F) == 35 ? 50 : UiUtils.dimen2px(getContext(), 35.0F);
	/**
	 * Holds a color resource id until setTextColor replaces it with a parsed color value.
	 */
	private int mColor = R.color.yellow;
	// mColor 为颜色值（而不是资源 id）时为 true
	private boolean mColorIsValue = false;
	private int height = UiUtils.dimen2px(getContext(), 80.0F);
	private int width = UiUtils.dimen2px(getContext(), 40.0F);
	/**
	 * Number from the previous setNumber call, -1 before the first one.
	 */
	private int last = -1;

	public MultiScrollNumber (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

	}

	public MultiScrollNumber (Context context)
	{
		this(context, null);
	}

	public MultiScrollNumber (Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * 设置最终数字
	 *
	 * @param toNumber 最终数字
	 */
	public void setNumber (final int toNumber)
	{
		mPrimaryNumbers.clear();
		mPrimaryNumbers.addAll(mTargetNumbers);
		mTargetNumbers.clear();
		if (toNumber == 0)
		{
			mTargetNumbers.add(String.valueOf(toNumber));
		} else
		{
			// For example, 305 yields "5", "0", "3".
			for (int i = toNumber; i > 0; i /= 10)
			{
				int j = i % 10;
				mTargetNumbers.add(String.valueOf(j));
			}
		}
		if (mPrimaryNumbers.size() != mTargetNumbers.size())
		{
			isOne = false;
			post(new Runnable()
			{
				@Override
				public void run ()
				{
					removeAllViews();
					upDownTextViews.removeAll(upDownTextViews);
				}
			});
		} else
		{
			for (int i = upDownTextViews.size() - 1; i >= 0; i--)
			{
				if (!mPrimaryNumbers.get(i).equals(mTargetNumbers.get(i)))
				{
					isOne = true;
					List<String> t = new ArrayList<>();
					t.add(mTargetNumbers.get(i));
					// With three views, the units digit (i = 0) goes to view 2, the rightmost,
					// which starts after 400 ms.
					upDownTextViews.get(upDownTextViews.size() - (i + 1)).setTextList(t);
					// Each view starts its scroll 200 ms after the one on its left.
					postDelayed(upDownTextViews.get(upDownTextViews.size() - (i + 1))::startAutoScroll,
							200 * (upDownTextViews.size() - (i + 1)));

				} else if (last == toNumber)
				{
					// Because earlier digits all matched, repeating the last number re-scrolls
					// every digit.
					isOne = true;
					List<String> t = new ArrayList<>();
					t.add(mTargetNumbers.get(i));
					upDownTextViews.get(upDownTextViews.size() - (i + 1)).setTextList(t);
					postDelayed(upDownTextViews.get(upDownTextViews.size() - (i + 1))::startAutoScroll,
							200 * (upDownTextViews.size() - (i + 1)));
				}
			}
		}

		last = toNumber;
		// isOne stays true once a digit has scrolled in place, until a number with a different digit
		// count resets it; only while it is false are views rebuilt here.
		if (!isOne)
		{
			// Posted runnables run in order, so when the count changed, the clearing runnable runs
			// before this rebuild.
			post(new Runnable()
			{
				@Override
				public void run ()
				{
					removeAllViews();
					upDownTextViews.removeAll(upDownTextViews);
					// Starting from the highest digit adds views left to right, in display order.
					for (int i = mTargetNumbers.size() - 1; i >= 0; i--)
					{
						List<String> t = new ArrayList<>();
						t.add(mTargetNumbers.get(i));
						UpDownTextView upDownTextView = new UpDownTextView(mContext, null);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						params.height = height;
						params.width = width;
						upDownTextView.setTextColor(mColorIsValue ? mColor : getResources().getColor(mColor));
						upDownTextView.setTextSize(textSize);
						upDownTextView.setTextList(t);
						addView(upDownTextView, params);
						upDownTextView.startAutoScroll();
						upDownTextViews.add(upDownTextView);
					}
				}
			});
		}
	}

	/**
	 * 文字大小
	 *
	 * @param textSize 文字大小
	 */
	public void setTextSize (int textSize)
	{
		// Applies only to views built by later setNumber calls.
		this.textSize = textSize;
	}

	/**
	 * 文字颜色
	 *
	 * @param string 颜色
	 */
	public void setTextColor (String string)
	{
		mColor = Color.parseColor(string);
		mColorIsValue = true;
	}

	/**
	 * 一个布局的高度
	 *
	 * @param height 高度
	 */
	public void setHeight (int height)
	{
		this.height = height;
	}

	/**
	 * 一个布局的宽度
	 *
	 * @param width 宽度
	 */
	public void setWidth (int width)
	{
		this.width = width;
	}
}
