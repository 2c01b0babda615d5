// Host stand-in (stubs/): a callback that is passed a value.
package com.intellij.openapi.util;

import com.intellij.util.Consumer;

public abstract class Pass<T> implements Consumer<T> {
  public abstract void pass(T t);

  @Override public void consume(T t) { pass(t); }
}
