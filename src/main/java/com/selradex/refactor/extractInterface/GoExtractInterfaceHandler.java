/*
 * Builds a Go interface from the method declarations of a named, non-interface type and inserts it
 * as source text right after that type's top-level declaration. Both invoke entries only locate a
 * GoTypeSpec and pass it to extract. extract rejects a missing type, an interface or a type
 * without methods, asks for a name through a validated dialog, builds the text before any write,
 * then inserts it into the document inside one write command.
 */
package com.selradex.refactor.extractInterface;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Extract Interface: the methods of the type at the caret make a new interface, declared after the
 * type's declaration under the name asked for (the type's name followed by "Interface" unless
 * answered otherwise).
 */
public class GoExtractInterfaceHandler implements RefactoringActionHandler {
  private static final String TITLE = "Extract Interface";

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // The caret offset is used twice: first to resolve a reference, so a caret on a use of a type
    // acts on the type it names, and then to find the enclosing type spec.
    int offset = editor.getCaretModel().getOffset();
    PsiReference reference = file.findReferenceAt(offset);
    PsiElement target = reference != null ? reference.resolve() : null;
    // When the reference resolves to something other than a type spec and no type spec encloses
    // the caret, extract gets null and shows the caret error.
    extract(project, editor, target instanceof GoTypeSpec ? (GoTypeSpec)target : PsiTreeUtil.getParentOfType(file.findElementAt(offset), GoTypeSpec.class));
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    // Acts only on exactly one type spec; any other element array does nothing and shows no hint.
    if (elements.length == 1 && elements[0] instanceof GoTypeSpec) extract(project, null, (GoTypeSpec)elements[0]);
  }

  private static void extract(@NotNull Project project, @Nullable Editor editor, @Nullable GoTypeSpec type) {
    // An empty list stands in for a null type so the error chain below can be evaluated in one
    // expression.
    List<GoMethodDeclaration> methods = type != null ? GoPsiImplUtil.getMethodDeclarations(type) : List.of();
    // The checks run in order and the first match wins, so an interface with no methods reports
    // that it is already an interface rather than that it has no methods.
    String error = type == null || type.getName() == null ? "The caret should be on a type"
                   : type.getSpecType().getType() instanceof GoInterfaceType ? "The type is an interface already"
                   : methods.isEmpty() ? "The type has no methods" : null;
    if (error != null) {
      CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(error), TITLE, null);
      return;
    }
    // Names already used in the type's file; the dialog refuses them so the new type cannot clash
    // with one already there.
    Set<String> taken = GoNameSuggestionProvider.getNamesInContext(type.getContainingFile());
    // The default answer is the type name plus "Interface", so a type Server suggests
    // ServerInterface; the dialog returns null when cancelled.
    String name = Messages.showInputDialog(project, "Interface name:", TITLE, Messages.getQuestionIcon(), type.getName() + "Interface", new InputValidator() {
      @Override
      public boolean checkInput(String text) {
        return GoNamesValidator.INSTANCE.isIdentifier(text, project) && !taken.contains(text);
      }

      @Override
      public boolean canClose(String text) {
        // Reusing checkInput keeps the OK button from closing the dialog while the name is invalid
        // or taken.
        return checkInput(text);
      }
    });
    if (name == null) return;
    // The two leading newlines leave a blank line between the type's declaration and the new
    // interface.
    StringBuilder text = new StringBuilder("\n\ntype ").append(name).append(" interface {\n");
    for (GoMethodDeclaration method : methods) {
      GoSignature signature = method.getSignature();
      // Each method adds one line of a tab, its name and its signature text as written, so Get
      // with signature (k string) int gives "\tGet(k string) int"; methods lacking a name or
      // signature are left out.
      if (method.getName() != null && signature != null) text.append('\t').append(method.getName()).append(signature.getText()).append('\n');
    }
    text.append('}');
    GoFile file = type.getContainingFile();
    // The enclosing top-level declaration is used rather than the spec, so a spec inside a grouped
    // type block gets the interface after the whole group, not inside it; it throws if there is
    // none.
    PsiElement declaration = Objects.requireNonNull(GoPsiImplUtil.getTopLevelDeclaration(type));
    // Passing the file lets the write command check that the file can be modified before running
    // the edit.
    WriteCommandAction.runWriteCommandAction(project, TITLE, null, () -> {
      PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
      Document document = Objects.requireNonNull(documents.getDocument(file));
      document.insertString(declaration.getTextRange().getEndOffset(), text.toString());
      // Committing brings the PSI back in line with the document so later actions see the new
      // interface.
      documents.commitDocument(document);
    }, file);
  }
}
