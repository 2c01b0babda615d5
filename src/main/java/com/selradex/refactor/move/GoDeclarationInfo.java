/*
 * Describes one Go top-level declaration offered in a move dialog. The checkbox decides whether it
 * moves, and the base class's abstract flag is reused to hold whether it should end up exported.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.classMembers.MemberInfoBase;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoDeclarationInfo extends MemberInfoBase<GoNamedElement> {
  Collection<PsiReference> myReferences;

  GoDeclarationInfo(@NotNull GoNamedElement declaration) {
    super(declaration);
    this.displayName = declaration.getName();
    setExported(declaration.isPublic());
  }

  boolean isToMove() {
    return isChecked();
  }

  /**
   * True when the chosen export state differs from the current one, e.g. a public declaration
   * whose Exported box was cleared.
   */
  boolean isToChangeVisibility() {
    return getDeclaration().isPublic() != isExported();
  }

  @NotNull
  GoNamedElement getDeclaration() {
    return getMember();
  }

  boolean isExported() {
    return isToAbstract();
  }

  void setExported(boolean exported) {
    setToAbstract(exported);
  }

  @NotNull
  Collection<PsiReference> findReferences() {
    // The search runs once per info and is cached, so later calls return the same collection.
    if (myReferences == null) {
      myReferences = ReferencesSearch.search(getDeclaration()).findAll();
    }
    return myReferences;
  }
}
