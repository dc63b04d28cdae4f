// stubs/: stand-in for the Weex engine (no JavaScript runs); an engine error.
package com.taobao.weex.common;

public class WXRuntimeException extends RuntimeException {
    public WXRuntimeException(String message) {
        super(message);
    }
}
