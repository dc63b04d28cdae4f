// stubs/: stand-in for the Weex engine (no JavaScript runs); a page's callback, answered by a module.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers the callback once; the page then forgets it. */
    void invoke(Object data);

    /** Answers the callback and keeps it for further answers. */
    void invokeAndKeepAlive(Object data);
}
