/*
 * Holds a shared Typeface loaded from the grade.TTF asset; the field stays null until initTypeFace
 * runs.
 */
package com.torrono.ott.lib.animation;

import android.content.Context;
import android.graphics.Typeface;

public class Constants {
    public static Typeface TF_GRADE_FONT;

    public static void initTypeFace(Context context) {
        Constants.TF_GRADE_FONT = Typeface.createFromAsset(context.getAssets(), "grade.TTF");
    }
}
