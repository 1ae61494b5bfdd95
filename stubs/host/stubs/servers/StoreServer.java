/*
 * Serves, on a loopback port, an HTML details page for the package in the id query parameter,
 * built from its lines in stubs/data/store/versions.txt: the last such line gives the current
 * version and update date, and an unknown package gets 404.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app store's details page that StoreRepositoryImpl reads with Jsoup
 * (https://play.google.com/store/apps/details?id=...). It renders a package's page from the
 * published releases in stubs/data/store/versions.txt; the fourth detail row holds the current
 * version where StoreRepositoryImpl's selector looks for it.
 */
public class StoreServer {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            String id = null;
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                if (pair.startsWith("id=")) {
                    id = pair.substring(3);
                }
            }
            List<String[]> releases = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/data/store/versions.txt"))) {
                String[] row = line.trim().split("\\s+");
                if (!line.startsWith("#") && row.length == 3 && row[0].equals(id)) {
                    releases.add(row);
                }
            }
            String html = "<html><head><title>" + id + "</title></head><body>";
            if (!releases.isEmpty()) {
                String[] current = releases.get(releases.size() - 1);
                html += "<div class=\"details\">" + row("Package", id) + row("Updated", current[2])
                        + row("Releases", String.valueOf(releases.size())) + row("Current Version", current[1]) + "</div>";
            }
            byte[] bytes = (html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(releases.isEmpty() ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String row(String label, String value) {
        return "<div class=\"hAyfc\"><span>" + label + "</span><span><div><span>" + value + "</span></div></span></div>";
    }
}
