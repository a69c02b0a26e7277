/*
 * Stand-in for the grant URL of the application that issued an SFS token. That application, a server
 * outside this program, answers whether the caller may use the token's locations; the SFS service
 * asks it with the caller's parameters (and cookies) and goes on only on 200.
 * This one grants (200) a request whose "user" parameter is one of the users it was started with,
 * and refuses (403) any other. JDK only:
 *
 *   java stubs/SfsGrantServer.java 8091 alice bob      # grant URL: http://127.0.0.1:8091/grant
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SfsGrantServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Set<String> users = new HashSet<>(Arrays.asList(args).subList(1, args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String user = userOf(exchange.getRequestURI().getRawQuery());
            boolean granted = users.contains(user);
            System.out.println((granted ? "GRANTED " : "REFUSED ") + user + " " + exchange.getRequestURI());
            byte[] body = (granted ? "granted" : "refused").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(granted ? 200 : 403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Granting " + users + " on http://127.0.0.1:" + port + "/grant");
    }

    private static String userOf(String query) {
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] pair = param.split("=", 2);
            if (pair.length == 2 && pair[0].equals("user")) {
                return URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
