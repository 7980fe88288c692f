package com.a.a.a;

/**
 * Stand-in for the analytics kit's custom event (shrunk name {@code o}): an event under a name.
 */
public class o {
    final String name;

    public o(String name) {
        this.name = name;
    }
}
