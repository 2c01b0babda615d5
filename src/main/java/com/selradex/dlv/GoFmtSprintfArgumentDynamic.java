/*
 * Resolves a dotted path such as "r.a.b", rooted at the receiver name, through a Delve variable's
 * children and turns the variable it finds into a Value. getVariable does the walk, stepping
 * through single-child pointers before each field, and both getValue and getValueAddress build on
 * it. getValue reads uint8 slices and arrays as bytes, parses strings as raw Go literals and
 * parses other values as Go expressions. It returns null on any missing field or parse failure.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.util.Value;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoFmtSprintfArgumentDynamic implements GoFmtSprintfArgument {
  private final Project myProject;
  private final String myReceiverName;
  private final String myExpression;
  private final boolean myDereference;
  private final boolean myTakeAddress;

  GoFmtSprintfArgumentDynamic(@NotNull Project project, @NotNull String receiverName, @NotNull String expression,
                              boolean dereference, boolean takeAddress) {
    myProject = project;
    myReceiverName = receiverName;
    myExpression = expression;
    myDereference = dereference;
    myTakeAddress = takeAddress;
  }

  @Nullable
  public BigInteger getValueAddress(@NotNull DlvApi.Variable receiver) {
    DlvApi.Variable field = getVariable(receiver, myExpression);
    // An address is given for a pointer, or for any variable when myTakeAddress is set; a
    // non-pointer without that flag yields null.
    return field != null && (field.isPtr() || myTakeAddress) ? field.addr : null;
  }

  @Override
  @Nullable
  public Value getValue(@NotNull DlvApi.Variable receiver) {
    DlvApi.Variable var = getVariable(receiver, myExpression);
    if (var == null) {
      return null;
    }
    // Unwraps only when the pointee is loaded as the pointer's single child.
    if (myDereference && var.isPtr() && var.children.length == 1) {
      var = var.children[0];
    }
    if (var.isSlice() || var.isArray()) {
      // Only byte element types pass: "[]uint8" and "[4]uint8" both end with "]uint8", while
      // "[]int" does not.
      if (!var.type.endsWith("]uint8")) {
        return null;
      }
      byte[] bytes = DlvUtil.readBytes(var);
      return bytes != null ? Value.of(new Value.ByteArray(bytes)) : null;
    }
    try {
      // Strings are wrapped in backquotes so they parse as a raw literal, with backslashes left
      // uninterpreted; anything thrown while building or evaluating the expression gives null.
      GoExpression expression = var.isString() ? GoElementFactory.createStringLiteral(myProject, "`" + var.value + "`") : tryCreateExpression(var.value);
      return expression != null ? expression.getValue() : null;
    }
    catch (Throwable ignored) {
    }
    return null;
  }

  @Nullable
  private GoExpression tryCreateExpression(@NotNull String text) {
    // The text is placed inside a function body so the Go parser sees it as a statement, and the
    // first GoExpression found in the tree is returned.
    GoFile file = GoElementFactory.createFileFromText(myProject, "package a; func a() {\n " + text + "}");
    return PsiTreeUtil.findChildOfType(file, GoExpression.class);
  }

  @Nullable
  private DlvApi.Variable getVariable(@NotNull DlvApi.Variable receiver, @NotNull String expression) {
    // "r.a.b" splits into [r, a, b], while a path of one part must be the receiver name itself.
    List<String> accessors = StringUtil.split(expression, ".");
    if (accessors.size() < 2) {
      return expression.equals(myReceiverName) ? receiver : null;
    }
    String first = ContainerUtil.getFirstItem(accessors);
    if (!myReceiverName.equals(first)) {
      return null;
    }

    DlvApi.Variable result = receiver;
    List<String> rest = ContainerUtil.subList(accessors, 1);
    for (String fieldName : rest) {
      // Each step goes through a pointer with one loaded child, so "r.a" reaches field a whether r
      // is a struct or a pointer to one.
      if (result != null && result.isPtr() && result.children.length == 1) {
        result = result.children[0];
      }
      // Once a field is missing, result stays null for all remaining names.
      result = result != null ? DlvUtil.getByName(result.children, fieldName) : null;
    }
    return result;
  }

  /**
   * The fields read below the receiver ("r.a.b": 2), one more for a dereference.
   */
  int getAccessorsDepth() {
    return StringUtil.split(myExpression, ".").size() - 1 + (myDereference ? 1 : 0);
  }
}
