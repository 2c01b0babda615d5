// Host stand-in (stubs/): the place where the kind of an element is shown ("function", "variable", …);
// UsageViewUtil.getType gives that description.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewTypeLocation implements ElementDescriptionLocation {
  public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() {}
}
