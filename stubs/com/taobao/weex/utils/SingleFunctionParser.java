// stubs/: stand-in for the Weex engine (no JavaScript runs); the arguments of one function in a CSS value, e.g. blur(5px).
package com.taobao.weex.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleFunctionParser<V> {

    public interface FlatMapper<V> {
        V map(String raw);
    }

    private final String source;
    private final FlatMapper<V> mapper;

    public SingleFunctionParser(String source, FlatMapper<V> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    /** The mapped arguments of functionName(...); an empty list when it is absent. */
    public List<V> parse(String functionName) {
        List<V> values = new ArrayList<>();
        Matcher m = Pattern.compile(Pattern.quote(functionName) + "\\s*\\(([^)]*)\\)").matcher(source);
        if (m.find()) {
            for (String raw : m.group(1).split("[,\\s]+")) {
                if (!raw.isEmpty()) {
                    values.add(mapper.map(raw));
                }
            }
        }
        return values;
    }
}
