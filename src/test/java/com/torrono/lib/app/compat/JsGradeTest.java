/*
 * Starts the grade bridge on a KaraokeHost and follows the score view it adds as the last child of
 * the main layout. The test checks where the view is placed, how setGrade turns its digits, and
 * that stopGrade removes it. Looper time is advanced only through KaraokeHost.idle, so the digit
 * animations run in fixed steps.
 */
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
        // The score view is the child added last to main, after the web view.
        GradeView view = (GradeView) host.main.getChildAt(host.main.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // These are the expected margins and width in the 1280x720 mdpi configuration set on the
        // class.
        assertEquals(1042, params.leftMargin);
        assertEquals(43, params.topMargin);
        assertEquals(207, params.width);

        host.grade.setGrade(86);
        KaraokeHost.idle(1000);
        // Child 6 of the score view holds the number, and each of its digits is a TextSwitcher.
        MultiScrollNumber number = (MultiScrollNumber) view.getChildAt(6);
        assertEquals("8", digit(number, 0));
        assertEquals("6", digit(number, 1));
        // the digits turn in place (each turn shows the other view of its switcher), the units 200 ms after the tens
        TextSwitcher tens = (TextSwitcher) number.getChildAt(0), units = (TextSwitcher) number.getChildAt(1);
        host.grade.setGrade(97);
        KaraokeHost.idle(0);
        // Right after 97 the tens switcher has already flipped to view 0, while the units still
        // show view 1.
        assertEquals(0, tens.getDisplayedChild());
        assertEquals(1, units.getDisplayedChild());
        KaraokeHost.idle(200);
        // The units flip to view 0 once the further 200 ms have passed.
        assertEquals(0, units.getDisplayedChild());
        // one digit more: the views are built anew
        host.grade.setGrade(100);
        KaraokeHost.idle(1000);
        // 100 has three digits, so the number now holds three switchers, the first showing 1.
        assertEquals(3, number.getChildCount());
        assertEquals("1", digit(number, 0));

        host.grade.stopGrade();
        KaraokeHost.idle(0);
        // Once the looper runs, stopGrade has detached the score view from the window.
        assertFalse(view.isAttachedToWindow());
    }

    private static String digit(MultiScrollNumber number, int index) {
        // Reads the text of the view that a digit's switcher currently shows.
        return ((TextView) ((TextSwitcher) number.getChildAt(index)).getCurrentView()).getText().toString();
    }
}
