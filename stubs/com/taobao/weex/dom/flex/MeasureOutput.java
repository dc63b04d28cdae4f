// stubs/: stand-in for the Weex engine (no JavaScript runs); the size a measure function gives.
package com.taobao.weex.dom.flex;

public class MeasureOutput {
    public float width;
    public float height;
}
