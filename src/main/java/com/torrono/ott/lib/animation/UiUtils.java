package com.torrono.ott.lib.animation;

import android.content.Context;

import com.torrono.ott.lib.universal.common.util.DisplayUtil;

/**
 * Size conversion for the animation views: the same design-pixel scaling as DisplayUtil.
 */
public class UiUtils {

    public static int dimen2px(Context context, float designPx) {
        return DisplayUtil.dimen2px(context, designPx);
    }
}
