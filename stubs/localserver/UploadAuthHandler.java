// stubs/: small working replacement for the upload-auth server (POST /1/upload/auth): for a file's
// {file_size, file_blocks, file_hash, file_type, appname} it issues a Qiniu upload token, a key and the URL.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The key is the file's MD5; the token's put policy lets one upload to that key for an hour. */
public class UploadAuthHandler implements LocalServer.Handler {

    @Override
    public void handle(LocalServer.Request request, HttpExchange exchange) throws IOException {
        String key = JSON.parseObject(request.bodyText()).getString("file_hash");
        JSONObject policy = new JSONObject();
        policy.put("scope", "images:" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        JSONObject data = new JSONObject();
        data.put("cloud", "qiniu");
        data.put("token", "local:sign:" + Base64.getUrlEncoder().encodeToString(
                policy.toJSONString().getBytes(StandardCharsets.UTF_8)));
        data.put("key", key);
        data.put("url", "http://images.example/" + key);
        JSONObject body = new JSONObject();
        body.put("status", true);
        body.put("data", data);
        LocalServer.send(exchange, 200, "application/json", body.toJSONString());
    }
}
