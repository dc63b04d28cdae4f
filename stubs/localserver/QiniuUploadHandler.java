// stubs/: small working replacement for Qiniu's upload host: takes the Android SDK's form upload (multipart
// token, key, file) and its resumable one (mkblk, bput, mkfile), stores each file in a folder under its key.
package localserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/** Answers as Qiniu does: JSON with an X-Reqid header; a block's answer has its ctx and the chunk's crc32. */
public class QiniuUploadHandler implements LocalServer.Handler {
    /**
     * The upload token, in the form or the Authorization header, is never checked here, while
     * Qiniu rejects a request without a valid one.
     */
    private final File folder;
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    public QiniuUploadHandler(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(LocalServer.Request request, HttpExchange exchange) throws IOException {
        String[] path = request.path.split("/");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        JSONObject answer = new JSONObject();
        if (path.length > 1 && (path[1].equals("mkblk") || path[1].equals("bput"))) {
            String ctx = path[1].equals("mkblk") ? UUID.randomUUID().toString() : path[2];
            blocks.computeIfAbsent(ctx, c -> new ByteArrayOutputStream()).write(request.body);
            CRC32 crc = new CRC32();
            crc.update(request.body);
            // Qiniu's block answer also carries checksum, host and expired_at, which this one
            // leaves out.
            answer.put("ctx", ctx);
            answer.put("crc32", crc.getValue());
            answer.put("offset", blocks.get(ctx).size());
        } else if (path.length > 1 && path[1].equals("mkfile")) {
            String key = null;
            for (int i = 3; i + 1 < path.length; i += 2) {
                if (path[i].equals("key")) {
                    key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : request.bodyText().split(",")) {
                blocks.remove(ctx).writeTo(file);
            }
            // Qiniu answers an upload with the file's hash and key by default; only the key comes
            // back here.
            answer.put("key", store(key, file.toByteArray()));
        } else {
            Map<String, byte[]> form = parts(exchange.getRequestHeaders().getFirst("Content-Type"), request.body);
            answer.put("key", store(new String(form.get("key"), StandardCharsets.UTF_8), form.get("file")));
        }
        LocalServer.send(exchange, 200, "application/json", answer.toJSONString());
    }

    private String store(String key, byte[] content) throws IOException {
        File file = new File(folder, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return key;
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, byte[]> fields = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part);
            if (start >= 0 && matcher.find() && matcher.start() < start) {
                fields.put(matcher.group(1), part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }
}
