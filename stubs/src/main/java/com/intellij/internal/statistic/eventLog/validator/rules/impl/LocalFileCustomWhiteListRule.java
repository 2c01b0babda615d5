// Host stand-in (stubs/): a rule for the values of one event field, accepting those listed, one a
// line, in a resource file.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ResourceUtil;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Set;

public class LocalFileCustomWhiteListRule {
  private final String myRuleId;
  private final Set<String> myValues;

  protected LocalFileCustomWhiteListRule(@NotNull String ruleId, @NotNull Class<?> resourceHolder, @NotNull String path) {
    myRuleId = ruleId;
    InputStream stream = resourceHolder.getResourceAsStream(path);
    try {
      if (stream == null) throw new IOException("no resource " + path);
      myValues = Set.copyOf(Arrays.asList(StringUtil.splitByLines(ResourceUtil.loadText(stream))));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public boolean acceptRuleId(@NotNull String ruleId) { return myRuleId.equals(ruleId); }

  /**
   * This stub answers with a plain boolean and takes no event context, unlike the IDE's rule,
   * which returns a validation result type.
   */
  public boolean validate(@NotNull String data) { return myValues.contains(data); }
}
