/*
 * Builds a payment dialog entirely in code: a transparent root layout holds a centred translucent
 * panel with two option buttons side by side, an accent divider, a QR image and a caption. Every
 * size comes from the screen width and height read from the owning Activity at construction, so
 * the whole layout exists before show(). Callers switch the highlighted option with
 * changePayOptions, push images with setQrCodeBitmap, and may keep one bitmap per option in a
 * cache keyed by the option constants. clearUp returns to the WEIXIN option and recycles every
 * cached bitmap. Button view ids equal the option constants, so one shared listener can tell the
 * buttons apart by id.
 */
package com.torrono.ott.lib.pay.lutong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Set;

/**
 * <p/>
 * Description: 生成二维码弹框
 */
public class QrCodeDialog extends Dialog
{
	/**
	 * These two values serve as option codes, as the buttons' view ids and as cache keys, so they
	 * must stay distinct from each other.
	 */
	public static final int KEY_OPTIONS_WEIXIN = 10001;
	public static final int KEY_OPTIONS_ALIPAY = 10002;

	private Context mContext;
	private boolean mIsOTT;
	private RelativeLayout mMainLayout;
	private ImageView mIvQrCode;
	private LinearLayout mQrLayout;
	private Button mBtnWeixin;
	private Button mBtnAlipay;
	private TextView mQrText;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Field initializers run before any constructor body, so initMainLayout always builds the
	 * dialog with the WEIXIN option highlighted.
	 */
	private int mCurOption = KEY_OPTIONS_WEIXIN;
	/**
	 * Holds at most one bitmap per key. clearUp recycles all entries and empties the map.
	 */
	private HashMap<Integer, Bitmap> mQrBitmapCache = new HashMap<Integer, Bitmap>();
	private View.OnClickListener mClickListener;
	private View.OnFocusChangeListener mFocusChangeListener;
	
	/**
	 * The listener is stored before initContext because initMainLayout attaches it to both buttons
	 * while building them.
	 */
	public QrCodeDialog(Activity context, int theme, View.OnClickListener listener, boolean isOTT)
	{
		super(context, theme);
		this.mIsOTT = isOTT;
		this.mClickListener = listener;
		initContext(context);
	}

