// Host stand-in (stubs/): null-safe equality.
package com.intellij.openapi.util;

import java.util.Objects;

public class Comparing {
  public static boolean equal(Object first, Object second) { return Objects.equals(first, second); }
}
