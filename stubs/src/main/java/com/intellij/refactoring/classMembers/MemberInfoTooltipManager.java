// Host stand-in (stubs/): the tooltips of a member selection table, computed once until a member changes.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class MemberInfoTooltipManager<T extends PsiElement, M extends MemberInfoBase<T>> {
  public interface TooltipProvider<T extends PsiElement, M extends MemberInfoBase<T>> {
    @Nullable String getTooltip(M memberInfo);
  }

  private final TooltipProvider<T, M> myProvider;
  private final Map<M, String> myTooltips = new HashMap<>();

  public MemberInfoTooltipManager(@NotNull TooltipProvider<T, M> provider) { myProvider = provider; }

  /**
   * computeIfAbsent keeps no null, so a member with a null tooltip asks the provider again on
   * every call, while the platform caches nulls too.
   */
  @Nullable public String getTooltip(M member) { return myTooltips.computeIfAbsent(member, myProvider::getTooltip); }

  public void invalidate() { myTooltips.clear(); }
}