	public QrCodeDialog(Activity context, boolean isOTT, View.OnClickListener listener)
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.setOwnerActivity(context);
		this.mIsOTT = isOTT;
		this.mClickListener = listener;
		initContext(context);
	}
	
	public QrCodeDialog(Activity context, boolean cancelable, View.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener, boolean isOTT)
	{
		super(context, cancelable, cancelListener);
		this.mIsOTT = isOTT;
		this.mClickListener = listener;
		initContext(context);
	}

	/**
	 * With this constructor mClickListener stays null, so the buttons get only the focus-change
	 * listener.
	 */
	public QrCodeDialog(Activity context, boolean isOTT, View.OnFocusChangeListener listener)
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.setOwnerActivity(context);
		this.mIsOTT = isOTT;
		this.mFocusChangeListener = listener;
		initContext(context);
	}

	public void show()
	{
		// In non-OTT mode the window is stretched to the full screen size read at construction. In
		// OTT mode the theme's window size is kept.
		if (!mIsOTT)
		{
			this.getWindow().setLayout(mScreenWidth, mScreenHeight);
		}
		super.show();
		// Focus is requested only after super.show(), when the views are attached to the window,
		// so the highlighted option also holds key focus.
		if (mCurOption == KEY_OPTIONS_WEIXIN && mBtnWeixin != null)
		{
			mBtnWeixin.requestFocus();
		}
		else if (mCurOption == KEY_OPTIONS_ALIPAY && mBtnAlipay != null)
		{
			mBtnAlipay.requestFocus();
		}
	}
	
	public void dismiss()
	{
		super.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void initContext(Context context)
	{
		mContext = context;
		initScreenSize(context);
		initMainLayout();
	}

	private void initScreenSize(Context context)
	{
		// Every constructor passes an Activity, so the metrics branch is the one reached from this
		// class.
		if (context instanceof Activity)
		{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
		}
		else
		{
			// -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the root would fill its parent and
			// the divisions by screen width below would give 0.
			mScreenWidth = -1;
			mScreenHeight = -1;
		}
	}

	private void initMainLayout()
	{
		mMainLayout = new RelativeLayout(mContext);
		// The root takes the full screen size, and the panel is centred in it with
		// CENTER_IN_PARENT.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		mMainLayout.setLayoutParams(params);
		mMainLayout.setBackgroundColor(Color.parseColor("#00000000"));
		mQrLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mQrLayout.setOrientation(LinearLayout.VERTICAL);
		mQrLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mQrLayout.setLayoutParams(layoutParams);
		setQrCreateBg(mQrLayout);
		LinearLayout btnLayout = new LinearLayout(mContext);
		// Sizes scale with screen width. For example, at width 1920 each button is 320 px wide,
		// the button row is 640, the button padding is 12 and the QR image is 320 by 320.
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(mScreenWidth / 3,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setLayoutParams(btnParams);
		mQrLayout.addView(btnLayout);
		mBtnWeixin = new Button(mContext);
		LinearLayout.LayoutParams btnWxParams = new LinearLayout.LayoutParams(mScreenWidth / 6,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mBtnWeixin.setPadding(0, mScreenWidth / 150, 0, mScreenWidth / 150);
		mBtnWeixin.setFocusable(true);
		mBtnWeixin.setFocusableInTouchMode(true);
		mBtnWeixin.setGravity(Gravity.CENTER);
		mBtnWeixin.setText("微信支付");
		mBtnWeixin.setTextSize(20.0f); // 20sp not dp
		mBtnWeixin.setTextColor(Color.WHITE);
		mBtnWeixin.setId(KEY_OPTIONS_WEIXIN);
		mBtnWeixin.setLayoutParams(btnWxParams);
		// The initial background marks the selected option with the accent colour.
		// changePayOptions later swaps these colours at runtime.
		if (mCurOption == KEY_OPTIONS_WEIXIN)
		{
			mBtnWeixin.setBackgroundColor(Color.parseColor("#eebd17"));
		}
		else
		{
			mBtnWeixin.setBackgroundColor(Color.parseColor("#00000000"));
		}
		if (mClickListener != null)
		{
			mBtnWeixin.setOnClickListener(mClickListener);
		}
		if (mFocusChangeListener != null)
		{
			mBtnWeixin.setOnFocusChangeListener(mFocusChangeListener);
		}
		btnLayout.addView(mBtnWeixin);
		mBtnAlipay = new Button(mContext);
		LinearLayout.LayoutParams btnPayParams = new LinearLayout.LayoutParams(mScreenWidth / 6,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mBtnAlipay.setPadding(0, mScreenWidth / 150, 0, mScreenWidth / 150);
		mBtnAlipay.setFocusable(true);
		mBtnAlipay.setFocusableInTouchMode(true);
		mBtnAlipay.setGravity(Gravity.CENTER);
		mBtnAlipay.setText("支付宝支付");
		mBtnAlipay.setTextSize(20.0f); // 20sp not dp
		mBtnAlipay.setTextColor(Color.WHITE);
		mBtnAlipay.setId(KEY_OPTIONS_ALIPAY);
		mBtnAlipay.setLayoutParams(btnPayParams);
		if (mCurOption == KEY_OPTIONS_ALIPAY)
		{
			mBtnAlipay.setBackgroundColor(Color.parseColor("#eebd17"));
		}
		else
		{
			mBtnAlipay.setBackgroundColor(Color.parseColor("#00000000"));
		}
		if (mClickListener != null)
		{
			mBtnAlipay.setOnClickListener(mClickListener);
		}
		if (mFocusChangeListener != null)
		{
			mBtnAlipay.setOnFocusChangeListener(mFocusChangeListener);
		}
		btnLayout.addView(mBtnAlipay);
		TextView divider = new TextView(mContext);
		// Uses the same width as the button row, 4 px tall, to underline both buttons.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(mScreenWidth / 3, 4);
		divider.setBackgroundColor(Color.parseColor("#eebd17"));
		divider.setLayoutParams(dividerParams);
		mQrLayout.addView(divider);
		mIvQrCode = new ImageView(mContext);
		mIvQrCode.setScaleType(ImageView.ScaleType.FIT_XY);
		// Square image, one sixth of the screen width. The left and right margins (width/12 each)
		// also widen the panel, because the panel wraps its content.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mScreenWidth / 6, mScreenWidth / 6);
		imageParams.topMargin = mScreenWidth / 40;
		imageParams.leftMargin = mScreenWidth / 12;
		imageParams.rightMargin = mScreenWidth / 12;
		mIvQrCode.setLayoutParams(imageParams);
		mQrText = new TextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = mScreenWidth / 80;
		textParams.bottomMargin = mScreenWidth / 60;
		// The caption text must match mCurOption. changePayOptions keeps the two in step
		// afterwards.
		if (mCurOption == KEY_OPTIONS_WEIXIN)
		{
			mQrText.setText("扫描微信二维码,进行支付");
		}
		else
		{
			mQrText.setText("扫描支付宝二维码,进行支付");
		}
		mQrText.setTextSize(20); // 20sp not dp
		mQrText.setTextColor(Color.WHITE);
		mQrText.setLayoutParams(textParams);
		mQrLayout.addView(mIvQrCode);
		mQrLayout.addView(mQrText);
		mMainLayout.addView(mQrLayout);
		// Calling setContentView from the constructor fixes the dialog's views before onCreate or
		// show runs.
		setContentView(mMainLayout);
	}

	@SuppressLint("NewApi")
	private void setQrCreateBg(View view)
	{
		if (view != null)
		{
			int color = Color.parseColor("#503b67b2");
			GradientDrawable bgDrawable = new GradientDrawable();
			bgDrawable.setColor(color);
			// The radii come in (x, y) pairs for top-left, top-right, bottom-right and
			// bottom-left, so only the two bottom corners are rounded, by 15 px.
			bgDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 15, 15, 15, 15 });
			int sdk = Build.VERSION.SDK_INT;
			// setBackground exists only from API 16 onward, so older devices use the deprecated
			// setBackgroundDrawable.
			if (sdk < 16)
			{
				view.setBackgroundDrawable(bgDrawable);
			}
			else
			{
				view.setBackground(bgDrawable);
			}
		}
	}

	/**
	 * Writes both stored dimensions back into the root's params. The child sizes were computed
	 * from the old width and are not rebuilt, and the window size changes only on the next non-OTT
	 * show().
	 */
	public void setWidth(int width)
	{
		this.mScreenWidth = width;
		ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
		if (layoutParams == null)
		{
			layoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		}
		else
		{
			layoutParams.width = mScreenWidth;
			layoutParams.height = mScreenHeight;
		}
		mMainLayout.setLayoutParams(layoutParams);
	}

	public void setHeight(int height)
	{
		this.mScreenHeight = height;
		ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
		if (layoutParams == null)
		{
			layoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
		}
		else
		{
			layoutParams.width = mScreenWidth;
			layoutParams.height = mScreenHeight;
		}
		mMainLayout.setLayoutParams(layoutParams);
	}

	public void setIsCancelable(boolean cancelable)
	{
		setCancelable(cancelable);
	}

	/**
	 * Non-positive sizes are ignored, which also rules out MATCH_PARENT and WRAP_CONTENT.
	 */
	public void setQrCodeSize(int width, int height)
	{
		if (width > 0 && height > 0)
		{
			if (mIvQrCode != null)
			{
				// the QR image sits inside a LinearLayout
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvQrCode.getLayoutParams();
				if (layoutParams == null)
				{
					layoutParams = new LinearLayout.LayoutParams(width, height);
				}
				else
				{
					layoutParams.width = width;
					layoutParams.height = height;
				}
				mIvQrCode.setLayoutParams(layoutParams);
			}
		}
	}

	public void setQrCodeMargin(int left, int top, int right, int bottom)
	{
		if (mIvQrCode != null)
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvQrCode.getLayoutParams();
			if (layoutParams == null)
			{
				// This fallback sizes the image from the height, while initMainLayout sizes it
				// from the width.
				layoutParams = new LinearLayout.LayoutParams(mScreenHeight / 6, mScreenHeight / 6);
			}
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
			layoutParams.rightMargin = right;
			layoutParams.bottomMargin = bottom;
			mIvQrCode.setLayoutParams(layoutParams);
		}
	}

	/**
	 * A null bitmap is ignored, so this cannot clear the image. clearUp does that.
	 */
	public void setQrCodeBitmap(Bitmap bitmap)
	{
		if (bitmap != null && mIvQrCode != null && mContext != null)
		{
			mIvQrCode.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Putting to an existing key replaces the earlier bitmap without recycling it.
	 */
	public void cacheQrCodeBitmap(int key, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			mQrBitmapCache.put(key, bitmap);
		}
	}
	
	public Bitmap getQrCodeBitmap(int key)
	{
		return mQrBitmapCache.get(key);
	}
	
	public void changePayOptions(int op)
	{
		// Returns early when the option is unchanged. The QR image is never swapped here, so the
		// caller must set the matching bitmap.
		if (mCurOption != op)
		{
			mCurOption = op;
			// Any value other than the two constants is still stored in mCurOption, but the
			// buttons and caption keep their previous look.
			if (op == KEY_OPTIONS_WEIXIN)
			{
				mBtnWeixin.setBackgroundColor(Color.parseColor("#eebd17"));
				mBtnAlipay.setBackgroundColor(Color.parseColor("#00000000"));
				mQrText.setText("扫描微信二维码,进行支付");
			}
			else if (op == KEY_OPTIONS_ALIPAY)
			{
				mBtnAlipay.setBackgroundColor(Color.parseColor("#eebd17"));
				mBtnWeixin.setBackgroundColor(Color.parseColor("#00000000"));
				mQrText.setText("扫描支付宝二维码,进行支付");
			}
		}
	}
	
	public int getCurPayOptions()
	{
		return mCurOption;
	}
	
	public void clearUp()
	{
		// Resets the button colours and caption first. The next line assigns mCurOption again, to
		// the same value.
		changePayOptions(KEY_OPTIONS_WEIXIN);
		mCurOption = KEY_OPTIONS_WEIXIN;
		if (mIvQrCode != null)
		{
			// The image is detached before the cached bitmaps are recycled, so the ImageView never
			// draws a recycled bitmap.
			mIvQrCode.setImageBitmap(null);
		}
		Set<Integer> keys = mQrBitmapCache.keySet();
		for (Integer key : keys)
		{
			Bitmap bm = mQrBitmapCache.get(key);
			if (bm != null)
			{
				bm.recycle();
			}
		}
		// After this, getQrCodeBitmap returns null for every key until bitmaps are cached again.
		mQrBitmapCache.clear();
	}
	
	/**
	 * Passing KEY_OPTIONS_WEIXIN or KEY_OPTIONS_ALIPAY focuses the matching button. This throws if
	 * called after realse.
	 */
	public void setViewFocus(int id)
	{
		View theView = mMainLayout.findViewById(id);
		if (theView != null)
		{
			theView.requestFocus();
		}
	}
	
	/**
	 * Only stores the listener. The buttons received their listener during construction.
	 */
	public void setViewClickListener(View.OnClickListener listener)
	{
		this.mClickListener = listener;
	}
	
	/**
	 * Drops the references to the root and the image. After this, the setQrCode* methods do
	 * nothing, while setWidth, setHeight and setViewFocus would throw a NullPointerException.
	 */
	public void realse()
	{
		if (mIvQrCode != null)
		{
			mIvQrCode = null;
		}
		if (mMainLayout != null)
		{
			mMainLayout = null;
		}
	}
}
