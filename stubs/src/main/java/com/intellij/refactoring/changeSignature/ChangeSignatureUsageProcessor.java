// Host stand-in (stubs/): the language part of a change signature run: finds the usages and their
// conflicts, then changes the usages and the method itself.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.ResolveSnapshotProvider;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import java.util.List;

public interface ChangeSignatureUsageProcessor {
  UsageInfo[] findUsages(ChangeInfo info);

  MultiMap<PsiElement, String> findConflicts(ChangeInfo info, Ref<UsageInfo[]> refUsages);

  boolean processUsage(ChangeInfo changeInfo, UsageInfo usageInfo, boolean beforeMethodChange, UsageInfo[] usages);

  boolean processPrimaryMethod(ChangeInfo changeInfo);

  boolean shouldPreviewUsages(ChangeInfo changeInfo, UsageInfo[] usages);

  boolean setupDefaultValues(ChangeInfo changeInfo, Ref<UsageInfo[]> refUsages, Project project);

  void registerConflictResolvers(List<ResolveSnapshotProvider.ResolveSnapshot> snapshots, ResolveSnapshotProvider resolveSnapshotProvider,
                                 UsageInfo[] usages, ChangeInfo changeInfo);
}
