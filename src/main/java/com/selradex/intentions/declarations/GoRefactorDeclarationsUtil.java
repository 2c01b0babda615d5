package com.selradex.intentions.declarations;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * What the declaration intentions share: finding the declaration or spec at the caret, building
 * declarations from specs (with their comments), splitting, merging and replacing them.
 */
public class GoRefactorDeclarationsUtil {
  private GoRefactorDeclarationsUtil() {
  }

  /**
   * A type, var or const declaration and its specs.
   */
  public static class DeclarationInfo {
    @NotNull public final PsiElement originalElement;
    @NotNull public final List<PsiElement> specs;
    public final boolean wrappedInParens;
    @NotNull final String keyword;

    DeclarationInfo(@NotNull PsiElement declaration, @NotNull List<PsiElement> specs, boolean wrappedInParens, @NotNull String keyword) {
      originalElement = declaration;
      this.specs = specs;
      this.wrappedInParens = wrappedInParens;
      this.keyword = keyword;
    }

    boolean isConst() {
      return keyword.equals("const");
    }
  }

  /**
   * A var or const spec and the element that stands for it among its siblings: the spec itself
   * in a parenthesized declaration, else its declaration (or the statement around a local one).
   */
  public static class VarOrConstSpecInfo {
    public enum Type { VAR, CONST }

    @NotNull public final GoVarOrConstSpec<?> spec;
    @NotNull public final PsiElement topLevelElement;
    @NotNull public final Type type;
    @NotNull private final GoVarOrConstDeclaration<?> myDeclaration;

    VarOrConstSpecInfo(@NotNull GoVarOrConstSpec<?> spec, @NotNull GoVarOrConstDeclaration<?> declaration) {
      this.spec = spec;
      myDeclaration = declaration;
      type = spec instanceof GoConstSpec ? Type.CONST : Type.VAR;
      PsiElement wrapper = declaration.getParent() instanceof GoDeclarationStatement ? declaration.getParent() : declaration;
      topLevelElement = isFromParenthesizedDeclaration() ? spec : wrapper;
    }

    @NotNull
    public List<GoVarOrConstDefinition> getDefinitionList() {
      return new ArrayList<>(spec.getDefinitionList());
    }

    public boolean isFromParenthesizedDeclaration() {
      return myDeclaration.getLparen() != null;
    }

    public boolean isFromTopLevelDeclaration() {
      return !isFromParenthesizedDeclaration() && myDeclaration.getParent() instanceof GoFile;
    }

    @NotNull
    String keyword() {
      return type == Type.CONST ? "const" : "var";
    }
  }

  public static boolean isWhiteSpaceOrCommentOrSemicolon(@Nullable PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment || GoPsiImplUtil.isSemicolon(element);
  }

  /**
   * The declaration wrapped in a declaration statement.
   */
  @Nullable
  public static PsiElement findDeclarationIfStatement(@Nullable PsiElement element) {
    if (!(element instanceof GoDeclarationStatement)) return null;
    GoDeclarationStatement statement = (GoDeclarationStatement)element;
    if (statement.getTypeDeclaration() != null) return statement.getTypeDeclaration();
    return statement.getVarDeclaration() != null ? statement.getVarDeclaration() : statement.getConstDeclaration();
  }

  /**
   * The type, var or const declaration around the element, not beyond a statement or a function
   * literal.
   */
  @Nullable
  public static DeclarationInfo findDeclaration(@Nullable PsiElement context) {
    PsiElement declaration = PsiTreeUtil.getNonStrictParentOfType(context, GoTypeDeclaration.class, GoVarOrConstDeclaration.class,
                                                                  GoStatement.class, GoFunctionLit.class);
    if (declaration instanceof GoTypeDeclaration) {
      GoTypeDeclaration typeDeclaration = (GoTypeDeclaration)declaration;
      return new DeclarationInfo(declaration, new ArrayList<>(typeDeclaration.getTypeSpecList()), typeDeclaration.getLparen() != null, "type");
    }
    if (declaration instanceof GoVarOrConstDeclaration) {
      GoVarOrConstDeclaration<?> varOrConst = (GoVarOrConstDeclaration<?>)declaration;
      return new DeclarationInfo(declaration, new ArrayList<>(varOrConst.getSpecList()), varOrConst.getLparen() != null,
                                 declaration instanceof GoConstDeclaration ? "const" : "var");
    }
    return null;
  }

