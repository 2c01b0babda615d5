// Host stand-in (stubs/): ready-made processors.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public class CommonProcessors {
  /** Stops at the first value it accepts and keeps it. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    protected abstract boolean accept(T t);

    public boolean isFound() { return myFound; }

    @Nullable public T getFoundValue() { return myValue; }

    @Override public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        myFound = true;
        return false;
      }
      return true;
    }
  }

  /** Stops at the first value. */
  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override protected boolean accept(T t) { return true; }
  }
}
