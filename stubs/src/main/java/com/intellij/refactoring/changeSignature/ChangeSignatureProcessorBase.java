// Host stand-in (stubs/): runs a change of signature through the language parts plugin.xml registers
// as changeSignatureUsageProcessor: their usages and conflicts (asked about before going on), then the
// usages before the method changes (the references first, then the others such as the overriding
// declarations, so that each reference is edited while what it refers to stands as it was), the method
// itself, and the usages after.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ChangeSignatureProcessorBase extends BaseRefactoringProcessor {
  private static final ExtensionPointName<ChangeSignatureUsageProcessor> EP_NAME =
    ExtensionPointName.create("com.intellij.changeSignatureUsageProcessor");
  protected final ChangeInfo myChangeInfo;

  protected ChangeSignatureProcessorBase(@NotNull Project project, @NotNull ChangeInfo changeInfo) {
    super(project);
    myChangeInfo = changeInfo;
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (ChangeSignatureUsageProcessor processor : EP_NAME.getExtensionList()) usages.addAll(Arrays.asList(processor.findUsages(myChangeInfo)));
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    for (ChangeSignatureUsageProcessor processor : EP_NAME.getExtensionList()) conflicts.putAllValues(processor.findConflicts(myChangeInfo, refUsages));
    if (!showConflicts(conflicts, refUsages.get())) return false;
    for (ChangeSignatureUsageProcessor processor : EP_NAME.getExtensionList()) {
      if (!processor.setupDefaultValues(myChangeInfo, refUsages, myProject)) return false;
      if (processor.shouldPreviewUsages(myChangeInfo, refUsages.get())) setPreviewUsages(true);
    }
    return true;
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    List<ChangeSignatureUsageProcessor> processors = EP_NAME.getExtensionList();
    processUsages(processors, usages, true);
    for (ChangeSignatureUsageProcessor processor : processors) {
      if (processor.processPrimaryMethod(myChangeInfo)) break;
    }
    processUsages(processors, usages, false);
  }

  private void processUsages(List<ChangeSignatureUsageProcessor> processors, UsageInfo[] usages, boolean beforeMethodChange) {
    List<UsageInfo> ordered = new ArrayList<>(Arrays.asList(usages));
    ordered.sort(Comparator.comparing(usage -> usage.getReference() == null));
    for (UsageInfo usage : ordered) {
      for (ChangeSignatureUsageProcessor processor : processors) {
        if (processor.processUsage(myChangeInfo, usage, beforeMethodChange, usages)) break;
      }
    }
  }
}
