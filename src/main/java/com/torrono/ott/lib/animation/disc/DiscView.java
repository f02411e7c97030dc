/*
 * RelativeLayout that draws a record disc from a background view and a cover image on top of it.
 * Both children are created only in init, so setCoverUrl needs init to have run first, or ivCover
 * is still null. The cover is loaded with Glide and cut into a circle by CircleTransform.
 */
package com.torrono.ott.lib.animation.disc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torrono.ott.lib.animation.R;
import com.torrono.ott.lib.animation.UiUtils;

/**
 * Description：唱片View
 */
public class DiscView extends RelativeLayout {

    private View         ivMusicDiscBg;
    private ImageView ivCover;

    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * width and height are dp values converted through UiUtils; the cover is 37% of the size with
     * a 31.5% offset, so 31.5 + 37 + 31.5 = 100 centres it; for width 200 the cover is 74 and the
     * margin 63.
     */
    public void init(int width, int height) {
        ivMusicDiscBg = new View(getContext());
        ivMusicDiscBg.setBackgroundResource(R.drawable.music_disc_bg);
        LayoutParams layoutParams = new LayoutParams(dimen2px(width), dimen2px(height));
        ivCover = new ImageView(getContext());

        LayoutParams layoutParams1 = new LayoutParams(dimen2px((float) (width*0.37)), dimen2px((float) (height*0.37)));
        // The top margin is also computed from width.
        layoutParams1.setMargins(dimen2px((float) (width*0.315)), dimen2px((float) (width*0.315)), 0, 0);
        addView(ivMusicDiscBg, layoutParams);
        // The cover is added second, so it is drawn above the disc background.
        addView(ivCover, layoutParams1);
    }

    public void setCoverUrl(String coverUrl) {
        Glide.with(getContext()).load(coverUrl)
        .centerCrop().transform(new BitmapTransformation[]{new CircleTransform(getContext())}).into(ivCover);
    }


    /**
     * Converts a dp value to pixels for this view's context.
     */
    public int dimen2px(float dimensionDp){
        return UiUtils.dimen2px(getContext(), dimensionDp);
    }

}
