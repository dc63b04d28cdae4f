// stubs/: small working replacement for the app's download servers (APKs, bundle zips, patches): serves
// the files of a folder by path, with byte ranges so that paused downloads resume.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("ETag", "\"" + file.length() + "-" + file.lastModified() + "\"");
        // A start at or past the end gets the whole file with status 200 here, rather than the 416
        // an HTTP server gives an unsatisfiable range.
        if (range.matches() && Integer.parseInt(range.group(1)) < body.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(range.group(2)), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = Arrays.copyOfRange(body, from, to + 1);
            exchange.sendResponseHeaders(206, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
