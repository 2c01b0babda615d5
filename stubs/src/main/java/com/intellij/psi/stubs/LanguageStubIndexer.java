// Host stand-in (stubs/): what the stub element types of a language would put into the stub
// indexes, worked out from a file's PSI since the stand-in has no stubs. Registered in plugin.xml as
// lang.stubIndexer for the language.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface LanguageStubIndexer {
  void indexFile(@NotNull PsiFile file, @NotNull IndexSink sink);
}
