// Host stand-in (stubs/): an action shown as a button of a toolbar (see ToolbarDecorator).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class AnActionButton extends AnAction {
  protected AnActionButton(String text) { super(text); }
}
