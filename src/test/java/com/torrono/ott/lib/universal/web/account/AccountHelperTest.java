/*
 * Checks where AccountHelper gets the UUID and device code when its own SharedPreferences are
 * empty. A file in the app's folder on external storage survives a simulated reinstall and fills
 * the prefs again, while a file in key=value form gives empty values. Content providers of sibling
 * packages can supply the device code, which is then saved to both the prefs and the file.
 * freshProcess clears the singleton and the prefs before each test, so no state carries over.
 */
package com.torrono.ott.lib.universal.web.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Where the page's account values come from when the app's own store is empty. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    /** A sibling app of the same maker that shares its device code. */
    public static class SiblingProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Answers any query with one row whose deviceCode names the authority asked, so the
            // test can tell which provider was used.
            MatrixCursor cursor = new MatrixCursor(new String[]{"deviceCode"});
            cursor.addRow(new Object[]{"dev-" + uri.getAuthority()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context app;

    @Before
    public void freshProcess() throws Exception {
        // Marks external storage as mounted, since the account file is kept there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        reinstall();
    }

    /** A reinstall: a new process (no AccountHelper yet) and the app's own data gone; the SD card stays. */
    private void reinstall() throws Exception {
        // mInstance is the static singleton field. Nulling it makes the next getInstance build a
        // new helper, as a new process would.
        Field instance = AccountHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // commit rather than apply, so the clear is done before the next read.
        prefs().edit().clear().commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AccountHelper.KEY_ACCOUNT, Context.MODE_PRIVATE);
    }

    private File accountFile() {
        // The file sits on external storage rather than in the app's private data, which is why it
        // outlasts the reinstall.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + AccountHelper.FILE_ACOUNT);
    }

    @Test
    public void uuidAndDeviceCodeComeBackFromTheCardAfterAReinstall() throws Exception {
        AccountHelper.getInstance(app).setUUID("uuid-1");
        // Returns 1 here, when no device code was held before; compare the 0 at the end of the
        // last test.
        assertEquals(1, AccountHelper.getInstance(app).setDeviceCode("code-1"));
        assertTrue(accountFile().exists());

        reinstall();
        AccountHelper again = AccountHelper.getInstance(app);
        // The values now come from the card file and are copied back into the prefs, as the two
        // checks below show.
        assertEquals("uuid-1", again.getUUID());
        assertEquals("code-1", again.getDeviceCode());
        assertEquals("uuid-1", prefs().getString(AccountHelper.KEY_UUID, ""));
        assertEquals("code-1", prefs().getString(AccountHelper.KEY_DEVICECODE, ""));
    }

    @Test
    public void noFileOrAnUnreadableOneGivesEmptyValues() throws Exception {
        AccountHelper account = AccountHelper.getInstance(app);
        assertEquals("", account.getUUID());

        accountFile().getParentFile().mkdirs();
        // Text in this form is not read as the account file, so both values stay empty and nothing
        // reaches the prefs.
        Files.write(accountFile().toPath(), "UUID=uuid-1".getBytes(StandardCharsets.UTF_8));
        assertEquals("", account.getUUID());
        assertEquals("", account.getDeviceCode());
        assertEquals("", prefs().getString(AccountHelper.KEY_UUID, ""));
    }

    @Test
    public void aSiblingAppsDeviceCodeIsTakenAndKept() throws Exception {
        // Two sibling providers answer; the checks below show that health's code is the one used.
        Robolectric.setupContentProvider(SiblingProvider.class, "com.torrono.ott.health");
        Robolectric.setupContentProvider(SiblingProvider.class, "com.torrono.ott.mxly");
        AccountHelper account = AccountHelper.getInstance(app);
        account.setUUID("uuid-2");

        assertEquals("dev-com.torrono.ott.health", account.getDeviceCode());
        assertEquals("dev-com.torrono.ott.health", prefs().getString(AccountHelper.KEY_DEVICECODE, ""));
        String saved = new String(Files.readAllBytes(accountFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"DEVICECODE\":\"dev-com.torrono.ott.health\"") && saved.contains("\"UUID\":\"uuid-2\""));
        // Once a device code is held, setting another returns 0.
        assertEquals(0, account.setDeviceCode("code-3"));
    }
}
