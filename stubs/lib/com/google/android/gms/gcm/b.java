package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the push messaging client (shrunk name {@code b}). {@code a(senderId)} registers
 * the app with a sender and returns its registration token, here derived from the sender id and
 * the app's package, so the same app and sender always get the same token. Push delivery itself
 * is the host's broadcast to the app's receiver.
 */
public class b {
    private final Context context;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public String a(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) throw new IOException("INVALID_SENDER");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (senderId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte octet : digest) token.append(String.format("%02x", octet));
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
