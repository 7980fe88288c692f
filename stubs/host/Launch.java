package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;

import device.ContactsProvider;
import ru.weldenor.intellicidmobile.MainDef;

/**
 * The host's launcher, run as {@code mvn -q test -Dtest=Launch}: starts the app under Robolectric
 * the way a phone's launcher does (MAIN/LAUNCHER intent to MainDef), with the device's contacts
 * from stubs/device; runs each service and opens each screen that the app starts, and prints what
 * the screen in front shows. With {@code -Dlaunch.input=FILE} (a file or a named pipe) it then
 * takes one action a line, printing the screen after each: {@code type ID TEXT},
 * {@code click ID}, {@code tab TAG} (tag1, tag3, tag4), {@code back}, and what the phone hands
 * the app: {@code push JSON} (a push message's "incoming" payload), {@code call ringing NUMBER},
 * {@code call idle NUMBER}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private Activity front;
    private int toasts;

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.weldenor.intellicidmobile", MainDef.class.getName());
        front = Robolectric.buildActivity(MainDef.class, intent).setup().get();
        settle();
        String input = System.getProperty("launch.input");
        if (input == null) return;
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] words = line.trim().split(" ", 3);
                if (words[0].equals("back")) front.onBackPressed();
                else if (words[0].equals("type")) type((TextView) find(words[1]), words.length > 2 ? words[2] : "");
                else if (words[0].equals("click")) find(words[1]).performClick();
                else if (words[0].equals("push")) front.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .addCategory(front.getPackageName()).setPackage(front.getPackageName()).putExtra("incoming", line.trim().substring(5)));
                else if (words[0].equals("call")) front.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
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

    private View find(String name) {
        return front.findViewById(front.getResources().getIdentifier(name, "id", front.getPackageName()));
    }

    /** Runs what the app posted, opens each activity it started, and prints the front screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (Intent service; (service = Shadows.shadowOf(front.getApplication()).getNextStartedService()) != null; )
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            Intent next = Shadows.shadowOf(front).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(front.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue;
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        System.out.println("== " + front.getClass().getSimpleName() + ": " + front.getTitle());
        print(front.getWindow().getDecorView(), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView(), "  dialog: ");
        // a toast lasts a few seconds on a phone: print one shown since the last action
        Toast toast = ShadowToast.getLatestToast();
        if (ShadowToast.shownToastCount() > toasts && toast.getView() != null && !Shadows.shadowOf(toast).isCancelled())
            print(toast.getView(), "  popup: ");
        toasts = ShadowToast.shownToastCount();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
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
