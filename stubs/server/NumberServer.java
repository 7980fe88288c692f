package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (api.service.example, api.numberinfo.example) over HTTPS on
 * 127.0.0.1. It confirms numbers by a code "sent" by SMS (the SMS gateway is a stand-in that
 * prints the message on this console), issues the app key, gives the app its settings, looks
 * numbers up in the ranges of stubs/server/ranges.txt and records push endpoints.
 *
 * Run: java -cp target/test-classes server.NumberServer [port] (after mvn test-compile; port 443
 * by default, the certificate from target/tls/server.p12).
 */
public class NumberServer {

    static final String INIT = "/mob/api/v1/app/init/";
    static final String SEARCH = "/mob/api/v1/number/search/";
    static final String SENDER = "/mob/api/v1/push/sender/";
    static final String ENDPOINT = "/mob/api/v1/push/endpoint/";
    static final String SENDER_ID = "310247152893";

    final SecureRandom random = new SecureRandom();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> keys = new ConcurrentHashMap<>();
    final Map<String, String> endpoints = new ConcurrentHashMap<>();
    final List<String[]> ranges = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        NumberServer numberServer = new NumberServer();
        for (String line : Files.readAllLines(Paths.get("stubs/server/ranges.txt"), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#")) numberServer.ranges.add(line.split(";"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", numberServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Server stand-in listening on https://127.0.0.1:" + port);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String post = exchange.getRequestMethod().equals("POST") ? path : "";
        String get = exchange.getRequestMethod().equals("GET") ? path : "";
        try {
            if (post.startsWith(INIT + "send_sms/")) {
                String number = post.substring((INIT + "send_sms/").length());
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(number, code);
                System.out.println("SMS to +" + number + ": " + code);
                reply(exchange, 200, "");
            } else if (get.startsWith(INIT + "check_random/")) {
                String[] parts = get.substring((INIT + "check_random/").length()).split("&", -1);
                if (parts.length != 2 || !parts[1].matches("\\d+")) {
                    reply(exchange, 400, "");
                } else if (parts[1].equals(codes.get(parts[0]))) {
                    codes.remove(parts[0]);
                    String key = String.format("%032x", new java.math.BigInteger(128, random));
                    keys.put(parts[0], key);
                    reply(exchange, 200, key);
                } else {
                    reply(exchange, 403, "");
                }
            } else if (get.equals(INIT + "init_user")) {
                reply(exchange, 200, "{\"search_number\":\"" + SEARCH + "\",\"google_project_number\":\""
                        + SENDER + "\",\"create_platform_endpoint\":\"" + ENDPOINT + "\"}");
            } else if (get.startsWith(SEARCH)) {
                String[] parts = get.substring(SEARCH.length()).split("&", -1);
                if (parts.length != 3 || !parts[2].equals(keys.get(parts[1]))) {
                    reply(exchange, 403, "");
                } else {
                    String[] range = find(parts[0]);
                    if (range == null) reply(exchange, 404, "");
                    else reply(exchange, 200, range[2] + "\n" + range[3]);
                }
            } else if (get.startsWith(SENDER)) {
                String[] parts = get.substring(SENDER.length()).split("&", -1);
                if (parts.length != 2 || !parts[1].equals(keys.get(parts[0]))) reply(exchange, 403, "");
                else reply(exchange, 200, SENDER_ID);
            } else if (post.startsWith(ENDPOINT)) {
                String[] parts = post.substring(ENDPOINT.length()).split("&", -1);
                if (parts.length != 4 || !parts[1].equals("GCM") || !parts[3].equals(keys.get(parts[2]))) {
                    reply(exchange, 403, "");
                } else {
                    endpoints.put(parts[2], parts[0]);
                    System.out.println("Push endpoint for +" + parts[2] + ": " + parts[0]);
                    reply(exchange, 200, "");
                }
            } else {
                reply(exchange, 404, "");
            }
        } finally {
            exchange.close();
        }
    }

    /** The range (first;last;operator;region) that holds the 11-digit number, or null. */
    String[] find(String phone) {
        if (!phone.matches("\\d{11}")) return null;
        long number = Long.parseLong(phone);
        for (String[] range : ranges)
            if (Long.parseLong(range[0]) <= number && number <= Long.parseLong(range[1])) return range;
        return null;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
