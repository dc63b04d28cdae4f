// stubs/: stand-in for the Weex engine (no JavaScript runs); the styles of a DOM node.
package com.taobao.weex.dom;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
