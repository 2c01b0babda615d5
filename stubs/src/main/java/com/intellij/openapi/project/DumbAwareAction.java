// Host stand-in (stubs/): an action that may run while indexes are built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class DumbAwareAction extends AnAction {
  protected DumbAwareAction(String text) { super(text); }
}
