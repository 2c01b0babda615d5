// Host stand-in (stubs/): records how names resolve before a refactoring, to restore it after.
package com.intellij.refactoring.rename;

public abstract class ResolveSnapshotProvider {
  /** The resolve state of a scope. */
  public abstract static class ResolveSnapshot {
  }
}
