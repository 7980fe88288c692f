package a.a.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report kits' starter (shrunk name {@code f}): {@code a(Context, kit)}
 * starts the kit for the application. No report is sent anywhere.
 */
public class f {
    public static void a(Context context, com.a.a.a_2 kit) {
        Log.i("Fabric", "crash-report kit started for " + context.getPackageName());
    }
}
