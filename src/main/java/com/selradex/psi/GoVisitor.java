/*
 * Dispatch table for Go PSI nodes: node classes such as GoAddExprImpl call the matching visit
 * method from accept. Each default body passes the node on to the method for its next more general
 * kind, so every chain ends in visitCompositeElement and then in the platform's visitElement.
 * Overriding a general method such as visitStatement or visitExpression therefore catches every
 * kind routed to it, unless a more specific override breaks the chain by not calling super.
 * GoRecursiveVisitor hooks visitCompositeElement to walk into children.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public class GoVisitor extends PsiElementVisitor {
  public void visitPackageClause(@NotNull GoPackageClause o) {
    visitCompositeElement(o);
  }

  public void visitImportList(@NotNull GoImportList o) {
    visitCompositeElement(o);
  }

  public void visitImportDeclaration(@NotNull GoImportDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitImportSpec(@NotNull GoImportSpec o) {
    visitNamedElement(o);
  }

  /**
   * Const and var declarations share visitVarOrConstDeclaration, so one override there sees both.
   * Type declarations instead go straight to visitCompositeElement.
   */
  public void visitConstDeclaration(@NotNull GoConstDeclaration o) {
    visitVarOrConstDeclaration(o);
  }

  /**
   * Specs of both kinds meet in visitVarOrConstSpec, and definitions of both kinds meet in
   * visitVarOrConstDefinition.
   */
  public void visitConstSpec(@NotNull GoConstSpec o) {
    visitVarOrConstSpec(o);
  }

  public void visitConstDefinition(@NotNull GoConstDefinition o) {
    visitVarOrConstDefinition(o);
  }

  public void visitVarDeclaration(@NotNull GoVarDeclaration o) {
    visitVarOrConstDeclaration(o);
  }

  public void visitVarSpec(@NotNull GoVarSpec o) {
    visitVarOrConstSpec(o);
  }

  /**
   * Short var declarations, range clauses and receive statements all pass through visitVarSpec, so
   * an override there also runs for them. For example, a := 1 goes visitShortVarDeclaration,
   * visitVarSpec, visitVarOrConstSpec, visitCompositeElement.
   */
  public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
    visitVarSpec(o);
  }

  public void visitRangeClause(@NotNull GoRangeClause o) {
    visitVarSpec(o);
  }

  public void visitRecvStatement(@NotNull GoRecvStatement o) {
    visitVarSpec(o);
  }

  public void visitVarDefinition(@NotNull GoVarDefinition o) {
    visitVarOrConstDefinition(o);
  }

  /**
   * No visit method here takes GoTopLevelDeclaration, so top-level declarations share no common
   * hook.
   */
  public void visitTypeDeclaration(@NotNull GoTypeDeclaration o) {
    visitCompositeElement(o);
  }

  /**
   * A type spec is handled as a named element, while its spec type, below, is handled as a type.
   */
  public void visitTypeSpec(@NotNull GoTypeSpec o) {
    visitNamedElement(o);
  }

  public void visitSpecType(@NotNull GoSpecType o) {
    visitType(o);
  }

  /**
   * Functions and methods meet in visitFunctionOrMethodDeclaration, then in
   * visitNamedSignatureOwner, which method specs also reach.
   */
  public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
    visitFunctionOrMethodDeclaration(o);
  }

  public void visitMethodDeclaration(@NotNull GoMethodDeclaration o) {
    visitFunctionOrMethodDeclaration(o);
  }

  public void visitReceiver(@NotNull GoReceiver o) {
    visitNamedElement(o);
  }

  public void visitSignature(@NotNull GoSignature o) {
    visitCompositeElement(o);
  }

  public void visitParameters(@NotNull GoParameters o) {
    visitCompositeElement(o);
  }

  public void visitParameterDeclaration(@NotNull GoParameterDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitParamDefinition(@NotNull GoParamDefinition o) {
    visitNamedElement(o);
  }

  public void visitResult(@NotNull GoResult o) {
    visitCompositeElement(o);
  }

  /**
   * Every type kind here, including spec types and type lists, ends in visitType. A type reference
   * expression does not; it goes to visitReferenceExpressionBase.
   */
  public void visitArrayOrSliceType(@NotNull GoArrayOrSliceType o) {
    visitType(o);
  }

  public void visitChannelType(@NotNull GoChannelType o) {
    visitType(o);
  }

  public void visitFunctionType(@NotNull GoFunctionType o) {
    visitType(o);
  }

  public void visitInterfaceType(@NotNull GoInterfaceType o) {
    visitType(o);
  }

  public void visitMapType(@NotNull GoMapType o) {
    visitType(o);
  }

  public void visitPointerType(@NotNull GoPointerType o) {
    visitType(o);
  }

  public void visitStructType(@NotNull GoStructType o) {
    visitType(o);
  }

  public void visitParType(@NotNull GoParType o) {
    visitType(o);
  }

  public void visitTypeList(@NotNull GoTypeList o) {
    visitType(o);
  }

  public void visitTypeReferenceExpression(@NotNull GoTypeReferenceExpression o) {
    visitReferenceExpressionBase(o);
  }

  public void visitFieldDeclaration(@NotNull GoFieldDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitFieldDefinition(@NotNull GoFieldDefinition o) {
    visitNamedElement(o);
  }

  public void visitAnonymousFieldDefinition(@NotNull GoAnonymousFieldDefinition o) {
    visitNamedElement(o);
  }

  public void visitTag(@NotNull GoTag o) {
    visitCompositeElement(o);
  }

  public void visitMethodSpec(@NotNull GoMethodSpec o) {
    visitNamedSignatureOwner(o);
  }

  /**
   * The five binary kinds (or, and, conditional, add, mul) share visitBinaryExpr before reaching
   * visitExpression.
   */
  public void visitOrExpr(@NotNull GoOrExpr o) {
    visitBinaryExpr(o);
  }

  public void visitAndExpr(@NotNull GoAndExpr o) {
    visitBinaryExpr(o);
  }

  public void visitConditionalExpr(@NotNull GoConditionalExpr o) {
    visitBinaryExpr(o);
  }

  public void visitAddExpr(@NotNull GoAddExpr o) {
    visitBinaryExpr(o);
  }

  public void visitMulExpr(@NotNull GoMulExpr o) {
    visitBinaryExpr(o);
  }

  public void visitUnaryExpr(@NotNull GoUnaryExpr o) {
    visitExpression(o);
  }

  public void visitParenthesesExpr(@NotNull GoParenthesesExpr o) {
    visitExpression(o);
  }

  /**
   * This goes to visitExpression, not visitReferenceExpressionBase, although the interface extends
   * both. Type references, field names and label refs take the other path.
   */
  public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
    visitExpression(o);
  }

  public void visitCallExpr(@NotNull GoCallExpr o) {
    visitExpression(o);
  }

  public void visitArgumentList(@NotNull GoArgumentList o) {
    visitCompositeElement(o);
  }

  /**
   * Builtin calls skip visitCallExpr and go straight to visitExpression, so an override of
   * visitCallExpr does not see them.
   */
  public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
    visitExpression(o);
  }

  public void visitBuiltinArgumentList(@NotNull GoBuiltinArgumentList o) {
    visitCompositeElement(o);
  }

  public void visitConversionExpr(@NotNull GoConversionExpr o) {
    visitExpression(o);
  }

  public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr o) {
    visitExpression(o);
  }

  public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr o) {
    visitExpression(o);
  }

  public void visitCompositeLit(@NotNull GoCompositeLit o) {
    visitExpression(o);
  }

  public void visitLiteralValue(@NotNull GoLiteralValue o) {
    visitCompositeElement(o);
  }

  /**
   * This overloads, rather than overrides, the platform's visitElement(PsiElement). It is chosen
   * only when the argument's static type is GoElement.
   */
  public void visitElement(@NotNull GoElement o) {
    visitCompositeElement(o);
  }

  public void visitKey(@NotNull GoKey o) {
    visitCompositeElement(o);
  }

  public void visitValue(@NotNull GoValue o) {
    visitCompositeElement(o);
  }

  public void visitFieldName(@NotNull GoFieldName o) {
    visitReferenceExpressionBase(o);
  }

  public void visitFunctionLit(@NotNull GoFunctionLit o) {
    visitExpression(o);
  }

  public void visitLiteral(@NotNull GoLiteral o) {
    visitExpression(o);
  }

  /**
   * A string literal goes to visitExpression, not visitLiteral, so an override of visitLiteral
   * misses it.
   */
  public void visitStringLiteral(@NotNull GoStringLiteral o) {
    visitExpression(o);
  }

  public void visitBlock(@NotNull GoBlock o) {
    visitCompositeElement(o);
  }

  public void visitSimpleStatement(@NotNull GoSimpleStatement o) {
    visitStatement(o);
  }

  public void visitLeftHandExprList(@NotNull GoLeftHandExprList o) {
    visitCompositeElement(o);
  }

  public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
    visitStatement(o);
  }

  public void visitAssignOp(@NotNull GoAssignOp o) {
    visitCompositeElement(o);
  }

  public void visitIncDecStatement(@NotNull GoIncDecStatement o) {
    visitStatement(o);
  }

  public void visitSendStatement(@NotNull GoSendStatement o) {
    visitStatement(o);
  }

  public void visitDeclarationStatement(@NotNull GoDeclarationStatement o) {
    visitStatement(o);
  }

  public void visitLabeledStatement(@NotNull GoLabeledStatement o) {
    visitStatement(o);
  }

  public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
    visitNamedElement(o);
  }

  public void visitLabelRef(@NotNull GoLabelRef o) {
    visitReferenceExpressionBase(o);
  }

  public void visitGoStatement(@NotNull GoGoStatement o) {
    visitStatement(o);
  }

  public void visitDeferStatement(@NotNull GoDeferStatement o) {
    visitStatement(o);
  }

  public void visitReturnStatement(@NotNull GoReturnStatement o) {
    visitStatement(o);
  }

  public void visitBreakStatement(@NotNull GoBreakStatement o) {
    visitStatement(o);
  }

  public void visitContinueStatement(@NotNull GoContinueStatement o) {
    visitStatement(o);
  }

  public void visitGotoStatement(@NotNull GoGotoStatement o) {
    visitStatement(o);
  }

  public void visitFallthroughStatement(@NotNull GoFallthroughStatement o) {
    visitStatement(o);
  }

  public void visitIfStatement(@NotNull GoIfStatement o) {
    visitStatement(o);
  }

  public void visitElseStatement(@NotNull GoElseStatement o) {
    visitStatement(o);
  }

  public void visitForStatement(@NotNull GoForStatement o) {
    visitStatement(o);
  }

  public void visitForClause(@NotNull GoForClause o) {
    visitCompositeElement(o);
  }

  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
    visitStatement(o);
  }

  /**
   * Expression, type and communication clauses all meet in visitCaseClause.
   */
  public void visitExprCaseClause(@NotNull GoExprCaseClause o) {
    visitCaseClause(o);
  }

  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
    visitStatement(o);
  }

  public void visitTypeSwitchGuard(@NotNull GoTypeSwitchGuard o) {
    visitCompositeElement(o);
  }

  public void visitTypeCaseClause(@NotNull GoTypeCaseClause o) {
    visitCaseClause(o);
  }

  public void visitSelectStatement(@NotNull GoSelectStatement o) {
    visitStatement(o);
  }

  public void visitCommClause(@NotNull GoCommClause o) {
    visitCaseClause(o);
  }

  public void visitCommCase(@NotNull GoCommCase o) {
    visitCompositeElement(o);
  }

  /**
   * Every expression kind ends here and then in visitTypeOwner.
   */
  public void visitExpression(@NotNull GoExpression o) {
    visitTypeOwner(o);
  }

  /**
   * Of the methods in this class, only visitExpression calls this one, so named elements never
   * pass through it.
   */
  public void visitTypeOwner(@NotNull GoTypeOwner o) {
    visitCompositeElement(o);
  }

  public void visitType(@NotNull GoType o) {
    visitCompositeElement(o);
  }

  public void visitStatement(@NotNull GoStatement o) {
    visitCompositeElement(o);
  }

  public void visitNamedElement(@NotNull GoNamedElement o) {
    visitCompositeElement(o);
  }

  public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
    visitNamedElement(o);
  }

  public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
    visitNamedSignatureOwner(o);
  }

  public void visitVarOrConstDeclaration(@NotNull GoVarOrConstDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
    visitCompositeElement(o);
  }

  public void visitVarOrConstDefinition(@NotNull GoVarOrConstDefinition o) {
    visitNamedElement(o);
  }

  public void visitBinaryExpr(@NotNull GoBinaryExpr o) {
    visitExpression(o);
  }

  public void visitCaseClause(@NotNull GoCaseClause o) {
    visitCompositeElement(o);
  }

  public void visitReferenceExpressionBase(@NotNull GoReferenceExpressionBase o) {
    visitCompositeElement(o);
  }

  /**
   * Last Go step of every chain. The call resolves on the static type GoCompositeElement, so it
   * reaches the platform's visitElement(PsiElement), not the GoElement overload, which would call
   * back here without end.
   */
  public void visitCompositeElement(@NotNull GoCompositeElement o) {
    visitElement(o);
  }
}
