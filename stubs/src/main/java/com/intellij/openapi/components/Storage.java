// Host stand-in (stubs/): a file a persistent component's state is kept in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  /** The file name, relative to the settings directory. */
  String value() default "";
}
