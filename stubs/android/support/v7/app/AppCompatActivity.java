/*
 * Stand-in for appcompat-v7's AppCompatActivity (the support library is served only as an AAR,
 * which Maven can't put on a class path). The project's screens use nothing AppCompat adds, so
 * it is a plain Activity and needs no AppCompat theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
