package com.selradex.statistics.errors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Known error messages by id: each id with the regular expressions of the messages it stands for,
 * so an error text is counted under its id and never as text.
 */
public class GoErrorRegexDictionary {
  private final Map<String, List<Pattern>> myPatterns = new LinkedHashMap<>();

  public GoErrorRegexDictionary(@NotNull Map<String, List<String>> dictionary) {
    dictionary.forEach((id, regexes) -> myPatterns.put(id, regexes.stream().map(Pattern::compile).collect(Collectors.toList())));
  }

  /** The id of the first entry with an expression matching the whole message; null for an unknown message. */
  @Nullable
  public String getErrorId(@NotNull String message) {
    for (Map.Entry<String, List<Pattern>> entry : myPatterns.entrySet()) {
      for (Pattern pattern : entry.getValue()) {
        if (pattern.matcher(message).matches()) return entry.getKey();
      }
    }
    return null;
  }
}
