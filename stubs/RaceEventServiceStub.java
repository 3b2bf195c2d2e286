/*
 * Stand-in for the race-event web service that WebServiceReceiver reads, which can't be reached
 * from here. A plain JDK HTTP server: GET /api/contest/ answers with the JSON array in the data
 * file (read again on every request) as application/json with a Content-Length; any other path
 * gets 404. It also answers requests in proxy form (absolute URL in the request line), so the app
 * reaches it with its URL unchanged through http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 *
 * Run: java stubs/RaceEventServiceStub.java <data.json> [port]   (port 0 or none: a free port)
 * It prints "listening on <port>" once it accepts requests.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class RaceEventServiceStub {

    private static final String PATH = "/api/contest/";

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        byte[] body = new byte[0];
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())) {
            body = Files.readAllBytes(data);
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
