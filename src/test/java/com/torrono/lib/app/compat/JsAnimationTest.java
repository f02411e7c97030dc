/*
 * Drives the page's animation bridge on a KaraokeHost in native graphics mode, so downloaded PNGs
 * decode to real pixels. A prop becomes a track view, gets a path and a duration, and is started.
 * After the view leaves its parent, the test checks its final translation and a full turn, and
 * expects the score view opened by startGrade to show the prop. A tween view is then given two
 * frame URLs. Its pixels must change between frames, the second frame must be stored under the
 * files directory, and removeView must take the view away.
 */
package com.torrono.lib.app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torrono.ott.lib.animation.grade.GradeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInTest;

/** The page's "animation" object: a prop flies along its path into the score view; frame animations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsAnimationTest extends StandInTest {
    @Test
    public void aTrackFliesItsPathIntoTheScoreViewAndTweenFramesPlay() throws Exception {
        KaraokeHost host = new KaraokeHost();
        // startGrade adds the score view that the flying prop ends in; without it there is no view
        // to land in.
        host.grade.startGrade("http://cdn.example/lmwc-res/ksc/song.ksc");
        String prop = "http://cdn.example/lmwc-res/prop/flower.png";
        // initTrack returns the view id, which is used for every later call and for findViewById.
        int id = host.animation.initTrack(prop, 60, 0);
        host.animation.setPath(id, 100, 600, 1100, 100);
        host.animation.setDuration(id, 1000);
        host.animation.startAnimation(id);
        ImageView track = host.activity.findViewById(id);
        // The track view drops out of its parent when its flight ends, so a null parent marks
        // completion.
        KaraokeHost.await(() -> track.getParent() == null);
        assertEquals(1100, track.getTranslationX(), 0.1);
        assertEquals(100, track.getTranslationY(), 0.1);
        // A rotation of 360 shows the prop made one full turn on the way.
        assertEquals(360, track.getRotation(), 0.1);
        GradeView grade = (GradeView) host.main.getChildAt(host.main.getChildCount() - 1);
        // Child 5 of the score view is the image expected to take the prop once the track lands.
        ImageView props = (ImageView) grade.getChildAt(5);
        KaraokeHost.await(() -> props.getDrawable() != null);

        int tween = host.animation.initTweenImage(0, 0, 64, 36);
        host.animation.setTweenPic(tween, new String[]{"http://cdn.example/lmwc-res/tween/star/1.png", "http://cdn.example/lmwc-res/tween/star/2.png"});
        ImageView frames = host.activity.findViewById(tween);
        KaraokeHost.await(() -> frame(frames) != null);
        int first = frame(frames).getPixel(32, 18);
        // 100 ms of looper time lets the tween advance. The pixel at (32, 18), the centre of the
        // 64x36 view, is compared before and after.
        KaraokeHost.idle(100);
        assertTrue("the next frame shows", frame(frames).getPixel(32, 18) != first);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tween/star/2.png").exists());
        host.animation.removeView(tween);
        assertNull(host.activity.findViewById(tween));
    }

    /** The frame a tween view shows (its files decoded as on a device), or null. */
    private static Bitmap frame(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
