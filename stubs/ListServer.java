/*
 * Stand-in, not part of the app: the server that publishes the server list and the logo can't be
 * had here, so this small loopback HTTP server (the JDK's com.sun.net.httpserver) serves the files
 * that sit beside it in stubs/ at http://localhost:18090/, where the app's api_url and app_image
 * strings point. Tests and the README's start command start it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ListServer {
    public static final int PORT = 18090;

    private ListServer() {
    }

    /** Serves stubs/NAME at /NAME until the returned server is stopped; any other path is 404. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs", new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
