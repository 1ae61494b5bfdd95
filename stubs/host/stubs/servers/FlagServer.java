/*
 * Every two-letter code gets the same grey 64 by 48 PNG, where the real flag service sends that
 * country's flag.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stands in for the flag images that MainFragment loads through Glide
 * (https://www.countryflags.io/<cc>/flat/64.png): a plain grey placeholder PNG for any country code.
 */
public class FlagServer {

    public static HttpServer start() throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fillRect(0, 0, 64, 48);
        graphics.setColor(Color.GRAY);
        graphics.drawRect(0, 0, 63, 47);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean flag = exchange.getRequestURI().getPath().matches("/[A-Za-z]{2}/flat/64\\.png");
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(flag ? 200 : 404, flag ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (flag) {
                    png.writeTo(out);
                }
            }
        });
        server.start();
        return server;
    }
}
