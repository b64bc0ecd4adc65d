/*
 * A stand-in for the catalogue web API, which can't be had here: a small HTTP server on loopback
 * that serves the catalogue files of one folder the way the app asks for them.
 *
 *   marca.json, modelo.json, linea.json  served as they are by GET CatalogApi/marca, modelo, linea
 *   articulos.jsonl                      one product a line, paged by POST CatalogApi/articulo/download
 *   GET AdminCatalog/audit/ultimaModificacion  the folder's last change, epoch milliseconds
 *
 * Every request needs Basic authorization (401 without it); a missing file answers 404.
 * Run: java stubs/java/catalog/CatalogApiStub.java PORT FOLDER
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HTTP server with one handler that checks Basic authorization and then maps each
 * request path onto files of the current catalogue folder, which setCatalog can swap while the
 * server runs. Any credentials with a nonempty name before a colon pass, whatever the name or
 * password. The products page is cut from the non-blank lines of articulos.jsonl by "start" and
 * "length" numbers that a regex finds anywhere in the POST body, without parsing it as JSON.
 */
public class CatalogApiStub {
    private final HttpServer server;
    private volatile File catalog;

    public CatalogApiStub(int port, File catalog) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CatalogApiStub stub = new CatalogApiStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Catalogue API stub on http://127.0.0.1:" + stub.port() + "/ serving " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves another folder from the next request on. */
    public void setCatalog(File catalog) {
        this.catalog = catalog;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "Unauthorized");
        } else if (method.equals("GET") && path.startsWith("/CatalogApi/")) {
            File file = new File(catalog, path.substring("/CatalogApi/".length()) + ".json");
            if (file.isFile()) send(exchange, 200, Files.readString(file.toPath()));
            else send(exchange, 404, "Not found");
        } else if (method.equals("POST") && path.equals("/CatalogApi/articulo/download")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            File file = new File(catalog, "articulos.jsonl");
            if (file.isFile()) send(exchange, 200, productsPage(file, body));
            else send(exchange, 404, "Not found");
        } else if (method.equals("GET") && path.equals("/AdminCatalog/audit/ultimaModificacion")) {
            File[] files = catalog.listFiles();
            long last = 0;
            for (File file : files == null ? new File[0] : files) last = Math.max(last, file.lastModified());
            if (last > 0) send(exchange, 200, Long.toString(last));
            else send(exchange, 404, "Not found");
        } else {
            send(exchange, 404, "Not found");
        }
    }

    private static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            return credentials.indexOf(':') > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** {"recordsTotal":N,"results":[the products from pagination.start, pagination.length of them]} */
    private static String productsPage(File file, String body) throws IOException {
        List<String> products = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.isBlank()) products.add(line);
        }
        int start = Math.min(number(body, "start", 0), products.size());
        int end = Math.min(start + number(body, "length", products.size()), products.size());
        return "{\"recordsTotal\":" + products.size() + ",\"results\":["
                + String.join(",", products.subList(start, end)) + "]}";
    }

    private static int number(String json, String key, int fallback) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\d+)").matcher(json);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : fallback;
    }

    private static void send(HttpExchange exchange, int status, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", content.startsWith("{") || content.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
