/*
 * Merges a var or const spec into the spec just before it, joining both definition lists and both
 * initializer lists into one comma-separated declaration. isAvailable and invoke run the same
 * check: findSpecs pairs the spec at the caret with the nearest earlier sibling declaration of
 * similar kind, and canMerge compares their types and initializers. invoke may ask for
 * confirmation when iota constants are involved. It then runs doMerge in a write action, which
 * builds the new declaration and hands it to replace together with the comments of both originals.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.VarOrConstSpecInfo;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.containsIotaInitializers;
import static com.selradex.refactor.util.GoCommentsHolder.deleteAsChildRange;
import static com.intellij.openapi.util.Pair.pair;
import static com.intellij.util.containers.ContainerUtil.concat;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;

public class GoMergeDeclarationsByCommaIntention extends GoBaseIntentionAction {
  public static final String NAME = "Merge declaration up via comma";

  public GoMergeDeclarationsByCommaIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  /**
   * Returns false so that invoke starts outside a write action; the confirmation in invoke runs
   * before any edit, and only doMerge is wrapped in WriteAction.run.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  /**
   * Since no write action is started up front, the whole current file is given as the element to
   * be made writable.
   */
  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs = findSpecs(element);
    //noinspection SimplifiableIfStatement
    if (specs == null) return false;

    return canMerge(specs.first, specs.second);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs = findSpecs(element);
    // Both checks repeat isAvailable, so a caret that no longer sits on a mergeable pair leaves
    // the code untouched.
    if (specs == null || !canMerge(specs.first, specs.second)) return;
    // Within a parenthesized const block iota counts the spec index, so merging can change values:
    // in const ( a = iota; b = iota ) b is 1, but after merging into a, b = iota, iota both are 0.
    // Only in that case is GoRefactorDeclarationsUtil.userCancelsMerge consulted, and a true
    // result stops the merge.
    if (mergeCouldChangeSemantics(specs.second) && GoRefactorDeclarationsUtil.userCancelsMerge(project)) return;

    WriteAction.run(() -> doMerge(project, editor, specs));
  }

  private static void doMerge(@NotNull Project project,
                              Editor editor,
                              @NotNull Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> specs) {
    // The first spec's items come before the second's, so var a = 1 followed by var b = 2 yields
    // definitions a, b and initializers 1, 2; the first spec's info is what createDeclaration
    // receives for the new declaration.
    List<GoVarOrConstDefinition> newDefinitions = concat(specs.first.getDefinitionList(), specs.second.getDefinitionList());
    List<GoExpression> newInitializers = concat(specs.first.spec.getRightExpressionsList(), specs.second.spec.getRightExpressionsList());
    PsiElement newDeclaration = GoRefactorDeclarationsUtil.createDeclaration(project, newDefinitions, newInitializers, specs.first);
    // Only the first declaration's upper and after comments wrap the new one; the second
    // declaration's comments are moved separately in replace so they are kept when both originals
    // are deleted.
    GoCommentsHolder<PsiElement> firstWithComments = GoCommentsHolder.create(specs.first.topLevelElement);
    GoCommentsHolder<PsiElement> secondWithComments = GoCommentsHolder.create(specs.second.topLevelElement);
    GoCommentsHolder<PsiElement> newWithComments =
      GoCommentsHolder.withComments(firstWithComments.getUpperComments(), newDeclaration, firstWithComments.getAfterComments());
    replace(editor, firstWithComments, secondWithComments, newWithComments);
  }

  @Nullable
  private static Pair<VarOrConstSpecInfo, VarOrConstSpecInfo> findSpecs(@NotNull PsiElement context) {
    VarOrConstSpecInfo specInfo = findVarOrConst(context);
    if (specInfo == null) return null;

    // Walks backwards from the caret's declaration; whitespace, comments and semicolons are
    // skipped, but any other element in between ends the search with null, so only adjacent
    // declarations are paired.
    for (PsiElement prev = specInfo.topLevelElement.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      VarOrConstSpecInfo prevSpecInfo = GoRefactorDeclarationsUtil.findVarOrConstWithSimilarInfo(prev, specInfo);
      if (prevSpecInfo != null) return pair(prevSpecInfo, specInfo);
      if (!GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(prev)) return null;
    }

    return null;
  }

  @Nullable
  private static VarOrConstSpecInfo findVarOrConst(@NotNull PsiElement context) {
    VarOrConstSpecInfo specInfo = GoRefactorDeclarationsUtil.findVarOrConst(context);
    if (specInfo != null) return specInfo;

    // Fallback when the caret is not on a spec itself: an enclosing var declaration without parens
    // is used through its first spec. GoFunctionLit is listed so that a function literal reached
    // first yields no declaration, keeping a caret inside a literal's body from matching a
    // declaration outside it.
    PsiElement parent = PsiTreeUtil.getParentOfType(context, GoVarDeclaration.class, GoFunctionLit.class);
    GoVarDeclaration varDeclaration = ObjectUtils.tryCast(parent, GoVarDeclaration.class);
    if (varDeclaration != null && varDeclaration.getLparen() == null) {
      return GoRefactorDeclarationsUtil.findVarOrConst(getFirstItem(varDeclaration.getSpecList()));
    }

    parent = PsiTreeUtil.getParentOfType(context, GoConstDeclaration.class, GoFunctionLit.class);
    GoConstDeclaration constDeclaration = ObjectUtils.tryCast(parent, GoConstDeclaration.class);
    if (constDeclaration != null && constDeclaration.getLparen() == null) {
      return GoRefactorDeclarationsUtil.findVarOrConst(getFirstItem(constDeclaration.getSpecList()));
    }

    return null;
  }

  private static boolean canMerge(@NotNull VarOrConstSpecInfo specInfo1, @NotNull VarOrConstSpecInfo specInfo2) {
    GoVarOrConstSpec<?> spec1 = specInfo1.spec;
    GoVarOrConstSpec<?> spec2 = specInfo2.spec;

    // Types match when both specs omit the type or GoTypeUtil.equalTypes reports them equal; var a
    // int followed by var b string is rejected.
    boolean sameTypes = spec1.getType() == null && spec2.getType() == null ||
                        GoTypeUtil.equalTypes(spec1.getType(), spec2.getType(), spec1, true);
    if (!sameTypes) return false;

    List<GoExpression> initializers1 = spec1.getRightExpressionsList();
    List<GoExpression> initializers2 = spec2.getRightExpressionsList();
    // Two specs with no initializers at all, such as var a int and var b int, always merge.
    if (initializers1.isEmpty() && initializers2.isEmpty()) return true;

    List<?> definitions1 = spec1.getDefinitionList();
    List<?> definitions2 = spec2.getDefinitionList();
    // Otherwise each spec needs exactly one initializer per name, so var a, b = f() is rejected.
    // Inside a function a name is in scope only after its own spec, so var a = 1 then var b = a
    // cannot become var a, b = 1, a, where a would resolve elsewhere. The dependency test is
    // skipped when the first spec comes from a top-level declaration, directly or inside parens.
    return initializers1.size() == definitions1.size() &&
           initializers2.size() == definitions2.size() &&
           (specInfo1.isFromTopLevelDeclaration() ||
            specInfo1.isFromParenthesizedDeclaration() && GoPsiUtil.isTopLevelDeclaration(spec1) ||
            !ContainerUtil.exists(initializers2, (GoExpression initializer) ->
              initializerDependsOnDefinitions(initializer, definitions1)));
  }

  private static boolean initializerDependsOnDefinitions(@NotNull GoExpression initializer, @NotNull List<?> definitions) {
    // Visits the initializer and all of its descendants and stops at the first resolvable element
    // whose resolve() result is contained in the given definitions list.
    PsiElement referenceToDefinition = GoPsiTreeUtil.goTraverser()
      .withRoot(initializer)
      .traverse()
      .find(element -> element instanceof GoResolvable && definitions.contains(((GoResolvable)element).resolve()));
    return referenceToDefinition != null;
  }

  private static boolean mergeCouldChangeSemantics(@NotNull VarOrConstSpecInfo specInfo) {
    return specInfo.type == VarOrConstSpecInfo.Type.CONST && specInfo.isFromParenthesizedDeclaration() &&
           containsIotaInitializers(specInfo.spec.getRightExpressionsList());
  }

  private static void replace(@NotNull Editor editor,
                              @NotNull GoCommentsHolder<PsiElement> firstWithComments,
                              @NotNull GoCommentsHolder<PsiElement> secondWithComments,
                              @NotNull GoCommentsHolder<PsiElement> newWithComments) {
    PsiElement startElement = firstWithComments.startElement();
    PsiElement parent = startElement.getParent();

    // The new declaration and the second declaration's comments are all inserted before the first
    // declaration's start element while it still exists; only then is the range covering both
    // originals deleted.
    List<PsiElement> added = newWithComments.addBefore(startElement);
    secondWithComments.getUpperComments().forEach((PsiComment c) -> added.add(parent.addBefore(c, startElement)));
    secondWithComments.getAfterComments().forEach((PsiComment c) -> added.add(parent.addBefore(c, startElement)));
    deleteAsChildRange(firstWithComments, secondWithComments);

    CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(parent.getProject());
    // Every inserted element, moved comments included, is reformatted against the parent node.
    added.forEach(e -> codeStyleManager.reformatNewlyAddedElement(parent.getNode(), e.getNode()));

    // The caret moves to the end of the last inserted element; when nothing was inserted it stays
    // where it was.
    PsiElement lastAdded = getLastItem(added);
    if (lastAdded != null) {
      editor.getCaretModel().moveToOffset(lastAdded.getTextRange().getEndOffset());
    }
  }
}
