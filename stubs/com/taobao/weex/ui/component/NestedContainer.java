// stubs/: stand-in for the Weex engine (no JavaScript runs); a component that hosts a nested page (none is made here).
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
