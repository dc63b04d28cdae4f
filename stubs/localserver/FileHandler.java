// stubs/: small working replacement for the app's download servers (APKs, bundle zips, patches): serves
// the files of a folder by path, with byte ranges so that paused downloads resume.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class FileHandler implements LocalServer.Handler {
    private final File folder;

    public FileHandler(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(LocalServer.Request request, HttpExchange exchange) throws IOException {
        File file = new File(folder, request.path);
        if (!file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "not found: " + request.path);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("ETag", "\"" + file.length() + "-" + file.lastModified() + "\"");
        if (from > 0 && from < body.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            body = Arrays.copyOfRange(body, from, body.length);
            exchange.sendResponseHeaders(206, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
