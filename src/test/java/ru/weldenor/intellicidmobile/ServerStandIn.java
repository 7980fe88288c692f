package ru.weldenor.intellicidmobile;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once a test run, in its own process, and reads its console. */
final class ServerStandIn {

    static final File LOG = new File("target/server.log");

    static void start() throws Exception {
        if (System.getProperty("serverStandIn") != null) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/test-classes", "server.NumberServer")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !console().contains("listening"); i++) Thread.sleep(100);
        assertTrue(console(), server.isAlive());
        System.setProperty("serverStandIn", "started");
    }

    static String console() {
        try {
            return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The code in the last SMS the server sent to the number, as a user reads it. */
    static String smsCode(String number) {
        String code = null;
        for (String line : console().split("\n"))
            if (line.startsWith("SMS to +" + number + ": ")) code = line.substring(line.indexOf(": ") + 2);
        return code;
    }

    /** Confirms the number with the server as the start screen does, and stores what it stores. */
    static void confirm(Context context, String number) throws Exception {
        start();
        new SmsSendClient().sendSms(number);
        String key = read("/mob/api/v1/app/init/check_random/" + number + "&" + smsCode(number));
        JSONObject settings = new JSONObject(read("/mob/api/v1/app/init/init_user"));
        context.getSharedPreferences("DefFinderSettings", Context.MODE_PRIVATE).edit()
                .putString("number", number).putString("key", key).putString("ip", "api.numberinfo.example")
                .putString("search_number", settings.getString("search_number"))
                .putBoolean("first_launch", false).commit();
    }

    static String read(String path) throws IOException {
        try (Scanner body = new Scanner(new URL("https://api.numberinfo.example" + path).openStream(), "UTF-8")) {
            return body.nextLine();
        }
    }

    /** Runs the main looper until the condition holds, as the app's background tasks finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }
}
