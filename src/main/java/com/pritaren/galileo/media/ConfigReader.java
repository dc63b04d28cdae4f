/*
 * Reads a text file line by line into a map of comma-separated keys and values, returning whatever
 * was read before any error.
 */
package com.pritaren.galileo.media;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 按行读取以逗号分隔的键值对。
 */
public class ConfigReader {

    public static Map<String, String> readKeyValues(File file) {
        Map<String, String> ret = new HashMap<>();
        try (FileReader reader = new FileReader(file);
             BufferedReader br = new BufferedReader(reader)) {
            String line = "";

            while ((line = br.readLine()) != null) {
                // Only the first two fields count: "a, b, c" gives key "a" and value "b". Lines
                // without a comma are skipped, and later duplicate keys overwrite earlier ones.
                String[] fields = line.split(",");
                if (fields.length >= 2) {
                    ret.put(fields[0].trim(), fields[1].trim());
                }
            }
        } catch (Throwable e) {
            Log.e("getConfigByLine", "fail", e);
        }
        return ret;
    }
}
