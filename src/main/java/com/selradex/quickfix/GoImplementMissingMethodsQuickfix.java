/*
 * Generates the methods an interface requires on a named type through the template handler. Both
 * the interface type and the target type spec are held through smart pointers so they can be
 * recovered after edits. invoke proceeds only in a Go file, with both pointers still resolving,
 * the interface type resolving to an interface type spec, and an editor present. The file that
 * holds the target type is the one made writable, which may differ from the file where the fix was
 * invoked.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.GoImplementMethodsHandler;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImplementMissingMethodsQuickfix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public static final String NAME = "Implement missing methods";
  /**
   * Smart pointers follow the elements across tree changes between creating the fix and running
   * it; getElement returns null once an element is gone.
   */
  private final SmartPsiElementPointer<GoType> myInterfaceType;
  private final SmartPsiElementPointer<GoTypeSpec> myTargetType;

  public GoImplementMissingMethodsQuickfix(@Nullable PsiElement element, @NotNull GoType interfaceType, @NotNull GoTypeSpec targetType) {
    super(element);
    myInterfaceType = SmartPointerManager.getInstance(interfaceType.getProject()).createSmartPsiElementPointer(interfaceType);
    myTargetType = SmartPointerManager.getInstance(targetType.getProject()).createSmartPsiElementPointer(targetType);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // The fix is offered everywhere except in code fragments.
    return !(file instanceof GoCodeFragment);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile psiFile,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    GoFile file = ObjectUtils.tryCast(psiFile, GoFile.class);
    if (file == null) return;
    GoTypeSpec typeSpec = myTargetType.getElement();
    if (typeSpec == null) return;
    GoType interfaceType = myInterfaceType.getElement();
    // The interface type is resolved in the context of the current file to reach its declaring
    // type spec.
    PsiElement interfaceTypeResolve = interfaceType != null ? interfaceType.resolve(psiFile) : null;

    GoTypeSpec interfaceTypeSpec = interfaceTypeResolve != null ? ObjectUtils.tryCast(interfaceTypeResolve, GoTypeSpec.class) : null;
    // All three checks must pass: the resolved spec must be an interface and an editor must exist,
    // so nothing is generated when the fix runs without an editor.
    if (interfaceTypeSpec != null && GoTypeUtil.isInterface(interfaceTypeSpec) && editor != null) {
      GoImplementMethodsHandler.generateTemplate(file, editor, typeSpec, interfaceTypeSpec, typeSpec);
    }
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    PsiElement targetType = myTargetType.getElement();
    // If the target type has been lost, the current file is made writable instead.
    return targetType != null ? targetType.getContainingFile() : currentFile;
  }
}
