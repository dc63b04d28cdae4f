// stubs/: small working replacement for the remote-config (Instafig) nodes: every node host answers
// /client/config with {"data": <dataDir>/instafig.json}, the file holding configs, data_sign and nodes.
package localserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    public static void install(final LocalServer server) {
        for (String host : new String[]{"node.config.example", "node2.config.example"}) {
            server.route(host, "/client/config", (request, exchange) -> {
                File file = new File(server.dataDir(), "instafig.json");
                if (!file.isFile()) {
                    LocalServer.send(exchange, 404, "application/json", "{}");
                    return;
                }
                String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                LocalServer.send(exchange, 200, "application/json", "{\"data\":" + config + "}");
            });
        }
    }
}
