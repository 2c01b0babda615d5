/*
 * Builds Go PSI elements from text by wrapping the caller's text in a small Go file, parsing it
 * with PsiFileFactory, and returning the first element of the wanted class found there. The public
 * methods differ mainly in the template they wrap around the text: a bare file, a function body,
 * or a var, type or import declaration. The shared helper find throws IllegalArgumentException
 * when the parse yields no such element, and several methods add their own checks. Each call
 * parses a new file, so the returned element's parents belong to that file.
 */
package com.selradex.psi.impl;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes Go PSI from text by parsing a small file that holds it.
 */
public class GoElementFactory {
  /**
   * Private so the class is used only through its static methods.
   */
  private GoElementFactory() {
  }

  @NotNull
  public static GoFile createFileFromText(@NotNull Project project, @NotNull String text) {
    // The file is always named "a.go"; the cast assumes the Go language yields a GoFile for it.
    return (GoFile)PsiFileFactory.getInstance(project).createFileFromText("a.go", GoLanguage.INSTANCE, text);
  }

  @NotNull
  private static <T extends PsiElement> T find(@NotNull Project project, @NotNull String fileText, @NotNull Class<T> aClass) {
    // findChildOfType searches descendants depth first, so it returns the first match in document
    // order, which is the outermost one when matches nest.
    T element = PsiTreeUtil.findChildOfType(createFileFromText(project, fileText), aClass);
    if (element == null) throw new IllegalArgumentException("No " + aClass.getSimpleName() + " in: " + fileText);
    return element;
  }

  @NotNull
  private static <T extends PsiElement> T findInFunction(@NotNull Project project, @NotNull String statements, @NotNull Class<T> aClass) {
    // The statements go on their own lines inside a function named _, so the last statement is
    // ended by the newline before the closing brace.
    return find(project, "package a; func _() {\n" + statements + "\n}", aClass);
  }

  @NotNull
  public static PsiElement createElement(@NotNull Project project, @NotNull String fileText, @NotNull Class<? extends PsiElement> aClass) {
    return find(project, fileText, aClass);
  }

  @NotNull
  public static GoExpression createExpression(@NotNull Project project, @NotNull String text) {
    // For text "x + 1" this parses "_ = x + 1" and returns the x + 1 node. If the text is not an
    // expression, the parse either yields no assignment, so find throws, or yields an empty right
    // side, so the next check throws.
    GoAssignmentStatement assignment = findInFunction(project, "_ = " + text, GoAssignmentStatement.class);
    GoExpression expression = assignment.getExpressionList().isEmpty() ? null : assignment.getExpressionList().get(0);
    if (expression == null) throw new IllegalArgumentException("Not an expression: " + text);
    return expression;
  }

  @NotNull
  public static GoReferenceExpression createReferenceExpression(@NotNull Project project, @NotNull String name) {
    // The cast throws ClassCastException when the text parses as another kind of expression.
    return (GoReferenceExpression)createExpression(project, name);
  }

  @NotNull
  public static GoCallExpr createCallExpression(@NotNull Project project, @NotNull String text) {
    return (GoCallExpr)createExpression(project, text);
  }

  @NotNull
  public static GoStringLiteral createStringLiteral(@NotNull Project project, @NotNull String text) {
    return (GoStringLiteral)createExpression(project, text);
  }

  @NotNull
  public static PsiElement createIdentifierFromText(@NotNull Project project, @NotNull String name) {
    GoPackageClause packageClause = find(project, "package " + name, GoPackageClause.class);
    PsiElement identifier = packageClause.getIdentifier();
    // The text check rejects input that parses to a different identifier: for "a b" the package
    // clause yields identifier a, which differs from "a b", so it throws.
    if (identifier == null || !identifier.getText().equals(name)) throw new IllegalArgumentException("Not an identifier: " + name);
    return identifier;
  }

  @NotNull
  public static GoType createType(@NotNull Project project, @NotNull String text, @Nullable PsiElement context) {
    // The text is parsed as the right side of "type _ text", and the declared type is taken from
    // the spec.
    GoSpecType specType = find(project, "package a; type _ " + text, GoSpecType.class);
    GoType type = specType.getType();
    if (type == null) throw new IllegalArgumentException("Not a type: " + text);
    return type;
  }

  @NotNull
  public static GoTypeReferenceExpression createTypeReferenceExpression(@NotNull Project project, @NotNull String name) {
    // Throws when the parsed type carries no type reference, so the name must parse as a type
    // name.
    GoTypeReferenceExpression reference = createType(project, name, null).getTypeReferenceExpression();
    if (reference == null) throw new IllegalArgumentException("Not a type name: " + name);
    return reference;
  }

  @NotNull
  public static GoImportSpec createImportSpec(@NotNull PsiFile context, @NotNull String path, @Nullable String alias) {
    // A path that already starts with a double quote or backquote is used as is; otherwise it is
    // quoted, so path fmt with alias f gives import f "fmt". Only the project of context is used.
    String quoted = path.startsWith("\"") || path.startsWith("`") ? path : "\"" + path + "\"";
    return find(context.getProject(), "package a; import " + (alias != null ? alias + " " : "") + quoted, GoImportSpec.class);
  }

