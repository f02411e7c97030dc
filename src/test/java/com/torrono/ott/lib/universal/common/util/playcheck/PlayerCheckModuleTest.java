/*
 * Starts the playback self check on a cover image address and advances the main looper past the
 * 3-second count. It then decodes the javascript: call passed to the callback. The single-quoted
 * argument is unescaped by jsString and parsed as JSON. Its deviceInfo field is itself a JSON
 * string, so it is parsed again and compared with Build's model and SDK level.
 */
package com.torrono.ott.lib.universal.common.util.playcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import standin.StandInTest;

/** The playback self check: after its 3-s speed count the page's mediaPlayCheckInfo gets the device, network and CDN state. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCheckModuleTest extends StandInTest {
    @Test
    public void thePageCallCarriesTheDeviceJson() {
        // A static field, so this address stays set for later tests in the same process.
        PlayerCheckModule.currenUrl = "http://" + StandInServer.RES + "video/cover.png";
        AtomicReference<String> call = new AtomicReference<>();
        PlayerCheckModule.getInstance(RuntimeEnvironment.getApplication()).collectPlayerCheckInfo(call::set);
        // Advances the main looper's clock by 3 s, so the timed count ends without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String prefix = "javascript:mediaPlayCheckInfo('";
        assertTrue(call.get(), call.get().startsWith(prefix) && call.get().endsWith("')"));
        // Cuts off the prefix and the two closing characters, quote and parenthesis, before
        // unescaping.
        JsonObject info = JsonParser.parseString(jsString(call.get().substring(prefix.length(), call.get().length() - 2))).getAsJsonObject();
        JsonObject device = JsonParser.parseString(info.get("deviceInfo").getAsString()).getAsJsonObject();
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals(Build.VERSION.SDK_INT, device.get("sdkVersion").getAsInt());
        assertEquals(0, info.get("cdnConnectState").getAsInt());
    }

    /** The text that the page's JavaScript reads from this single-quoted string literal. */
    private static String jsString(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A bare single quote would end the JavaScript literal early, so every quote inside
            // must arrive escaped.
            assertTrue("the quote ends the literal at " + i, c != '\'');
            if (c == '\\') {
                // After a backslash, the next character says what is meant. Any escaped character
                // other than u, n, r or t, such as \' or \\, stands for itself.
                c = literal.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n' || c == 'r' || c == 't') {
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : '\t';
                }
            }
            text.append(c);
        }
        return text.toString();
    }
}
