// Host stand-in (stubs/): which members depend on which, for the current selection.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.Set;

public interface MemberDependencyGraph<T extends PsiElement, M extends MemberInfoBase<T>> {
  /** The members the selected members depend on. */
  Set<? extends T> getDependent();

  /** The selected members that depend on the member. */
  Set<? extends T> getDependenciesOf(T member);

  void memberChanged(M memberInfo);
}
