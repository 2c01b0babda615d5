package com.selradex.dlv;

import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * A Delve variable in the debugger tree. Its text comes from the renderer chosen for it; its children
 * (fields, elements, map entries, the value behind a pointer or interface) are loaded again from Delve
 * when they were too deep to come with it.
 */
public class DlvXValue extends XNamedValue {
  /** An import path with a slash must be quoted in a Delve expression: "net/http".Request. */
  private static final Pattern PACKAGE_PATH = Pattern.compile("([\\w.\\-]+(?:/[\\w.\\-]+)+)\\.(\\w+)");

  final int myFrameId;
  final long myGoroutineId;
  private final DlvDebugProcess myProcess;
  private final DlvApi.Variable myVariable;
  private final int myCallResultCount;

  public DlvXValue(@NotNull DlvDebugProcess process, @NotNull String name, @NotNull DlvApi.Variable variable, int frameId, long goroutineId) {
    this(process, name, variable, frameId, goroutineId, -1);
  }

  /** callResultCount: the number of results when the value is what a function call returned, else -1. */
  DlvXValue(@NotNull DlvDebugProcess process, @NotNull String name, @NotNull DlvApi.Variable variable, int frameId, long goroutineId,
            int callResultCount) {
    super(name);
    myProcess = process;
    myVariable = variable;
    myFrameId = frameId;
    myGoroutineId = goroutineId;
    myCallResultCount = callResultCount;
  }

  @NotNull
  public DlvDebugProcess getProcess() {
    return myProcess;
  }

  @NotNull
  public Project getProject() {
    return myProcess.getSession().getProject();
  }

  @NotNull
  public DlvApi.Variable getVariable() {
    return myVariable;
  }

  @Nullable
  public String getType() {
    return myVariable.type;
  }

  /** -1 unless the value is a call's results; then their number (the results are its children when not 1). */
  public int getCallResultCount() {
    return myCallResultCount;
  }

  @Nullable
  public static DlvXValue getNodeValue(@Nullable XValueNode node) {
    return node instanceof XValueNodeImpl ? ObjectUtils.tryCast(((XValueNodeImpl)node).getValueContainer(), DlvXValue.class) : null;
  }

  /**
   * An expression that yields the variable again in any scope: the value at its address, e.g.
   * *(*main.point)(0xc000012345); a variable without an address by its name.
   */
  @NotNull
  public static String evaluationExpression(@NotNull DlvApi.Variable var) {
    if (var.addr == null || var.addr.signum() == 0 || var.type == null || var.type.isEmpty()) return var.name;
    return "*(*" + PACKAGE_PATH.matcher(var.type).replaceAll("\"$1\".$2") + ")(0x" + var.addr.toString(16) + ")";
  }

