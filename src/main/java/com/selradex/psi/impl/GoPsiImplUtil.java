package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The members of the Go PSI that are written by hand; the PSI classes delegate to them.
 */
public class GoPsiImplUtil {
  private GoPsiImplUtil() {
  }

  @Nullable
  public static String getName(@NotNull GoPackageClause packageClause) {
    PsiElement identifier = packageClause.getIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  /**
   * The alias of an import: its name, "." for a dot import, or null without one.
   */
  @Nullable
  public static String getAlias(@NotNull GoImportSpec importSpec) {
    PsiElement identifier = importSpec.getIdentifier();
    if (identifier != null) return identifier.getText();
    return importSpec.isDot() ? "." : null;
  }

  @Nullable
  public static String getPath(@NotNull GoImportSpec importSpec) {
    GoStringLiteral literal = importSpec.getStringLiteral();
    return literal != null ? unquote(literal.getText()) : null;
  }

  @NotNull
  public static String unquote(@NotNull String text) {
    if (text.length() >= 2 && (text.startsWith("\"") || text.startsWith("`")) && text.charAt(text.length() - 1) == text.charAt(0)) {
      return text.substring(1, text.length() - 1);
    }
    return text.length() >= 1 && (text.startsWith("\"") || text.startsWith("`")) ? text.substring(1) : text;
  }

  public static boolean isDot(@NotNull GoImportSpec importSpec) {
    return importSpec.getDot() != null;
  }

  @NotNull
  public static List<GoConstSpec> getSpecList(@NotNull GoConstDeclaration declaration) {
    return declaration.getConstSpecList();
  }

  @NotNull
  public static List<GoVarSpec> getSpecList(@NotNull GoVarDeclaration declaration) {
    return declaration.getVarSpecList();
  }

  @NotNull
  public static List<GoConstDefinition> getDefinitionList(@NotNull GoConstSpec spec) {
    return spec.getConstDefinitionList();
  }

  @NotNull
  public static List<GoVarDefinition> getDefinitionList(@NotNull GoVarSpec spec) {
    return spec.getVarDefinitionList();
  }

  @NotNull
  public static List<GoParamDefinition> getDefinitionList(@NotNull GoParameters parameters) {
    List<GoParamDefinition> result = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      result.addAll(declaration.getParamDefinitionList());
    }
    return result;
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoConstSpec spec) {
    return spec.getExpressionList();
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoVarSpec spec) {
    if (spec instanceof GoRangeClause) return ContainerUtil.createMaybeSingletonList(((GoRangeClause)spec).getRangeExpression());
    if (spec instanceof GoRecvStatement) return ContainerUtil.createMaybeSingletonList(((GoRecvStatement)spec).getRecvExpression());
    return spec.getExpressionList();
  }

