// Host stand-in (stubs/): decodes the text of an injection host and maps offsets in the decoded text back to the host.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  @NotNull protected final T myHost;

  protected LiteralTextEscaper(@NotNull T host) { myHost = host; }

  /** Appends the decoded text of the range (relative to the host) to outChars; false if it holds invalid escapes. */
  public abstract boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars);

  /** The offset in the host of an offset in the text last decoded from the range, or -1 outside it. */
  public abstract int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost);

  /** Whether the host's text must stay on one line, so that line breaks are escaped. */
  public abstract boolean isOneLine();
}