  /**
   * The var or const spec around the element, not beyond a statement or a function literal.
   */
  @Nullable
  public static VarOrConstSpecInfo findVarOrConst(@Nullable PsiElement context) {
    PsiElement spec = PsiTreeUtil.getNonStrictParentOfType(context, GoVarOrConstSpec.class, GoStatement.class, GoFunctionLit.class);
    if (!(spec instanceof GoVarOrConstSpec) || !(spec.getParent() instanceof GoVarOrConstDeclaration)) return null;
    return new VarOrConstSpecInfo((GoVarOrConstSpec<?>)spec, (GoVarOrConstDeclaration<?>)spec.getParent());
  }

  /**
   * The spec a sibling of the info's element stands for, when it is of the same kind and at the
   * same level (in the same group, or a declaration without parentheses).
   */
  @Nullable
  public static VarOrConstSpecInfo findVarOrConstWithSimilarInfo(@NotNull PsiElement sibling, @NotNull VarOrConstSpecInfo info) {
    PsiElement spec = sibling;
    if (!info.isFromParenthesizedDeclaration()) {
      PsiElement declaration = sibling instanceof GoDeclarationStatement ? findDeclarationIfStatement(sibling) : sibling;
      if (!(declaration instanceof GoVarOrConstDeclaration) || ((GoVarOrConstDeclaration<?>)declaration).getLparen() != null) return null;
      spec = ContainerUtil.getFirstItem(((GoVarOrConstDeclaration<?>)declaration).getSpecList());
    }
    VarOrConstSpecInfo result = spec instanceof GoVarOrConstSpec ? findVarOrConst(spec) : null;
    return result != null && result.type == info.type && result.isFromParenthesizedDeclaration() == info.isFromParenthesizedDeclaration()
           ? result : null;
  }

  /**
   * Iota, or a spec of a const group without expressions (it repeats the ones before it and so
   * depends on its place).
   */
  public static boolean containsIotaInitializers(@NotNull List<GoExpression> initializers) {
    for (GoExpression initializer : initializers) {
      for (GoReferenceExpression reference : PsiTreeUtil.findChildrenOfType(initializer, GoReferenceExpression.class)) {
        if (isIota(reference)) return true;
      }
      if (initializer instanceof GoReferenceExpression && isIota((GoReferenceExpression)initializer)) return true;
    }
    return false;
  }

  private static boolean isIota(@NotNull GoReferenceExpression reference) {
    if (!"iota".equals(reference.getText())) return false;
    PsiElement target = reference.resolve();
    return target == null || GoPsiImplUtil.builtin(target);
  }

  /**
   * Asks whether to split a const group whose moved specs depend on iota; true when the user
   * says no.
   */
  public static boolean cancelSplitDueToIotaInitializers(@NotNull DeclarationInfo info, int specIndex, @NotNull Project project) {
    if (!info.isConst()) return false;
    for (PsiElement spec : info.specs.subList(Math.min(specIndex, info.specs.size()), info.specs.size())) {
      List<GoExpression> expressions = ((GoConstSpec)spec).getExpressionList();
      if (expressions.isEmpty() || containsIotaInitializers(expressions)) return userCancelsSplit(project);
    }
    return false;
  }

  public static boolean userCancelsSplit(@NotNull Project project) {
    return Messages.showYesNoDialog(project, "The values of iota in the declarations may change. Split anyway?", "Split Declarations", "Split",
                                    "Cancel", Messages.getQuestionIcon()) != Messages.YES;
  }

