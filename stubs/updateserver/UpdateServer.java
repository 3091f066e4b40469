/*
 * Stand-in for the message dictionary update server, which can't be had. It serves a dictionary
 * file (stubs/dictionary.txt by default) over HTTP on this machine: GET /update?version=N is
 * answered with the server's version, the number of lines in the file, then each line after the
 * first N, one a line.
 * Start: mvn -q test-compile exec:java@update-server [-Dexec.args="port file"]
 */
package updateserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public final class UpdateServer {

    public static HttpServer start(int port, Path dictionary) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/update", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int status = 200;
            StringBuilder reply = new StringBuilder();
            try {
                int version = Integer.parseInt(query.substring(query.indexOf("version=") + "version=".length()));
                List<String> lines = Files.readAllLines(dictionary, StandardCharsets.UTF_8);
                reply.append(lines.size()).append('\n');
                for (String line : lines.subList(Math.min(Math.max(version, 0), lines.size()), lines.size())) {
                    reply.append(line).append('\n');
                }
            } catch (RuntimeException e) {
                status = 400;
                reply.append("expected /update?version=<number>, got ").append(query).append('\n');
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        Path dictionary = Paths.get(args.length > 1 ? args[1] : "stubs/dictionary.txt");
        start(port, dictionary);
        System.out.println("Update server at http://localhost:" + port + "/update serving " + dictionary);
    }
}
