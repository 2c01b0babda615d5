package com.selradex.formatter;

import com.selradex.sdk.GoSdkVersion;
import org.jetbrains.annotations.NotNull;

/**
 * The formatting rules of one Go version, as gofmt of that version applies them.
 */
public class GoFormattingRules {
  public GoFormattingRules(@NotNull GoSdkVersion version) {
  }
}