  public static boolean userCancelsMerge(@NotNull Project project) {
    return Messages.showYesNoDialog(project, "The values of iota in the declarations may change. Merge anyway?", "Merge Declarations", "Merge",
                                    "Cancel", Messages.getQuestionIcon()) != Messages.YES;
  }

  /**
   * A declaration of the same kind as the info's one, without parentheses.
   */
  @NotNull
  public static GoCommentsHolder<PsiElement> createDeclaration(@NotNull Project project, @NotNull List<GoCommentsHolder<PsiElement>> specs,
                                                               @NotNull DeclarationInfo info) {
    return createDeclaration(project, specs, info, false);
  }

  /**
   * A declaration of the same kind as the info's one with the specs; in parentheses each spec
   * keeps its comments, else the one spec's comments stay around the declaration.
   */
  @NotNull
  public static GoCommentsHolder<PsiElement> createDeclaration(@NotNull Project project, @NotNull List<GoCommentsHolder<PsiElement>> specs,
                                                               @NotNull DeclarationInfo info, boolean wrapInParens) {
    if (!wrapInParens && specs.size() == 1) {
      GoCommentsHolder<PsiElement> spec = specs.get(0);
      PsiElement declaration = parseDeclaration(project, info.keyword + " " + spec.getElement().getText(), info.originalElement);
      return GoCommentsHolder.withComments(spec.getUpperComments(), declaration, spec.getAfterComments());
    }
    StringBuilder text = new StringBuilder(info.keyword).append(" (\n");
    for (GoCommentsHolder<PsiElement> spec : specs) {
      for (PsiComment comment : spec.getUpperComments()) text.append('\t').append(comment.getText()).append('\n');
      text.append('\t').append(spec.getElement().getText());
      for (PsiComment comment : spec.getAfterComments()) text.append(' ').append(comment.getText());
      text.append('\n');
    }
    return GoCommentsHolder.elementOnly(parseDeclaration(project, text.append(')').toString(), info.originalElement));
  }

  /**
   * "var a, b = 1, 2" as a spec, a declaration or a declaration statement, whatever the info's
   * element is.
   */
  @NotNull
  public static PsiElement createDeclaration(@NotNull Project project, @NotNull List<? extends GoVarOrConstDefinition> definitions,
                                             @NotNull List<GoExpression> initializers, @NotNull VarOrConstSpecInfo info) {
    StringBuilder text = new StringBuilder(StringUtil.join(definitions, GoVarOrConstDefinition::getText, ", "));
    if (info.spec.getType() != null) text.append(' ').append(info.spec.getType().getText());
    if (!initializers.isEmpty()) text.append(" = ").append(StringUtil.join(initializers, GoExpression::getText, ", "));
    if (info.isFromParenthesizedDeclaration()) {
      GoVarOrConstDeclaration<?> declaration = (GoVarOrConstDeclaration<?>)parseDeclaration(project, info.keyword() + " (\n" + text + "\n)", null);
      return declaration.getSpecList().get(0);
    }
    PsiElement declaration = parseDeclaration(project, info.keyword() + " " + text, null);
    return info.topLevelElement instanceof GoDeclarationStatement ? declaration.getParent() : declaration;
  }

  /**
   * A declaration parsed from text, in a function body when the original one stands in one.
   */
  @NotNull
  private static PsiElement parseDeclaration(@NotNull Project project, @NotNull String text, @Nullable PsiElement original) {
    boolean local = original == null || original.getParent() instanceof GoDeclarationStatement;
    GoFile file = GoElementFactory.createFileFromText(project, local ? "package a; func _() {\n" + text + "\n}" : "package a\n" + text);
    PsiElement declaration = local ? PsiTreeUtil.findChildOfType(file, GoDeclarationStatement.class)
                                   : PsiTreeUtil.findChildOfType(file, GoTopLevelDeclaration.class);
    if (declaration instanceof GoDeclarationStatement) declaration = findDeclarationIfStatement(declaration);
    if (declaration == null) throw new IllegalStateException("Cannot parse a declaration: " + text);
    return declaration;
  }

