// Host stand-in (stubs/): ready-made processors.
package com.intellij.util;

public final class CommonProcessors {
  private CommonProcessors() {}

  /** Stops at the first value it accepts. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    /**
     * Unlike IntelliJ's, this keeps no found value, only whether one matched.
     */
    private boolean myFound;

    public boolean isFound() { return myFound; }

    protected abstract boolean matches(T t);

    @Override public boolean process(T t) {
      if (!matches(t)) return true;
      myFound = true;
      return false;
    }
  }

  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override protected boolean matches(T t) { return true; }
  }
}
