// Host stand-in (stubs/): a stub index (registered in plugin.xml as stubIndex). Only the keys of
// registered indexes are kept from what a language's stub indexer reports.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class StubIndexExtension<K, Psi extends PsiElement> {
  @NotNull public abstract StubIndexKey<K, Psi> getKey();
  public int getVersion() { return 0; }
}
