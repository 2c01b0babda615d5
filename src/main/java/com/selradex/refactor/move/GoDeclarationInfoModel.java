/*
 * Wraps a GoDeclarationDependencyGraph as the member model for the move dialog and hands the
 * graph's target settings and results to callers. Each setter writes into the graph and then calls
 * memberInfoChanged, so the dependency state and its listeners are refreshed after the target
 * directory, file or package changes. The query methods read straight from the graph.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedElement;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.DependencyMemberInfoModel;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.SystemIndependent;

public class GoDeclarationInfoModel extends DependencyMemberInfoModel<GoNamedElement, GoDeclarationInfo> {
  GoDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos) {
    this(new GoDeclarationDependencyGraph(infos));
  }

  @VisibleForTesting
  GoDeclarationInfoModel(@NotNull GoDeclarationDependencyGraph graph) {
    super(graph, 2);
    // The same graph also supplies the row tooltips.
    this.setTooltipProvider(graph);
  }

  @NotNull
  @SystemIndependent
  String getDirectoryPath() {
    return getDependencyGraph().getDirectoryPath();
  }

  public void setDirectoryPath(@NotNull @SystemIndependent String directoryPath) {
    getDependencyGraph().setDirectoryPath(directoryPath);
    // An empty list is passed because no single declaration changed, only the move target.
    memberInfoChanged(Collections.emptyList());
  }

  @NotNull
  String getFileName() {
    return getDependencyGraph().getFileName();
  }

  public void setFileName(@NotNull String fileName) {
    getDependencyGraph().setFileName(fileName);
    memberInfoChanged(Collections.emptyList());
  }

  @NotNull
  String getPackageName() {
    return getDependencyGraph().getPackageName();
  }

  public void setPackageName(@NotNull String packageName) {
    getDependencyGraph().setPackageName(packageName);
    memberInfoChanged(Collections.emptyList());
  }

  @NotNull
  UsageInfo[] findUsages() {
    return getDependencyGraph().findUsages();
  }

  @NotNull
  MultiMap<PsiElement, String> getConflicts() {
    return getDependencyGraph().getConflicts();
  }

  @NotNull
  List<GoNamedElement> getDeclarationsToChangeVisibility() {
    return getDependencyGraph().getDeclarationsToChangeVisibility();
  }

  public boolean hasDeclarationsToMove() {
    return getDependencyGraph().hasDeclarationsToMove();
  }

  @NotNull
  GoNamedElement[] getDeclarationsToMove() {
    return getDependencyGraph().getDeclarationsToMove();
  }
  
  @NotNull
  List<GoCompositeElement> getDeclarationsToMoveRefined() {
    return getDependencyGraph().getDeclarationsToMoveRefined();
  }

  @Override
  public boolean isCheckedWhenDisabled(GoDeclarationInfo info) {
    return false;
  }

  @Override
  public Boolean isFixedAbstract(GoDeclarationInfo info) {
    return null;
  }

  @NotNull
  private GoDeclarationDependencyGraph getDependencyGraph() {
    // The cast holds because both constructors pass a GoDeclarationDependencyGraph to the base
    // class.
    return (GoDeclarationDependencyGraph)myMemberDependencyGraph;
  }
}
