// Host stand-in (stubs/): where a value is shown.
package com.intellij.xdebugger.frame;

public enum XValuePlace {
  TREE, TOOLTIP
}
