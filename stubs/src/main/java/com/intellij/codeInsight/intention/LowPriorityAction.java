// Host stand-in (stubs/): marks an action to be listed last.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction {
}
