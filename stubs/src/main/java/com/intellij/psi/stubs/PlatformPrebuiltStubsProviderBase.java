// Host stand-in (stubs/): prebuilt stubs of a file type. The stand-in's stub index is built from the
// PSI and reads no prebuilt stubs (see PrebuiltIndexProviderBase).
package com.intellij.psi.stubs;

import com.intellij.index.PrebuiltIndexProviderBase;

public abstract class PlatformPrebuiltStubsProviderBase extends PrebuiltIndexProviderBase<Object> {
  public abstract int getStubVersion();
}
