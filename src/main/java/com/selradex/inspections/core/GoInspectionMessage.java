/*
 * Builds a printf-style message piece by piece: a mutable template plus a growing argument list,
 * formatted together by toString with String.format. Arguments are consumed in order, so each
 * append that adds format specifiers must add matching arguments, and literal percent signs need
 * escaping as %%.
 */
package com.selradex.inspections.core;

import com.intellij.util.SmartList;

import java.util.Arrays;
import java.util.List;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoInspectionMessage {
  private final StringBuilder myTemplate;
  private final List<Object> myArguments;

  private GoInspectionMessage(@NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String template, @NotNull Object[] arguments) {
    myTemplate = new StringBuilder(template);
    myArguments = new SmartList<Object>(arguments);
  }

  /**
   * Shares, not copies, the template builder and argument list, so changes made through either
   * object show in both.
   */
  protected GoInspectionMessage(@NotNull GoInspectionMessage message) {
    myTemplate = message.myTemplate;
    myArguments = message.myArguments;
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getTemplate() {
    return myTemplate.toString();
  }

  @NotNull
  public Object[] getArguments() {
    return myArguments.toArray();
  }

  public void append(@NotNull @PrintFormat String template) {
    myTemplate.append(template);
  }

  public void append(@NotNull @PrintFormat String template, @NotNull Object... arguments) {
    myTemplate.append(template);
    myArguments.addAll(Arrays.asList(arguments));
  }

  public void prepend(@NotNull @PrintFormat String template) {
    myTemplate.insert(0, template);
  }

  @Override
  public String toString() {
    // Throws if the template's specifiers need more arguments than were supplied.
    return String.format(myTemplate.toString(), myArguments.toArray());
  }

  @NotNull
  public static GoInspectionMessage message(@NotNull @Nls(capitalization = Nls.Capitalization.Sentence) @PrintFormat String template,
                                            @NotNull Object... arguments) {
    return new GoInspectionMessage(template, arguments);
  }
}
