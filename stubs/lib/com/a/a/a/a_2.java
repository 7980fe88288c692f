package com.a.a.a;

import android.util.Log;

/**
 * Stand-in for the analytics kit (shrunk name {@code a}): {@code c()} is the shared instance and
 * {@code a(o)} logs the event. No analytics service is reached.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(o event) {
        Log.i("Answers", "event: " + event.name);
    }
}
