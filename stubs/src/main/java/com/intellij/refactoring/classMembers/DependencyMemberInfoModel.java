// Host stand-in (stubs/): member selection rules over a dependency graph: leaving out a member that a
// selected member depends on is a problem of the given level.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class DependencyMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
  protected final MemberDependencyGraph<T, M> myMemberDependencyGraph;
  private final int myProblemLevel;
  private MemberInfoTooltipManager<T, M> myTooltipManager;

  public DependencyMemberInfoModel(@NotNull MemberDependencyGraph<T, M> memberDependencyGraph, int problemLevel) {
    myMemberDependencyGraph = memberDependencyGraph;
    myProblemLevel = problemLevel;
  }

  public void setTooltipProvider(@NotNull MemberInfoTooltipManager.TooltipProvider<T, M> provider) {
    myTooltipManager = new MemberInfoTooltipManager<>(provider);
  }

  @Override public boolean isMemberEnabled(M member) { return true; }
  @Override public boolean isAbstractEnabled(M member) { return true; }

  @Override public int checkForProblems(M member) {
    return !member.isChecked() && myMemberDependencyGraph.getDependent().contains(member.getMember()) ? myProblemLevel : OK;
  }

  @Nullable @Override public String getTooltipText(M member) { return myTooltipManager == null ? null : myTooltipManager.getTooltip(member); }

  /**
   * This takes the changed members directly, whereas the platform's listener method receives a
   * MemberInfoChange event that holds them.
   */
  @Override public void memberInfoChanged(@NotNull Collection<? extends M> changedMembers) {
    if (myTooltipManager != null) myTooltipManager.invalidate();
    for (M member : changedMembers) myMemberDependencyGraph.memberChanged(member);
  }
}
