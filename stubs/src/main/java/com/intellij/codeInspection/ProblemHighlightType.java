// Host stand-in (stubs/): how a problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, ERROR, WARNING, WEAK_WARNING, INFORMATION, LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED
}
