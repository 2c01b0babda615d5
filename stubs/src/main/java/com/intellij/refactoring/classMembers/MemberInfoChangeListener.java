// Host stand-in (stubs/): told when members of a selection table were checked, unchecked or changed.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

@FunctionalInterface
public interface MemberInfoChangeListener<T extends PsiElement, M extends MemberInfoBase<T>> {
  /** The changed members; none when something the members depend on changed. */
  void memberInfoChanged(@NotNull Collection<? extends M> changedMembers);
}
