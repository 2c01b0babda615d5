/*
 * Base for identifier references. A subclass supplies the identifier and the raw lookup, and this
 * class provides the text, range, renaming and a cached resolve. The cached value is dropped on
 * any PSI modification, and a target that is no longer valid is treated as unresolved.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoFile;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * A reference by an identifier; what it resolves to is cached until any PSI changes.
 */
public abstract class GoReferenceBase<T extends PsiElement> implements PsiReference {
  /**
   * The elements of a file that use one of its imports.
   */
  public static final Key<Set<PsiElement>> IMPORT_USERS = Key.create("IMPORT_USERS");
  /**
   * Key of the cached target. The key object doubles as the cached marker for "no target", so a
   * failed lookup is cached too.
   */
  private static final Key<Object> RESOLVED = Key.create("GO_RESOLVED");

  @NotNull protected final T myElement;

  protected GoReferenceBase(@NotNull T element) {
    myElement = element;
  }

  @Nullable
  protected abstract PsiElement getIdentifier();

  @Nullable
  protected abstract PsiElement doResolve();

  @NotNull
  @Override
  public T getElement() {
    return myElement;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    PsiElement identifier = getIdentifier();
    // The range is relative to the element, taken from the identifier's offset in its parent. With
    // no identifier it is empty.
    return identifier != null ? TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength()) : TextRange.EMPTY_RANGE;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    PsiElement identifier = getIdentifier();
    return identifier != null ? identifier.getText() : "";
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // The cache is stored on the element and tied to PsiModificationTracker.MODIFICATION_COUNT, so
    // any PSI change forces a new doResolve.
    Object resolved = CachedValuesManager.getCachedValue(myElement, RESOLVED, () -> {
      PsiElement target = doResolve();
      return CachedValueProvider.Result.create(target != null ? target : RESOLVED, PsiModificationTracker.MODIFICATION_COUNT);
    });
    // The marker is not a PsiElement, so a cached failure comes out as null. A cached target that
    // has since become invalid also gives null.
    return resolved instanceof PsiElement && ((PsiElement)resolved).isValid() ? (PsiElement)resolved : null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return myElement.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    PsiElement identifier = getIdentifier();
    // Only the identifier is swapped for a new one built from text. The element is kept and
    // returned.
    if (identifier != null) identifier.replace(GoElementFactory.createIdentifierFromText(myElement.getProject(), newElementName));
    return myElement;
  }

  /**
   * The element whose file stands for the whole file when resolving: the file's package clause,
   * or the file itself.
   */
  @NotNull
  public static PsiElement getSubstitutionContext(@NotNull GoFile file) {
    // Gives the package clause when the file has one, else the file itself.
    PsiElement packageClause = file.getPackage();
    return packageClause != null ? packageClause : file;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getCanonicalText() + ")";
  }
}
