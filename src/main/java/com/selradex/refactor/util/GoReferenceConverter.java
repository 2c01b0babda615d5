package com.selradex.refactor.util;

import com.selradex.psi.GoFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

/**
 * The text of an element as it has to be written in another file: references to other packages
 * qualified as that file sees them (their imports added to it), references into the file's own
 * package left bare. References into the elements to skip keep their text.
 */
public final class GoReferenceConverter {
  @NotNull private final PsiElement myElement;
  @NotNull private final GoFile myContext;
  @NotNull private Collection<? extends PsiElement> myElementsToSkip = Collections.emptyList();

  private GoReferenceConverter(@NotNull PsiElement element, @NotNull GoFile context) {
    myElement = element;
    myContext = context;
  }

  @NotNull
  public static GoReferenceConverter on(@NotNull PsiElement element, @NotNull GoFile context) {
    return new GoReferenceConverter(element, context);
  }

  @NotNull
  public GoReferenceConverter withElementsToSkip(@NotNull Collection<? extends PsiElement> elements) {
    myElementsToSkip = elements;
    return this;
  }

  /** The converted text; imports it needs are added to the file, so this runs in a write action. */
  @NotNull
  public String getText() {
    return GoRefactoringUtil.convertToTextImportingReferences(myElement, myContext, myElementsToSkip);
  }
}
