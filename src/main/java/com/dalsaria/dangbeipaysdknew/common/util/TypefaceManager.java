/*
 * Loads a Typeface from an app asset through one shared instance, returning null instead of
 * throwing when loading fails.
 */
package com.dalsaria.dangbeipaysdknew.common.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceManager {

    private static final String TAG = TypefaceManager.class.getSimpleName();

    private TypefaceManager() {

    }

    public static TypefaceManager getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        /**
         * Created when Holder is first touched, which class initialization makes happen once, on
         * the first getInstance call.
         */
        private static TypefaceManager INSTANCE = new TypefaceManager();
    }

    public Typeface loadTypeface(AssetManager assetManager, String assetsFileName) {
        Typeface typeface = null;
        try {

                // Any Throwable is swallowed here, errors included, so callers must check for a
                // null result.
                typeface = Typeface.createFromAsset(assetManager, assetsFileName);

        } catch (Throwable e) {
        }

        return typeface;
    }

}
