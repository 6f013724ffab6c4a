/*
 * Stand-in for the weather sites' upload servers: prints each upload it receives and answers
 * "success".
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP server on the port given on the command line.
 */
public class WeatherSite
{
    public static void main(String[] args) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", WeatherSite::answer);
        server.start();
        System.out.println("WeatherSite listening on port " + args[0]);
    }

    private static void answer(HttpExchange exchange) throws IOException
    {
        System.out.println(exchange.getRequestURI());
        byte[] body = "success\n".getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
