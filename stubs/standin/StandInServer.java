/*
 * STAND-IN: replaces the SDK's servers, which can't be had here: the sync server, the settings
 * server, the time sync server and the analytics server behind BuildConfig's four URLs, plus the
 * ad image host. A small HTTP server on loopback: it answers registration and sync with the
 * settings it was started with, serves those settings, answers time sync with its own clock
 * (System time plus an offset), keeps the event uploads posted to it, and serves plain solid
 * placeholder PNGs of a requested size. Tests and the example point the URL settings at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final Pattern IMAGE_PATH = Pattern.compile("/image/(\\d+)x(\\d+)\\.png");

    private final long clockOffsetMillis;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private volatile JSONObject settings;
    private HttpServer server;

    public StandInServer(JSONObject settings, long clockOffsetMillis) {
        this.settings = settings;
        this.clockOffsetMillis = clockOffsetMillis;
    }

    /**
     * Binds 127.0.0.1 on a free port and returns the server's base URL.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    /**
     * The JSON bodies posted to "/sync" or "/events", in the order they came.
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = received.get(path);
        return bodies == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(bodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            Matcher image = IMAGE_PATH.matcher(path);
            if (post && (path.equals("/sync") || path.equals("/events"))) {
                JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
                synchronized (this) {
                    received.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
                }
                JSONObject answer = new JSONObject();
                if (path.equals("/sync")) {
                    answer.put("sync_type", body.getInt("sync_type")).put("settings", new JSONObject(settings.toString()));
                } else {
                    answer.put("received", body.getJSONArray("events").length());
                }
                send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
            } else if (!post && path.equals("/settings")) {
                send(exchange, 200, "application/json", settings.toString().getBytes("UTF-8"));
            } else if (!post && path.equals("/timesync")) {
                JSONObject answer = new JSONObject().put("server_time", System.currentTimeMillis() + clockOffsetMillis);
                send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
            } else if (!post && image.matches()) {
                String query = exchange.getRequestURI().getQuery();
                byte[] png = solidPng(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)),
                        query == null ? "image" : query.replace("shade=", ""));
                send(exchange, 200, "image/png", png);
            } else {
                send(exchange, 404, "text/plain", ("no such resource: " + path).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    /**
     * One solid rectangle of the whole size; each shade has its own colour.
     */
    private static byte[] solidPng(int width, int height, String shade) throws IOException {
        int rgb;
        switch (shade) {
            case "icon": rgb = 0xE0A020; break;
            case "primary": rgb = 0x2E7D32; break;
            case "secondary": rgb = 0xC62828; break;
            default: rgb = 0x1565C0; break;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
