// Host stand-in (stubs/): actions on the nodes selected in the variables tree; the headless tree puts
// the selection into the action's data context under SELECTED_NODES.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public abstract class XDebuggerTreeActionBase {
  public static final String SELECTED_NODES = "xdebugger.selected.value.nodes";

  @SuppressWarnings("unchecked")
  @NotNull
  public static List<XValueNodeImpl> getSelectedNodes(@NotNull DataContext dataContext) {
    Object nodes = dataContext.getData(SELECTED_NODES);
    return nodes instanceof List ? (List<XValueNodeImpl>)nodes : Collections.emptyList();
  }
}
