package standin;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.dralerio.droidplugin.pm.PluginManager;

/**
 * The device's part for media and keys, which Robolectric leaves out. AppStart and the player tests
 * list these shadows in their @Config (a WebView recorder extends Web). A media source that answers
 * (a file or resource that exists, an HTTP URL whose server answers 200) is prepared at once and
 * plays for MEDIA_MS; one that doesn't gives the decoder's error after prepareAsync. Attached
 * SurfaceViews get their surface, SoundPool loads complete, and a VideoView plays through them. The
 * WebView measures, takes the focus and hands keys on as the browser does; remote() puts the box out
 * of touch mode, and press() sends a remote key through the window that has the focus. Plugins plays
 * DroidPlugin's hook of the app's PackageManager.
 */
public final class Device {
    /** How long every source that answers plays. */
    public static final int MEDIA_MS = 10_000;

    private Device() {
    }

    /** Whether the source answers: an HTTP URL whose server says 200, a resource or a file that exists (a source without a scheme is a file path). */
    public static boolean answers(String source) {
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(2000);
                c.setReadTimeout(2000);
                try {
                    return c.getResponseCode() == 200;
                } finally {
                    c.disconnect();
                }
            }
            Uri uri = Uri.parse(source);
            if ("android.resource".equals(uri.getScheme())) {
                Resources res = RuntimeEnvironment.getApplication().getResources();
                String last = uri.getLastPathSegment();
                int id = last.matches("\\d+") ? Integer.parseInt(last) : res.getIdentifier(last, uri.getPathSegments().get(0), uri.getAuthority());
                res.openRawResource(id).close();
                return true;
            }
            return uri.getScheme() != null && !"file".equals(uri.getScheme()) || new File(uri.getPath()).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The box has a remote and no touch screen: call before the launch, so the focus goes where the app asks. */
    public static void remote() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
    }

    /**
     * Presses a remote key, down then up, as the box delivers it: the window manager gives the focus to
     * the top window that takes it (a dialog, or a screen started last), and the key passes that
     * window's input stages, so the arrows also move the focus from view to view.
     */
    public static void press(int keyCode) {
        List<View> windows = windows();
        View root = null;
        for (View w : windows) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 && w.isShown()) root = w;
        }
        for (View w : windows) {
            if (w.hasWindowFocus() != (w == root)) ((ShadowViewRootImpl) Shadow.extract(w.getViewRootImpl())).callWindowFocusChanged(w == root);
        }
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Every window that is open, the top one last, as the window manager stacks them: each activity's
     * windows (its own, then its dialogs) over those of the activities that were there before it.
     */
    public static List<View> windows() {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        List<IBinder> tokens = new ArrayList<>();
        for (View w : windows) {
            if (!tokens.contains(token(w))) tokens.add(token(w));
        }
        windows.sort(Comparator.comparingInt((View w) -> tokens.indexOf(token(w))).thenComparingInt(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type));
        return windows;
    }

    /** The activity that a window belongs to. */
    private static IBinder token(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).token;
    }

    /** The browser's view: it fills the space that its layout gives it, holds the focus and hands keys to its listener. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        @RealObject
        private WebView web;

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            Shadow.directlyOn(web, View.class, "setMeasuredDimension", ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                    ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.directlyOn(web, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                    ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previous) {
            return Shadow.directlyOn(web, ViewGroup.class, "requestFocus", ClassParameter.from(int.class, direction), ClassParameter.from(Rect.class, previous));
        }

        @Implementation
        protected View findFocus() {
            return Shadow.directlyOn(web, ViewGroup.class, "findFocus");
        }

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            return Shadow.directlyOn(web, ViewGroup.class, "dispatchKeyEvent", ClassParameter.from(KeyEvent.class, event));
        }
    }

    /** The decoder: knows every source by whether it answers. */
    @Implements(MediaPlayer.class)
    public static class Decoder extends ShadowMediaPlayer {
        @Override
        public void doSetDataSource(DataSource source) {
            String s = ReflectionHelpers.getField(source, "dataSource");
            addMediaInfo(source, answers(s) ? new MediaInfo(MEDIA_MS, 0) : new MediaInfo(0, -1));
            super.doSetDataSource(source);
        }

        @Implementation
        protected void prepareAsync() {
            super.prepareAsync();
            if (getMediaInfo().getPreparationDelay() < 0) {
                postEvent((mp, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            }
        }
    }

    /** A SurfaceView gets its surface once it is attached to the window. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        @RealObject
        private SurfaceView surface;

        @Implementation
        protected void onAttachedToWindow() {
            post(() -> {
                if (!surface.isAttachedToWindow()) {
                    return;
                }
                for (SurfaceHolder.Callback c : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    c.surfaceCreated(getFakeSurfaceHolder());
                    c.surfaceChanged(getFakeSurfaceHolder(), PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
                }
            });
        }
    }

    /** SoundPool loads complete: a file that exists or a resource. */
    @Implements(SoundPool.class)
    public static class Sounds extends ShadowSoundPool {
        @Implementation
        protected int load(String path, int priority) {
            int id = super.load(path, priority);
            post(() -> notifyPathLoaded(path, new File(path).exists()));
            return id;
        }

        @Implementation
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            post(() -> notifyResourceLoaded(resId, true));
            return id;
        }
    }

    /** A VideoView is its own code over the decoder, once its surface comes. */
    @Implements(VideoView.class)
    public static class Video extends Screen {
    }

    /**
     * DroidPlugin's hook of the app's PackageManager (its library half is the PluginManager stand-in in stubs/): a
     * plugin that the PluginManager holds is an installed package, launched at its apk's launcher Activity; every
     * other package is answered as before.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class Plugins extends ShadowApplicationPackageManager {
        private static PackageInfo plugin(String packageName) {
            try {
                return PluginManager.getInstance().getPackageInfo(packageName, 0);
            } catch (RemoteException e) {
                return null;
            }
        }

        @Implementation
        protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            PackageInfo plugin = plugin(packageName);
            return plugin != null ? plugin : super.getPackageInfo(packageName, flags);
        }

        @Implementation
        protected Intent getLaunchIntentForPackage(String packageName) {
            PackageInfo plugin = plugin(packageName);
            if (plugin == null) {
                return super.getLaunchIntentForPackage(packageName);
            }
            for (PackageParser.Activity activity : ShadowPackageParser.callParsePackage(Paths.get(plugin.applicationInfo.sourceDir)).activities) {
                for (PackageParser.ActivityIntentInfo filter : activity.intents) {
                    if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
                                .setClassName(packageName, activity.className).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
            return null;
        }
    }
}
