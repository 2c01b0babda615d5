// Host stand-in (stubs/): marks an action to be listed first.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
