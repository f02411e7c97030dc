package com.torrono.ott.lib.universal.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size conversions. Layouts are designed for a 1280x720 screen: dimen2px scales such a design
 * pixel to the real screen width.
 */
public class DisplayUtil {
    private static final float DESIGN_WIDTH = 1280f;

    public static int dimen2px(Context context, float designPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(designPx * metrics.widthPixels / DESIGN_WIDTH);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
