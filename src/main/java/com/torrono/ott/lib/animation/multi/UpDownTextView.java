/*
 * A TextSwitcher that shows a list of strings in turn. setTextList loads the list and rewinds it.
 * startAutoScroll posts a runnable that reposts itself, and every 300 ms it hands the next string
 * to setText. That swaps the two switcher children, one sliding out upward while the other slides
 * in from below. Once the list runs out the runnable stops posting, so the last string stays on
 * screen.
 */
package com.torrono.ott.lib.animation.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torrono.ott.lib.animation.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * One digit of MultiScrollNumber: its texts scroll up into view one after another, in the grade
 * font, and the last one stays.
 */
public class UpDownTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final int SCROLL_TIME = 300;

    private List<String> mTextList = new ArrayList<>();
    private int mIndex;

    /**
     * mIndex moves forward before the repost, and nothing is posted once it reaches the list size,
     * so a list of three strings gives three steps 300 ms apart.
     */
    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            if (mIndex < mTextList.size()) {
                setText(mTextList.get(mIndex++));
                postDelayed(this, SCROLL_TIME);
            }
        }
    };

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // The incoming text moves from one view height below into place, and the outgoing text
        // from its place to one height above. Both take SCROLL_TIME, so each step ends as the next
        // one is posted.
        setInAnimation(scroll(1f, 0f));
        setOutAnimation(scroll(0f, -1f));
    }

    private static Animation scroll(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SCROLL_TIME);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Constants.TF_GRADE_FONT);
        return textView;
    }

    public void setTextList(List<String> textList) {
        mTextList = textList;
        mIndex = 0;
    }

    public void startAutoScroll() {
        // Any pending callback is removed first, so repeated calls keep a single chain running
        // instead of stacking extra steps.
        removeCallbacks(mScroll);
        post(mScroll);
    }

    public void setTextColor(int color) {
        // Both children made by the factory are updated, so whichever one shows the next text
        // already has the colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setTextSize(int size) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
