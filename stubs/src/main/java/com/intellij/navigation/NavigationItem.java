// Host stand-in (stubs/): something the user can navigate to.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public interface NavigationItem extends Navigatable {
  default String getName() { return null; }
}
