/*
 * Splits one var or const spec that lists several names, such as `var a, b, c = 1, 2, 3`, into two
 * declarations at the comma nearest the caret. findSpecAndDefinitionIndex turns the caret position
 * into the index of the first definition to move, and both isAvailable and invoke depend on it.
 * invoke may ask the user to confirm when moved const initializers use iota, and only then runs
 * doSplit in a write action.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.VarOrConstSpecInfo;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVarOrConstDefinition;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.containsIotaInitializers;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.createDeclaration;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.findVarOrConst;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.userCancelsSplit;
import static com.intellij.openapi.util.Pair.pair;
import static com.intellij.psi.util.PsiTreeUtil.getNonStrictParentOfType;
import static com.intellij.psi.util.PsiTreeUtil.skipWhitespacesForward;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.subList;

public class GoSplitDeclarationsByCommaIntention extends GoBaseIntentionAction {
  public static final String NAME = "Split declarations by comma";

  public GoSplitDeclarationsByCommaIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  /**
   * False because invoke may ask the user to confirm first; the tree change itself is wrapped in
   * WriteAction.run.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (super.isAvailable(project, editor, element) && editor != null) {
      Pair<VarOrConstSpecInfo, Integer> pair = findSpecAndDefinitionIndex(element, editor);
      if (pair == null) {
        return false;
      }
      VarOrConstSpecInfo specInfo = pair.first;

      List<GoExpression> initializers = specInfo.spec.getRightExpressionsList();
      // A count mismatch, as in `var a, b = f()` where one call yields both values, cannot be
      // divided by position; no initializers, as in `var a, b int`, is accepted.
      return initializers.isEmpty() || initializers.size() == specInfo.getDefinitionList().size();
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    if (editor == null) return;

    Pair<VarOrConstSpecInfo, Integer> pair = findSpecAndDefinitionIndex(element, editor);
    if (pair == null) {
      return;
    }

    VarOrConstSpecInfo specInfo = pair.first;
    int definitionIndex = pair.second;
    List<? extends GoVarOrConstDefinition> definitions = specInfo.getDefinitionList();
    List<GoExpression> initializers = specInfo.spec.getRightExpressionsList();
    if (!(initializers.isEmpty() || definitions.size() == initializers.size())) {
      return;
    }

    boolean semanticsCouldChange = splitCouldChangeSemantics(specInfo, initializers, definitionIndex);
    if (semanticsCouldChange && userCancelsSplit(project)) {
      return;
    }

    WriteAction.run(() -> doSplit(project, specInfo, definitionIndex, definitions, initializers));
  }

  private static void doSplit(@NotNull Project project,
                              @NotNull VarOrConstSpecInfo specInfo,
                              int definitionIndex,
                              @NotNull List<? extends GoVarOrConstDefinition> definitions,
                              @NotNull List<GoExpression> initializers) {
    // Everything from definitionIndex to the end moves: for `var a, b, c = 1, 2, 3` split at index
    // 1, the new declaration gets b, c and 2, 3 while the original keeps a = 1.
    List<? extends GoVarOrConstDefinition> newDefinitions = ContainerUtil.subList(definitions, definitionIndex);
    List<GoExpression> newInitializers = initializers.isEmpty() ? Collections.emptyList() : ContainerUtil.subList(initializers, definitionIndex);

    PsiElement newDeclaration = createDeclaration(project, newDefinitions, newInitializers, specInfo);
    // The new declaration is built from the tail elements and added after the original before
    // those elements are deleted from the original spec.
    specInfo.topLevelElement.getParent().addAfter(newDeclaration, specInfo.topLevelElement);

    newDefinitions.forEach(specInfo.spec::deleteDefinition);
  }

  @Nullable
  private static Pair<VarOrConstSpecInfo, Integer> findSpecAndDefinitionIndex(@NotNull PsiElement context, @NotNull Editor editor) {
    GoVarOrConstDefinition definition = findDefinition(context);

    if (definition == null) {
      return null;
    }

    int caretOffset = editor.getCaretModel().getOffset();
    TextRange definitionRange = definition.getTextRange();

    // The caret must sit on or beyond one of the definition's edges; a caret strictly inside the
    // name yields null.
    boolean caretIsBefore = caretOffset <= definitionRange.getStartOffset();
    boolean caretIsAfter = caretOffset >= definitionRange.getEndOffset();

    if (!caretIsBefore && !caretIsAfter) {
      return null;
    }

    VarOrConstSpecInfo specInfo = findVarOrConst(definition);
    if (specInfo == null) {
      return null;
    }
    List<? extends GoVarOrConstDefinition> definitions = specInfo.getDefinitionList();

    if (definitions.size() < 2) {
      return null;
    }
    int definitionIndex = definitions.indexOf(definition);
    // A split before the first or after the last definition would leave one side empty, so in `var
    // a, b` a caret before a or after b gives null.
    if (definitionIndex == 0 && caretIsBefore || definitionIndex == definitions.size() - 1 && caretIsAfter) {
      return null;
    }
    // a caret after the definition splits right behind it
    int adjustedIndex = caretIsAfter ? definitionIndex + 1 : definitionIndex;
    // Holds because of the edge check above: a caret after the last definition was already
    // rejected, so in `var a, b, c` a caret after b gives 1 + 1 = 2, still below 3.
    assert definitions.size() > adjustedIndex;
    return pair(specInfo, adjustedIndex);
  }

  @Nullable
  private static GoVarOrConstDefinition findDefinition(@NotNull PsiElement context) {
    // Nearest ancestor, the element included, that is a definition or a statement; a statement
    // found first means no definition encloses the caret.
    PsiElement parent = getNonStrictParentOfType(context, GoVarOrConstDefinition.class, GoStatement.class);
    if (parent instanceof GoVarOrConstDefinition) {
      return (GoVarOrConstDefinition)parent;
    }
    // Retries from the next non-whitespace element, so a caret in whitespace just before a name
    // still finds that definition.
    PsiElement afterContext = skipWhitespacesForward(context);
    parent = getNonStrictParentOfType(afterContext, GoVarOrConstDefinition.class, GoStatement.class);
    return tryCast(parent, GoVarOrConstDefinition.class);
  }


  private static boolean splitCouldChangeSemantics(@NotNull VarOrConstSpecInfo specInfo,
                                                   @NotNull List<GoExpression> initializers,
                                                   int definitionIndex) {
    // Only a const spec in a parenthesized group whose moved initializers mention iota is flagged,
    // since iota depends on the spec's position in its const group. The size check keeps subList
    // in range and skips specs without initializers.
    return specInfo.type == VarOrConstSpecInfo.Type.CONST && specInfo.isFromParenthesizedDeclaration() &&
           initializers.size() > definitionIndex && containsIotaInitializers(subList(initializers, definitionIndex));
  }
}
