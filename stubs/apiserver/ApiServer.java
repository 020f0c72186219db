// Stand-in for the app's API server (device info and banner), which these machines cannot reach:
// a small HTTP server on this machine, at the port of the address setting network.ApiClient.BASE_URL
// (127.0.0.1). Tests and the start runner call start().
//   POST /device_info  -> {"code":1}; the last form body is kept in lastDeviceInfo
//   POST /banner       -> {"code":1,"url":"<this server>/banner.html"}
//   GET  /banner.html  -> a small page for the ad box
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import network.ApiClient;

public class ApiServer {
    public static HttpServer server;
    public static volatile String lastDeviceInfo;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final URI base = URI.create(ApiClient.BASE_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext("/device_info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastDeviceInfo = URLDecoder.decode(readBody(exchange), "UTF-8");
                reply(exchange, "application/json", "{\"code\":1}");
            }
        });
        server.createContext("/banner", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                reply(exchange, "application/json",
                        "{\"code\":1,\"url\":\"" + base.resolve("/banner.html") + "\"}");
            }
        });
        server.createContext("/banner.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "text/html; charset=utf-8",
                        "<html><body style=\"margin:0;background:#FFE082\"><p>광고 배너</p></body></html>");
            }
        });
        server.start();
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
