/*
 * Drives the musicDisc bridge on a KaraokeHost. The disc is placed from the init arguments and
 * shows a downloaded cover, which must be cut to a circle. It turns while rotating, returns to
 * zero on reset and leaves the layout on hide. Native graphics mode lets the cover be drawn into a
 * real bitmap for the alpha checks.
 */
package com.torrono.lib.app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.ott.lib.animation.disc.DiscView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInTest;

/** The page's "musicDisc" object: the turning record with the song's cover, cut round. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsMusicDiscTest extends StandInTest {
    @Test
    public void theDiscShowsARoundCoverAndTurns() throws Exception {
        KaraokeHost host = new KaraokeHost();
        host.musicDisc.initMusicDisc(758, 758, 262, -379, 262, 0);
        // The disc is child 0 of main, inserted ahead of the web view.
        DiscView disc = (DiscView) host.main.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) disc.getLayoutParams();
        assertEquals(262, params.leftMargin);
        // The negative top margin is kept as given, so part of the disc lies above the top edge.
        assertEquals(-379, params.topMargin);

        host.musicDisc.showMusicDisc("http://cdn.example/lmwc-res/cover/song.png");
        ImageView cover = (ImageView) disc.getChildAt(1);
        KaraokeHost.await(() -> cover.getDrawable() != null);
        Drawable round = cover.getDrawable();
        Bitmap pixels = Bitmap.createBitmap(round.getIntrinsicWidth(), round.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        round.setBounds(0, 0, pixels.getWidth(), pixels.getHeight());
        round.draw(new Canvas(pixels));
        // Drawing the cover into an ARGB bitmap exposes its alpha; shifting right by 24 keeps only
        // the alpha byte. A transparent corner and an opaque centre together show the round cut.
        assertEquals(0, pixels.getPixel(0, 0) >>> 24);
        assertEquals(0xff, pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2) >>> 24);

        host.musicDisc.startRotate();
        // 1250 ms of looper time lets the rotation move past 0.
        KaraokeHost.idle(1250);
        assertTrue(disc.getRotation() > 0);
        host.musicDisc.stopRotate();
        host.musicDisc.resetRotate();
        // stopRotate followed by resetRotate brings the rotation back to exactly 0.
        assertEquals(0, disc.getRotation(), 0);
        host.musicDisc.hideMusicDisc();
        assertNull(disc.getParent());
    }
}
