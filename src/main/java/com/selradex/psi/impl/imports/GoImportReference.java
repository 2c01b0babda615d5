/*
 * A file reference for one slash-separated segment of an import path. isFirst tells the leading
 * segment apart by its index 0, as net in net/http.
 */
package com.selradex.psi.impl.imports;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import org.jetbrains.annotations.NotNull;

/**
 * One segment of an import path, the type GoImportResolver's reference methods take.
 */
public class GoImportReference extends FileReference {
  public GoImportReference(@NotNull FileReferenceSet set, @NotNull TextRange range, int index, @NotNull String text) {
    super(set, range, index, text);
  }

  public boolean isFirst() {
    return getIndex() == 0;
  }
}
