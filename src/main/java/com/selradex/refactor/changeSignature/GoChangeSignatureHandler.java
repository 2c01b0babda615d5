package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.index.GoMethodSpecFingerprintIndex;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Change Signature on a function, method or interface method spec: at its name, a call or a
 * reference. A method that implements an interface method spec of the project asks first whether
 * the spec and all its implementations change with it.
 */
public class GoChangeSignatureHandler implements ChangeSignatureHandler {
  private static final String REFACTORING_NAME = "Change Signature";

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    PsiReference reference = file.findReferenceAt(editor.getCaretModel().getOffset());
    PsiElement resolved = reference != null ? reference.resolve() : null;
    GoNamedSignatureOwner method = resolved instanceof GoNamedSignatureOwner ? (GoNamedSignatureOwner)resolved
                                                                             : PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, false, GoBlock.class);
    if (method == null || method.getSignature() == null) {
      CommonRefactoringUtil.showErrorHint(project, editor, "The caret should be on the name of a function or method", REFACTORING_NAME, null);
      return;
    }
    invoke(method, editor);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    if (elements.length == 1 && elements[0] instanceof GoNamedSignatureOwner && ((GoNamedSignatureOwner)elements[0]).getSignature() != null) {
      invoke((GoNamedSignatureOwner)elements[0], null);
    }
  }

  private static void invoke(@NotNull GoNamedSignatureOwner method, @Nullable Editor editor) {
    if (!canBeModified(method.getContainingFile())) {
      CommonRefactoringUtil.showErrorHint(method.getProject(), editor, "Only the project's own files can be changed", REFACTORING_NAME, null);
      return;
    }
    BiConsumer<GoNamedSignatureOwner, Boolean> dialog = (target, implementations) ->
      GoChangeSignatureBuilder.create(target).refactorImplementations(implementations).show();
    GoMethodSpec methodSpec = findMethodSpec(method);
    if (methodSpec != null && editor != null) {
      createPopup(method, methodSpec, "Refactor", dialog).showInBestPositionFor(editor);
    }
    else {
      dialog.accept(method, false);
    }
  }

  /** Whether the file is the project's own and may be written. */
  public static boolean canBeModified(@Nullable PsiFile file) {
    return file != null && file.isWritable() && GoUtil.isInProject(file);
  }

  /**
   * The interface method spec of the project that the method implements, the spec itself for a
   * spec, or null.
   */
  @Nullable
  public static GoMethodSpec findMethodSpec(@NotNull GoNamedSignatureOwner method) {
    if (method instanceof GoMethodSpec) return (GoMethodSpec)method;
    GoType receiver = method instanceof GoMethodDeclaration ? ((GoMethodDeclaration)method).getReceiverType() : null;
    if (receiver == null) return null;
    Ref<GoMethodSpec> result = Ref.create();
    Project project = method.getProject();
    String fingerprint = method.getName() + "/" + GoPsiImplUtil.getArity(method);
    GoMethodSpecFingerprintIndex.process(fingerprint, project, GlobalSearchScope.projectScope(project), spec -> {
      GoInterfaceType type = PsiTreeUtil.getParentOfType(spec, GoInterfaceType.class);
      if (type == null || !canBeModified(spec.getContainingFile()) ||
          !GoTypeUtil.isSignaturesIdentical(method.getSignature(), spec.getSignature(), true) ||
          !GoTypeUtil.isImplementsInterface(type, receiver, true, false, method)) {
        return true;
      }
      result.set(spec);
      return false;
    });
    return result.get();
  }

  /**
   * Asks whether to change the interface method spec with all its implementations, or the method
   * alone, and passes the choice on.
   */
  @NotNull
  public static JBPopup createPopup(@NotNull GoNamedSignatureOwner method, @NotNull GoMethodSpec methodSpec, @NotNull String action,
                                    @NotNull BiConsumer<GoNamedSignatureOwner, Boolean> refactoring) {
    GoTypeSpec spec = PsiTreeUtil.getParentOfType(methodSpec, GoTypeSpec.class);
    String interfaceMethod = (spec != null ? spec.getName() + "." : "") + methodSpec.getName();
    String only = method == methodSpec ? "'" + interfaceMethod + "'" : UsageViewUtil.getType(method) + " '" + method.getName() + "'";
    List<String> choices = List.of(action + " '" + interfaceMethod + "' and its implementations", action + " " + only + " only");
    return JBPopupFactory.getInstance()
      .createPopupChooserBuilder(choices)
      .setTitle("Method " + method.getName() + " implements " + interfaceMethod)
      .setItemChosenCallback(choice -> {
        if (choice.equals(choices.get(0))) refactoring.accept(methodSpec, true);
        else refactoring.accept(method, false);
      })
      .createPopup();
  }
}
