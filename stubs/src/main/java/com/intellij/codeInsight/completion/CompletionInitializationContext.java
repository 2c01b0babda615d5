// Host stand-in (stubs/): the offsets completion starts from.
package com.intellij.codeInsight.completion;

public class CompletionInitializationContext {
  /** Where the inserted lookup string starts; text inserted right at it goes before the item. */
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset", false);
}
