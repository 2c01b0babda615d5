// Host stand-in (stubs/): how an action shows: enabled and visible.
package com.intellij.openapi.actionSystem;

public class Presentation {
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public boolean isEnabled() { return myEnabled; }
  public boolean isVisible() { return myVisible; }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }
}
