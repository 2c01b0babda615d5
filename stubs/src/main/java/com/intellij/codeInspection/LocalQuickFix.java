// Host stand-in (stubs/): a fix of a problem an inspection found.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor>, FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];
}
