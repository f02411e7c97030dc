/*
 * Checks the log setup that the application's start runs. Files in LutongCache are kept or removed
 * by the date in their names, and an LTLog call is written, with its level and tag, to the file
 * named for today.
 */
package com.torrono.ott.lib.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrono.ott.lib.log.utils.FileUtil;
import com.torrono.ott.lib.universal.web.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's start sets up the log lib; LTLog writes the day's file in LutongCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LogConfigTest {

    /**
     * Gives the local date daysAgo days back as yyyy-MM-dd, the name stem of a day's file. For
     * example, 1 subtracts 86,400,000 ms once. The long literal keeps daysAgo times a day in long,
     * so the product cannot overflow int.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void startRemovesOldLogsAndLtLogWritesTodaysFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(FileUtil.getRootDir(app) + "LutongCache");
        assertTrue(dir.isDirectory());

        // Files are aged by the date in their name; the next start keeps 3 days and a file without one.
        File old = new File(dir, day(4) + ".txt");
        File recent = new File(dir, day(1) + ".txt");
        File undated = new File(dir, "notes.txt");
        assertTrue(old.createNewFile() && recent.createNewFile() && undated.createNewFile());
        // The start runs again after the files exist, because the cleanup happens during the
        // start.
        app.onCreate();
        assertFalse(old.exists());
        assertTrue(recent.exists() && undated.exists());

        LTLog.i("LogConfigTest", "hello log file");
        File today = new File(dir, day(0) + ".txt");
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s because the line may be written after the call returns. The loop
        // ends on the text or the timeout, and if the text never came the read below fails.
        while (!(today.exists() && new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8)
                .contains("hello log file")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checks the I/ level and the tag written before the message, not only the message text.
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).contains("I/LogConfigTest"));
    }
}
