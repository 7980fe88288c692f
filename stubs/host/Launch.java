package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.ContactsProvider;
import ru.weldenor.intellicidmobile.MainDef;

/**
 * The host's launcher, run as {@code mvn -q test -Dtest=Launch}: starts the app under Robolectric
 * the way a phone's launcher does (MAIN/LAUNCHER intent to MainDef), with the device's contacts
 * from stubs/device; runs each service and opens each screen that the app starts, and prints what
 * the screen in front shows. With {@code -Dlaunch.input=FILE} (a file or a named pipe) it then
 * takes one action a line, printing the screen after each: {@code type ID TEXT},
 * {@code click ID} (a view of the screen or of its dialog, such as button1), {@code click ID N}
 * (row N of a list, or choice N of a dialog's list, select_dialog_listview), {@code pull ID} (a
 * pull down on a pull-to-refresh layout), {@code tab TAG} (tag1, tag3, tag4), {@code back},
 * {@code restart} (the app's screens closed as by swiping it away, then its icon tapped; the
 * process and its static fields stay), and what the phone hands the app: {@code push JSON} (a push message's "incoming" payload),
 * {@code call ringing NUMBER}, {@code call idle NUMBER}. Screens are kept as a phone's back stack,
 * each broadcast goes to a new instance of each receiver that the manifest declares for it, and
 * an intent that no screen of the app takes is printed, as are the addresses WebViews load.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Activity front;
    private int toasts;

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), MainDef.class.getName());
        open(intent);
        settle();
        String input = System.getProperty("launch.input");
        if (input == null) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] words = line.trim().split(" ", 3);
                View view = !screens.isEmpty() && words[0].matches("type|click|pull") ? find(words[1]) : null;
                if (words[0].equals("restart")) { // as the app swiped from the recent apps, then its icon tapped
                    for (ActivityController<? extends Activity> screen : screens) screen.get().finish();
                    close();
                    open(intent);
                } else if (screens.isEmpty() && !words[0].equals("push") && !words[0].equals("call")) continue;
                else if (words[0].matches("type|click|pull") && view == null) {
                    System.out.println("-- no view " + words[1] + " on the screen");
                    continue;
                } else if (words[0].equals("back")) front.onBackPressed();
                else if (words[0].equals("type")) type((TextView) view, words.length > 2 ? words[2] : "");
                else if (words[0].equals("click") && words.length > 2) tap((AdapterView<?>) view, Integer.parseInt(words[2]));
                else if (words[0].equals("click")) view.performClick();
                else if (words[0].equals("pull")) pull(view);
                else if (words[0].equals("push")) deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("incoming", line.trim().substring(5)));
                else if (words[0].equals("call")) deliver(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_STATE, words[1].toUpperCase()).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, words[2]));
                else if (words[0].equals("tab")) ((TabHost) front.findViewById(android.R.id.tabhost)).setCurrentTabByTag(words[1]);
                else continue;
                settle();
            }
        }
    }

    /** As a user does: taps into the field (the host keeps its own record of the focus), then types. */
    private void type(TextView field, String text) {
        field.requestFocus();
        Shadows.shadowOf(front).setCurrentFocus(field);
        field.setText(text);
    }

    /** The view of that id name (the app's, else Android's) in the dialog shown, else on the screen. */
    private View find(String name) {
        int id = front.getResources().getIdentifier(name, "id", front.getPackageName());
        if (id == 0) id = front.getResources().getIdentifier(name, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : front.findViewById(id);
    }

    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** A finger down near the top of the view, then moved most of the way down, then up. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** As a phone does for a receiver declared in the manifest: a new instance for each broadcast. */
    public static void deliver(Context context, Intent intent) throws Exception {
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0))
            Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance()
                    .onReceive(context, intent);
    }

    /** Puts a new screen in front of the others, which stop under it; one opened with NO_HISTORY finishes then. */
    private void open(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (below != null) {
            below.stop();
            if ((below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) below.get().finish();
        }
        screens.add(screen);
        front = screen.get();
    }

    /** Ends the screens that finished; the one then in front comes back. */
    private void close() {
        if (screens.isEmpty()) return;
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) continue;
            if (screens.get(i) == top) top.pause().stop();
            screens.remove(i).destroy();
        }
        if (screens.isEmpty() || screens.get(screens.size() - 1) == top) return;
        front = screens.get(screens.size() - 1).restart().resume().get();
    }

    /** What the app hands to an app outside it: action, address and extras. */
    private static String describe(Intent intent) {
        StringBuilder line = new StringBuilder(intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
        if (intent.getExtras() != null) for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            line.append(", ").append(key).append(": ").append(value instanceof Intent ? "(" + describe((Intent) value) + ")"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return line.toString();
    }

    /** Runs what the app posted, opens each activity it started, and prints the front screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (Intent service; (service = Shadows.shadowOf(app).getNextStartedService()) != null; )
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity(); // the activities' starts are queued there too
            ComponentName component = next == null ? null : next.resolveActivity(app.getPackageManager());
            if (next != null && component == null) System.out.println("-> to an app outside: " + describe(next));
            else if (next != null) open(next.setComponent(component));
            close();
        }
        if (screens.isEmpty()) System.out.println("== home screen: no screen of the app is open (restart starts it)");
        else {
            System.out.println("== " + front.getClass().getSimpleName() + ": " + front.getTitle());
            print(front.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), "  dialog: ");
        }
        // a toast lasts a few seconds on a phone: print one shown since the last action
        Toast toast = ShadowToast.getLatestToast();
        if (ShadowToast.shownToastCount() > toasts && toast.getView() != null && !Shadows.shadowOf(toast).isCancelled())
            print(toast.getView(), "  popup: ");
        toasts = ShadowToast.shownToastCount();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) System.out.println(indent + "WebView loads: " + ((WebView) view).getUrl());
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (text.length() > 0 || !name.isEmpty())
                System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + text);
        }
        if (view.getId() == android.R.id.tabcontent) // the host's TabHost keeps every tab shown: print the chosen one
            print(((TabHost) view.getParent().getParent()).getCurrentView(), indent);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
