// Host stand-in (stubs/): a node of the variables tree that receives its children.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public interface XCompositeNode {
  /** last: no more children follow. */
  void addChildren(@NotNull XValueChildrenList children, boolean last);

  void setErrorMessage(@NotNull String errorMessage);
}
