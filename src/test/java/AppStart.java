/*
 * Launches an activity under Robolectric and drives it from system properties, printing what
 * happens. start sets up storage, a silent microphone and an optional USB HID report, builds the
 * activity, then runs an optional script of key presses, waits, link follows and method calls.
 * Each step ends with settle, which idles the main looper for a span of real time and prints each
 * new page load, server request and released Lua function once, using the printed, served and
 * answered fields. After each script line, start brings up newly started screens, destroys
 * finished ones and delivers the speech once. Finally it prints every window's view tree and can
 * draw the windows into a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.android.internal.policy.DecorView;
import com.torrono.lib.app.Screens;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import standin.Device;
import standin.StandInTest;

/**
 * Starts the app the way Android would, with Robolectric as the host and the stand-in server
 * behind the JVM's HTTP proxy setting. Not part of the default test run:
 * mvn -q test -Dtest=AppStart [-Dstart.activity=<class>] [-Dstart.url=<page>] [-Dstart.calls=<file>]
 * [-Dstart.ms=<simulated ms after launch>] [-Dstart.wait=<real ms per step>] [-Dstart.png=<file>]
 * [-Dstart.hid=<hex input report of a USB HID device attached before launch>] [-Dstart.speech=<words heard once the app listens>]
 * The device's part for media and keys comes from standin.Device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {AppStart.RecordingWebView.class, Screens.OpenedUsbManager.class,
        Device.Decoder.class, Device.Screen.class, Device.Sounds.class, Device.Video.class, Device.Plugins.class})
public class AppStart extends StandInTest {
    // Index of the next URL in RecordingWebView.LOADED that settle has still to print; it only
    // grows, so each load is printed once across all settle calls.
    private int printed;
    // Index of the next entry in server.requests() still to print, kept the same way as printed.
    private int served;
    // Ids of released Lua functions already printed; Set.add returns false for an id seen before,
    // which keeps settle from printing it again.
    private final Set<Integer> answered = new HashSet<>();
    // Set once the speech words have been delivered, so hear acts at most once per run.
    private boolean heard;

    /** Keeps every URL loaded into a WebView; ShadowWebView keeps only the last one. */
    @Implements(WebView.class)
    public static class RecordingWebView extends Device.Web {
        /**
         * Static, so it collects loads from every WebView in the JVM in load order. A
         * copy-on-write list lets settle read it by index while other threads add to it.
         */
        static final List<String> LOADED = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // The URL is recorded before the inherited loadUrl handles it.
            LOADED.add(url);
            super.loadUrl(url, headers);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", stand-in server on port " + server.port());
        // the device's storage: 100 MB free for the app's files, where Robolectric's StatFs reports none
        ShadowStatFs.registerStats(app.getFilesDir(), 25600, 25600, 25600);
        // The property wins over the manifest; when neither names an activity, name is null.
        String name = System.getProperty("start.activity", launcher(app));
        if (name == null) {
            System.out.println("no launcher activity in the manifest and no -Dstart.activity: the application alone is started");
            return;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(app, cls);
        // The page URL goes in only when -Dstart.url is given; otherwise the activity gets no such
        // extra.
        if (System.getProperty("start.url") != null) intent.putExtra("key_web_url", System.getProperty("start.url"));
        System.out.println("activity: " + name);
        // the framework runs view animations as a device would; Robolectric's own runner would spin on an endless one
        ShadowView.setUseRealViewAnimations(true);
        // the microphone hears silence, at the pace of 16-bit mono sound at 44.1 kHz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as recording would take to fill the request: 16-bit mono at
                    // 44.1 kHz is 88200 bytes a second, so a 4410-byte read waits 50 ms. The bytes
                    // in data are left as they are and the full size is reported read.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        String hid = System.getProperty("start.hid");
        // Passes the report's length in bytes, two hex digits each: "0a1b" gives 2.
        if (hid != null) Screens.attachHid(hid.length() / 2);
        Device.remote();
        // setup drives the activity through create, start, resume and making it visible before
        // anything else runs.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        if (hid != null) {
            System.out.println("hid report: " + hid + (Screens.OpenedUsbManager.opened == null ? " (the app opened no USB device)" : ""));
            // The report is fed in only after launch and settle, so the app has had its chance to
            // open the device; parseHex throws IllegalArgumentException for odd-length or non-hex
            // text.
            if (Screens.OpenedUsbManager.opened != null) shadowOf(Screens.OpenedUsbManager.opened).writeIncomingData(HexFormat.of().parseHex(hid));
            settle();
        }
        long ms = Long.getLong("start.ms", 0);
        if (ms > 0) {
            // idleFor moves the simulated clock forward and runs the tasks that fall due; the
            // settle after it then gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // The first WebView found depth-first from the decor view, or null; with null, every
        // script line except key and wait only reports that no WebView is on screen.
        WebView web = find(root, WebView.class);
        String calls = System.getProperty("start.calls");
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        if (calls != null) {
            // Script lines are "key NAME" or "key 19", "wait 500", go("url"), name.method(args) or
            // game Class.method(args). Blank lines and lines starting with # or // are skipped.
            for (String line : Files.readAllLines(Paths.get(calls))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) continue;
                System.out.println("call: " + line);
                if (line.matches("key \\w+")) {
                    String key = line.substring(4);
                    // "key DPAD_UP" reads KeyEvent.KEYCODE_DPAD_UP by reflection; a digits-only
                    // key is taken as the code itself. An unknown name throws NoSuchFieldException
                    // and ends the run.
                    Device.press(key.matches("\\d+") ? Integer.parseInt(key) : KeyEvent.class.getField("KEYCODE_" + key).getInt(null));
                } else if (line.matches("wait \\d+")) {
                    // "wait 500" advances simulated time by 500 ms; substring(5) drops the "wait "
                    // prefix.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(line.substring(5))));
                } else {
                    System.out.println("  -> " + (web == null ? "no WebView on screen" : line.startsWith("go(") ? go(web, line) : call(web, line)));
                }
                settle();
                // as a device would, bring up each screen that the call started
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    System.out.println("started: " + next + " " + next.getExtras());
                    // An intent with no component names no class to build, so it is only printed.
                    if (next.getComponent() == null) continue;
                    Class<?> started;
                    try {
                        started = Class.forName(next.getComponent().getClassName());
                    } catch (ClassNotFoundException e) {
                        System.out.println("  (another apk's screen, a plugin's, is not in this build)");
                        continue;
                    }
                    // Built with the intent that started it, so the new screen sees the same
                    // extras; printWindows with its window token then prints only this screen's
                    // windows.
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(started.asSubclass(Activity.class), next).setup();
                    screens.add(screen);
                    settle();
                    printWindows(screen.get().getWindow().getAttributes().token);
                }
                // as a device would, a started screen that finished goes, and its windows with it
                for (ActivityController<? extends Activity> screen : screens) {
                    // The isDestroyed check keeps a screen from being torn down twice, since
                    // screens keeps every screen ever started.
                    if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
                }
                // Checked after each line because the app may start listening at any step; hear
                // delivers the words only once.
                hear();
            }
        }
        System.out.println("screen" + (activity.isFinishing() ? " (activity finishing)" : "") + ":");
        printWindows(null);
        String png = System.getProperty("start.png");
        if (png != null) {
            // createBitmap rejects a width or height of 0, so a root that was never laid out still
            // gives a 1x1 image.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Windows are drawn in the order Device.windows() gives them, each later one over the
            // earlier ones.
            for (View window : Device.windows()) {
                Rect frame = frame(window);
                canvas.save();
                // A window's views draw from its own origin, so the canvas is shifted to where
                // frame places it on the screen.
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + png + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        }
    }

    // Tries the normal launcher category, then the TV launcher category, and only matches
    // activities in this app's package. It returns the first activity of the first category with
    // any match, or null when neither has one.
    private static String launcher(Context ctx) {
        for (String category : new String[] {Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            if (!found.isEmpty()) return found.get(0).activityInfo.name;
        }
        return null;
    }

    /** Once the app listens for speech, the speech recogniser hears -Dstart.speech's words. */
    private void hear() throws InterruptedException {
        // Acts only on the most recent recognizer, and only after it has been given an intent to
        // listen with.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        String words = System.getProperty("start.speech");
        if (words == null || recognizer == null || shadowOf(recognizer).getLastRecognizerIntent() == null || heard) return;
        heard = true;
        System.out.println("speech heard: " + words);
        // End of speech comes before the results, as a recognizer reports them; the whole
        // -Dstart.speech text is the only result.
        shadowOf(recognizer).triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        shadowOf(recognizer).triggerOnResults(results);
        settle();
    }

    /** Runs the main looper while background threads work, printing each URL loaded meanwhile. */
    private void settle() throws InterruptedException {
        // Runs at least one round and then one every 50 ms until -Dstart.wait ms of real time have
        // passed, about 20 rounds with the default 1000 ms.
        for (long end = System.currentTimeMillis() + Long.getLong("start.wait", 1000); ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each loop starts from the stored index, so only entries added since the last round
            // are printed.
            for (; printed < RecordingWebView.LOADED.size(); printed++) System.out.println("load: " + RecordingWebView.LOADED.get(printed));
            for (; served < server.requests().size(); served++) System.out.println("server: " + server.requests().get(served));
            for (Integer id : Cocos2dxLuaJavaBridge.RELEASED) if (answered.add(id)) System.out.println("lua function " + id + ": " + Cocos2dxLuaJavaBridge.ANSWERS.get(id));
            if (System.currentTimeMillis() >= end) return;
        }
    }

    /** go("url"): the page follows a link; the WebView's client decides first, as for a click, else the WebView loads it. */
    private static Object go(WebView web, String line) {
        // The argument is the text between "go(" and the last ')'; its first value is cast to
        // String, so a non-string argument throws ClassCastException.
        String url = (String) parseArgs(line.substring(3, line.lastIndexOf(')'))).get(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With no client set the WebView loads the URL; with one, the URL is loaded only when
        // shouldOverrideUrlLoading returns false.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        return "followed " + url;
    }

    /**
     * Calls name.method(args) on the object registered under name, as the page would; a line
     * game <class>.<method>(args) calls that static method, as the game (its Lua script through the engine's bridge, or its Java side) calls the game SDK.
     */
    private static Object call(WebView web, String line) throws Exception {
        boolean game = line.startsWith("game ");
        // For game lines the last '.' before '(' splits class from method, so packages keep their
        // dots: "game a.b.C.m(1)" gives class a.b.C and method m. Other lines split at the first
        // '.': "android.show('x')" gives android and show.
        int open = line.indexOf('('), dot = game ? line.lastIndexOf('.', open) : line.indexOf('.');
        String name = line.substring(game ? 5 : 0, dot).trim(), method = line.substring(dot + 1, open).trim();
        // Static calls need no receiver, so target stays null for game lines.
        Object target = game ? null : shadowOf(web).getJavascriptInterface(name);
        if (!game && target == null) return "no object registered as " + name;
        List<Object> args = parseArgs(line.substring(open + 1, line.lastIndexOf(')')));
        // getMethods gives public methods, inherited ones too, in no fixed order. Among overloads
        // with the same name and argument count, the first one whose arguments all convert is
        // called.
        for (Method m : (game ? Class.forName(name) : target.getClass()).getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.size()
                    || !(game ? Modifier.isStatic(m.getModifiers()) : m.isAnnotationPresent(JavascriptInterface.class))) continue;
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), m.getParameterTypes()[i]);
            } catch (IllegalArgumentException e) {
                // A failed conversion only rules out this overload; the loop goes on to the next.
                continue;
            }
            try {
                // Needed because a public method of a non-public class still cannot be invoked by
                // reflection from outside its package.
                m.setAccessible(true);
                Object result = m.invoke(target, values);
                return m.getReturnType() == void.class ? "(void)" : result;
            } catch (InvocationTargetException e) {
                // Only an exception thrown by the called method is printed and turned into a
                // result; other reflection failures propagate and end the run.
                e.getCause().printStackTrace(System.out);
                return "threw " + e.getCause();
            }
        }
        return (game ? "no static method " : "no @JavascriptInterface method ") + method + " taking " + args;
    }

    /** String ("..." or '...'), integer, decimal, boolean and null literals, and arrays of them ([...]). */
    private static List<Object> parseArgs(String s) {
        List<Object> out = new ArrayList<>();
        // Example: "'a', 3, [\"x\"], true" gives ["a", 3L, ["x"], true]; spaces and commas between
        // values are skipped.
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '[') {
                // The text up to the next ']' is parsed as a list of its own and added as one
                // value.
                int j = s.indexOf(']', i);
                out.add(parseArgs(s.substring(i + 1, j)));
                i = j + 1;
            } else if (c == '"' || c == '\'') {
                StringBuilder b = new StringBuilder();
                // Reads up to the next unescaped matching quote; a string with no closing quote
                // throws StringIndexOutOfBoundsException.
                for (i++; s.charAt(i) != c; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        // \n and \t become newline and tab; any other escaped character stands for
                        // itself, so \' gives '.
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
                    }
                    b.append(d);
                }
                out.add(b.toString());
                i++;
            } else {
                // A bare word runs to the next comma, or to the end, and is trimmed.
                int j = s.indexOf(',', i) < 0 ? s.length() : s.indexOf(',', i);
                String w = s.substring(i, j).trim();
                out.add(w.equals("null") ? null : w.equals("true") || w.equals("false") ? (Object) Boolean.valueOf(w)
                        : w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w));
                i = j;
            }
        }
        return out;
    }

    private static Object convert(Object v, Class<?> t) {
        // Null fits any reference type; null for a primitive falls through to the exception below.
        if (v == null && !t.isPrimitive()) return null;
        if (v instanceof String && t == String.class || v instanceof Boolean && (t == boolean.class || t == Boolean.class)) return v;
        // Each element must be a String, or toArray throws ArrayStoreException.
        if (v instanceof List && t == String[].class) return ((List<?>) v).toArray(new String[0]);
        // a name given for an interface: a Java callback of that name, which prints each call it gets
        if (v instanceof String && t.isInterface() && !t.isInstance(v)) {
            return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t}, (p, m, a) -> {
                // toString, equals and hashCode go to the name string, so the proxy prints as its
                // name.
                if (m.getDeclaringClass() == Object.class) return m.invoke(v, a);
                System.out.println("callback " + v + ": " + m.getName() + (a == null ? "()" : Arrays.toString(a)));
                return null;
            });
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            // Long and Double values narrow without a check: 3000000000L becomes -1294967296 as an
            // int, and 2.9 becomes 2.
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        // call catches this to try the next overload.
        throw new IllegalArgumentException(v + " is no " + t.getSimpleName());
    }

    // Depth-first, parent before children, returning the first view of the type, or null when none
    // matches.
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Prints each open window of the activity with that token (null: of every activity), the top one last, with its view tree. */
    private static void printWindows(IBinder token) {
        for (View window : Device.windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (token != null && token != params.token) continue;
            // For an activity's DecorView the owner is its Window's callback, read through the
            // private mWindow field; any other window is named by its own view class.
            Object owner = window instanceof DecorView ? ((Window) ReflectionHelpers.getField(window, "mWindow")).getCallback() : window;
            Rect frame = frame(window);
            System.out.println("  window of " + owner.getClass().getName() + " at " + frame.left + "," + frame.top + ":");
            printTree(window, "    ");
        }
    }

    /** Where the window manager places the window on the screen, by its gravity (Robolectric leaves every window at 0,0). */
    private static Rect frame(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics screen = window.getResources().getDisplayMetrics();
        Rect frame = new Rect();
        // Gravity.apply places the window's laid-out size in the whole screen by gravity and the
        // x, y offsets. With CENTER, a 400x200 window on a 1280x720 screen gets left 440 and top
        // 260.
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.widthPixels, screen.heightPixels), params.x, params.y, frame);
        return frame;
    }

    private static String number(float f) {
        // Whole values print without a decimal part: 3.0f gives "3", 2.5f gives "2.5".
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static void printTree(View v, String indent) {
        StringBuilder b = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // Prints the id's resource name; an id with no resource entry throws
                // NotFoundException and is printed as its number instead.
                b.append(" #" + v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                b.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) b.append(" \"").append(((TextView) v).getText()).append('"');
        // Any visibility other than VISIBLE or INVISIBLE is printed as gone.
        b.append(v.getVisibility() == View.VISIBLE ? " visible" : v.getVisibility() == View.INVISIBLE ? " invisible" : " gone").append(v.isFocused() ? " focused" : "");
        b.append(" ").append(v.getWidth()).append("x").append(v.getHeight()).append(" at ").append(v.getLeft()).append(",").append(v.getTop());
        System.out.println(b.append(" translation ").append(number(v.getTranslationX())).append(",").append(number(v.getTranslationY())));
        // Each level of children is indented two more spaces than its parent.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) printTree(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
