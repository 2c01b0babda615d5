/*
 * Answers questions about standard-library types and calls by finding declarations inside the
 * SDK's packages and handing implementation checks to GoTypeUtil. findInterface goes through
 * findTypeSpec, which looks up every package for an import path as seen from the context element
 * and searches only files in the SDK. The error check resolves the builtin error type, while
 * fmt.Stringer and fmt.Formatter are found by package and name. The method-shape predicates
 * inspect the declared signature, and isStdLibCall resolves the callee and compares its
 * directory's import path.
 */
package com.selradex.util;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Questions about the standard library: its interfaces (error, fmt.Stringer, fmt.Formatter) and
 * its functions.
 */
public class GoStdlibUtil {
  private GoStdlibUtil() {
  }

  /**
   * An interface type of a package of the SDK, such as sort.Interface.
   */
  @Nullable
  public static GoInterfaceType findInterface(@NotNull PsiElement context, @NotNull String importPath, @NotNull String name) {
    GoTypeSpec spec = findTypeSpec(context, importPath, name);
    // The spec's type is reduced to its underlying type, so only a type whose underlying type is
    // an interface yields a result; a struct gives null.
    GoType type = spec != null && spec.getSpecType() != null ? spec.getSpecType().getUnderlyingType(context) : null;
    return type instanceof GoInterfaceType ? (GoInterfaceType)type : null;
  }

  @Nullable
  private static GoTypeSpec findTypeSpec(@NotNull PsiElement context, @NotNull String importPath, @NotNull String name) {
    for (GoPackage aPackage : GoPackageUtil.findByImportPath(importPath, context.getProject(), GoUtil.module(context),
                                                             GoPsiImplUtil.createContextOnElement(context))) {
      for (GoFile file : aPackage.files()) {
        // Files outside the SDK are skipped, so a project package with the same import path cannot
        // supply the type.
        if (!GoSdkUtil.isInSdk(file)) continue;
        // Only top-level declarations count; the first SDK file with a type of that name wins, and
        // a function or variable of that name is passed over.
        GoNamedElement element = GoPsiImplUtil.getTopLevelDeclarations(file).get(name);
        if (element instanceof GoTypeSpec) return (GoTypeSpec)element;
      }
    }
    return null;
  }

  /**
   * Implements the predeclared interface error.
   */
  public static boolean implementsError(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null || context == null) return false;
    GoType error = GoPsiImplUtil.getBuiltinType("error", context);
    GoType errorInterface = error != null ? error.getUnderlyingType(context) : null;
    return errorInterface instanceof GoInterfaceType && GoTypeUtil.isImplementsInterface((GoInterfaceType)errorInterface, type, true, context);
  }

  /**
   * Implements fmt.Formatter; null when fmt.Formatter is not found.
   */
  @Nullable
  public static Boolean implementsFormatter(@Nullable GoType type, @Nullable PsiElement context) {
    GoInterfaceType formatter = context != null ? findInterface(context, "fmt", "Formatter") : null;
    // With fmt.Formatter found, a null type gives false; a null context gives null, since no
    // lookup is done.
    return formatter != null ? type != null && GoTypeUtil.isImplementsInterface(formatter, type, true, context) : null;
  }

  /**
   * Implements fmt.Stringer or error, so that fmt prints it with its String or Error method.
   */
  public static boolean implementsStringerOrError(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null || context == null) return false;
    GoInterfaceType stringer = findInterface(context, "fmt", "Stringer");
    // Stringer is checked first; error is tried when fmt.Stringer is not found or not implemented.
    return stringer != null && GoTypeUtil.isImplementsInterface(stringer, type, true, context) || implementsError(type, context);
  }

  /**
   * A method without parameters that returns one string.
   */
  @Contract("null, _ -> false")
  public static boolean isNoArgStringReturningMethod(@Nullable GoMethodDeclaration method, @Nullable PsiElement context) {
    GoSignature signature = method != null ? method.getSignature() : null;
    // A missing parameter list or any parameter declaration fails the check, e.g. String(x int)
    // string.
    if (signature == null || signature.getParameters() == null || !signature.getParameters().getParameterDeclarationList().isEmpty()) return false;
    GoResult result = signature.getResult();
    // Aliases are unwrapped before the builtin name test, so a result type that is an alias of
    // string counts.
    return result != null && result.getType() != null && GoPsiImplUtil.isBuiltinTypeNamed(GoTypeUtil.unwrapAlias(result.getType(), context), "string");
  }

  /**
   * The String method of fmt.Stringer: String() string.
   */
  public static boolean isStringMethod(@Nullable GoNamedSignatureOwner method, @Nullable PsiElement context) {
    // Only method declarations qualify; a plain function named String does not.
    return method instanceof GoMethodDeclaration && "String".equals(method.getName()) &&
           isNoArgStringReturningMethod((GoMethodDeclaration)method, context);
  }

  /**
   * A call of the function of the name in the package of the SDK with the import path.
   */
  public static boolean isStdLibCall(@NotNull GoCallExpr call, @NotNull String importPath, @NotNull String name) {
    // Parentheses around the callee are removed, so (strings.Contains)(s, t) is recognized too.
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    // A callee that resolves to anything but a function declaration, such as a variable, fails, as
    // does a different name.
    if (!(target instanceof GoFunctionDeclaration) || !name.equals(((GoFunctionDeclaration)target).getName())) return false;
    PsiFile file = target.getContainingFile();
    // The file must lie in the SDK and its directory's first import path must equal importPath,
    // e.g. "strings" for strings.Contains.
    return file != null && GoSdkUtil.isInSdk(file) && file.getContainingDirectory() != null &&
           importPath.equals(GoPackageUtil.findFirstImportPath(file.getContainingDirectory(), false));
  }
}
