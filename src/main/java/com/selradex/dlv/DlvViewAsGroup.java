/*
 * Builds a popup group in the debugger tree whose children are toggle actions, one for each Delve
 * value renderer that applies to every selected Delve value node. update rebuilds the child array
 * on each call and hides the group when no such node is selected, when the current frame is not a
 * DlvStackFrame, or when no renderer fits. getChildren then returns that cached array. Each child
 * reads and writes the renderer choice that the current DlvDebugProcess keeps for a frame and
 * node, and refreshes the node after a change.
 */
package com.selradex.dlv;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvViewAsGroup extends ActionGroup implements DumbAware {
  /**
   * Written by update and read by getChildren, possibly on different threads; volatile makes each
   * read see the last array stored.
   */
  private volatile AnAction[] myChildren = AnAction.EMPTY_ARRAY;

  public DlvViewAsGroup() {
    // The group has no name, and the true popup flag shows its children as a submenu.
    super(null, true);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Cleared first so that every early return below leaves no children from an earlier selection.
    myChildren = AnAction.EMPTY_ARRAY;
    List<XValueNodeImpl> nodes = getSelectedNodes(e);
    if (nodes.isEmpty()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    DlvStackFrame frame = getCurrentFrame(e);
    if (frame == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    List<AnAction> children = new ArrayList<>();
    for (DlvValueRenderer renderer : DlvValueRenderers.getAllRenderers()) {
      // A renderer is offered only if it applies to every selected value: with two nodes where it
      // fits just one, it is skipped.
      if (nodes.stream().allMatch(it -> renderer.isApplicable(DlvXValue.getNodeValue(it)))) {
        children.add(new SetRendererAction(renderer));
      }
    }

    myChildren = children.toArray(EMPTY_ARRAY);
    if (children.isEmpty()) {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }

  @NotNull
  @Override
  public AnAction[] getChildren(@Nullable AnActionEvent e) {
    return myChildren;
  }

  @Nullable
  private static DlvStackFrame getCurrentFrame(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    XDebugSession session = project != null ? XDebuggerManager.getInstance(project).getCurrentSession() : null;
    return session != null ? ObjectUtils.tryCast(session.getCurrentStackFrame(), DlvStackFrame.class) : null;
  }

  @NotNull
  private static List<XValueNodeImpl> getSelectedNodes(AnActionEvent event) {
    // Nodes without a DlvXValue are dropped, so a selection of only such nodes gives an empty list
    // and disables the group.
    return ContainerUtil.filter(XDebuggerTreeActionBase.getSelectedNodes(event.getDataContext()), it -> DlvXValue.getNodeValue(it) != null);
  }

  /**
   * Menu entry for one renderer, shown checked when it is the renderer that every selected node
   * currently uses.
   */
  private static class SetRendererAction extends ToggleAction {
    private final DlvValueRenderer myRenderer;

    SetRendererAction(@NotNull DlvValueRenderer renderer) {
      super(renderer.getName());
      myRenderer = renderer;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e.getProject());
      DlvStackFrame frame = getCurrentFrame(e);
      if (process != null && frame != null) {
        List<XValueNodeImpl> nodes = getSelectedNodes(e);
        // With no Delve nodes selected, the entry shows unchecked rather than vacuously checked.
        if (nodes.isEmpty()) return false;
        for (XValueNodeImpl node : nodes) {
          DlvValueRenderer renderer = process.getRenderers().getRenderer(frame, node);
          //noinspection ObjectEquality
          if (myRenderer != renderer) {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e.getProject());
      DlvStackFrame frame = getCurrentFrame(e);
      if (process != null && frame != null) {
        for (XValueNodeImpl node : getSelectedNodes(e)) {
          DlvXValue value = DlvXValue.getNodeValue(node);
          if (value != null) {
            // Records the choice for this frame and node, then clears the node's children and
            // recomputes its presentation so the tree shows the new renderer.
            process.getRenderers().setRenderer(frame, node, myRenderer);
            node.invokeNodeUpdate(() -> {
              node.clearChildren();
              value.computePresentation(node, XValuePlace.TREE);
            });
          }
        }
      }
    }
  }
}
