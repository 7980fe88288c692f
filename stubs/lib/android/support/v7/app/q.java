package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity (shrunk name {@code q}), the base of the
 * app's screens. The platform Activity already gives everything the app calls on it.
 */
public class q extends Activity {
}
