package com.torrono.lib.app.compat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torrono.ott.lib.animation.IAnimationCallback;
import com.torrono.ott.lib.grade.IGradeCallback;
import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

import ott.torrono.ott.lib.web.original.OriginalWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The karaoke screen's host for tests: an Activity whose content is the main FrameLayout, with
 * the grade, animation and musicDisc bridges made as BLKGActivity.initJavaInterface makes them.
 */
final class KaraokeHost {
    final Activity activity;
    final FrameLayout main;
    final JsPlayer player;
    /** The score's way to the page, as BLKGActivity hands it to JsGrade. */
    final IGradeCallback gradeCallback;
    final JsGrade grade;
    final JsAnimation animation;
    final JsMusicDisc musicDisc;

    KaraokeHost() {
        // Robolectric's own runner of view animations would spin the looper on GradeView's endless ones
        ShadowView.setUseRealViewAnimations(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        main = new FrameLayout(activity);
        activity.setContentView(main);
        OriginalWebView web = new OriginalWebView(activity);
        main.addView(web.getView());
        player = JsPlayer.getInstance(activity, BaseConfig.CHANNEL_CODE,
                JsExecutor.getInstance(web, "http://cdn.example/lmwc-res/login.html").getIMediaCallback(), main, new ProgressBar(activity));
        gradeCallback = data -> activity.runOnUiThread(() -> web.loadUrl("javascript:Epg.onGradeCallback('" + data + "');"));
        grade = JsGrade.getInstance(activity, player.mMediaPlayer, gradeCallback, main);
        animation = JsAnimation.getInstance(activity, new IAnimationCallback() {
        }, main);
        musicDisc = JsMusicDisc.getInstance(activity, main);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
    }
}
