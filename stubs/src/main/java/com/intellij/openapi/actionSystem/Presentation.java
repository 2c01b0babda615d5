// Host stand-in (stubs/): how an action shows; headless nothing shows, so nothing is kept.
package com.intellij.openapi.actionSystem;

public class Presentation {
  public void setEnabledAndVisible(boolean enabled) {}
}
