package com.torrono.lib.app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextSwitcher;

import com.torrono.ott.lib.animation.grade.GradeView;
import com.torrono.ott.lib.animation.multi.MultiScrollNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's "grade" object: the live score overlay of the karaoke screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class JsGradeTest {
    @Test
    public void startGradeShowsTheScoreViewThatSetGradeTurnsAndStopGradeRemoves() throws Exception {
        KaraokeHost host = new KaraokeHost();
        host.grade.startGrade("http://cdn.example/lmwc-res/ksc/song.ksc");
        KaraokeHost.idle(0);
        GradeView view = (GradeView) host.main.getChildAt(host.main.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(1042, params.leftMargin);
        assertEquals(43, params.topMargin);
        assertEquals(207, params.width);

        host.grade.setGrade(86);
        KaraokeHost.idle(1000);
        MultiScrollNumber number = (MultiScrollNumber) view.getChildAt(6);
        assertEquals("8", digit(number, 0));
        assertEquals("6", digit(number, 1));

        host.grade.stopGrade();
        KaraokeHost.idle(0);
        assertFalse(view.isAttachedToWindow());
    }

    private static String digit(MultiScrollNumber number, int index) {
        return ((TextView) ((TextSwitcher) number.getChildAt(index)).getCurrentView()).getText().toString();
    }
}
