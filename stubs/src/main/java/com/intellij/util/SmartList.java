// Host stand-in (stubs/): a list made for few elements (an ArrayList here).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() { super(2); }

  public SmartList(E element) {
    super(2);
    add(element);
  }

  @SafeVarargs
  public SmartList(E @NotNull ... elements) { super(Arrays.asList(elements)); }
}