  @Override
  public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
    boolean hasChildren = hasChildren(myVariable);
    if (myVariable.unreadable != null && !myVariable.unreadable.isEmpty()) {
      node.setPresentation(null, presentation(renderer -> renderer.renderError("unreadable: " + myVariable.unreadable)), false);
      return;
    }
    DlvApi.Variable pointee = pointee(myVariable);
    if (pointee != myVariable && pointee.onlyAddr) {
      // Delve sends the value behind &x with its address only: it is loaded first
      myProcess.send(new DlvRequest.Eval(evaluationExpression(pointee), myFrameId, myGoroutineId, new DlvRequest.DlvLoadConfig()))
        .onSuccess(loaded -> {
          myVariable.children[0] = loaded;
          computePresentation(node, place);
        })
        .onError(t -> node.setPresentation(null, presentation(renderer -> renderer.renderError(String.valueOf(t.getMessage()))), false));
      return;
    }
    DlvValueRenderer renderer = myProcess.getRenderers().getRenderer(ObjectUtils.tryCast(myProcess.getSession().getCurrentStackFrame(),
                                                                                         DlvStackFrame.class), node);
    XValuePresentation text = presentation(r -> render(myVariable, renderer, r));
    // the renderers of a type were chosen by the pointee's type; the Stringer follows the pointer itself
    Promise<XValuePresentation> custom = renderer.getCustomPresentation("Stringer".equals(renderer.getName()) ? myVariable : pointee);
    if (custom == null) {
      node.setPresentation(null, text, hasChildren);
      return;
    }
    custom.onSuccess(presentation -> node.setPresentation(null, presentation != null ? presentation : text, hasChildren))
      .onError(t -> node.setPresentation(null, text, hasChildren));
  }

  @NotNull
  private XValuePresentation presentation(@NotNull Consumer<XValuePresentation.XValueTextRenderer> render) {
    return new XValuePresentation() {
      @Override
      public String getType() {
        return myVariable.type;
      }

      @Override
      public void renderValue(@NotNull XValueTextRenderer renderer) {
        render.accept(renderer);
      }
    };
  }

  /**
   * Scalars as the renderer writes them, strings quoted, nil as a keyword, a struct (or a pointer to one) as the
   * renderer writes it, else composites as a short summary.
   */
  private static void render(@NotNull DlvApi.Variable var, @NotNull DlvValueRenderer renderer, @NotNull XValuePresentation.XValueTextRenderer out) {
    if (isNil(var)) {
      out.renderKeywordValue("nil");
    }
    else if (var.isString()) {
      String value = renderer.render(var);
      out.renderStringValue(value);
      int loaded = var.value.getBytes(StandardCharsets.UTF_8).length;
      if (var.len > loaded) out.renderComment(" +" + (var.len - loaded) + " more");
    }
    else if (var.isPtr() || var.isInterface() || var.isStruct()) {
      String text = pointee(var).isStruct() ? renderer.render(pointee(var)) : "";
      out.renderValue(text.isEmpty() ? summary(var, renderer) : text);
    }
    else if (var.isSlice() || var.isArray() || var.isMap()) {
      out.renderValue("len:" + var.len + (var.isSlice() ? ", cap:" + var.cap : ""));
    }
    else if (var.isInteger() || var.isFloat()) {
      out.renderNumericValue(renderer.render(var));
    }
    else {
      out.renderValue(renderer.render(var));
    }
  }

  /**
   * A pointer as its address, an interface as its value, a struct as {X: 1, Y: "a"} when its fields are
   * loaded scalars (else {...}), other values as their text.
   */
  @NotNull
  private static String summary(@NotNull DlvApi.Variable var, @NotNull DlvValueRenderer renderer) {
    if (isNil(var)) return "nil";
    if (var.isPtr()) return "0x" + var.children[0].addr.toString(16);
    if (var.isInterface()) return summary(var.children[0], renderer);
    if (var.isString()) return "\"" + var.value + "\"";
    if (!var.isStruct()) return var.isSlice() || var.isArray() || var.isMap() ? var.type : renderer.render(var);
    if (var.children.length < var.len) return "{...}";
    StringBuilder text = new StringBuilder("{");
    for (DlvApi.Variable field : var.children) {
      if (field.isStruct() || field.isInterface() && !isNil(field)) return "{...}";
      text.append(text.length() > 1 ? ", " : "").append(field.name).append(": ").append(summary(field, renderer));
    }
    return text.append('}').toString();
  }

  /** Delve sends a nil pointer with a pointee at address 0 and a nil interface with an invalid value. */
  private static boolean isNil(@NotNull DlvApi.Variable var) {
    if (var.isPtr()) return var.children.length == 0 || var.children[0].addr == null || var.children[0].addr.signum() == 0;
    return var.isInterface() && (var.children.length == 0 || var.children[0].kind == 0);
  }

  /** The value behind a pointer that is not nil, else the value itself. */
  @NotNull
  private static DlvApi.Variable pointee(@NotNull DlvApi.Variable var) {
    return var.isPtr() && !isNil(var) ? var.children[0] : var;
  }

  private static boolean hasChildren(@NotNull DlvApi.Variable var) {
    return !isNil(var) && (var.children.length > 0 || !var.isString() && var.len > 0);
  }

  /** Behind a pointer or an interface: the value itself when it has children of its own. */
  @NotNull
  private static DlvApi.Variable container(@NotNull DlvApi.Variable var) {
    boolean wrapper = (var.isPtr() || var.isInterface()) && !isNil(var);
    return wrapper && hasChildren(var.children[0]) && !var.children[0].isPtr() ? var.children[0] : var;
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    DlvApi.Variable container = container(myVariable);
    if (container.children.length > 0 || !hasChildren(container)) {
      node.addChildren(children(container), true);
      return;
    }
    // the children were too deep to come with the value: load them now
    myProcess.send(new DlvRequest.Eval(evaluationExpression(container), myFrameId, myGoroutineId, new DlvRequest.DlvLoadConfig()))
      .onSuccess(loaded -> node.addChildren(children(loaded), true))
      .onError(t -> node.setErrorMessage(String.valueOf(t.getMessage())));
  }

  /** Fields by name, elements as [i], map values under their key's text, a pointee as *name. */
  @NotNull
  private XValueChildrenList children(@NotNull DlvApi.Variable var) {
    XValueChildrenList list = new XValueChildrenList();
    DlvApi.Variable[] children = var.children;
    for (int i = 0; i < children.length; i++) {
      DlvApi.Variable child = children[i];
      String name;
      if (var.isMap() && i + 1 < children.length) {
        name = child.isString() ? "\"" + child.value + "\"" : child.value;
        child = children[++i];
      }
      else if (var.isSlice() || var.isArray()) {
        name = "[" + i + "]";
      }
      else if (var.isPtr()) {
        name = "*" + getName();
      }
      else {
        name = child.name != null && !child.name.isEmpty() ? child.name : "[" + i + "]";
      }
      list.add(new DlvXValue(myProcess, name, child, myFrameId, myGoroutineId));
    }
    return list;
  }
}
