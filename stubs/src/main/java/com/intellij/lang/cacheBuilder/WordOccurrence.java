// Host stand-in (stubs/): one word a words scanner found: its range in the text and where it stands.
package com.intellij.lang.cacheBuilder;

import org.jetbrains.annotations.NotNull;

public class WordOccurrence {
  public enum Kind { CODE, COMMENTS, LITERALS, FOREIGN_LANGUAGE }

  private final CharSequence myText;
  private final int myStart;
  private final int myEnd;
  private final Kind myKind;

  public WordOccurrence(@NotNull CharSequence text, int start, int end, @NotNull Kind kind) {
    myText = text;
    myStart = start;
    myEnd = end;
    myKind = kind;
  }

  @NotNull public CharSequence getBaseText() { return myText; }
  public int getStart() { return myStart; }
  public int getEnd() { return myEnd; }
  @NotNull public Kind getKind() { return myKind; }
}