  /**
   * The expressions before the "=" of a range clause or a receive statement.
   */
  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRangeClause rangeClause) {
    return expressionsBefore(rangeClause, rangeClause.getAssign());
  }

  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRecvStatement recvStatement) {
    return expressionsBefore(recvStatement, recvStatement.getAssign());
  }

  @NotNull
  private static List<GoExpression> expressionsBefore(@NotNull PsiElement parent, @Nullable PsiElement anchor) {
    if (anchor == null) return Collections.emptyList();
    List<GoExpression> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null && child != anchor; child = child.getNextSibling()) {
      if (child instanceof GoExpression) result.add((GoExpression)child);
    }
    return result;
  }

  @Nullable
  public static GoExpression getRangeExpression(@NotNull GoRangeClause rangeClause) {
    return expressionAfter(rangeClause.getRange());
  }

  @Nullable
  public static GoExpression getRecvExpression(@NotNull GoRecvStatement recvStatement) {
    return ContainerUtil.getLastItem(recvStatement.getExpressionList());
  }

  @Nullable
  private static GoExpression expressionAfter(@Nullable PsiElement anchor) {
    for (PsiElement e = anchor; e != null; e = e.getNextSibling()) {
      if (e instanceof GoExpression) return (GoExpression)e;
    }
    return null;
  }

  @Nullable
  public static GoExpression findExpression(@NotNull GoVarDefinition definition) {
    GoVarSpec spec = PsiTreeUtil.getParentOfType(definition, GoVarSpec.class);
    if (spec == null || spec instanceof GoRangeClause) return null;
    return expressionAt(spec.getRightExpressionsList(), spec.getVarDefinitionList().indexOf(definition), spec.getVarDefinitionList().size());
  }

  /**
   * The expression of a constant; in a group, a spec without expressions repeats the ones of the
   * spec before it.
   */
  @Nullable
  public static GoExpression findExpression(@NotNull GoConstDefinition definition) {
    GoConstSpec spec = PsiTreeUtil.getParentOfType(definition, GoConstSpec.class);
    if (spec == null) return null;
    int index = spec.getConstDefinitionList().indexOf(definition);
    for (GoConstSpec s = spec; s != null; s = PsiTreeUtil.getPrevSiblingOfType(s, GoConstSpec.class)) {
      if (!s.getExpressionList().isEmpty()) return expressionAt(s.getExpressionList(), index, s.getConstDefinitionList().size());
    }
    return null;
  }

  @Nullable
  private static GoExpression expressionAt(@NotNull List<GoExpression> expressions, int index, int definitionsCount) {
    return index >= 0 && expressions.size() == definitionsCount ? expressions.get(index) : null;
  }

  /**
   * Deletes a definition and, when every definition has one, its expression; a spec left without
   * definitions is deleted whole.
   */
  public static void deleteDefinition(@NotNull GoVarOrConstSpec<?> spec, @NotNull GoVarOrConstDefinition definition) {
    List<? extends GoVarOrConstDefinition> definitions = spec.getDefinitionList();
    int index = definitions.indexOf(definition);
    if (index < 0) return;
    if (definitions.size() == 1) {
      spec.delete();
      return;
    }
    List<GoExpression> expressions = spec.getExpressionList();
    if (expressions.size() == definitions.size()) deleteListItem(expressions.get(index), index);
    deleteListItem(definition, index);
  }

  /**
   * Deletes an item of a comma-separated list with the comma before it (or, for the first item,
   * the comma after it).
   */
  private static void deleteListItem(@NotNull PsiElement item, int index) {
    PsiElement comma = index > 0 ? PsiTreeUtil.skipWhitespacesAndCommentsBackward(item)
                                 : PsiTreeUtil.skipWhitespacesAndCommentsForward(item);
    PsiElement parent = item.getParent();
    if (comma != null && comma.getNode().getElementType() == GoTypes.COMMA) {
      if (index > 0) parent.deleteChildRange(comma, item);
      else parent.deleteChildRange(item, PsiTreeUtil.skipWhitespacesForward(comma) != null ? PsiTreeUtil.skipWhitespacesForward(comma).getPrevSibling() : comma);
    }
    else {
      item.delete();
    }
  }

  /**
   * Deletes a type spec: with its semicolon from a group, or the whole declaration when it is the
   * only spec.
   */
  public static void deleteTypeSpec(@NotNull GoTypeDeclaration declaration, @NotNull GoTypeSpec typeSpec) {
    if (declaration.getTypeSpecList().size() == 1 && declaration.getLparen() == null) {
      PsiElement parent = declaration.getParent();
      (parent instanceof GoDeclarationStatement ? parent : declaration).delete();
      return;
    }
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(typeSpec);
    if (next != null && isSemicolon(next)) declaration.deleteChildRange(typeSpec, next);
    else typeSpec.delete();
  }

  public static boolean isSemicolon(@Nullable PsiElement element) {
    IElementType type = element != null ? element.getNode().getElementType() : null;
    return type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC;
  }

  /**
   * Adds "name type = value" to a var declaration, before the anchor spec or last; a declaration
   * without parentheses gets them.
   */
  @NotNull
  public static GoVarSpec addSpec(@NotNull GoVarDeclaration declaration, @NotNull String name, @Nullable String type,
                                  @Nullable String value, @Nullable GoVarSpec anchor) {
    String specText = name + (type != null ? " " + type : "") + (value != null ? " = " + value : "");
    if (declaration.getLparen() == null) {
      StringBuilder text = new StringBuilder("(\n");
      for (GoVarSpec spec : declaration.getVarSpecList()) {
        if (spec == anchor) text.append(specText).append("\n");
        text.append(spec.getText()).append("\n");
      }
      if (anchor == null) text.append(specText).append("\n");
      GoVarDeclaration replacement = (GoVarDeclaration)declaration.replace(
        GoElementFactory.createVarDeclaration(declaration.getProject(), text.append(")").toString()));
      for (GoVarSpec spec : replacement.getVarSpecList()) {
        if (spec.getText().equals(specText)) return spec;
      }
      throw new IllegalStateException("The new spec is missing: " + replacement.getText());
    }
    GoVarDeclaration created = GoElementFactory.createVarDeclaration(declaration.getProject(), "(\n" + specText + "\n)");
    GoVarSpec newSpec = created.getVarSpecList().get(0);
    PsiElement before = anchor != null ? anchor : declaration.getRparen();
    GoVarSpec added = (GoVarSpec)declaration.addBefore(newSpec, before);
    declaration.addBefore(GoElementFactory.createNewLine(declaration.getProject()), before);
    return added;
  }

  public static boolean isTypeAlias(@NotNull GoTypeSpec typeSpec) {
    return typeSpec.getAssign() != null;
  }

  @Nullable
  public static GoType getReceiverType(@NotNull GoMethodDeclaration method) {
    GoReceiver receiver = method.getReceiver();
    return receiver != null ? receiver.getType() : null;
  }

  public static boolean isVariadic(@NotNull GoParameters parameters) {
    return ContainerUtil.exists(parameters.getParameterDeclarationList(), GoParameterDeclaration::isVariadic);
  }

  public static boolean isVariadic(@NotNull GoParameterDeclaration declaration) {
    return declaration.getTripleDot() != null;
  }

  public static boolean isVariadic(@NotNull GoParamDefinition definition) {
    PsiElement parent = definition.getParent();
    return parent instanceof GoParameterDeclaration && ((GoParameterDeclaration)parent).isVariadic();
  }

  public static boolean isVariadic(@NotNull GoArgumentList argumentList) {
    return argumentList.getTripleDot() != null;
  }

  public static boolean isVoid(@NotNull GoResult result) {
    if (result.getType() != null) return false;
    GoParameters parameters = result.getParameters();
    return parameters == null || parameters.getParameterDeclarationList().isEmpty();
  }

  public static boolean isArray(@NotNull GoArrayOrSliceType type) {
    return type.getExpression() != null || type.getTripleDot() != null;
  }

  /**
   * The methods an interface declares itself; embedded interfaces are not expanded.
   */
  @NotNull
  public static List<GoMethodSpec> getMethods(@NotNull GoInterfaceType interfaceType) {
    return ContainerUtil.filter(interfaceType.getMethodSpecList(), spec -> spec.getIdentifier() != null);
  }

  /**
   * The fields of a struct in their order: named ones and embedded ones.
   */
  @NotNull
  public static List<GoNamedElement> getFieldDefinitions(@NotNull GoStructType structType) {
    List<GoNamedElement> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : structType.getFieldDeclarationList()) {
      result.addAll(declaration.getFieldDefinitionList());
      ContainerUtil.addIfNotNull(result, declaration.getAnonymousFieldDefinition());
    }
    return result;
  }

  @Nullable
  public static GoTypeReferenceExpression getTypeReferenceExpression(@NotNull GoAnonymousFieldDefinition definition) {
    GoType type = definition.getType();
    if (type instanceof GoPointerType) type = ((GoPointerType)type).getType();
    return type != null ? type.getTypeReferenceExpression() : null;
  }

  @Nullable
  public static PsiElement getIdentifier(@NotNull GoAnonymousFieldDefinition definition) {
    GoTypeReferenceExpression reference = definition.getTypeReferenceExpression();
    return reference != null ? reference.getIdentifier() : null;
  }

  @Nullable
  public static GoTypeReferenceExpression getTypeReferenceExpression(@NotNull GoCompositeLit compositeLit) {
    GoType type = compositeLit.getType();
    return type != null ? type.getTypeReferenceExpression() : null;
  }

  @Nullable
  public static PsiElement getOperator(@NotNull GoUnaryExpr unaryExpr) {
    PsiElement first = unaryExpr.getFirstChild();
    return first instanceof LeafPsiElement && !(first instanceof PsiWhiteSpace || first instanceof PsiComment) ? first : null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoReferenceExpression referenceExpression) {
    PsiElement first = referenceExpression.getFirstChild();
    return first instanceof GoExpression ? (GoExpression)first : null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoFieldName fieldName) {
    return null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoLabelRef labelRef) {
    return null;
  }

  @Nullable
  public static GoExpression getExpression(@NotNull GoIndexOrSliceExpr indexExpr) {
    return ContainerUtil.getFirstItem(indexExpr.getExpressionList());
  }

  /**
   * The index, or the low, high and max bounds of a slice expression, by their place between the
   * colons.
   */
  @NotNull
  public static Trinity<GoExpression, GoExpression, GoExpression> getIndices(@NotNull GoIndexOrSliceExpr indexExpr) {
    GoExpression[] parts = new GoExpression[3];
    int part = -1;
    for (PsiElement child = indexExpr.getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child.getNode().getElementType();
      if (type == GoTypes.LBRACK) part = 0;
      else if (type == GoTypes.COLON && part >= 0 && part < 2) part++;
      else if (child instanceof GoExpression && part >= 0 && parts[part] == null) parts[part] = (GoExpression)child;
    }
    return Trinity.create(parts[0], parts[1], parts[2]);
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoIfStatement ifStatement) {
    return ifStatement.getExpression();
  }

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoIfStatement ifStatement) {
    return ifStatement.getSemicolon() != null ? ifStatement.getStatement() : null;
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoExprSwitchStatement switchStatement) {
    return switchStatement.getExpression();
  }

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoForClause forClause) {
    return statementInPart(forClause, 0);
  }

  @Nullable
  public static GoStatement getPostStatement(@NotNull GoForClause forClause) {
    return statementInPart(forClause, 2);
  }

  /**
   * The statement of one of the three parts of a for clause, which the semicolons separate.
   */
  @Nullable
  private static GoStatement statementInPart(@NotNull GoForClause forClause, int part) {
    int current = 0;
    for (PsiElement child = forClause.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (isSemicolon(child)) current++;
      else if (child instanceof GoStatement && current == part) return (GoStatement)child;
    }
    return null;
  }
}
