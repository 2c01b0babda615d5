// Host stand-in (stubs/): something with children in the variables tree (a frame or a value).
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XValueContainer {
  public void computeChildren(@NotNull XCompositeNode node) { node.addChildren(XValueChildrenList.EMPTY, true); }
}
