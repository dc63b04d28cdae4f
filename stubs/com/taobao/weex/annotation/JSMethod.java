// stubs/: stand-in for the Weex engine (no JavaScript runs); marks a module method that pages may call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    /** alias() value meaning "called by the method's own name". */
    String NOT_SET = "_";

    boolean uiThread() default true;

    String alias() default NOT_SET;
}
