package host;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ru.weldenor.intellicidmobile.MainDef;

/**
 * The host's launcher, run as {@code mvn -q test -Dtest=Launch}: starts the app under Robolectric
 * the way a phone's launcher does (MAIN/LAUNCHER intent to MainDef), follows each screen the app
 * starts, and prints what the screen in front shows. With {@code -Dlaunch.input=FILE} (a file or
 * a named pipe) it then takes one action a line, printing the screen after each:
 * {@code type ID TEXT}, {@code click ID}, {@code back}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private Activity front;

    @Test
    public void launch() throws IOException {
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
                else if (words[0].equals("type")) ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                else if (words[0].equals("click")) find(words[1]).performClick();
                else continue;
                settle();
            }
        }
    }

    private View find(String name) {
        return front.findViewById(front.getResources().getIdentifier(name, "id", front.getPackageName()));
    }

    /** Runs what the app posted, opens each activity it started, and prints the front screen. */
    private void settle() {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
            Intent next = Shadows.shadowOf(front).getNextStartedActivity();
            if (next == null) next = Shadows.shadowOf(front.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) continue;
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("== " + front.getClass().getSimpleName() + ": " + front.getTitle());
        print(front.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            if (text.length() > 0 || !name.isEmpty())
                System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
