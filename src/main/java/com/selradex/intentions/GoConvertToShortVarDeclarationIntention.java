/*
 * Rewrites a Go `var` declaration inside a statement list into the `:=` form, and holds helpers
 * that the var-declaration intention reuses for the reverse rewrite. findDefinitionAndSpec picks
 * the definition under the caret, or the only one in a single-spec declaration, and isAvailable
 * rejects specs with no value for it or no enclosing statement holder. invoke takes one of two
 * paths. When several names share one expression, the whole spec is rebuilt from its text.
 * Otherwise moveDefinitionBefore parses a new statement, inserts it before the original statement
 * and removes only that definition from the old spec.
 */
package com.selradex.intentions;

import com.selradex.GoParserDefinition;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConvertToShortVarDeclarationIntention extends GoBaseIntentionAction {
  public static final String NAME = "Convert to short var declaration";

  public GoConvertToShortVarDeclarationIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<GoVarDefinition, GoVarSpec> pair = findDefinitionAndSpec(element);
    if (pair == null) return false;
    GoVarDefinition def = pair.first;
    GoVarSpec spec = pair.second;
    if (spec == null || spec instanceof GoShortVarDeclaration) return false;
    // The definition's position picks its value: in `var a, b = 1, 2` with the caret on b, index 1
    // selects `2`, while `var x int` has no expression at index 0 and is rejected unless the spec
    // is multi-value.
    int index = spec.getDefinitionList().indexOf(def);
    if (GoPsiUtil.getByIndex(spec.getExpressionList(), index) != null || isMultiValue(spec)) {
      PsiElement parent = spec.getParent();
      // The declaration's grandparent must be a statement holder, the same condition invoke checks
      // before moving a single definition.
      return parent instanceof GoVarDeclaration && isInBlock(parent);
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<GoVarDefinition, GoVarSpec> pair = findDefinitionAndSpec(element);
    if (pair == null) return;
    GoVarDefinition def = pair.first;
    GoVarSpec spec = pair.second;
    // With several names and one expression, e.g. `var a, b = f()`, the whole spec becomes
    // `a, b := f()` built from the text around `=`, since the names cannot be split apart.
    if (isMultiValue(spec)) {
      PsiElement assign = spec.getAssign();
      if (assign != null) {
        // With a declared type, as in `var a, b T = f()`, the left side is everything before the
        // type, so the type text does not appear in the new short declaration.
        Pair<String, String> sides = splitSiblings(assign);
        GoType type = spec.getType();
        String left = type != null ? splitSiblings(type).first : sides.first;
        GoStatement newStatement = GoElementFactory.createShortVarDeclarationStatement(project, left, sides.second);
        PsiElement varDecl = spec.getParent();
        // In a grouped declaration with other specs, the new statement and a newline go before the
        // enclosing statement and only this spec is deleted; a lone spec replaces its whole
        // declaration instead.
        if (varDecl instanceof GoVarDeclaration && ((GoVarDeclaration)varDecl).getVarSpecList().size() > 1) {
          PsiElement statement = varDecl.getParent();
          statement.getParent().addBefore(newStatement, statement);
          statement.getParent().addBefore(GoElementFactory.createNewLine(project), statement);
          spec.delete();
        }
        else {
          spec.getParent().replace(newStatement);
        }
      }
    }
    else {
      // Single-definition path: commonParent is the statement around the declaration and serves as
      // the insertion anchor, and its parent must be a statement holder or nothing changes.
      int index = spec != null ? spec.getDefinitionList().indexOf(def) : -1;
      GoExpression rightExpression = spec != null ? GoPsiUtil.getByIndex(spec.getExpressionList(), index) : null;
      GoVarDeclaration varDecl = spec != null ? ObjectUtils.tryCast(spec.getParent(), GoVarDeclaration.class) : null;
      PsiElement commonParent = varDecl != null ? varDecl.getParent() : null;
      PsiElement parent = commonParent != null ? ObjectUtils.tryCast(commonParent.getParent(), GoStatementsHolder.class) : null;
      if (rightExpression == null || parent == null) return;
      moveDefinitionBefore(editor, spec, def, rightExpression, commonParent, (left, right) -> left + ":=" + right);
    }
  }

  /**
   * Builds the text of one new statement from def, its value and their comments, inserts it before
   * anchor in anchor's parent, then deletes def from spec. Both texts are captured before
   * deleteDefinition runs, while def and its comments are still in the tree. The builder sets the
   * syntax, e.g. `x` and `1` become `x:=1` or `var x = 1`.
   */
  static void moveDefinitionBefore(@NotNull Editor editor,
                                   @NotNull GoVarSpec spec,
                                   @NotNull GoVarDefinition def,
                                   @NotNull GoExpression rightExpression,
                                   @NotNull PsiElement anchor,
                                   @NotNull BiFunction<? super String, ? super String, String> definitionStatementBuilder) {
    String leftSide = prepareLeftSide(spec, def);
    String rightSide = prepareRightSide(spec, rightExpression);

    String defStatement = definitionStatementBuilder.apply(leftSide, rightSide);
    // Parsing the text as a block body turns statement text, comments and newlines into elements;
    // only the block's inner elements are copied out.
    GoBlock block = GoElementFactory.createBlock(spec.getProject(), defStatement);

    PsiElement commonParent = anchor.getParent();

    List<PsiElement> elements = insertBlockContentsBefore(commonParent, block, anchor);
    GoVarDefinition newDefinition = findFirstDefinition(elements);
    // If parsing produced no definition, the method returns after the insertion, with the original
    // declaration and the caret left as they were.
    if (newDefinition == null) return;
    // When the old spec keeps other names or its declaration has other specs, the original
    // statement stays after the new one, so a newline separates them.
    if (!isSingleDefinitionDeclaration(spec)) {
      PsiElement nl = GoElementFactory.createNewLine(anchor.getProject());
      commonParent.addBefore(nl, anchor);
    }
    spec.deleteDefinition(def);
    editor.getCaretModel().moveToOffset(newDefinition.getTextOffset());
  }

  @NotNull
  private static List<PsiElement> insertBlockContentsBefore(@NotNull PsiElement parent,
                                                            @NotNull GoBlock block,
                                                            @NotNull PsiElement anchor) {
    // Whitespace just inside the braces is skipped, so only the statements and whatever lies
    // between them are copied; addBefore returns the copies now in the tree, and those are
    // collected instead of the block's own elements.
    PsiElement lBrace = PsiTreeUtil.skipWhitespacesForward(block.getLbrace());
    PsiElement rBrace = PsiTreeUtil.skipWhitespacesBackward(block.getRbrace());
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e = lBrace; e != null; e = e.getNextSibling()) {
      PsiElement added = parent.addBefore(e, anchor);
      result.add(added);
      if (e == rBrace) break;
    }
    return result;
  }

  @Nullable
  private static GoVarDefinition findFirstDefinition(@NotNull List<PsiElement> elements) {
    for (PsiElement e : elements) {
      // The definition sits below each copied statement, so findChildOfType searches its
      // descendants; the first match is where the caret lands.
      GoVarDefinition definition = PsiTreeUtil.findChildOfType(e, GoVarDefinition.class);
      if (definition != null) {
        return definition;
      }
    }
    return null;
  }

  /**
   * True when removing def would leave nothing behind: exactly one definition, and either a short
   * declaration or a var declaration with one spec (or with no enclosing declaration found).
   */
  private static boolean isSingleDefinitionDeclaration(@NotNull GoVarSpec spec) {
    if (spec.getDefinitionList().size() != 1) {
      return false;
    }
    if (spec instanceof GoShortVarDeclaration) {
      return true;
    }
    GoVarDeclaration varDeclaration = PsiTreeUtil.getParentOfType(spec, GoVarDeclaration.class);
    return varDeclaration == null || varDeclaration.getSpecList().size() == 1;
  }

  @NotNull
  private static String prepareRightSide(@NotNull GoVarSpec spec, @NotNull GoExpression right) {
    StringBuilder sb = new StringBuilder();
    appendComments(sb, GoDocumentationProvider.getUpperComments(right));
    sb.append(convertIfNeeded(right, spec.getType()));
    appendComments(sb, GoDocumentationProvider.getAfterComments(right));
    // The spec's trailing comment travels with the value only when this is its sole definition;
    // otherwise it stays with the names that remain.
    if (spec.getDefinitionList().size() == 1) {
      appendComments(sb, GoDocumentationProvider.getAfterComments(spec));
    }
    return sb.toString();
  }

  @NotNull
  private static String prepareLeftSide(@NotNull GoVarSpec spec, @NotNull GoVarDefinition def) {
    StringBuilder sb = new StringBuilder();
    // Likewise, the spec's leading comment moves only when the spec has this one definition.
    if (spec.getDefinitionList().size() == 1) {
      appendComments(sb, GoDocumentationProvider.getUpperComments(spec));
    }
    appendComments(sb, GoDocumentationProvider.getUpperComments(def));
    sb.append(def.getText());
    appendComments(sb, GoDocumentationProvider.getAfterComments(def));
    return sb.toString();
  }

  private static void appendComments(@NotNull StringBuilder sb, @NotNull List<PsiComment> comments) {
    for (PsiComment comment : comments) {
      sb.append(comment.getText());
      // A line comment would swallow text appended after it, so a newline closes it; block
      // comments are inlined as they are.
      if (comment.getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT) {
        sb.append("\n");
      }
    }
  }

  @NotNull
  private static String convertIfNeeded(@NotNull GoExpression e, @Nullable GoType t) {
    // The value is returned unchanged when the spec declares no type or the value's type is
    // identical to it. Otherwise it is wrapped in a conversion so the declared type survives, e.g.
    // `var f float64 = g()` with g returning int gives `float64(g())`.
    if (t == null) {
      return e.getText();
    }
    GoType eType = e.getGoType(null);
    if (eType != null && GoTypeUtil.identical(t, eType, true, e)) {
      return e.getText();
    }
    String prefix = canBeAmbiguous(t) ? "(" + t.getText() + ")" : t.getText();
    return prefix + "(" + e.getText() + ")";
  }

  // Types that must be parenthesized when used in a conversion expression
  private static boolean canBeAmbiguous(@NotNull GoType type) {
    // In Go, `*T(x)` parses as `*(T(x))`, `<-chan int(x)` as `<-(chan int(x))`, and `func()(x)` as
    // a function type with result x, so these kinds are written as `(*T)(x)`.
    return type instanceof GoPointerType || type instanceof GoChannelType && ((GoChannelType)type).getDirection() == GoPsiImplUtil.ChannelDirection.RECEIVER ||
           type instanceof GoFunctionType && ((GoFunctionType)type).getResultType() instanceof GoLightType.LightVoidType;
  }

  static boolean isInBlock(@NotNull PsiElement o) {
    PsiElement parent = o.getParent();
    // o's parent is expected to be a statement, whose parent is a statement holder such as a
    // block; a null parent gives false.
    return (parent != null ? parent.getParent() : null) instanceof GoStatementsHolder;
  }

  static boolean isMultiValue(@Nullable GoVarSpec spec) {
    // Matches names sharing one multi-result value, e.g. `a, b = f()`; `a, b = 1, 2`, single-name
    // specs and null do not match.
    return spec != null && spec.getDefinitionList().size() > 1 && spec.getExpressionList().size() == 1;
  }

  // Texts of the parent's children before and after the given element, the element itself excluded
  @NotNull
  static Pair<String, String> splitSiblings(@NotNull PsiElement element) {
    // Whitespace and comment children are included, so both texts keep their spacing, e.g. around
    // `=` in `a, b = f()` they are `a, b ` and ` f()`; element must have a parent.
    PsiElement parent = element.getParent();
    PsiElement first = parent.getFirstChild();
    StringBuilder left = new StringBuilder();
    StringBuilder right = new StringBuilder();
    StringBuilder buf = left;
    PsiElement child = first;
    while (child != null) {
      if (child == element) {
        buf = right;
      }
      else {
        buf.append(child.getText());
      }
      child = child.getNextSibling();
    }
    return Pair.create(left.toString(), right.toString());
  }

  @Nullable
  private static Pair<GoVarDefinition, GoVarSpec> findDefinitionAndSpec(@NotNull PsiElement context) {
    // A caret on a name selects that definition and its nearest enclosing spec.
    GoVarDefinition varDefinition = PsiTreeUtil.getParentOfType(context, GoVarDefinition.class);
    if (varDefinition != null) {
      GoVarSpec spec = PsiTreeUtil.getParentOfType(varDefinition, GoVarSpec.class);
      return spec != null ? Pair.pair(varDefinition, spec) : null;
    }
    else {
      // Otherwise the nearest var declaration is used, but the search stops at a function literal,
      // so a caret inside a closure in an initializer does not select the outer declaration. Only
      // a single-spec declaration with one name, or in multi-value form, qualifies, and its first
      // definition is returned.
      PsiElement commonParent = PsiTreeUtil.getParentOfType(context, GoVarDeclaration.class, GoFunctionLit.class);
      GoVarDeclaration varDeclaration = ObjectUtils.tryCast(commonParent, GoVarDeclaration.class);
      if (varDeclaration == null) return null;
      List<GoVarSpec> specs = varDeclaration.getVarSpecList();
      if (specs.size() != 1) return null;
      GoVarSpec spec = specs.get(0);
      List<GoVarDefinition> definitions = spec.getDefinitionList();
      if (definitions.size() != 1 && !isMultiValue(spec)) return null;
      return Pair.pair(definitions.get(0), spec);
    }
  }
}
