/*
 * Merges the unbroken run of same-kind declarations around the caret's declaration by passing them
 * to `GoRefactorDeclarationsUtil.mergeDeclarations`. `findDeclarations` walks siblings backward
 * and then forward from that declaration. It skips comments and semicolons and stops at a blank
 * line or at any other element. Inside statement lists it collects the wrapping statements rather
 * than the declarations themselves. `isAvailable` uses a fast mode that stops once three are
 * found, while `invoke` gathers the whole run.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMergeAllDeclarationsIntention extends GoBaseIntentionAction {
  final static String NAME = "Merge all declarations";

  public GoMergeAllDeclarationsIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean startInWriteAction() {
    // With false, the platform does not start `invoke` inside a write action.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole file, not just the caret element, is made writable before the merge.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    // At least three declarations are needed; fast mode only has to prove that three exist, so it
    // stops collecting there.
    return findDeclarations(element, true).size() > 2;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Collection<PsiElement> declarations = findDeclarations(element, false);
    if (declarations.size() <= 2) return;
    GoRefactorDeclarationsUtil.mergeDeclarations(project, editor, declarations);
  }

  @NotNull
  private static Collection<PsiElement> findDeclarations(@NotNull PsiElement context, boolean fast) {
    // The nearest ancestor among these four kinds decides the case. If it is a statement or
    // function literal, the caret is not directly inside a declaration and nothing is merged.
    PsiElement rawDeclaration =
      PsiTreeUtil.getParentOfType(context, GoTypeDeclaration.class, GoVarOrConstDeclaration.class, GoStatement.class, GoFunctionLit.class);
    if (!(rawDeclaration instanceof GoTypeDeclaration) && !(rawDeclaration instanceof GoVarOrConstDeclaration)) {
      return Collections.emptyList();
    }
    // The concrete runtime class is the match key, so only declarations of exactly the same PSI
    // class join the run.
    Class<? extends PsiElement> declarationClass = rawDeclaration.getClass();
    PsiElement parent = rawDeclaration.getParent();
    // A declaration whose parent is a statement is local, so its neighbours are statements and the
    // statement is what gets collected.
    boolean isTopLevel = !(parent instanceof GoStatement);
    PsiElement declaration = isTopLevel ? rawDeclaration : parent;

    // Earlier siblings go to the front and later ones to the back, so the deque stays in source
    // order.
    Deque<PsiElement> declarations = new ArrayDeque<>();
    for (PsiElement prev = declaration.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (prev instanceof PsiWhiteSpace) {
        List<PsiElement> whiteSpaces = collectWhiteSpacesBackward((PsiWhiteSpace)prev);
        // A blank line ends the run: whitespace holding "\n\n" counts two newlines and stops the
        // walk.
        if (containMoreThenOneNewline(whiteSpaces)) break;
        // Jumping to the first whitespace of the run lets the loop's `getPrevSibling` step past
        // all of it at once.
        prev = ObjectUtils.notNull(ContainerUtil.getFirstItem(whiteSpaces));
        continue;
      }
      else if (GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(prev) ||
               addIfDeclarationOfTheSameType(prev, declarationClass, isTopLevel, declarations::addFirst) &&
               (!fast || declarations.size() <= 1)) {
        continue;
      }
      break;
    }

    declarations.addLast(declaration);
    // Two earlier declarations plus the current one already reach three, so the forward walk is
    // skipped.
    if (fast && declarations.size() > 2) return declarations;
    for (PsiElement next = declaration.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PsiWhiteSpace) {
        List<PsiElement> whiteSpaces = collectWhiteSpacesForward((PsiWhiteSpace)next);
        if (containMoreThenOneNewline(whiteSpaces)) break;
        // Moves to the last whitespace of the run so the next step lands on the first
        // non-whitespace sibling.
        next = ObjectUtils.notNull(ContainerUtil.getLastItem(whiteSpaces));
        continue;
      }
      else if (GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(next) ||
               addIfDeclarationOfTheSameType(next, declarationClass, isTopLevel, declarations::addLast) &&
               (!fast || declarations.size() <= 2)) {
        continue;
      }
      break;
    }
    return declarations;
  }

  @NotNull
  private static List<PsiElement> collectWhiteSpacesBackward(@NotNull PsiWhiteSpace whiteSpace) {
    PsiElement prev = PsiTreeUtil.skipWhitespacesBackward(whiteSpace);
    // From the nearest non-whitespace sibling's next element up to this one covers the whole
    // contiguous whitespace run; with nothing before it, the run is just this element.
    return prev == null ? Collections.singletonList(whiteSpace) : PsiTreeUtil.getElementsOfRange(prev.getNextSibling(), whiteSpace);
  }

  @NotNull
  private static List<PsiElement> collectWhiteSpacesForward(@NotNull PsiWhiteSpace whiteSpace) {
    PsiElement next = PsiTreeUtil.skipWhitespacesForward(whiteSpace);
    return next == null ? Collections.singletonList(whiteSpace) : PsiTreeUtil.getElementsOfRange(whiteSpace, next.getPrevSibling());
  }

  private static boolean containMoreThenOneNewline(@NotNull List<PsiElement> whiteSpaces) {
    int newLinesCount = 0;
    for (PsiElement whiteSpace : whiteSpaces) {
      // Newlines are summed across the run, so two elements holding one newline each still count
      // as a blank line.
      newLinesCount += StringUtil.countChars(whiteSpace.getText(), '\n');
      if (newLinesCount > 1) return true;
    }
    return false;
  }

  private static boolean addIfDeclarationOfTheSameType(@NotNull PsiElement current,
                                                       @NotNull Class<? extends PsiElement> declarationClass,
                                                       boolean isTopLevel,
                                                       @NotNull Consumer<PsiElement> declarations) {
    // For local code the statement is unwrapped only for the class check; the statement itself is
    // what gets passed to the consumer.
    PsiElement declaration = isTopLevel ? current : GoRefactorDeclarationsUtil.findDeclarationIfStatement(current);
    if (declarationClass.isInstance(declaration)) {
      declarations.consume(current);
      return true;
    }
    return false;
  }
}
