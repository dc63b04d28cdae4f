// stubs/: small working replacement for the op-log server (log.applog.example): it stores each batch sent
// ("data" of the query) as a line of <dataDir>/oplog/log.txt or searchlog.txt.
package localserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;

public class OpLogServer {
    static final String HOST = "log.applog.example";

    public static void install(final LocalServer server) {
        for (final String name : new String[]{"log", "searchlog"}) {
            server.route(HOST, "/" + name, (request, exchange) -> {
                String data = null;
                for (String pair : String.valueOf(request.query).split("&")) {
                    if (pair.startsWith("data=")) {
                        data = URLDecoder.decode(pair.substring(5), "UTF-8");
                    }
                }
                if (data == null) {
                    LocalServer.send(exchange, 400, "application/json", "{\"status\":false}");
                    return;
                }
                store(new File(server.dataDir(), "oplog/" + name + ".txt"), data);
                LocalServer.send(exchange, 200, "application/json", "{\"status\":true}");
            });
        }
    }

    static synchronized void store(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        }
    }
}
