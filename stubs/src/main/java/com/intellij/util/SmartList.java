// Host stand-in (stubs/): a list that is small in memory; here a plain ArrayList.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {}

  public SmartList(E element) { add(element); }

  @SafeVarargs
  public SmartList(E @NotNull ... elements) { super(Arrays.asList(elements)); }

  public SmartList(@NotNull Collection<? extends E> elements) { super(elements); }
}
