/*
 * Implements the Inline refactoring for Go variables and constants: each reference to a definition
 * is replaced by the text of its initializer expression, and then the definition itself is
 * deleted. inlineElement first rejects cases it cannot handle: a variable defined in the SDK, a
 * definition with no initializer, or an initializer that yields several values. For variables it
 * then runs a synchronous read-only search under a progress dialog to check that every usage is a
 * plain read and none lies in the SDK. One undoable write command then rewrites each non-SDK
 * reference through inline, which asks needParentheses and getPrecedence whether to wrap the text.
 * It deletes the definition unless its file is in the SDK, and afterwards touched files are
 * reparsed and a hint reports usages left in the SDK.
 */
package com.selradex.refactor;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoAndExpr;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoMulExpr;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoOrExpr;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.refactor.util.GoReferenceConverter;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.codeInsight.actions.FileInEditorProcessor;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.find.FindBundle;
import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInlineVarOrConstHandler extends InlineActionHandler {
  @Override
  public boolean isEnabledForLanguage(Language l) {
    return l instanceof GoLanguage;
  }

  @Override
  public boolean isEnabledOnElement(PsiElement element) {
    return element instanceof GoVarOrConstDefinition;
  }

  /**
   * Constants can always be inlined; a variable bound by a range clause or a receive statement
   * cannot, because its value comes from iteration or from a channel rather than from one
   * initializer expression.
   */
  public boolean canInlineElement(PsiElement e) {
    if (e instanceof GoConstDefinition) {
      return true;
    }
    if (e instanceof GoVarDefinition) {
      PsiElement parent = PsiTreeUtil.getStubOrPsiParent(e);
      if (parent instanceof GoRangeClause || parent instanceof GoRecvStatement) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public void inlineElement(@NotNull final Project project, @Nullable Editor editor, PsiElement o) {
    if (!(o instanceof GoVarOrConstDefinition)) return;
    boolean var = o instanceof GoVarDefinition;
    // Capitalized term, either variable or constant, used inside the error messages and,
    // decapitalized, in the command name.
    final String definition = StringUtil.capitalize(var ? GoBundle.message("go.terms.variable") : GoBundle.message("go.terms.constant"));
    final GoVarOrConstDefinition def = (GoVarOrConstDefinition)o;
    final GoFile definitionFile = def.getContainingFile();
    
    final String name = ((GoVarOrConstDefinition)o).getName();
    // Only variables are rejected here; a constant defined in the SDK passes, its usages are
    // inlined and its definition is kept (see the check before deletion).
    if (var && GoSdkUtil.isInSdk(definitionFile)) {
      String message = GoBundle.message("go.refactoring.inline.defined.in.goroot.error.message", name);
      showError(project, editor, message);
      return;
    }

    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, def)) return;

    final GoExpression expression = GoPsiImplUtil.findVarOrConstExpression(def);
    String text = expression != null ? expression.getText() : null;
    if (text == null) {
      String message = GoBundle.message("go.refactoring.inline.no.initializer.error.message", definition, name);
      showError(project, editor, message);
      return;
    }

    // For `a, b := f()` the result count is 2, so no single expression can stand in for `a` and
    // the refactoring stops.
    int count = GoInspectionUtil.getExpressionResultCount(expression);
    if (count > 1) {
      String message = GoBundle.message("go.refactoring.inline.defined.in.multi.value.context.error.message", definition, name);
      showError(project, editor, message);
      return;
    }
    
    // One-element arrays let the lambdas below update these counters; insideSdk counts references
    // left in the SDK, inProject counts replaced ones.
    final int[] insideSdk = {0};
    final int[] inProject = {0};
    
    if (var) {
      final boolean[] singleValue = {true};
      // Returns false if the user cancels the progress dialog, in which case nothing has been
      // changed yet and the method simply returns.
      boolean success = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        ApplicationManager.getApplication().runReadAction(() -> {
          for (PsiReference psiReference : ReferencesSearch.search(def).findAll()) {
            PsiElement element = psiReference.getElement();
            if (element instanceof GoReferenceExpression) {
              // Any write, such as an assignment or increment, means the variable has no single
              // value to inline; the return only leaves the read-action lambda, ending the scan
              // early.
              if (((GoReferenceExpression)element).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read) {
                singleValue[0] = false;
                return;
              }
              GoFile file = (GoFile)element.getContainingFile();
              if (GoSdkUtil.isInSdk(file)) {
                insideSdk[0]++;
                continue;
              }
            }
          }
        });
      }, FindBundle.message("find.usages.dialog.title"), true, project);
      
      if (!success) {
        return;
      }
      if (!singleValue[0]) {
        String message = RefactoringBundle.message("variable.has.no.dominating.definition");
        showError(project, editor, message);
        return;
      }
      
      // For variables, any usage inside the SDK blocks the whole refactoring; for constants such
      // usages are instead skipped and counted later.
      if (insideSdk[0] != 0) {
        String message = usagesInGoRoot(def, insideSdk[0]);
        showError(project, editor, message);
        return;
      }
    }

    // Files whose references were rewritten; they are reparsed only after the command has
    // finished.
    final Set<VirtualFile> toReparse = new THashSet<>();
    CommandProcessor.getInstance().executeCommand(
      project,
      () -> ApplicationManager.getApplication().runWriteAction(() -> {
        // References are searched again inside the write action, so each element is still valid
        // when replaced; SDK references are counted and left as they are.
        for (PsiReference psiReference : ReferencesSearch.search(def).findAll()) {
          PsiElement element = psiReference.getElement();
          if (element instanceof GoReferenceExpression) {
            GoFile goFile = (GoFile)element.getContainingFile();
            if (GoSdkUtil.isInSdk(goFile)) {
              insideSdk[0]++;
              continue;
            }
            
            inProject[0]++;
            // May be null when the file is not open; the editor is only used to highlight the
            // replaced text.
            Editor throwAwayEditor = PsiEditorUtil.Service.getInstance().findEditorByPsiElement(element);
            inline(project, throwAwayEditor, element, expression);
            ContainerUtil.addIfNotNull(toReparse, goFile.getVirtualFile());
          }
        }
        // Reached only for constants, because SDK variables were rejected earlier; their
        // definition stays in place.
        if (GoSdkUtil.isInSdk(definitionFile)) return;
        PsiElement spec = def.getParent();
        if (spec instanceof GoVarOrConstSpec) {
          // The parent is read before deleteDefinition and its validity rechecked afterwards, so a
          // reformat is only requested on a node still in the tree.
          PsiElement parent = spec.getParent();
          ((GoVarOrConstSpec)spec).deleteDefinition(def);
          if (parent.isValid()) {
            CodeEditUtil.markToReformat(parent.getNode(), true);
          }
        }
      }),
      RefactoringBundle.message("inline.command", StringUtil.decapitalize(definition)),
      null
    );

    PsiDocumentManager.getInstance(project).reparseFiles(toReparse, true);
    // The counts come from the write command, so the hint reflects what was actually replaced and
    // skipped.
    showHint(editor, def, insideSdk[0], inProject[0]);
  }

  private static void showError(@NotNull Project project, @Nullable Editor editor, @Nls @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(
      project,
      editor,
      RefactoringBundle.getCannotRefactorMessage(message),
      RefactoringBundle.message("inline.variable.title"),
      "refactoring.inlineVariable"
    );
  }

  private static void showHint(@Nullable Editor editor, @NotNull GoNamedElement def, int count, int in) {
    // A hint is shown only when some usages were kept in the SDK and the editor is still visible.
    if (count <= 0 || editor == null || editor.isDisposed() || !editor.getComponent().isShowing()) {
      return;
    }
    final String ending = GoBundle.message("go.refactoring.inline.kept.definition.and.inlined.message", in);
    FileInEditorProcessor.showHint(editor, usagesInGoRoot(def, count) + "\n" + ending, null);
  }

  @Nls
  @NotNull
  private static String usagesInGoRoot(@NotNull GoNamedElement def, int count) {
    return GoBundle.message("go.refactoring.inline.found.usages.in.goroot.message", count, def.getName());
  }

  /**
   * Takes the initializer text as produced by GoReferenceConverter for the target file (skipping
   * the expression node itself), wraps it in parentheses when needed, replaces the reference, then
   * reformats, highlights and optimizes the file's imports.
   */
  private static void inline(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement host, @NotNull GoExpression expression) {
    GoFile file = (GoFile)host.getContainingFile();
    String element = GoReferenceConverter.on(expression, file).withElementsToSkip(Collections.singleton(expression)).getText();
    
    String name = needParentheses(host, expression) ? "(" + element + ")" : element;
    PsiElement replace = host.replace(GoElementFactory.createExpression(project, name));
    CodeEditUtil.markToReformat(replace.getNode(), true);
    GoRefactoringUtil.highlightSearchResults(project, editor, Collections.singletonList(replace));
    new GoImportOptimizer().processFile(file).run();
  }

  /**
   * Compares the rank of the reference's parent with the rank of the inlined expression. For `a *
   * x` with x = `b + c`, the ranks are 4 and 3, so the result is `a * (b + c)`.
   */
  private static boolean needParentheses(@NotNull PsiElement host, @NotNull GoExpression expression) {
    PsiElement hostExpression = host.getParent();
    int hostPrecedence = getPrecedence(hostExpression);
    int expressionPrecedence = getPrecedence(expression);
    
    if (hostPrecedence != expressionPrecedence) {
      return hostPrecedence > expressionPrecedence; 
    }
    // Equal ranks: the left operand never needs parentheses. For `a - x` with x = `b - c`, the
    // operators match but are not PLUS or MUL, giving `a - (b - c)`. For `a + x` with x = `b + c`,
    // the result is `a + b + c`.
    if (hostExpression instanceof GoBinaryExpr && expression instanceof GoBinaryExpr) {
      if (((GoBinaryExpr)hostExpression).getLeft() == host) {
        return false;
      }
      
      IElementType hostOperation = PsiUtilCore.getElementType(((GoBinaryExpr)hostExpression).getOperator());
      IElementType expressionOperation = PsiUtilCore.getElementType(((GoBinaryExpr)expression).getOperator());
      if (hostOperation == null || expressionOperation == null) {
        return false;
      }
      return hostOperation != expressionOperation || (hostOperation != GoTypes.PLUS && hostOperation != GoTypes.MUL);
    }
    
    return false;
  }

  /**
   * Higher numbers bind tighter: 0 for or up to 7 for primary expressions, with 8 for an already
   * parenthesized expression. Any other parent, such as an argument list, gets -1 and so never
   * forces parentheses.
   */
  private static int getPrecedence(@Nullable PsiElement element) {
    if (element instanceof GoOrExpr) return 0;
    if (element instanceof GoAndExpr) return 1;
    if (element instanceof GoConditionalExpr) return 2;
    if (element instanceof GoAddExpr) return 3;
    if (element instanceof GoMulExpr) return 4;
    if (element instanceof GoUnaryExpr) return 5;
    if (element instanceof GoConversionExpr) return 6;
    if (element instanceof GoLiteral
        || element instanceof GoCompositeLit
        || element instanceof GoReferenceExpression || element instanceof GoBuiltinCallExpr
        || element instanceof GoCallExpr
        || element instanceof GoTypeAssertionExpr
        || element instanceof GoIndexOrSliceExpr
        || element instanceof GoFunctionLit) {
      return 7;
    }
    if (element instanceof GoParenthesesExpr) return 8;
    
    return -1;
  }
}
