package android.support.v4.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's context compat helper (shrunk name {@code a}): the drawable
 * of a resource id.
 */
public class a_2 {
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
