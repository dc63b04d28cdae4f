package com.pritaren.galileo.media;

/**
 * Paths as strings.
 */
public class PathUtil {

    /**
     * The last segment of a path: "a/b/c.obb" gives "c.obb".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
