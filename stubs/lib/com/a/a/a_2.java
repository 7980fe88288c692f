package com.a.a;

/**
 * Stand-in for the crash-report kit (shrunk name {@code a}) that the app hands to the kit
 * starter {@code a.a.a.a.f}. No crash report leaves the device.
 */
public class a_2 {
}
