// Host stand-in (stubs/): the rules of a member selection table: what can be changed, and the problem
// a member's state makes.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> extends MemberInfoChangeListener<T, M> {
  int OK = 0;
  int WARNING = 1;
  int ERROR = 2;

  boolean isMemberEnabled(M member);

  /** Whether a member that cannot be changed shows as checked. */
  boolean isCheckedWhenDisabled(M member);

  boolean isAbstractEnabled(M member);

  /** The abstract flag the member must have, or null when it is free. */
  @Nullable Boolean isFixedAbstract(M member);

  /** OK, WARNING or ERROR. */
  int checkForProblems(M member);

  @Nullable String getTooltipText(M member);
}
