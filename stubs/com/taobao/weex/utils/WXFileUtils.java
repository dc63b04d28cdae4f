// stubs/: stand-in for the Weex engine (no JavaScript runs); reads bundles and other text from files and assets.
package com.taobao.weex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WXFileUtils {

    /** The asset's text (UTF-8), or null when it is missing. */
    public static String loadAsset(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }
        try {
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            WXLogUtils.w("no asset " + path + ": " + e);
            return null;
        }
    }

    /**
     * The text of the absolute file "/" + path when that file exists, else of the asset at path
     * (without its leading "/"); null when neither can be read.
     */
    public static String loadFileOrAsset(String path, Context context) {
        if (path == null) {
            return null;
        }
        File file = new File("/", path);
        if (file.isFile()) {
            try {
                return readStream(new FileInputStream(file));
            } catch (IOException e) {
                WXLogUtils.e("can't read " + file, e);
                return null;
            }
        }
        return loadAsset(path.startsWith("/") ? path.substring(1) : path, context);
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
