/*
 * Stand-in for the score server at http://scores.example/, which can't be had here: a small HTTP
 * server on this machine that answers the two pages the app asks for.
 *
 * POST /event_data_update.php (form fields type and event_id) answers the stored current state of
 * that event: the file <event_id>.json in the events folder, read on each request, so editing the
 * file updates the screen. It holds {"news_line": ..., "results": [{ ...the event's fields... }]}.
 * An event without a file gets an empty results array; a file that can't be read, an HTTP 500.
 * GET /event_ads.php?event_id=N answers a plain page naming the event (ads are not rebuilt).
 *
 * Start: java stubs/scores/ScoreServer.java PORT FOLDER (e.g. 8080 stubs/events). The app reaches it
 * through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 */
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ScoreServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0 picks a free one), serving the events in the folder. */
    public static HttpServer start(int port, Path events) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request names the whole URL: match on its path alone.
            String page = exchange.getRequestURI().getPath();
            if (page.equals("/event_data_update.php")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Path event = events.resolve(field(body, "event_id") + ".json");
                try {
                    reply(exchange, 200, "application/json",
                            Files.exists(event) ? Files.readString(event) : "{\"news_line\": \"\", \"results\": []}");
                } catch (IOException e) {
                    reply(exchange, 500, "text/plain", "Can't read " + event.getFileName());
                }
            } else if (page.equals("/event_ads.php")) {
                String event = field(exchange.getRequestURI().getRawQuery(), "event_id");
                reply(exchange, 200, "text/html", "<html><body><p>Ad space for event " + event + "</p></body></html>");
            } else {
                reply(exchange, 404, "text/plain", "Not found");
            }
        });
        server.start();
        return server;
    }

    /** The value of a field in a form-encoded string, or "" where it is missing. */
    static String field(String form, String name) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8).replaceAll("[^\\w-]", "");
            }
        }
        return "";
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
