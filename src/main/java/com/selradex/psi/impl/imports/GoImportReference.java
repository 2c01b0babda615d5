package com.selradex.psi.impl.imports;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import org.jetbrains.annotations.NotNull;

/**
 * One segment of an import path; the registered import resolvers may answer for it before the
 * plain lookup of directories.
 */
public class GoImportReference extends FileReference {
  public GoImportReference(@NotNull GoImportReferenceSet set, @NotNull TextRange range, int index, @NotNull String text) {
    super(set, range, index, text);
  }

  public boolean isFirst() {
    return getIndex() == 0;
  }

  @Override
  protected ResolveResult @NotNull [] innerResolve() {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      ResolveResult[] results = resolver.resolve(this);
      if (results != null) return results;
    }
    return super.innerResolve();
  }
}
