// Host stand-in (stubs/): a value's node in the headless variables tree; shown as "name = {type} value".
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;

/**
 * Renders a value's presentation into plain text, with string values quoted and escaped. Callers
 * block on computePresentation and print until the debugger answers, for at most the container's
 * timeout.
 */
public class XValueNodeImpl extends XValueContainerNode<XValue> implements XValueNode {
  private final String myName;
  private volatile CompletableFuture<Void> myPresentationDone = new CompletableFuture<>();
  private volatile String myType;
  private volatile String myValue;
  private volatile String mySeparator = " = ";
  private volatile boolean myHasChildren;

  public XValueNodeImpl(@NotNull String name, @NotNull XValue value) {
    super(value);
    myName = name;
  }

  @NotNull public String getName() { return myName; }
  @Nullable public String getType() { return myType; }

  @Override
  public void setPresentation(@Nullable Icon icon, @NotNull XValuePresentation presentation, boolean hasChildren) {
    StringBuilder text = new StringBuilder();
    presentation.renderValue(new XValuePresentation.XValueTextRenderer() {
      @Override public void renderValue(@NotNull String value) { text.append(value); }
      @Override public void renderStringValue(@NotNull String value) { text.append('"').append(escape(value)).append('"'); }
      @Override public void renderNumericValue(@NotNull String value) { text.append(value); }
      @Override public void renderKeywordValue(@NotNull String value) { text.append(value); }
      @Override public void renderSpecialSymbol(@NotNull String symbol) { text.append(symbol); }
      @Override public void renderComment(@NotNull String comment) { text.append(comment); }
      @Override public void renderError(@NotNull String error) { text.append(error); }
    });
    myType = presentation.getType();
    mySeparator = presentation.getSeparator();
    myValue = text.toString();
    myHasChildren = hasChildren;
    myPresentationDone.complete(null);
  }

  private static String escape(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t");
  }

  /** Runs a change of the node (in the IDE on the UI thread). */
  public void invokeNodeUpdate(@NotNull Runnable runnable) { runnable.run(); }

  /** Asks the value for its presentation and waits for it. */
  public void computePresentation() {
    myPresentationDone = new CompletableFuture<>();
    myContainer.computePresentation(this, XValuePlace.TREE);
    await(myPresentationDone);
  }

  /** The node's text as the tree shows it. */
  @NotNull
  public String getText() {
    return myName + mySeparator + (myType != null ? "{" + myType + "} " : "") + myValue;
  }

  /** Prints the node and, depth levels deep, its children. */
  public void print(@NotNull PrintStream out, @NotNull String indent, int depth) {
    computePresentation();
    synchronized (out) {
      out.println(indent + getText());
    }
    if (!myHasChildren || depth <= 0) return;
    printChildren(out, indent + "  ", depth - 1);
  }
}
