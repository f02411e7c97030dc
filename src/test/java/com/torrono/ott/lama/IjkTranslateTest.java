package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.torrono.lib.app.compat.JsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 6: the page moves the ijkplayer window from where it last placed it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class IjkTranslateTest extends LamaScreen {
    @Test
    public void translateStartsFromThePlacedWindow() {
        LAMAActivity activity = launch(new Intent());
        JsPlayer mp = (JsPlayer) web(activity).getJavascriptInterface("mp");
        mp.initJsPlayer(1);
        mp.initMediaPlayer("http://cdn.example/lmwc-res/video/a.mp4", 640, 360, 320, 180);
        idle(0);

        mp.setSurfaceView(100, 60, 640, 360);
        mp.translate(40, 20, 300);
        idle(0);
        SurfaceView surface = (SurfaceView) activity.mFlMain.getChildAt(0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(140, place.leftMargin);
        assertEquals(80, place.topMargin);
    }
}