  /**
   * The specs in groups: a group ends after each spec the predicate accepts; each group becomes
   * a declaration, in parentheses when it has several specs.
   */
  @NotNull
  public static List<GoCommentsHolder<PsiElement>> split(@NotNull DeclarationInfo info, @NotNull IntPredicate endsGroup) {
    Project project = info.originalElement.getProject();
    List<GoCommentsHolder<PsiElement>> result = new ArrayList<>();
    List<GoCommentsHolder<PsiElement>> group = new ArrayList<>();
    for (int i = 0; i < info.specs.size(); i++) {
      group.add(GoCommentsHolder.create(info.specs.get(i)));
      if (endsGroup.test(i) || i == info.specs.size() - 1) {
        result.add(createDeclaration(project, group, info, group.size() > 1));
        group = new ArrayList<>();
      }
    }
    return result;
  }

  /**
   * Puts the declarations in the place of the original one, a line each, and moves the caret to
   * the one at the index.
   */
  public static void replace(@Nullable Editor editor, @NotNull PsiElement original, @NotNull List<GoCommentsHolder<PsiElement>> declarations,
                             int caretIndex) {
    List<PsiElement> added = new ArrayList<>();
    for (GoCommentsHolder<PsiElement> declaration : declarations) {
      // Each goes on a line of its own (GoTokenSeparatorGenerator).
      added.add(declaration.addBefore(original).get(0));
    }
    original.delete();
    PsiElement caretTarget = ContainerUtil.getOrElse(added, caretIndex, null);
    if (editor != null && caretTarget != null) editor.getCaretModel().moveToOffset(caretTarget.getTextOffset());
  }

  /**
   * Merges declarations of one kind that stand together (or the statements around local ones)
   * into one parenthesized declaration in the place of the first.
   */
  public static void mergeDeclarations(@NotNull Project project, @Nullable Editor editor, @NotNull Collection<PsiElement> declarations) {
    List<PsiElement> elements = new ArrayList<>(declarations);
    if (elements.size() < 2) return;
    DeclarationInfo first = findDeclaration(declaration(elements.get(0)));
    if (first == null) return;
    List<GoCommentsHolder<PsiElement>> specs = new ArrayList<>();
    boolean iota = false;
    for (PsiElement element : elements) {
      DeclarationInfo info = findDeclaration(declaration(element));
      if (info == null) return;
      for (PsiElement spec : info.specs) {
        specs.add(info.wrappedInParens || element == elements.get(0) ? GoCommentsHolder.create(spec) : GoCommentsHolder.create(spec, element));
        if (spec instanceof GoConstSpec && element != elements.get(0)) {
          List<GoExpression> expressions = ((GoConstSpec)spec).getExpressionList();
          iota |= expressions.isEmpty() || containsIotaInitializers(expressions);
        }
      }
    }
    if (iota && userCancelsMerge(project)) return;
    GoCommentsHolder<PsiElement> merged = createDeclaration(project, specs, first, true);
    WriteAction.run(() -> {
      PsiElement firstElement = elements.get(0), lastElement = elements.get(elements.size() - 1);
      PsiElement lastEnd = GoCommentsHolder.create(lastElement).endElement();
      PsiElement firstDeclaration = declaration(firstElement);
      firstElement.getParent().deleteChildRange(firstElement.getNextSibling(), lastEnd);
      PsiElement added = GoCommentsHolder.elementOnly(firstDeclaration).replace(merged).get(0);
      if (editor != null) editor.getCaretModel().moveToOffset(added.getTextOffset());
    });
  }

  @NotNull
  private static PsiElement declaration(@NotNull PsiElement element) {
    PsiElement declaration = findDeclarationIfStatement(element);
    return declaration != null ? declaration : element;
  }
}
