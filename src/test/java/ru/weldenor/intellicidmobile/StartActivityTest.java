package ru.weldenor.intellicidmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstLaunchOpensStartActivityAtIntro() {
        MainDef main = Robolectric.buildActivity(MainDef.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals(0, start.flipper.getDisplayedChild());
    }
}
