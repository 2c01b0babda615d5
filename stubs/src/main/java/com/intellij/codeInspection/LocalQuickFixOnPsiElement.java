// Host stand-in (stubs/): a quick fix bound to a range of elements (start to end), applied while they
// are still valid.
package com.intellij.codeInspection;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds smart pointers to the start and end elements, one shared when they are the same element;
 * applyFix does nothing, and isAvailable() gives false, once either is gone, both taking the file
 * from the start element.
 */
public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  protected static final Logger LOG = Logger.getInstance(LocalQuickFixOnPsiElement.class);
  private final SmartPsiElementPointer<PsiElement> myStartElement;
  private final SmartPsiElementPointer<PsiElement> myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) { this(element, element); }

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    SmartPointerManager manager = SmartPointerManager.getInstance(startElement.getProject());
    myStartElement = manager.createSmartPsiElementPointer(startElement);
    myEndElement = startElement == endElement ? myStartElement : manager.createSmartPsiElementPointer(endElement);
  }

  @NotNull public abstract String getText();

  @NotNull @Override public String getName() { return getText(); }

  @Nullable public PsiElement getStartElement() { return myStartElement.getElement(); }
  @Nullable public PsiElement getEndElement() { return myEndElement.getElement(); }

  public boolean isAvailable() {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    return start != null && end != null && isAvailable(start.getProject(), start.getContainingFile(), start, end);
  }

  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return true;
  }

  @Override public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start == null || end == null || !isAvailable(project, start.getContainingFile(), start, end)) return;
    invoke(project, start.getContainingFile(), start, end);
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement);
}
