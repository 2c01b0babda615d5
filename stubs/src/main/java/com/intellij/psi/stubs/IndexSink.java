// Host stand-in (stubs/): takes what a file puts into the stub indexes: the element and the key it
// is found by. (The platform's sink is tied to one stub; the stand-in has no stubs, so the element
// comes along.)
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface IndexSink {
  <K, Psi extends PsiElement> void occurrence(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K value, @NotNull Psi element);
}
