// stubs/: small working replacement for the app's own servers (open log, update check, op logs, remote
// config, upload auth and upload, bundle and APK downloads). One server on this machine answers them
// all: stubs/localserver/hosts points their names at 127.0.0.1 (the JVM's jdk.net.hosts.file), and
// each server's work is a handler routed by host name and path.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {
    /** A request as the server received it. */
    public static class Request {
        public final String host;
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;
        /** Received on the TLS port. */
        public final boolean tls;

        Request(String host, String method, String path, String query, byte[] body, boolean tls) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.tls = tls;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The work of one server: answers a request already read. */
    public interface Handler {
        void handle(Request request, HttpExchange exchange) throws IOException;
    }

    private static LocalServer instance;

    private final List<HttpServer> servers = new ArrayList<>();
    private final java.util.Set<Integer> ports = new java.util.HashSet<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Request> received = new ArrayList<>();
    private final File dataDir;

    private LocalServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * The one server of this JVM, started on first use on the given ports of 127.0.0.1, with its
     * files under dataDir.
     */
    public static synchronized LocalServer start(File dataDir, int... ports) throws IOException {
        if (instance == null) {
            instance = new LocalServer(dataDir);
            OpLogServer.install(instance);
            OpenLogServer.install(instance);
            ConfigServer.install(instance);
        }
        // a later start may add ports; 443 speaks TLS
        for (int port : ports) {
            if (instance.ports.add(port)) {
                instance.listen(port == 443 ? https(port) : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            }
        }
        return instance;
    }

    /** TLS with the key of the keystore that the JVM trusts (javax.net.ssl.trustStore, made by the build). */
    private static HttpsServer https(int port) throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    void listen(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    /** Routes the requests for that host whose path starts with pathPrefix to the handler. */
    public synchronized void route(String host, String pathPrefix, Handler handler) {
        routes.put(host + pathPrefix, handler);
    }

    public File dataDir() {
        return dataDir;
    }

    /** Every request received so far, in order. */
    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Request request = new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()),
                exchange instanceof HttpsExchange);
        Handler handler = null;
        int longest = -1;
        synchronized (this) {
            received.add(request);
            for (Map.Entry<String, Handler> route : routes.entrySet()) {
                String key = route.getKey();
                if ((host + request.path).startsWith(key) && key.length() > longest) {
                    handler = route.getValue();
                    longest = key.length();
                }
            }
        }
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no server for " + host + request.path);
            } else {
                handler.handle(request, exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /** Answers with a whole body. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
