/*
 * Scales layout sizes from the design size in PayConfig to the real screen, using the pixel width
 * and height that initScreen stores in static fields. initScreen must run first; until then both
 * sizes are 0 and every scale method returns 0.
 */
package com.dalsaria.dangbeipaysdknew.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 按设计尺寸与屏幕尺寸的比例缩放像素值
 */

public class ScreenAdapter {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void initScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Heights of 672 and 1008 are treated as 720 and 1080 before any scaling.
        if (screenHeight == 672) {
            screenHeight = 720;
        } else if (screenHeight == 1008) {
            screenHeight = 1080;
        }
    }

    /**
     * @param size 像素值
     * @return 按照宽度比例放大或缩小后的像素值
     */
    public static int scaleWidth(int size) {
        screenWidth = screenWidth;
        screenHeight = screenHeight;
        PayConfig.designWidth = PayConfig.designWidth;

        // Multiplying before dividing keeps precision, but the product has to fit in an int; the
        // division then truncates, e.g. width 1280 and size 100 give 128000 / 1920 = 66.
        int scaleSize =screenWidth*size/(PayConfig.designWidth);
        return scaleSize;
    }

    /**
     * @param size 像素值
     * @return 按照高度比例放大或缩小后的像素值
     */
    public static int scaleHeight(int size) {
        return screenHeight * size / (PayConfig.designHeight);
    }

    /**
     * @param size 像素值
     * @return 按照宽度、高度中小比例放大或缩小后的像素值
     */
    public static int scaleMin(int size) {
        // Takes the smaller side at both ends, e.g. a 1280 by 720 screen with size 30 gives 720 *
        // 30 / 1080 = 20.
        return Math.min(screenWidth, screenHeight) * size / Math.min(PayConfig.designWidth, PayConfig.designHeight);
    }

}
