/*
 * Static helpers that find a child view by id in an Activity or a View and set its layout,
 * background, click listener or text. Most setters return silently when an argument is null, the
 * id is not found or the view has the wrong type, so a bad id fails without an error.
 */
package com.torrono.ott.lib.universal.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 针对View的通用静态方法类
 *
 */
public class ViewUtil {
	
	public static void setViewLayout(Activity activity, int id, Rect margin) {
		View widget = activity.findViewById(id);
		// No null check here, so an unknown id throws. The rect is passed as absolute left, top,
		// right and bottom edges in the parent's coordinates, not as margins.
		widget.layout(margin.left, margin.top, margin.right, margin.bottom);
		widget.invalidate();
	}

	public static Rect getViewLayout(Activity activity, int id) {
		Rect margin = new Rect();
		View widget = activity.findViewById(id);
		// Fills the rect with the visible part of the view in its own coordinates, so left and top
		// are 0 for a fully visible view. This is not the parent-relative form that setViewLayout
		// expects.
		widget.getLocalVisibleRect(margin);
		return margin;
	}

	public static void setViewbackgroundRes(Context context, View view, int resDraw) {
		if (context == null || view == null) {
			return;
		}
		Resources r = context.getResources();
		if (r != null) {
			// The resource is decoded from its raw stream into a bitmap drawable, and the finally
			// block closes the stream whether or not decoding succeeds.
			InputStream is = r.openRawResource(resDraw);
			try {
				BitmapDrawable bmpDraw = (BitmapDrawable) BitmapDrawable.createFromStream(is, null);
				// A null result from decoding leaves the current background unchanged.
				if (bmpDraw != null) {
					view.setBackgroundDrawable(bmpDraw);
				}
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setViewClickListener(Activity activity, int id, View.OnClickListener clickL) {
		if (activity == null || clickL == null) {
			return;
		}
		View widget = activity.findViewById(id);
		if (widget != null) {
			widget.setOnClickListener(clickL);
		}
	}

	/**
	 * findViewById on a View searches that view and its descendants.
	 */
	public static void setViewClickListener(View view, int id, View.OnClickListener clickL) {
		if (view == null || clickL == null) {
			return;
		}
		View widget = view.findViewById(id);
		if (widget != null) {
			widget.setOnClickListener(clickL);
		}
	}

	public static void setTextViewString(Activity activity, int id, String label) {
		if (label == null || activity == null) {
			return;
		}
		View view = activity.findViewById(id);
		// EditText extends TextView, so this also sets text on an EditText.
		if (view != null && view instanceof TextView) {
			((TextView) view).setText(label);
		}
	}

	/**
	 * Unlike the String overload, there is no null label to reject; an unknown string id throws
	 * Resources.NotFoundException.
	 */
	public static void setTextViewString(Activity activity, int id, int resLabel) {
		if (activity == null) {
			return;
		}
		View view = activity.findViewById(id);
		if (view != null && view instanceof TextView) {
			((TextView) view).setText(activity.getResources().getString(resLabel));
		}
	}

	public static void setTextViewString(View view, int id, String label) {
		if (label == null || view == null) {
			return;
		}
		View childView = view.findViewById(id);
		if (childView != null && childView instanceof TextView) {
			((TextView) childView).setText(label);
		}
	}
	
	public static void setTextViewString(View view, int id, int resLabel) {
		if (view == null) {
			return;
		}
		View childView = view.findViewById(id);
		if (childView != null && childView instanceof TextView) {
			// Resolves the string through the parent view's context.
			if (view.getContext() != null) {
				((TextView) childView).setText(view.getContext().getResources().getString(resLabel));
			}
		}
	}

	public static void setEditTextString(Activity activity, int id, String label) {
		if (activity == null || label == null) {
			return;
		}
		View view = activity.findViewById(id);
		// Only an EditText is accepted here; a plain TextView with this id is left untouched.
		if (view != null && view instanceof EditText) {
			((EditText) view).setText(label);
		}
	}

	public static void setEditTextString(Activity activity, int id, int resLabel) {
		if (activity == null) {
			return;
		}
		View view = activity.findViewById(id);
		if (view != null && view instanceof EditText) {
			((EditText) view).setText(activity.getResources().getString(resLabel));
		}
	}
	
	public static void setEditTextString(View view, int id, String label) {
		if (view == null || label == null) {
			return;
		}
		View childView = view.findViewById(id);
		if (childView != null && childView instanceof EditText) {
			((EditText) childView).setText(label);
		}
	}
	
	public static void setEditTextString(View view, int id, int resLabel) {
		if (view == null) {
			return;
		}
		View childView = view.findViewById(id);
		if (childView != null && childView instanceof EditText) {
			if (view.getContext() != null) {
				((EditText) childView).setText(view.getContext().getResources().getString(resLabel));
			}
		}
	}
}