  @NotNull
  public static GoVarDeclaration createVarDeclaration(@NotNull Project project, @NotNull String text) {
    return find(project, "package a; var " + text, GoVarDeclaration.class);
  }

  @NotNull
  public static GoBlock createBlock(@NotNull Project project, @NotNull String statements) {
    // Because the search is depth first, the function body itself is returned, not a block nested
    // in the statements; for "if x {}" the result is the body that holds the if.
    return findInFunction(project, statements, GoBlock.class);
  }

  @NotNull
  public static GoStatement createShortVarDeclarationStatement(@NotNull Project project, @NotNull String left, @NotNull String right) {
    // The declared return type is GoStatement, but the search is for the first GoSimpleStatement
    // in the body.
    return findInFunction(project, left + " := " + right, GoSimpleStatement.class);
  }

  @NotNull
  public static GoAssignmentStatement createAssignmentStatement(@NotNull Project project, @NotNull String left, @NotNull String right) {
    return findInFunction(project, left + " = " + right, GoAssignmentStatement.class);
  }

  @NotNull
  public static GoReturnStatement createReturnStatement(@NotNull Project project, @NotNull String values) {
    return findInFunction(project, "return " + values, GoReturnStatement.class);
  }

  @NotNull
  public static GoIfStatement createIfStatement(@NotNull Project project, @NotNull String condition, @NotNull String thenBranch,
                                                @NotNull String elseBranch) {
    // Each branch goes on its own lines between braces, so the else branch text becomes the whole
    // body of the else block.
    return findInFunction(project, "if " + condition + " {\n" + thenBranch + "\n} else {\n" + elseBranch + "\n}", GoIfStatement.class);
  }

  @NotNull
  public static GoIfStatement createIfElseIfStatement(@NotNull Project project, @NotNull String condition, @NotNull String thenBranch,
                                                      @NotNull String elseIfBranch) {
    // The last argument follows the closing brace directly, so it must bring its own else keyword,
    // as in else if y { c() }.
    return findInFunction(project, "if " + condition + " {\n" + thenBranch + "\n} " + elseIfBranch, GoIfStatement.class);
  }

  @NotNull
  /**
   * The result is a single type, or a list of results written without parentheses, which get them.
   */
  public static GoSignature createFunctionSignatureFromText(@NotNull Project project, @NotNull String parameters, @NotNull String result) {
    GoSignature signature = find(project, "package a; func _(" + parameters + ") " + result + " {}", GoSignature.class);
    // && binds tighter than ||, so the first parse is kept when there is no result, or when the
    // signature has no error element and its result text equals the trimmed input. Result "error"
    // passes both checks; for "int, error" an error element appears or the result text differs, so
    // the text is parsed again as "(int, error)".
    boolean singleType = signature.getResult() == null || PsiTreeUtil.findChildOfType(signature, PsiErrorElement.class) == null &&
                                                          signature.getResult().getText().equals(result.trim());
    return singleType ? signature : find(project, "package a; func _(" + parameters + ") (" + result + ") {}", GoSignature.class);
  }

  @NotNull
  public static GoKey createKey(@NotNull Project project, @NotNull String name) {
    // The name becomes a key in a literal of type T; T is only parsed here, never looked up.
    return find(project, "package a; var _ = T{" + name + ": 0}", GoKey.class);
  }

  @NotNull
  public static PsiElement createComma(@NotNull Project project) {
    // The comma comes from "var _, _ int" and is picked by token type among the direct children of
    // the var spec.
    return token(find(project, "package a; var _, _ int", GoVarSpec.class), GoTypes.COMMA);
  }

  @NotNull
  public static PsiElement createNewLine(@NotNull Project project) {
    // The file text ends in a newline, so the element wanted is the last one that has text.
    PsiElement last = createFileFromText(project, "package a\n").getLastChild();
    // The (empty) import list stands last.
    while (last != null && last.getTextLength() == 0) last = last.getPrevSibling();
    // Throws IllegalStateException when the last non-empty element is anything other than exactly
    // "\n".
    if (last == null || !last.getText().equals("\n")) throw new IllegalStateException("No new line: " + last);
    return last;
  }

  @NotNull
  public static PsiComment createLineCommentFromText(@NotNull Project project, @NotNull String text) {
    // The text follows "// " on one line; anything after a newline in it is no longer part of the
    // comment.
    return find(project, "package a\n// " + text, PsiComment.class);
  }

  @NotNull
  private static PsiElement token(@NotNull PsiElement parent, @NotNull Object type) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Compares element types by identity, among direct children only, and returns the first
      // match.
      if (PsiUtilCore.getElementType(child) == type) return child;
    }
    // A missing token raises IllegalStateException, not the IllegalArgumentException used by find.
    throw new IllegalStateException("No " + type + " in " + parent.getText());
  }
}
