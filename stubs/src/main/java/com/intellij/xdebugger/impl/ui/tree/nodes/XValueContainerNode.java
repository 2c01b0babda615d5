// Host stand-in (stubs/): a node of the headless variables tree that collects its container's children.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import org.jetbrains.annotations.NotNull;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class XValueContainerNode<C extends XValueContainer> implements XCompositeNode {
  private static final int TIMEOUT_SECONDS = 30;
  protected final C myContainer;
  private final List<XValueNodeImpl> myChildren = new CopyOnWriteArrayList<>();
  private volatile CompletableFuture<Void> myChildrenDone = new CompletableFuture<>();
  private volatile String myErrorMessage;

  public XValueContainerNode(@NotNull C container) { myContainer = container; }

  @NotNull public C getValueContainer() { return myContainer; }

  @Override
  public void addChildren(@NotNull XValueChildrenList children, boolean last) {
    for (int i = 0; i < children.size(); i++) myChildren.add(new XValueNodeImpl(children.getName(i), children.getValue(i)));
    if (last) myChildrenDone.complete(null);
  }

  @Override
  public void setErrorMessage(@NotNull String errorMessage) {
    myErrorMessage = errorMessage;
    myChildrenDone.complete(null);
  }

  public void clearChildren() {
    myChildren.clear();
    myErrorMessage = null;
    myChildrenDone = new CompletableFuture<>();
  }

  /** Asks the container for its children and waits for them. */
  @NotNull
  public List<XValueNodeImpl> computeChildren() {
    clearChildren();
    myContainer.computeChildren(this);
    await(myChildrenDone);
    return new ArrayList<>(myChildren);
  }

  /** Prints the children at the indent, each depth levels deep, then the error, if any. */
  public void printChildren(@NotNull PrintStream out, @NotNull String indent, int depth) {
    for (XValueNodeImpl child : computeChildren()) child.print(out, indent, depth);
    if (myErrorMessage != null) {
      synchronized (out) {
        out.println(indent + "<" + myErrorMessage + ">");
      }
    }
  }

  /** Waits for an answer the debugger computes on another thread; a missing answer is an error. */
  public static <T> T await(@NotNull CompletableFuture<T> future) {
    try {
      return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
    catch (InterruptedException | ExecutionException | TimeoutException e) {
      throw new IllegalStateException("The debugger did not answer in " + TIMEOUT_SECONDS + " s", e);
    }
  }
}
