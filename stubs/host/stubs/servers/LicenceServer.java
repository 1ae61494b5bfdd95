package stubs.servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the licence and registration server behind RegistrationService
 * (https://api.example/ident18000/ and https://api.example/). It always refuses a licence:
 * registration.php answers an error, verification.php the status "inactive", vpnapi/ no
 * credentials. It records installations in memory and answers the caller's address, and its
 * country from stubs/data/licence/countries.txt.
 */
public class LicenceServer {

    private static final List<Map<String, String>> installations = new ArrayList<>();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ident18000/registration.php", exchange ->
                reply(exchange, "application/json", new Gson().toJson(Map.of("error", "code " + form(exchange).get("code") + " is not valid"))));
        server.createContext("/ident18000/verification.php", exchange -> reply(exchange, "application/json", "{\"status\":\"inactive\"}"));
        server.createContext("/ident18000/appinstallation.php", exchange -> {
            installations.add(form(exchange));
            reply(exchange, "application/json", "{\"installations\":" + installations.size() + "}");
        });
        server.createContext("/vpnapi/", exchange -> reply(exchange, "application/json", "{\"id\":1}"));
        server.createContext("/externalip/check.php", exchange -> reply(exchange, "text/plain", address(exchange)));
        server.createContext("/idt17000/idt17000_2.php", exchange -> {
            String country = "";
            for (String line : Files.readAllLines(Paths.get("stubs/data/licence/countries.txt"))) {
                String[] row = line.trim().split("\\s+");
                if (!line.startsWith("#") && row.length == 2 && row[0].equals(address(exchange))) {
                    country = row[1];
                }
            }
            reply(exchange, "application/json", new Gson().toJson(Map.of("ip", address(exchange), "country_code", country)));
        });
        server.start();
        return server;
    }

    private static String address(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
