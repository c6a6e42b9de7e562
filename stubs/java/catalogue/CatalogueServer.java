/*
 * Stand-in for the remote catalogue server (the app's wallpaper JSON, its images and videos, and the
 * remote config values): a static file server on 127.0.0.1 serving the sample in stubs/catalogue.
 * In .json and .html files "${host}" becomes this server's address.
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CatalogueServer {
    private final HttpServer server;
    private final File root;

    private CatalogueServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves stubs/catalogue (relative to the working directory, the project's root). */
    public static CatalogueServer start() throws IOException {
        return new CatalogueServer(new File("stubs/catalogue"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Points the remote config stand-in at this server's remote-config.json. */
    public CatalogueServer pointRemoteConfig() {
        System.setProperty("firebase.remoteconfig.url", url("remote-config.json"));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json") || file.getName().endsWith(".html")) {
            body = new String(body, StandardCharsets.UTF_8).replace("${host}", "http://127.0.0.1:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
