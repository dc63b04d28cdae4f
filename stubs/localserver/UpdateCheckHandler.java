// stubs/: small working replacement for the app update server (POST /v1/app/android/update): answers, for
// each installed app that the catalogue file lists, its record, with the newer version when there is one.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The catalogue is a JSON array of {package_name, title, icon, version, version_code, apk_url, size, _id};
 * the request is {"data": [{pkg_name, version, version_code}]}.
 */
public class UpdateCheckHandler implements LocalServer.Handler {
    private final File catalogue;

    public UpdateCheckHandler(File catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void handle(LocalServer.Request request, HttpExchange exchange) throws IOException {
        JSONArray known = JSON.parseArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
        JSONArray answer = new JSONArray();
        for (Object item : JSON.parseObject(request.bodyText()).getJSONArray("data")) {
            JSONObject installed = (JSONObject) item;
            for (Object entry : known) {
                JSONObject app = (JSONObject) entry;
                if (!app.getString("package_name").equals(installed.getString("pkg_name"))) {
                    continue;
                }
                JSONObject record = new JSONObject();
                record.put("_id", app.getString("_id"));
                record.put("title", app.getString("title"));
                record.put("icon", app.getString("icon"));
                record.put("package_name", app.getString("package_name"));
                record.put("cur_version", installed.getString("version"));
                record.put("cur_version_code", installed.getIntValue("version_code"));
                if (app.getIntValue("version_code") > installed.getIntValue("version_code")) {
                    record.put("new_version", app.getString("version"));
                    record.put("new_version_code", app.getIntValue("version_code"));
                    record.put("apk_url", app.getString("apk_url"));
                    record.put("size", app.getLongValue("size"));
                }
                answer.add(record);
            }
        }
        JSONObject body = new JSONObject();
        body.put("data", answer);
        LocalServer.send(exchange, 200, "application/json", body.toJSONString());
    }
}
