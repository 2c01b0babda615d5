// Host stand-in (stubs/): the parameters of a command line, with the shell-like parsing and quoting
// of a parameters string: blanks separate, double quotes group (\" is a quote inside them).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(@NotNull String parameter) { myParameters.add(parameter); }

  public void addAll(@NotNull Collection<String> parameters) { myParameters.addAll(parameters); }

  /** Adds the parameters parsed from the string, e.g. {@code -v "a b"} gives {@code -v} and {@code a b}. */
  public void addParametersString(@Nullable String parameters) {
    if (parameters == null) return;
    StringBuilder token = new StringBuilder();
    boolean inQuotes = false;
    boolean inToken = false;
    for (int i = 0; i < parameters.length(); i++) {
      char c = parameters.charAt(i);
      if (c == '\\' && i + 1 < parameters.length() && parameters.charAt(i + 1) == '"') {
        token.append('"');
        i++;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
      }
      else if (!inQuotes && Character.isWhitespace(c)) {
        if (inToken) myParameters.add(token.toString());
        token.setLength(0);
        inToken = false;
        continue;
      }
      else {
        token.append(c);
      }
      inToken = true;
    }
    if (inToken) myParameters.add(token.toString());
  }

  @NotNull public List<String> getList() { return Collections.unmodifiableList(myParameters); }

  /** Joins parameters into one string that {@link #addParametersString} parses back into them. */
  @NotNull
  public static String join(@NotNull List<String> parameters) {
    StringBuilder result = new StringBuilder();
    for (String parameter : parameters) {
      if (result.length() > 0) result.append(' ');
      boolean quote = parameter.isEmpty() || parameter.chars().anyMatch(c -> Character.isWhitespace(c) || c == '"');
      result.append(quote ? '"' + parameter.replace("\"", "\\\"") + '"' : parameter);
    }
    return result.toString();
  }

  @Override public String toString() { return myParameters.toString(); }
}
