// stubs/: small working replacement for the open-log server (sa.analytics.example/1/openlog): it records
// each open log's query as a line of <dataDir>/openlog.txt.
package localserver;

import java.io.File;

public class OpenLogServer {
    public static void install(final LocalServer server) {
        server.route("sa.analytics.example", "/1/openlog", (request, exchange) -> {
            OpLogServer.store(new File(server.dataDir(), "openlog.txt"), String.valueOf(request.query));
            LocalServer.send(exchange, 200, "application/json", "{\"status\":true}");
        });
    }
}
