// Host stand-in (stubs/): something that can be navigated to; headless, navigation prints the target.
package com.intellij.pom;

public interface Navigatable {
  default void navigate(boolean requestFocus) { System.out.println("Navigate to " + this); }
  default boolean canNavigate() { return true; }
}
