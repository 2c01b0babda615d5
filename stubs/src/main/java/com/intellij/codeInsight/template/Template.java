// Host stand-in (stubs/): a live template: text segments and variables, each variable with the
// expression of its default value; a variable named again repeats the value it was given first.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Template {
  /** The place of the caret when the template is finished. */
  static final String END = "END";
  /** Texts and variable names, in order; a variable name is held as a one-element array. */
  final List<Object> mySegments = new ArrayList<>();
  final Map<String, Expression> myDefaults = new HashMap<>();
  /** The variables the template stops at for the user to type, in order. */
  final List<String> myInputs = new ArrayList<>();
  boolean myToReformat;

  public void addTextSegment(@NotNull String text) { mySegments.add(text); }

  public void addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValue, boolean isAlwaysStopAt) {
    myDefaults.put(name, defaultValue != null ? defaultValue : expression);
    if (isAlwaysStopAt) myInputs.add(name);
    addVariableSegment(name);
  }

  public void addVariableSegment(@NotNull String name) { mySegments.add(new String[]{name}); }

  public void addEndVariable() { addVariableSegment(END); }

  public void setToReformat(boolean toReformat) { myToReformat = toReformat; }

  /**
   * A variable without a segment of its own (addVariableSegment places it) whose value an expression
   * text gives; the stand-in reads one kind of expression: the name of another variable, whose value
   * it repeats.
   */
  public void addVariable(@NotNull String name, @NotNull String expression, @NotNull String defaultValueExpression, boolean isAlwaysStopAt) {
    myDefaults.put(name, new Expression() {
      @Nullable @Override public String calculateText() {
        Expression value = myDefaults.get(defaultValueExpression);
        return value != null ? value.calculateText() : null;
      }
    });
  }
}
